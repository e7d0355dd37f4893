/*
 * Renders a ranking of ContentDTO entries in item_rank rows with title, vote count and user name.
 * On each bind, convert gets the item's index from getItemPosition and picks the rank display from
 * it. The first three rows show a medal image inside ll_rank, and later rows show a numeric label.
 * onBindViewHolder only delegates to the base class, which calls convert.
 */
package com.dalnoro.learnremit.view.activities.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.activities.bean.RankBean;

import java.util.List;

public class RankAdapter extends BaseQuickAdapter<RankBean.DataDTO.ContentDTO, RankAdapter.ItemHolder> {

    public RankAdapter(List<RankBean.DataDTO.ContentDTO> list) {
        super(R.layout.item_rank, list);

    }


    @Override
    public void onBindViewHolder(@NonNull RankAdapter.ItemHolder holder, int i) {
        super.onBindViewHolder(holder, i);
    }

    @Override
    protected void convert(@NonNull RankAdapter.ItemHolder holder, RankBean.DataDTO.ContentDTO contentDTO) {

        // Each branch sets the visibility of both tv_rank and ll_rank because holders are reused.
        // Setting only one would leave a recycled row showing the medal or the number from its
        // earlier position. Example: index 0 hides the number and shows ic_rank_one, while index 3
        // shows the label and hides the medal block.
        if (getItemPosition(contentDTO) == 0) {
            holder.tv_rank.setVisibility(View.GONE);
            holder.ll_rank.setVisibility(View.VISIBLE);
            holder.iv_rank.setBackgroundResource(R.mipmap.ic_rank_one);
        } else if (getItemPosition(contentDTO) == 1) {
            holder.tv_rank.setVisibility(View.GONE);
            holder.ll_rank.setVisibility(View.VISIBLE);
            holder.iv_rank.setBackgroundResource(R.mipmap.ic_rank_two);
        } else if (getItemPosition(contentDTO) == 2) {
            holder.tv_rank.setVisibility(View.GONE);
            holder.ll_rank.setVisibility(View.VISIBLE);
            holder.iv_rank.setBackgroundResource(R.mipmap.ic_rank_three);
        } else {
            holder.tv_rank.setVisibility(View.VISIBLE);
            holder.ll_rank.setVisibility(View.GONE);
        }
        // The label is always the index plus one, so index 4 gives "5". For the first three rows
        // it is set but hidden.
        holder.tv_rank.setText((getItemPosition(contentDTO) + 1) + "");
        holder.tv_name.setText(contentDTO.getWsTitle());
        holder.tv_num.setText(contentDTO.getVoteCount());
        holder.tv_id.setText(contentDTO.getUserName());

    }


    public class ItemHolder extends BaseViewHolder {

        TextView   tv_rank,tv_name,tv_num,tv_id;
        ImageView iv_rank;
        LinearLayout ll_rank;

        public ItemHolder(View itemView) {
            super(itemView);
            ll_rank = itemView.findViewById(R.id.ll_rank);
            tv_rank = itemView.findViewById(R.id.tv_rank);
            iv_rank = itemView.findViewById(R.id.iv_rank);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_num = itemView.findViewById(R.id.tv_num);
            tv_id = itemView.findViewById(R.id.tv_id);

        }
    }

}
