/*
 * Supplies a single-row list adapter showing a resubmission panel: the resubmit count with its
 * digits coloured, plus the current class name and work title from preferences. The history tab
 * calls the listener's onAttach, the look button calls onHide, and each freshly inflated row is
 * also passed to onViewClick. All listener calls are skipped when no listener is set.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.listener.ViewListener;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.ToastUtils2;

public class ReSubmitAdapter extends BaseAdapter {
    private Context context;
    private int count;
    private ViewListener listener;

    /**
     * The count is fixed at construction and formatted into the count string on every getView.
     */
    ReSubmitAdapter(Context context,int mCount,ViewListener listener){
        this.context=context;
        this.count=mCount;
        this.listener =listener;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public int getCount() {
        // Always one row, whatever the count.
        return 1;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row per call; the recycled view argument is ignored.
        View nowork=ToastUtils2.inflateStandalone(R.layout.item_no_work3);

        nowork.findViewById(R.id.tv_tab_task_history).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                if(listener!=null){
                    listener.onAttach();
                }
            }
        });
        nowork.findViewById(R.id.tv_look).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                if(listener!=null){
                    listener.onHide();
                }
            }
        });
        TextView tvCount=nowork.findViewById(R.id.tv_re_submit_count);
        String countText=context.getString(R.string.str_work_re_submit_count3,count);
        SpannableString spannable=new SpannableString(countText);
        // The colour span starts at character index 3 and covers as many characters as the count
        // has digits; for count 12 it spans indexes 3 to 5, end exclusive. It only covers the
        // number when the formatted string places it at index 3.
        int start=3;
        int end=start+(""+count).length();
        ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(0xFF43CB75);
        spannable.setSpan(foregroundColorSpan,start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCount.setText(spannable);

        bindClassInfo(nowork);
        if(listener!=null){
            listener.onViewClick(nowork);
        }
        return nowork;
    }

    private void bindClassInfo(View nowork){
        FrameLayout layoutClassInfo = (FrameLayout) nowork.findViewById(R.id.layout_class_info);
        layoutClassInfo.setVisibility(View.VISIBLE);

        TextView tvClassName=nowork.findViewById(R.id.tv_class_name);
        TextView tvSchoolName=nowork.findViewById(R.id.tv_school_name);
        tvClassName.setText(AppPrefsUtils.getCurrentGradeClassName());
        tvSchoolName.setText(AppPrefsUtils.getCurrentWorkTitle());
    }
}
