/*
 * Feeds station names to a circular gallery by reporting a count a million times the real list
 * size and mapping every position back onto the list with a modulo. setModels stores the list and
 * asks the gallery to center on a chosen station, so callers do not have to work out a starting
 * position inside the large virtual range. getView maps the virtual position to a real index,
 * binds the station name and sizes the view relative to the parent.
 */
package ru.branerio.dacha.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import java.util.List;

import ru.branerio.dacha.R;
import ru.branerio.dacha.db.entity.StationModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;
import ru.branerio.dacha.views.CircleGallery;

public class StationsAdapter extends BaseAdapter {
    private Context context;
    private List<StationModel> models;
    private CircleGalleryAdapterOnItemClick onItemClick;
    private DatabaseHelper db;
    private final CircleGallery gallery;

    public StationsAdapter(CircleGallery gallery) {
        this.gallery = gallery;
        this.context = gallery.getContext();
        this.db = DatabaseHelper.get(this.context);
    }

    public void setOnItemClick(CircleGalleryAdapterOnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * The number of stations actually held, as opposed to the virtual count returned by getCount.
     */
    public int getRealCount() {
        if (models != null) {
            return models.size();
        } else {
            return 0;
        }
    }

    public void setModels(List<StationModel> models, int centerPosition) {
        this.models = models;
        notifyDataSetChanged();
        // Centering is skipped for a null or empty list, since there is no station to center on.
        if (models != null && models.size() > 0) {
            gallery.setCenterSelection(models.size(), centerPosition);
        }
    }

    @Override
    public int getCount() {
        if (models != null) {
            // The count is inflated so the gallery can keep scrolling in either direction; for 3
            // stations it reports 3,000,000 positions.
            return models.size() * 1000000;
        } else {
            return 0;
        }
    }

    @Override
    public StationModel getItem(int position) {
        // Only positions already inside the real list are accepted; any other position returns
        // null, so virtual positions must go through getPosition first.
        if (models != null && models.size() > position) {
            return models.get(checkPosition(position));
        } else {
            return null;
        }
    }

    /**
     * Maps a virtual position first and then looks it up, so any non-negative gallery position
     * resolves to a station.
     */
    public StationModel getItemByFakePosition(int position) {
        if (models != null && models.size() > checkPosition(position)) {
            return models.get(checkPosition(position));
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Like getItem, this works only for positions inside the real list and returns 0 for the
        // rest.
        if (models != null && models.size() > position) {
            return getItem(position).id;
        } else {
            return 0;
        }
    }

    public int checkPosition(int position) {
        return getPosition(position);
    }

    /**
     * Folds a virtual position onto the list: with 3 stations, position 7 gives 7 % 3 = 1, while
     * position 2 is returned as it is. A null or empty list gives 0.
     */
    int getPosition(int position) {
        if (models != null && models.size() > 0) {
            if (position >= models.size()) {
                return position % models.size();
            }
            return position;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = initNormalView(convertView, getPosition(position));
        // A freshly inflated view has height 0 until laid out, so the side padding is 0 on its
        // first bind and takes effect once the view is reused.
        convertView.setPadding((int) (2.3f * convertView.getHeight()), 0, (int) (2.3f * convertView.getHeight()), 0);
        // Each item takes the parent's width divided by 2.45, so a 980-pixel gallery gives
        // 400-pixel items.
        convertView.setLayoutParams(new Gallery.LayoutParams((int) (parent.getWidth() / 2.45f), parent.getHeight()));
        // Restores full opacity on every bind, so a reused view does not carry over an alpha set
        // on it earlier.
        ViewHelper.setAlpha(convertView, 1f);
        return convertView;
    }

    private View initNormalView(View rowView, int position) {
        final StationModel station = getItem(position);
        // With no station available, a blank view is returned instead of inflating a row.
        if (station == null) {
            return new View(context);
        }

        final ViewHolder viewHolder;
        if (rowView == null) {
            rowView = View.inflate(this.context, R.layout.item_station, null);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.alarmTime);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.title.setText(station.name);

        return rowView;
    }

    /**
     * Re-centers the gallery on a real station index, using the real list size so the gallery can
     * place it in the virtual range.
     */
    public void setCenterSelection(int position) {
        if (gallery != null) {
            gallery.setCenterSelection(getRealCount(), position);
        }
    }

    public interface CircleGalleryAdapterOnItemClick {
        public void click(int position);
    }

    private class ViewHolder {
        TextView title;
    }
}
