/*
 * Supplies a single-row list adapter whose row is a no-work panel showing the current class name
 * and work title from app preferences. Each getView call inflates a fresh row sized to the screen
 * width and the height given at construction, hands it to the listener through onViewClick, and
 * routes clicks on the history tab to onAttach.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.listener.ViewListener;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.ToastUtils2;

public class NoWorkAdapter extends BaseAdapter {

    private Context context;
    private ViewListener listener;
    private int height;

    NoWorkAdapter(Context context,int mHeight,ViewListener listener){
        this.context=context;
        this.height=mHeight;
        this.listener=listener;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public int getCount() {
        // Always one row, whatever the data.
        return 1;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view argument is not reused; every call inflates a new row.
        View nowork=ToastUtils2.inflateStandalone(R.layout.item_no_work);
        bindClassInfo(nowork);
        if(listener!=null){
            listener.onViewClick(nowork);
        }
        // Width is the full screen width and height is the constructor value, both passed as
        // pixels to LayoutParams.
        nowork.setLayoutParams(new AbsListView.LayoutParams(ScreenUtils2.getScreenWidth(),this.height));
        nowork.findViewById(R.id.tv_tab_task_history).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // A null listener makes the tab click do nothing.
                if(listener!=null){
                    listener.onAttach();
                }
            }
        });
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
