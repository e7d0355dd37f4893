/*
 * Binds each review entry to one row of the item_reviews layout. It formats the purchase date,
 * fills in the title and activity name, hides rows whose source strings are empty, and turns the
 * status code into a label and a text colour. ItemHolder finds the six text views once per
 * inflated row, and convert writes to them for each bound item. The evaluate view is made
 * non-clickable at the start of every bind, only status "2" makes it clickable again, and its
 * highlight colours are then applied based on that flag.
 */
package com.dalnoro.learnremit.view.mine.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.home.bean.WsShtListBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReviewsAdapter extends BaseQuickAdapter<WsShtListBean.DataDTO.ContentDTO, ReviewsAdapter.ItemHolder> {

    /**
     * One formatter is shared by every bind. It uses the device's default locale and time zone, so
     * the same instant can show as a different day on devices set to other zones.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

    public ReviewsAdapter(@Nullable List<WsShtListBean.DataDTO.ContentDTO> data) {
        super(R.layout.item_reviews, data);
    }

    /**
     * The buy date is read as epoch milliseconds through String.valueOf and Long.parseLong, so a
     * value that is not a whole number throws NumberFormatException during binding.
     */
    @Override
    protected void convert(@NonNull ItemHolder helper, WsShtListBean.DataDTO.ContentDTO item) {

        //点评时间
        String review_time = sdf.format(new Date(Long.parseLong(String.valueOf(item.getBuyDate()))));
        helper.tv_review_time.setText("购买点评时间：" + review_time);

        //比赛名称
        helper.tv_match_name.setText(item.getWsTitle());

        //活动名称
        helper.tv_act_name.setText("活动名称：" + item.getActName());
        // The equals call is made on the getter's result, so the activity name must be non-null
        // here.
        if (item.getActName().equals("")) {
            helper.tv_act_name.setVisibility(View.GONE);
        }

        if (item.getXeUrl().equals("")) {
            helper.tv_to_course.setVisibility(View.GONE);
        } else {
            helper.tv_to_course.setVisibility(View.VISIBLE);
        }

        // This is reset before the switch because holders are reused; without it, a row that once
        // showed status "2" would keep its clickable state for another item.
        helper.tv_to_eval.setClickable(false);

        //0：未点评；1：已分配；2：已点评；3：仅保存；其他：退款
        switch (item.getStatus()) {
            case "0":
                helper.tv_work_state.setText("未点评");
                helper.tv_work_state.setTextColor(Color.parseColor("#EE7A7A"));
                break;
            case "1":
                helper.tv_work_state.setText("已分配");
                helper.tv_work_state.setTextColor(Color.parseColor("#1677FF"));
                break;
            case "2":
                helper.tv_work_state.setText("已点评");
                helper.tv_work_state.setTextColor(Color.parseColor("#F35858"));
                helper.tv_to_eval.setClickable(true);
                break;
            case "3":
                helper.tv_work_state.setText("仅保存");
                helper.tv_work_state.setTextColor(Color.parseColor("#EEAE7A"));
                break;
            // Any code not listed above, including an empty string, falls here and is shown as
            // refunded.
            default:
                helper.tv_work_state.setText("已退款");
                helper.tv_work_state.setTextColor(Color.parseColor("#81D889"));
                break;
        }
        // The highlight is applied only when case "2" above has re-enabled clicking.
        if (helper.tv_to_eval.isClickable()) {
            helper.tv_to_eval.setBackgroundColor(Color.parseColor("#F35858"));
            helper.tv_to_eval.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView never reuses a holder from one
        // position at another.
        return position;
    }

    public class ItemHolder extends BaseViewHolder {

        TextView tv_match_name, tv_review_time, tv_work_state, tv_act_name, tv_to_course, tv_to_eval;

        public ItemHolder(View view) {
            super(view);

            tv_match_name = view.findViewById(R.id.tv_match_name);
            tv_review_time = view.findViewById(R.id.tv_review_time);
            tv_work_state = view.findViewById(R.id.tv_work_state);
            tv_act_name = view.findViewById(R.id.tv_act_name);
            tv_to_course = view.findViewById(R.id.tv_to_course);
            tv_to_eval = view.findViewById(R.id.tv_to_eval);
        }
    }
}
