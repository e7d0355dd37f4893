/*
 * Lists the answer options of a choice question and highlights one at a time. The index of the
 * chosen row is kept in selectPos, with -1 meaning none. setChoose stores a new index and rebinds
 * every row. convert compares each row's position with that index: the matching row gets the blue
 * background, the check icon and white text, and every other row gets the plain background, no
 * icon and grey text.
 */
package com.dalnoro.learnremit.view.prompt.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.prompt.bean.ChoiceBean;

/**
 * 适配选择题
 */
public class ChoiceAdapter extends BaseQuickAdapter<ChoiceBean, ChoiceAdapter.ItemHolder> {
    /**
     * Starts at -1, which matches no row, so nothing is highlighted until setChoose is called.
     */
    private int selectPos = -1;

    public ChoiceAdapter() {
        super(R.layout.item_choice);
    }

    @Override
    protected void convert(@NonNull ItemHolder holder, ChoiceBean item) {
        // The option label is followed by a period, e.g. "B" is shown as "B.".
        holder.tvOptions.setText(item.getOptions() + ".");
        holder.tvOptionsContent.setText(item.getContent());
        // Shown first because the highlighted branch relies on it; the other branch hides it
        // again.
        holder.ivCorrect.setVisibility(View.VISIBLE);
        //根据点击状态改变样式
        if (selectPos == getItemPosition(item)) {
            holder.choiceBg.setBackground(getContext().getDrawable(R.drawable.bg_btn_active_blue));
            holder.ivCorrect.setImageDrawable(getContext().getDrawable(R.mipmap.ic_correct));
            holder.tvOptions.setTextColor(Color.parseColor("#FFFFFF"));
            holder.tvOptionsContent.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.choiceBg.setBackground(getContext().getDrawable(R.drawable.bg_options_nomal));
            holder.ivCorrect.setVisibility(View.GONE);
            holder.tvOptions.setTextColor(Color.parseColor("#999999"));
            holder.tvOptionsContent.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Rebinds the whole list because both the old and the new selected rows must change style;
     * passing -1 clears the highlight.
     */
    public void setChoose(int mPosition) {
        selectPos = mPosition;
        notifyDataSetChanged();
    }

    public static class ItemHolder extends BaseViewHolder {
        private final TextView tvOptions;
        private final TextView tvOptionsContent;
        private final ImageView ivCorrect;
        private final ConstraintLayout choiceBg;

        public ItemHolder(@NonNull View view) {
            super(view);
            tvOptions = view.findViewById(R.id.tv_options);
            tvOptionsContent = view.findViewById(R.id.tv_options_content);
            ivCorrect = view.findViewById(R.id.iv_correct);
            choiceBg = view.findViewById(R.id.choice_bg);
        }
    }
}
