/*
 * Binds a list of ActInfoBean.DataDTO items to item_match rows that show only each item's name.
 * BaseQuickAdapter calls convert for each bound row with that row's item and an ItemHolder.
 */
package com.dalnoro.learnremit.view.activities.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.bean.ActInfoBean;

import java.util.List;

public class BottomListAdapter extends BaseQuickAdapter<ActInfoBean.DataDTO, BottomListAdapter.ItemHolder> {
    public BottomListAdapter (List<ActInfoBean.DataDTO> list) {
        super(R.layout.item_match, list);
    }

    @Override
    protected void convert(@NonNull BottomListAdapter.ItemHolder holder, ActInfoBean.DataDTO item) {
        holder.tv_name.setText(item.getName());
    }


    public class ItemHolder extends BaseViewHolder {
        TextView tv_name;

        public ItemHolder(View itemView) {
            super(itemView);
            // The text view is looked up once for each inflated row, so convert can set text on
            // every bind without searching the view tree.
            tv_name = itemView.findViewById(R.id.tv_match_name);
        }
    }
}
