/*
 * Binds activity entries to item_home_activities rows for the home screen and shows at most three
 * of them. convert loads each entry's image by appending its img path to a fixed base address. It
 * puts the entry's name into both the title and the content views, which ItemHolder looks up once
 * per row view.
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
import com.dalnoro.learnremit.view.bean.ActInfoBean;

import java.util.List;

public class HomeLastestActivitiesAdapter extends BaseQuickAdapter<ActInfoBean.DataDTO, HomeLastestActivitiesAdapter.ItemHolder> {
    /**
     * The same list reference given to the adapter; the count follows the adapter's own data
     * list.
     */
    private List<ActInfoBean.DataDTO> list;

    /**
     * The row layout is always item_home_activities; data becomes the adapter's data and is also
     * kept in list.
     */
    public HomeLastestActivitiesAdapter(int layoutResId, @Nullable List<ActInfoBean.DataDTO> data) {
        super(R.layout.item_home_activities, data);
        this.list = data;
    }

    /**
     * Caps the row count at three: 5 entries give 3 rows, 2 give 2, and an empty list gives 0.
     */
    @Override
    public int getItemCount() {
        if (getData().size() == 0) {
            return 0;
        } else {
            return Math.min(getData().size(), 3);
        }
    }

    @Override
    protected void convert(ItemHolder helper, ActInfoBean.DataDTO item) {
        Glide.with(getContext())
                .load("https://statics.media.example" + item.getImg())
                .into(helper.iv_pic);
        helper.title.setText(item.getName());
        helper.content.setText(item.getName());
    }

    public class ItemHolder extends BaseViewHolder {

        TextView title, content;
        ImageView iv_pic;

        public ItemHolder(View view) {
            super(view);
            iv_pic = view.findViewById(R.id.iv_news_pic);
            title = view.findViewById(R.id.title_tv);
            content = view.findViewById(R.id.content_tv);
        }
    }
}
