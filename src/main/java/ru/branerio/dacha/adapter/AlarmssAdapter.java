/*
 * Shows stored alarms in a swipe-menu list and deletes them on request. setModels replaces the
 * backing list and refreshes the view. getView inflates or reuses a row, resets the swipe menu at
 * that position and fills the title, time text and minutes-before label from the AlarmModel.
 * remove deletes the entry through the alarms DAO, calls the model's own remove with the context
 * and its id, then drops it from the list and refreshes.
 */
package ru.branerio.dacha.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.branerio.dacha.R;
import ru.branerio.dacha.db.entity.AlarmModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;

public class AlarmssAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount is 0 before setModels runs; setModels keeps the caller's list
     * object itself, so later changes to that list show up here.
     */
    private List<AlarmModel> models = new ArrayList<>();

    private SwipeMenuListView swipeMenuListView;
    private Context context;

    public AlarmssAdapter(SwipeMenuListView swipeMenuListView) {
        context = swipeMenuListView.getContext();
        this.swipeMenuListView = swipeMenuListView;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both yield 0 rows.
        return models != null && models.size() != 0 ? models.size() : 0;
    }

    @Override
    public AlarmModel getItem(int position) {
        // Positions past the end return null instead of throwing.
        return models != null && models.size() > position ? models.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initializeNormalItem(convertView, position);
    }

    private View initializeNormalItem(View convertView, int position) {
        AlarmModel model = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_alarms, null);
            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.timeIntervals = (TextView) convertView.findViewById(R.id.timeIntervals);
            holder.timeBefore = (TextView) convertView.findViewById(R.id.timeBefore);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Called on every bind so a reused row starts with its swipe menu closed.
        swipeMenuListView.closeMenu(position);

        holder.title.setText(model.title);
        holder.timeIntervals.setText(model.timeStr);
        // With before = 15 the label reads "За 15 минут".
        holder.timeBefore.setText("За " + String.valueOf(model.before) + " минут");

        return convertView;
    }


    private class ViewHolder {
        TextView title;
        TextView timeIntervals;
        TextView timeBefore;
    }


    public void setModels(List<AlarmModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        try {
            // If the DAO delete throws SQLException, the model's own remove is skipped, but the
            // row is still taken out of the list below.
            DatabaseHelper.get(context).getAlarmsDAO().delete(models.get( position));
            models.get(position).remove(context, models.get(position).id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The bounds check means a position past the end removes nothing, though the list is still
        // refreshed.
        if (models != null && models.size() > position) {
            models.remove(position);
        }
        notifyDataSetChanged();
    }
}
