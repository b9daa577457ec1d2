/*
 * Binds a list of program models to a RecyclerView as fixed-proportion cards with an optional
 * trailing spacer row, using the header/footer base adapter that splits positions into header,
 * content and footer ranges. The header count is always 0, so only content rows and, while
 * footerVisible is true, one footer row are created. Callers push data through setModels,
 * setStubUri and setFooterVisible, and each of these triggers a full rebind. Clicks on a card are
 * forwarded to the listener with the row position and the model id.
 */
package ru.branerio.dacha.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.soldeto.libold.helper.convertation.ResizeHelper;
import by.soldeto.lib.helper.layout.Inflater;

import java.util.ArrayList;
import java.util.List;

import ru.branerio.dacha.R;
import ru.branerio.dacha.db.entity.ProgramModel;
import ru.branerio.dacha.helper.UilHelper;
import ru.branerio.dacha.views.HeaderFooterRecyclerViewAdapter;

public class ProgramsAdapter extends HeaderFooterRecyclerViewAdapter {
    /**
     * Kept so that each bind can read the list's current width when sizing a card.
     */
    private final RecyclerView recyclerView;
    private Context context;
    private OnItemClickListener onItemClickListener;
    private boolean footerVisible = false;
    private List<ProgramModel> models = new ArrayList<>();
    /**
     * Fallback image URI for programs without a photo; it stays null until setStubUri is called.
     */
    private String stubUri;

    public ProgramsAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
        notifyDataSetChanged();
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
        return models.size();
    }

    @Override
    protected ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int headerItemViewType) {
        // Never reached while getHeaderItemCount returns 0, but it builds the same spacer as the
        // footer.
        return new ViewHolder(Inflater.inflate(context, R.layout.spacer_mini_player));
    }

    @Override
    protected ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int footerItemViewType) {
        return new ViewHolder(Inflater.inflate(context, R.layout.spacer_mini_player));
    }

    @Override
    protected ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int contentItemViewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_program, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ProgramModel model = models.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        // The card is sized from a 690 by 288 reference block against the RecyclerView's current
        // width, and the returned array's first two entries become the row's width and height.
        int[] fitBlock =
                ResizeHelper.fitToWidth(690, 288, recyclerView.getWidth());
        viewHolder.rootView.setLayoutParams(new RecyclerView.LayoutParams(fitBlock[0], fitBlock[1]));

        // The position and model are captured at bind time; setModels rebinds every row, so the
        // values stay in step after a data change.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(position, model.id);
                }
            }
        });

        viewHolder.title.setText(model.name);
        // The time row is hidden for a null or empty timeText, so a recycled holder does not keep
        // the previous program's time.
        if (model.timeText != null && model.timeText.length() > 0) {
            String text = model.getShortTimeFromText();
            viewHolder.timeInterval.setText(text);
            // Selecting the TextView lets a marquee-style label start scrolling if the layout
            // enables it.
            viewHolder.timeInterval.setSelected(true);
            viewHolder.timeContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeContainer.setVisibility(View.GONE);
        }

        // Clears any bitmap left in this recycled holder before the new image is requested.
        viewHolder.photo.setImageBitmap(null);
        if (model.photo != null && !model.photo.equals("")) {
            UilHelper.displayImage(model.photo, viewHolder.photo);
        } else {
            UilHelper.displayImage(stubUri, viewHolder.photo);
        }

        // The description is parsed as HTML markup, so tags in it are rendered as styled text.
        viewHolder.subTitle.setText(Html.fromHtml(model.description));
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * The list is stored by reference, not copied, so the caller's later edits appear after the
     * next notify.
     */
    public void setModels(List<ProgramModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    public void setStubUri(String stubUri) {
        this.stubUri = stubUri;
        notifyDataSetChanged();
    }

    /**
     * Used for content, header and footer rows alike; its fields are read only when a content row
     * is bound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView title;
        TextView subTitle;
        ImageView photo;
        TextView timeInterval;
        View timeContainer;

        public ViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.rootView);
            title = (TextView) itemView.findViewById(R.id.title);
            subTitle = (TextView) itemView.findViewById(R.id.subTitle);
            photo = (ImageView) itemView.findViewById(R.id.photo);
            timeInterval = (TextView) itemView.findViewById(R.id.timeInterval);
            timeContainer = itemView.findViewById(R.id.timeContainer);
        }
    }
}
