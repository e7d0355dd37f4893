/*
 * Binds ActInfoBean.DataDTO items, the same item type BottomListAdapter shows without an image, to
 * item_top rows with each item's image and name. convert runs on each bind and uses the views that
 * ItemHolder looks up once per inflated row.
 */
package com.dalnoro.learnremit.view.activities.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.bean.ActInfoBean;

import java.util.List;

public class TopListAdapter extends BaseQuickAdapter<ActInfoBean.DataDTO, TopListAdapter.ItemHolder> {
    public TopListAdapter (List<ActInfoBean.DataDTO> list) {
        super(R.layout.item_top, list);
    }

    @Override
    protected void convert(@NonNull TopListAdapter.ItemHolder holder, ActInfoBean.DataDTO item) {
        // The image URL is the fixed host prefix joined to getImg() as returned. White fills the
        // view while loading and if loading fails, and no crop is applied.
        Glide.with(getContext()).load("https://statics.example" + item.getImg())
                .placeholder(R.color.white)
                .error(R.color.white)
                .into(holder.iv_match);
        holder.tv_name.setText(item.getName());

    }


    public class ItemHolder extends BaseViewHolder {
        TextView tv_name;
        ImageView  iv_match;

        public ItemHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_match_name);
            iv_match = itemView.findViewById(R.id.iv_match_pic);
        }
    }
}
