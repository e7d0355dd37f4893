/*
 * Shows one row per ContentDTO entry: a remote portrait loaded with Glide, a name, an introduction
 * and up to six colored tag chips in a FlowLayout. convert first clears the chips left from any
 * earlier bind and then inflates new ones into the holder's flow. getItemViewType returns the
 * position itself, so each row gets its own view type.
 */
package com.dalnoro.learnremit.view.activities.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.activities.bean.CommentBean;
import com.dalnoro.learnremit.weigth.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseQuickAdapter<CommentBean.DataDTO.ContentDTO, CommentAdapter.ItemHolder> {
    public CommentAdapter(List<CommentBean.DataDTO.ContentDTO> list) {
        super(R.layout.item_jury, list);
    }

    @Override
    protected void convert(@NonNull CommentAdapter.ItemHolder holder, CommentBean.DataDTO.ContentDTO item) {
        // The portrait URL is the fixed prefix joined directly to getHeadPict(), with no separator
        // added. White shows while the image loads and when loading fails, and centerCrop fills
        // the view.
        Glide.with(getContext()).load("https://statics.example/zwpgupl/dst" + item.getHeadPict())
                .placeholder(R.color.white)
                .error(R.color.white)
                .centerCrop().into(holder.authorPic);
        holder.authorName.setText(item.getTechName());
        holder.authorDes.setText(item.getIntroduction());
        // Rows are reused, so without this clearing the previous item's tags would stay and the
        // new ones would be appended after them.
        if (holder.flow != null) {
            holder.flow.removeAllViews();
        }
        List<CommentBean.DataDTO.ContentDTO.TeachTagListDTO> lableBeans = new ArrayList<>();
        lableBeans.addAll(item.getTeachTagList());
        // at most six tags, each with its own background
        int length = lableBeans.size();
        // Example: an item with nine tags shows the first six, at indices 0 to 5, with bg_tag0 to
        // bg_tag5 in order. An item with two tags shows both, with bg_tag0 and bg_tag1.
        if (length > 6) length = 6;
        for (int x = 0; x < length; x++) {
            // Inflating with the flow as parent and attachToRoot false gives the chip the flow's
            // layout params, and addView below attaches it.
            final TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_author_flag,
                    holder.flow, false);
            if (x == 0) {
                tv.setBackgroundResource(R.drawable.bg_tag0);
            } else if (x == 1) {
                tv.setBackgroundResource(R.drawable.bg_tag1);
            } else if (x == 2) {
                tv.setBackgroundResource(R.drawable.bg_tag2);
            } else if (x == 3) {
                tv.setBackgroundResource(R.drawable.bg_tag3);
            } else if (x == 4) {
                tv.setBackgroundResource(R.drawable.bg_tag4);
            } else if (x == 5) {
                tv.setBackgroundResource(R.drawable.bg_tag5);
            }
            tv.setText(lableBeans.get(x).getTagName());

            holder.flow.addView(tv);
        }
    }

    /**
     * A distinct view type per position means RecyclerView only gives a recycled holder back to
     * the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ItemHolder extends BaseViewHolder {
        TextView authorName, authorDes;
        ImageView authorPic;
        FlowLayout flow;

        public ItemHolder(View itemView) {
            super(itemView);
            authorDes = itemView.findViewById(R.id.tv_jury_desc);
            authorPic = itemView.findViewById(R.id.iv_jury_pic);
            flow = (FlowLayout) itemView.findViewById(R.id.flow);
            authorName = itemView.findViewById(R.id.tv_jury_name);
        }
    }
}
