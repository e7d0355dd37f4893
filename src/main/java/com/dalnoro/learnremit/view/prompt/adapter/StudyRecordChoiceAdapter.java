/*
 * Lists past attempts at a choice question, one row per StudyRecordChoiceBean. Each row shows the
 * time of the attempt, the correct answer in blue and the user's answer, which is blue when
 * isCorrect is true and red otherwise.
 */
package com.dalnoro.learnremit.view.prompt.adapter;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.prompt.bean.StudyRecordChoiceBean;
import com.dalnoro.learnremit.weigth.DateUtils;

import java.text.ParseException;

/**
 * 适配学习记录（选择题）
 */
public class StudyRecordChoiceAdapter extends BaseQuickAdapter<StudyRecordChoiceBean, StudyRecordChoiceAdapter.ItemHolder> {
    public StudyRecordChoiceAdapter() {
        super(R.layout.item_study_record_choice);
    }

    @Override
    protected void convert(@NonNull ItemHolder holder, StudyRecordChoiceBean item) {
        // On a ParseException the time text is not set, and the rest of the row is still bound.
        try {
            holder.tvRecordTime.setText(DateUtils.longToString(item.getTime(), "yyyy-MM-dd HH:mm"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A black label followed by the answer in blue, built with HTML font tags.
        holder.tvRecordRight.setText(Html.fromHtml("<font color='#000000'>正确答案：</font>" +
                "<font color='#3983FF'>" + item.getCorrectAnswer() + "</font>"));
        // Only the colour of the user's answer changes: blue for a correct attempt, red for a
        // wrong one.
        if (item.isCorrect()) {
            holder.tvRecordYours.setText(Html.fromHtml("<font color='#000000'>您的答案：</font>" +
                    "<font color='#3983FF'>" + item.getYoursAnswer() + "</font>"));
        } else {
            holder.tvRecordYours.setText(Html.fromHtml("<font color='#000000'>您的答案：</font>" +
                    "<font color='#FF5555'>" + item.getYoursAnswer() + "</font>"));
        }
    }

    /**
     * Holds the three text views of a record row, looked up once per created view.
     */
    public class ItemHolder extends BaseViewHolder {
        private final TextView tvRecordTime;
        private final TextView tvRecordRight;
        private final TextView tvRecordYours;

        public ItemHolder(@NonNull View view) {
            super(view);
            tvRecordTime = view.findViewById(R.id.tv_record_time);
            tvRecordRight = view.findViewById(R.id.tv_record_right);
            tvRecordYours = view.findViewById(R.id.tv_record_yours);
        }
    }
}
