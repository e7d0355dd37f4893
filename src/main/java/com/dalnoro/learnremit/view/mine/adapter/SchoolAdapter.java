/*
 * Shows a list of GradBean items, one item_school row each, with the row's text taken from
 * getGradName; ItemHolder looks up that text view once when the row is created.
 */
package com.dalnoro.learnremit.view.mine.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.activities.bean.GradBean;

import java.util.List;

public class SchoolAdapter extends BaseQuickAdapter<GradBean, SchoolAdapter.ItemHolder> {

    public SchoolAdapter(@Nullable List<GradBean> data) {
        super(R.layout.item_school, data);
    }

    @Override
    protected void convert(@NonNull ItemHolder helper, GradBean item) {

        helper.tv_school_name.setText(item.getGradName());
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so holders are never shared
        // between positions.
        return position;
    }

    public class ItemHolder extends BaseViewHolder {

        public TextView tv_school_name;

        public ItemHolder(View view) {
            super(view);

            tv_school_name = view.findViewById(R.id.tv_school_name);
        }
    }
}
