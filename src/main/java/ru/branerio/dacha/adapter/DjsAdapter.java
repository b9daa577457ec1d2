/*
 * Feeds a RecyclerView with DJ cards through the header/footer base adapter, using no header and
 * an optional spacer footer. setModels reorders the given list so active DJs come first. Binding
 * fills the name, online markers and photo for each card, and a click reports the position and DJ
 * id to the registered OnItemClickListener. setFooterVisible toggles the trailing spacer row and
 * refreshes.
 */
package ru.branerio.dacha.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.soldeto.lib.helper.layout.Inflater;

import java.util.ArrayList;
import java.util.List;

import ru.branerio.dacha.R;
import ru.branerio.dacha.db.entity.DjModel;
import ru.branerio.dacha.helper.UilHelper;
import ru.branerio.dacha.views.HeaderFooterRecyclerViewAdapter;

public class DjsAdapter extends HeaderFooterRecyclerViewAdapter {
    /**
     * When true the footer count is 1, adding one spacer row after the content.
     */
    private boolean footerVisible = false;
    /**
     * Holds a reordered copy built in setModels; the caller's list is not kept.
     */
    private List<DjModel> models = new ArrayList<>();
    private Context context;
    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    public DjsAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        context = recyclerView.getContext();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
        notifyDataSetChanged();
    }

    public void setModels(List<DjModel> models) {
        // Two passes build the order: first each DJ with active 0 is appended in input order, then
        // each DJ with active 1 is inserted at index 0. For input A(0), B(1), C(0), D(1) this
        // gives D, B, A, C, so active DJs end up in reverse input order ahead of the rest. DJs
        // with any other active value are left out.
        this.models = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).active == 0) {
                this.models.add(models.get(i));
            }
        }
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).active == 1) {
                this.models.add(0, models.get(i));
            }
        }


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
    protected ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        // Builds the same spacer view as the footer, although the header count is 0.
        return new ViewHolder(Inflater.inflate(context, R.layout.spacer_mini_player));
    }

    @Override
    protected ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(Inflater.inflate(context, R.layout.spacer_mini_player));
    }

    @Override
    protected ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row gets RecyclerView layout
        // params without being added to the parent here.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_djs, parent, false);

        return new ViewHolder(view);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final DjModel model = models.get(position);
        final ViewHolder holder = (ViewHolder) viewHolder;

        // The listener is replaced on every bind so it captures this bind's position and model;
        // with no onItemClickListener set, a click does nothing.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(position, model.id);
                }
            }
        });


        holder.name.setText(model.name + " " + model.surname);

        // Any nonzero active shows both markers. An inactive DJ hides the online text but keeps
        // its space (INVISIBLE), while the active icon is removed from the layout (GONE).
        if (model.active != 0) {
            holder.online.setVisibility(View.VISIBLE);
            holder.iconActive.setVisibility(View.VISIBLE);
        } else {
            holder.online.setVisibility(View.INVISIBLE);
            holder.iconActive.setVisibility(View.GONE);
        }

        // Cleared first so a reused holder does not keep the previous DJ's photo when this one has
        // none.
        holder.photo.setImageBitmap(null);
        if (model.mainPhoto != null && !model.mainPhoto.equals("")) {
            UilHelper.displayImage(model.mainPhoto, holder.photo);
        } else {
            holder.photo.setImageBitmap(null);
        }
    }

    /**
     * Caches the row's views once per holder; the header and footer spacers use this class too,
     * but their holders are never bound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        View iconActive;
        TextView online;
        TextView name;
        ImageView photo;

        public ViewHolder(View itemView) {
            super(itemView);

            this.rootView = itemView.findViewById(R.id.rootView);
            this.iconActive = itemView.findViewById(R.id.iconActive);
            this.online = (TextView) itemView.findViewById(R.id.online);
            this.name = (TextView) itemView.findViewById(R.id.name);
            this.photo = (ImageView) itemView.findViewById(R.id.photo);
        }
    }
}
