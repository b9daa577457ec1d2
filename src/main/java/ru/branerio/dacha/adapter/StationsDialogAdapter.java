/*
 * Shows each station's name in the platform's single-line list row and uses the station's own id
 * as the row id. A null list counts as empty.
 */
package ru.branerio.dacha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.branerio.dacha.db.entity.StationModel;

/**
 * Station names for the station picker dialog, one row per station in list order.
 */
public class StationsDialogAdapter extends BaseAdapter {
    private final Context context;
    private final List<StationModel> models;

    public StationsDialogAdapter(Context context, List<StationModel> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public int getCount() {
        return models != null ? models.size() : 0;
    }

    @Override
    public StationModel getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The station's id, widened to long.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only its text is replaced.
        if (convertView == null) {
            // The parent is passed for layout params, but the row is left unattached because the
            // list view adds it itself.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).name);
        return convertView;
    }
}
