/*
 * Drives the side menu list. Titles come from a string array resource, with a divider row inserted
 * at list position 6, so the list has one row more than there are titles. Titles before the
 * divider show on white, in orange when selected; titles after it use the secondary colors and
 * never show the selection. A click passes the title index, not the list position, to
 * MenuInterface, and setSelected and getSelected manage the flag list that drives the highlight.
 */
package ru.branerio.dacha.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import by.soldeto.lib.helper.layout.Inflater;

import java.util.ArrayList;

import ru.branerio.dacha.R;

public class MenuAdapter extends BaseAdapter {
    public static final int ITEM_NORMAL = 0;
    public static final int ITEM_DIVIDER = 1;

    /**
     * Indexed by title index, not list position, so it needs at least as many entries as
     * menuItems.
     */
    private Integer[] icons = {
            R.drawable.ic_radio,
            R.drawable.ic_news,
            R.drawable.ic_programs,
            R.drawable.ic_djs,
            R.drawable.ic_alarms,
            R.drawable.ic_for_you,
            R.drawable.ic_contacts,
            R.drawable.ic_settings,
            R.drawable.ic_about
    };
    private String[] mData;

    private MenuInterface menuInterface;
    private final ListView listView;
    private Context context;
    /**
     * One flag per title; the constructor marks index 0, so the first title starts highlighted.
     */
    private ArrayList<Boolean> selected = new ArrayList<>();

    public MenuAdapter(ListView listView) {
        this.context = listView.getContext();
        this.listView = listView;
        this.mData = context.getResources().getStringArray(R.array.menuItems);

        for (int i = 0; i < mData.length; i++) {
            selected.add(false);
        }

        // An empty menuItems array would make this call throw.
        selected.set(0, true);

        listView.setAdapter(this);
    }

    public MenuAdapter setMenuInterface(MenuInterface menuInterface) {
        this.menuInterface = menuInterface;
        return this;
    }

    @Override
    public int getCount() {
        // One extra row for the divider.
        return mData.length + 1;
    }

    @Override
    public Object getItem(int position) {
        // The divider row has no entry; rows after it map one index back into mData.
        return position == 6 ? null : mData[position > 6 ? position - 1 : position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);

        if (itemViewType != ITEM_NORMAL) {
            // The divider is inflated anew on each call rather than reusing convertView, and it
            // gets no click handler.
            View view = Inflater.inflate(context, R.layout.divider_menu);

            view.setOnClickListener(null);
            return view;
        } else {
            return initializeNormalItem(convertView, position);
        }
    }


    private View initializeNormalItem(View convertView, final int position) {
        // the divider occupies list position 6, so later rows map one index back into mData
        int dataIndex = position;
        if (dataIndex > 5) {
            dataIndex -= 1;
        }

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_menu, null);
            holder = new ViewHolder();


            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.alarmTime);
            holder.topSpacer = convertView.findViewById(R.id.topSpacer);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the first title shows the top spacer; reused rows must have it hidden again.
        if (dataIndex == 0) {
            holder.topSpacer.setVisibility(View.VISIBLE);
        } else {
            holder.topSpacer.setVisibility(View.GONE);
        }

        holder.title.setText(mData[dataIndex]);

        // Copied into a final local so the click reports the title index; list position 7, for
        // example, reports 6.
        final int clickedIndex = dataIndex;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuInterface != null) {
                    menuInterface.selectedFirstList(clickedIndex);
                }
            }
        });

        // Titles after the divider, such as list positions 7 to 9 with nine titles, get the
        // secondary text color and option background and ignore the selected flag.
        if (dataIndex > 5) {
            holder.title.setTextColor(context.getResources().getColor(R.color.menu_color_second));
            holder.icon.setImageResource(icons[dataIndex]);


            convertView.setBackgroundColor(context.getResources().getColor(R.color.menu_options));
        } else {
            if (dataIndex != 6) {
                holder.icon.setImageResource(icons[dataIndex]);

                convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                holder.icon.setImageBitmap(null);
                convertView.setBackgroundColor(context.getResources().getColor(R.color.app_dark_gray));
            }

            // The selected title is orange and the others use bg_filter; setting a color in both
            // branches resets reused rows.
            if (selected.get(dataIndex)) {
                holder.title.setTextColor(context.getResources().getColor(R.color.orange));
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.bg_filter));
            }
        }

        return convertView;
    }


    @Override
    public int getItemViewType(int position) {
        // Must agree with the fixed offset used in getItem and initializeNormalItem; moving the
        // divider means changing all three.
        if (position == 6) {
            return ITEM_DIVIDER;
        } else {
            return ITEM_NORMAL;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list reuse menu rows and divider rows separately, so a divider
        // view is never handed to initializeNormalItem as convertView.
        return 2;
    }

    private class ViewHolder {
        View topSpacer;
        ImageView icon;
        TextView title;
    }

    public interface MenuInterface {
        public void selectedFirstList(int id);
    }


    /**
     * Returns the first flagged index, or 0 when no flag is set.
     */
    public int getSelected() {
        for (int i = 0; i < mData.length; i++) {
            if (selected.get(i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Clears every other flag so that only one stays set. A position outside 0 to length − 1
     * leaves none set, and getSelected then reports 0.
     */
    public void setSelected(int position) {
        for (int i = 0; i < mData.length; i++) {
            if (i == position) {
                selected.set(i, true);
            } else {
                selected.set(i, false);
            }
        }
        notifyDataSetChanged();
    }
}
