/*
 * Binds news entries to item_home_news rows. Each row shows the entry's title and an image loaded
 * from its mimg path appended to a fixed base address. ItemHolder finds the two views once per row
 * view so convert can reuse them on every rebind.
 */
package com.dalnoro.learnremit.view.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.bean.NewsBean;

import java.util.List;

public class HomeNewsAdapter extends BaseQuickAdapter<NewsBean.DataDTO, HomeNewsAdapter.ItemHolder> {

    public HomeNewsAdapter(@Nullable List<NewsBean.DataDTO> data) {
        super(R.layout.item_home_news, data);//数据源
    }

    /**
     * A white placeholder shows while loading and stays if loading fails; centerCrop fills the
     * view and trims whatever does not fit its aspect ratio.
     */
    @Override
    protected void convert(ItemHolder helper, NewsBean.DataDTO item) {
        Glide.with(getContext())
                .load("https://statics.media.example/zwpgupl"+item.getMimg())
                .placeholder(R.color.white)
                .error(R.color.white)
                .centerCrop()
                .into(helper.iv_pic);
        helper.title.setText(item.getTitle());
    }

    public class ItemHolder extends BaseViewHolder {

        TextView title;
        ImageView iv_pic;

        public ItemHolder(View view) {
            super(view);
            iv_pic = view.findViewById(R.id.iv_news_pic);
            title = view.findViewById(R.id.title_tv);
        }
    }
}
