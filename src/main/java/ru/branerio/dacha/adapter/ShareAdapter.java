/*
 * Supplies the rows of a fixed three-entry sharing menu, each row pairing a network label with its
 * icon. The label and icon arrays are parallel: index i of mData goes with index i of mIcons, and
 * both are indexed by the list position. Rows are recycled through a tag-stored holder.
 */
package ru.branerio.dacha.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.branerio.dacha.R;

public class ShareAdapter extends BaseAdapter {
    private Context context;

    /**
     * Must keep the same length and order as mIcons, because getView reads both arrays at the same
     * position.
     */
    private String[] mData = {"Вконтакте","Twitter","Facebook" };

    private int[] mIcons = {R.drawable.ic_social_vk, R.drawable.ic_social_tw,
            R.drawable.ic_social_fb};

    public ShareAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount(){
        return mData.length;
    }

    @Override
    public Object getItem(int position){
        return mData[position];
    }

    @Override
    public long getItemId (int position){
        // Positions double as ids, since the list is fixed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initializeNormalItem(convertView, position);
    }

    private View initializeNormalItem(View rowView, int position) {
        ViewHolder viewHolder;
        // A new row is inflated and its child views looked up once; a recycled row gets its holder
        // back from the tag, which skips the findViewById calls.
        if (rowView == null) {

            rowView = View.inflate(this.context, R.layout.item_share, null);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.title);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        viewHolder.title.setText(mData[position]);
        viewHolder.icon.setImageResource(mIcons[position]);
        return rowView;

    }

    private class ViewHolder {
        TextView title;
        ImageView icon;
    }
}
