/*
 * Lists phone numbers, each with a name beneath it, from two parallel lists given to setModels.
 * The row count and getItem come from the phones list alone, while getView takes the subtitle from
 * names at the same index, so the two lists must line up. Only the first row shows a phone icon.
 */
package ru.branerio.dacha.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ru.branerio.dacha.R;

public class ContactsAdapter extends BaseAdapter {
    private List<String> names;
    private List<String> phones;

    private final ListView listView;
    private Context context;

    public ContactsAdapter(ListView listView) {
        this.listView = listView;
        context = listView.getContext();
    }

    /**
     * Both lists are stored as given and the view refreshes at once; names must have at least as
     * many entries as phones.
     */
    public void setModels(List<String> phones, List<String> names) {
        this.phones = phones;
        this.names = names;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // Null or empty phones give 0 rows; the length of names plays no part in the count.
        return phones != null && phones.size() > 0 ? phones.size() : 0;
    }

    @Override
    public String getItem(int position) {
        return phones != null && phones.size() > position ? phones.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initNormalView(convertView, position);
    }

    private View initNormalView(View convertView, final int position) {
        String model = getItem(position);
        // Read by the same position as the phone, with no bounds check of its own.
        String descr = names.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_contact_phone, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.alarmTime);
            holder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every other row clears its icon, because convertView may be a reused first row that
        // still shows the phone image.
        if (position == 0) {
            holder.icon.setImageResource(R.drawable.ic_phone);
        } else {
            holder.icon.setImageBitmap(null);
        }

        holder.title.setText(model);
        holder.subTitle.setText(descr);

        return convertView;
    }


    private class ViewHolder {
        ImageView icon;
        TextView title;
        TextView subTitle;
    }
}
