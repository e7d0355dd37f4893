/*
 * Shows a ranking list in a RecyclerView, one row per entry with a name and a dot. setItems
 * replaces the adapter's own list and refreshes everything; binding then reads each entry by
 * position and styles the row of the logged-in user differently from the others.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.PointRankListInfoBean;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class RankAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private Context context;
    private LayoutInflater inflater;
    //数据
    private List<PointRankListInfoBean.DataBean> items = new ArrayList<>();
    
    public RankAdapter2(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
    
    /**
     * Copies the entries into the adapter's own list rather than keeping the caller's list, so the
     * caller's later changes show only after the next call; a null argument makes addAll throw.
     */
    public void setItems(List<PointRankListInfoBean.DataBean> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getItemCount() {
        int result = 0;
        if (items != null) {
            result = items.size();
        }
        
        return result;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Out-of-range positions and null entries return early, leaving the recycled row as it was
        // last bound.
        if (position >= getItemCount()) {
            return;
        }

        PointRankListInfoBean.DataBean item = items.get(position);
        if (item == null) {
            return;
        }
        final RankViewHolder vh = (RankViewHolder) holder;
        vh.nameView.setText(item.getName());
        // The entry's id is turned into text by concatenation so it can be compared with the
        // stored login id; TextUtils.equals gives false instead of throwing when either side is
        // null.
        boolean isCurrentUser = TextUtils.equals(item.getUserId() + "",
                AppPrefsUtils.getUserLoginInfo().getUserId());
        // Both branches set the text color and the dot background, because rows are recycled and a
        // row once styled for the current user would otherwise keep that style.
        if (isCurrentUser) {
            vh.nameView.setTextColor(0xff43cb75);
            vh.dotView.setBackgroundResource(R.drawable.shape_solid_3ad56f_oval);
        }
        else {
            vh.nameView.setTextColor(0xff3c3c3c);
            vh.dotView.setBackgroundResource(R.drawable.shape_solid_e6e6e6_oval);
        }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        
        View v = ToastUtils2.inflateRoot(R.layout.item_work_ranking);
        return new RankViewHolder(v);
    }
    
    protected class RankViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private View dotView;
        
        public RankViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.tv_name);
            dotView = v.findViewById(R.id.view_dot);
        }
    }
}
