/*
 * Lists the fixed minute options for a time choice as radio rows labelled "За N минут", with one
 * row marked as selected. The selection is a position index kept in mSelected, starting at 0 (the
 * 5-minute option). setSelected changes it and invalidates the list so every row redraws its radio
 * state.
 */
package ru.branerio.dacha.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import ru.branerio.dacha.R;

public class TimeSelectAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Minute values shown in order; a row's position is the index into this array.
     */
    public final int[] mItems = new int[] { 5, 10, 20,30 };

    private int mSelected = 0;

    public TimeSelectAdapter(Context c) {
        mContext = c;
    }

    public int[] getItems() {
        return mItems;
    }

    public int getSelected() {
        return mSelected;
    }

    public void setSelected(int selected) {
        this.mSelected = selected;
        // Invalidating rather than just notifying makes the list rebuild every row, so the radio
        // button that was checked before is cleared.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.time_select_item,
                    null);

            holder = new ViewHolder();

            holder.radioButton = (RadioButton) convertView.findViewById(R.id.timeRadio);
            holder.label = (TextView) convertView.findViewById(R.id.timeLabel);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the row whose position equals mSelected is checked; every other row, including a
        // recycled one, is set to unchecked.
        boolean selected = position == mSelected;
        holder.radioButton.setChecked(selected);

        // For position 2 this gives "За 20 минут".
        holder.label.setText(String.format("За %s минут",
                mItems[position]));

        return convertView;
    }

    class ViewHolder {
        RadioButton radioButton;
        TextView label;
    }

}
