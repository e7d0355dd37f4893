/*
 * Keeps its own copy of the chosen media and shows one cell per item, plus a trailing add cell
 * while fewer than selectMax are chosen. Every cell inflates the same layout and switches its add
 * and delete views by type. Tapping the add cell only calls back, so the screen picks the files,
 * calls setList and refreshes the adapter itself. Deleting removes the item here, refreshes the
 * grid and then reports the removed index.
 */
package com.dalnoro.learnremit.weigth.opinionpic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalnoro.learnremit.R;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The chosen pictures or video of an upload form as a grid, each with a delete mark, followed by
 * an add cell while fewer than the maximum are chosen.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    private final LayoutInflater inflater;
    private final onAddPicClickListener addPicClickListener;
    private ArrayList<LocalMedia> list = new ArrayList<>();
    /**
     * Up to 9 items unless setSelectMax changes it.
     */
    private int selectMax = 9;
    private OnItemClickListener itemClickListener;
    private onDelPicClickListener delPicClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface onDelPicClickListener {
        void onDelPicClick(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public GridImageAdapter(Context context, onAddPicClickListener addPicClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.addPicClickListener = addPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setList(List<LocalMedia> list) {
        // Copies the list, so later changes to the caller's list do not reach the grid. Nothing is
        // redrawn here.
        this.list = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The chosen files (an ArrayList, which the screens save as parcelables). */
    public List<LocalMedia> getData() {
        return list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemDelClickListener(onDelPicClickListener listener) {
        this.delPicClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: with selectMax 9, three chosen items give four cells, the last being add; nine
        // chosen give nine cells and no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the list size exists only when the add cell is shown.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.gv_filter_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        boolean add = getItemViewType(position) == TYPE_ADD;
        holder.add.setVisibility(add ? View.VISIBLE : View.GONE);
        holder.delete.setVisibility(add ? View.GONE : View.VISIBLE);
        if (add) {
            // Clears any picture left in a reused holder.
            holder.picture.setImageDrawable(null);
            holder.itemView.setOnClickListener(v -> addPicClickListener.onAddPicClick());
            return;
        }
        Glide.with(holder.itemView.getContext()).load(list.get(position).getPath()).centerCrop().into(holder.picture);
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The position is read when the click happens, because deletions shift the
                // positions bound earlier.
                itemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.delete.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            // NO_POSITION while the holder is being removed or is not yet laid out, so the click
            // is ignored.
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            list.remove(index);
            notifyItemRemoved(index);
            // Rebinds the cells from the removed index onward so they pick up their new positions.
            notifyItemRangeChanged(index, getItemCount());
            if (delPicClickListener != null) {
                // The index is the item's position before it was removed.
                delPicClickListener.onDelPicClick(index);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView picture;
        final View add;
        final View delete;

        ViewHolder(View view) {
            super(view);
            picture = view.findViewById(R.id.iv_picture);
            add = view.findViewById(R.id.tv_add);
            delete = view.findViewById(R.id.tv_delete);
        }
    }
}
