/*
 * Fills one item_my_works row per activity work with its title, last upload date, user name, vote
 * count and activity name. Three optional parts are shown or hidden by string flags on the bean.
 * One SimpleDateFormat held by the adapter formats every date in convert.
 */
package com.dalnoro.learnremit.view.mine.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.mine.bean.PersonalActWorkBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProductAdapter extends BaseQuickAdapter<PersonalActWorkBean.DataDTO.ContentDTO, ProductAdapter.ItemHolder> {
    /**
     * Uses the pattern "yyyy.MM.dd", so an upload time of 0 ms shows as "1970.01.01" under UTC. It
     * is built once per adapter, not once per row.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
    public ProductAdapter(List<PersonalActWorkBean.DataDTO.ContentDTO> dataList) {
        super(R.layout.item_my_works, dataList);
    }

    public class ItemHolder extends BaseViewHolder {
        TextView tv_match_name;
        TextView tv_update_time;
        TextView tv_user_name;
        TextView tv_numbers;
        TextView tv_act_name;
        TextView tv_to_course;
        TextView tv_buy_review;
        ImageView ivFlag;

        public ItemHolder(View view) {
            super(view);
            tv_match_name = view.findViewById(R.id.tv_match_name);
            tv_update_time = view.findViewById(R.id.tv_update_time);
            tv_user_name = view.findViewById(R.id.tv_user_name);
            tv_numbers = view.findViewById(R.id.tv_numbers);
            tv_act_name = view.findViewById(R.id.tv_act_name);
            tv_to_course = view.findViewById(R.id.tv_to_course);
            tv_buy_review = view.findViewById(R.id.tv_buy_review);
            ivFlag = view.findViewById(R.id.iv_flag);
        }
    }


    @Override
    protected void convert(ItemHolder helper, PersonalActWorkBean.DataDTO.ContentDTO item) {
        // uploadtime is turned into a string and parsed as epoch milliseconds before it is
        // formatted.
        String updateTime = sdf.format(new Date(Long.parseLong(String.valueOf(item.getUploadtime())))) ;
        helper.tv_match_name.setText(item.getWsTitle());//作品名称
        helper.tv_update_time.setText("最后更新时间："+updateTime);//更新时间
        helper.tv_user_name.setText("用户名："+item.getUserName());//用户名称
        helper.tv_numbers.setText(item.getVoteCount());//票数
        helper.tv_act_name.setText("活动名称："+item.getActName());//活动名
        // An empty activity name hides its line.
        if (item.getActName().equals("")){
            helper.tv_act_name.setVisibility(View.GONE);
        }
        // The course link shows only when xeUrl is non-empty. The flag shows only when isProm is
        // "1", and the buy-review button only when commentIsShow is "1".
        if (item.getXeUrl().equals("")){
            helper.tv_to_course.setVisibility(View.GONE);
        }else {
            helper.tv_to_course.setVisibility(View.VISIBLE);
        }

        if (item.getIsProm().equals("1")){
            helper.ivFlag.setVisibility(View.VISIBLE);
        }else {
            helper.ivFlag.setVisibility(View.GONE);
        }

        if (item.getCommentIsShow().equals("1")){
            helper.tv_buy_review.setVisibility(View.VISIBLE);
        }else {
            helper.tv_buy_review.setVisibility(View.GONE);
        }

    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for that same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
