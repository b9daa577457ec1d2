/*
 * Binds news items read from a Cursor into a RecyclerView through the header/footer base adapter,
 * with no header and an optional spacer footer. Each bind first checks whether the list has
 * reached close enough to the end to ask NeedLoadNextListener for more. It then reads the row into
 * a NewsModel, sets the texts and click handler, and shows a rotating placeholder before loading
 * the real photo. setCursor swaps the data and refreshes; the adapter never closes the cursor.
 */
package ru.branerio.dacha.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.soldeto.lib.helper.layout.Inflater;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.EventListener;

import ru.branerio.dacha.R;
import ru.branerio.dacha.db.entity.NewsModel;
import ru.branerio.dacha.helper.UilHelper;
import ru.branerio.dacha.views.HeaderFooterRecyclerViewAdapter;

public class NewssAdapter extends HeaderFooterRecyclerViewAdapter {
    private boolean footerVisible = false;
    private Cursor cursor;
    private Inflater inflater;

    private Context context;
    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    /**
     * When this is 1, checkIsNeedLoadNext makes no load request.
     */
    private int loadingItemVisible = 0;

    private NeedLoadNextListener needLoadNextListener;
    /**
     * How close to the end of the cursor a bound position must come before more news is requested.
     */
    private int startLoadBefore = 4;
    /**
     * Highest position bound so far; requests fire only as this mark grows, so scrolling back up
     * asks for nothing.
     */
    private int maxVisibleItem = 0;

    /**
     * Picked by position % 3 so that neighbouring rows show different placeholders.
     */
    private int[] thumbs = {
            R.drawable.news_empty1_phone,
            R.drawable.news_empty2_phone,
            R.drawable.news_empty3_phone
    };

    public NewssAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        context = recyclerView.getContext();
    }

    public void setNeedLoadNextListener(int startLoadBefore, NeedLoadNextListener needLoadNextListener) {
        this.needLoadNextListener = needLoadNextListener;
        this.startLoadBefore = startLoadBefore;

        // With a cursor already set, the mark starts at count − 6, for example 14 for 20 rows;
        // without a cursor it keeps its current value.
        if (cursor != null) {
            this.maxVisibleItem = cursor.getCount() - 5 - 1;
        }
    }

    public void setMaxVisibleItem(int maxVisibleItem) {
        this.maxVisibleItem = maxVisibleItem;
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected int getFooterItemCount() {
        return footerVisible ? 1 : 0;
    }

    @Override
    protected int getHeaderItemCount() {
        return 0;
    }

    @Override
    protected int getContentItemCount() {
        // A null or empty cursor yields 0 content rows.
        return cursor != null && cursor.getCount() > 0 ? cursor.getCount() : 0;
    }

    @Override
    protected ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(Inflater.inflate(context, R.layout.spacer_mini_player));
    }

    @Override
    protected ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(Inflater.inflate(context, R.layout.spacer_mini_player));
    }

    @Override
    protected ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the row gets RecyclerView layout params without being added to
        // the parent here.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_news, parent, false);

        return new ViewHolder(view);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // do nothing
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // do nothing
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Runs before the row is read, so a load request can fire from inside binding.
        checkIsNeedLoadNext(position);

        final NewsModel model = getItem(position);
        final ViewHolder holder = (ViewHolder) viewHolder;

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(position, model.newsId);
                }
            }
        });

        holder.title.setText(model.header);
        holder.description.setText(model.announce);
        holder.date.setText(model.date);

        // The placeholder is set first so a reused holder does not keep the previous article's
        // photo; position 4 gets the second placeholder.
        UilHelper.displayImage("drawable://" + thumbs[position % 3], holder.photo);

        // Only a non-empty photo URL starts a load, otherwise the placeholder stays; the load
        // caches in memory and on disk, and its listener callbacks do nothing.
        if (model.photo != null && !model.photo.equals("")) {
            ImageLoader.getInstance().displayImage(model.photo,
                    holder.photo,
                    UilHelper
                            .getOptions()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {


                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

        }

    }

    /**
     * проверка на необходимость начала загрузки еще новостей
     */
    private void checkIsNeedLoadNext(int position) {
        // Only a position past the mark counts. With 20 rows and startLoadBefore 4, binding
        // position 17 raises the mark to 17, which is above 16; with a listener set and
        // loadingItemVisible not 1, now() fires once.
        if ( maxVisibleItem < position) {
            this.maxVisibleItem = position;

            if (maxVisibleItem > (cursor.getCount() - startLoadBefore)
                    & ((needLoadNextListener != null) & (loadingItemVisible != 1))) {
                // Setting the mark to the full count stops binds up to the last row from firing
                // again until a longer cursor arrives.
                this.maxVisibleItem = cursor.getCount();
                needLoadNextListener.now();
            }
        }
    }


    private NewsModel getItem(int position) {
        // Moves the shared cursor, so the row must be read straight after this call.
        cursor.moveToPosition(position);
        return NewsModel.fromCursor(cursor);
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    public interface NeedLoadNextListener extends EventListener {
        void now();
    }

    /**
     * The footer spacer holders use this class as well, without their fields being read.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView photo;
        TextView title;
        TextView description;
        TextView date;

        public ViewHolder(View itemView) {
            super(itemView);

            this.rootView = itemView.findViewById(R.id.rootView);
            this.photo = (ImageView) itemView.findViewById(R.id.photo);

            this.title = (TextView) itemView.findViewById(R.id.alarmTime);
            this.description = (TextView) itemView.findViewById(R.id.description);
            this.date = (TextView) itemView.findViewById(R.id.date);
        }
    }

}
