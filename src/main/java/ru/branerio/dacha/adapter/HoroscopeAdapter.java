/*
 * Shows the twelve zodiac signs in a grid, each cell an icon and its Russian name taken from two
 * parallel arrays at the same index. The constructor attaches the adapter to the GridView, so
 * callers need only create it. getView sizes every cell from the parent's current size: a sixth of
 * the width and half the height less 2 dp, which fits two rows of six.
 */
package ru.branerio.dacha.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import by.soldeto.lib.helper.convertation.DP;

import ru.branerio.dacha.R;

public class HoroscopeAdapter extends BaseAdapter {
    /**
     * Ordered to match titles index by index; getCount uses titles while binding reads icons at
     * the same position, so both arrays must keep the same length.
     */
    public Integer[] icons = {
            R.drawable.ic_foryou_aries,
            R.drawable.ic_foryou_taurus,
            R.drawable.ic_foryou_gemini,
            R.drawable.ic_foryou_cancer,
            R.drawable.ic_foryou_leo,
            R.drawable.ic_foryou_virgo,
            R.drawable.ic_foryou_libra,
            R.drawable.ic_foryou_scorpio,
            R.drawable.ic_foryou_sagittarius,
            R.drawable.ic_foryou_capricorn,
            R.drawable.ic_foryou_aquarius,
            R.drawable.ic_foryou_pisces,
    };

    public String[] titles = {
            "Овен",
            "Телец",
            "Близнецы",

            "Рак",
            "Лев",
            "Дева",

            "Весы",
            "Скорпион",
            "Стрелец",

            "Козерог",
            "Водолей",
            "Рыбы",
    };


    private final GridView listView;
    private Context context;


    public HoroscopeAdapter(GridView listView) {
        this.context = listView.getContext();
        this.listView = listView;
        listView.setAdapter(this);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the sign name; a position outside 0 to 11 throws.
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = initializeNormalItem(convertView, position);

        AbsListView.LayoutParams params = (AbsListView.LayoutParams) v.getLayoutParams();
        // A view inflated with a null root has no layout params yet, so a new set is made before
        // sizing.
        if (params == null) {
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // For a parent 600 px wide and 400 px high, with 2 dp equal to 4 px, each cell gets 100 by
        // 196 px.
        params.width = parent.getWidth() / 6;
        params.height = parent.getHeight() / 2 - DP.get(context, 2.0F);

        v.setLayoutParams(params);

        return v;
    }

    private View initializeNormalItem(View convertView, int position) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_horoscope, null);
            holder = new ViewHolder();


            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(titles[position]);
        holder.icon.setImageResource(icons[position]);

        return convertView;
    }


    private class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
