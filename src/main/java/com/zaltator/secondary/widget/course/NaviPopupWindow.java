/*
 * A full-screen, transparent popup that shows a grid of navigation labels and animates in two
 * stages. Showing fades the container in over 100 ms, and only then reveals the grid with a 400 ms
 * slide. Hiding runs the reverse: a 400 ms slide on the grid, then the grid is hidden, the
 * container fades out over 200 ms, and the window is dismissed. The adapter keeps a reference to
 * the items list, so setItems changes that list in place instead of replacing it. Show and hide
 * are triggered through the toggling show methods inherited from the base class.
 */
package com.zaltator.secondary.widget.course;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.NaviAdapter;
import com.zaltator.secondary.listener.AnimationEndListener;
import com.zaltator.secondary.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * description : 导航popup window
 */
public class NaviPopupWindow extends AnimatedPopupWindow {

    public NaviAdapter.OnNaviSelectListener callback;   // 当前回调
    private NaviAdapter adapter;                 // 当前适配器
    /**
     * This instance is handed to the adapter in initView, so it must only be changed in place;
     * assigning a new list would leave the adapter on the old one.
     */
    private List<String> items;                  // 当前导航数据
    public GridView gridView;                // 当前网格view
    private LinearLayout contentLayout;         // 内容view
    public NaviPopupWindow(Context context, NaviAdapter.OnNaviSelectListener callback) {
        super(context);
        this.callback = callback;
        this.items = new ArrayList<>();
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        View contentView = ToastUtils2.inflateRoot(R.layout.dlg_sec_navi_pop);
        gridView = (GridView) contentView.findViewById(R.id.gv_sec_navi_content);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.ll_sec_navi_layout);
        adapter = new NaviAdapter(items, callback);
        gridView.setAdapter(adapter);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setContentView(contentView);
        // The popup takes no focus and does not react to outside touches, so it closes only
        // through hideAnimated or dismiss.
        setFocusable(false);
        setOutsideTouchable(false);
        setAnimationStyle(R.anim.null_anim);
    }

    @Override
    public void onShown() {
        // The grid starts hidden, so it only appears after the container's fade has finished.
        gridView.setVisibility(View.GONE);
        AlphaAnimation pop_anim = new AlphaAnimation(0, 1);
        pop_anim.setDuration(100);
        // setFillAfter keeps the container at full opacity after the 100 ms fade ends.
        pop_anim.setFillAfter(true);
        pop_anim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                gridView.setVisibility(View.VISIBLE);
                // The slide is attached to the grid rather than started directly; it runs when the
                // grid next draws after being made visible.
                Animation anim = AnimationUtils.loadAnimation(
                        ToastUtils2.getAppContext(), R.anim.pop_top2bottom_anim);
                anim.setDuration(400);
                gridView.setAnimation(anim);
            }
        });
        contentLayout.setAnimation(pop_anim);
        pop_anim.start();
    }

    /**
     * notify data changed
     */
    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置当前列表项
     *
     * @param items 列表项
     */
    public void setItems(List<String> items) {
        // A null argument keeps the current items; an empty list clears them.
        if (items == null) {
            return;
        }

        // Clearing and refilling keeps the same list object the adapter holds, so
        // notifyDataSetChanged shows the new labels.
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * hide
     */
    @Override
    public void hideAnimated() {
        // The full hide takes about 600 ms: the 400 ms grid slide, then the 200 ms fade. Only
        // after the fade does dismiss run, so isShowing stays true until then.
        Animation anim = AnimationUtils.loadAnimation(
                ToastUtils2.getAppContext(), R.anim.pop_bottom2top_anim);
        anim.setDuration(400);
        anim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                gridView.setVisibility(View.GONE);
                AlphaAnimation pop_anim = new AlphaAnimation(1, 0);
                pop_anim.setDuration(200);
                pop_anim.setFillAfter(true);
                pop_anim.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dismiss();
                    }
                });
                contentLayout.setAnimation(pop_anim);
                pop_anim.start();
            }
        });
        gridView.setAnimation(anim);
    }

    public void selectItem(int num) {
        // Passes the index to the adapter without any range check here and without calling
        // notifyDataSetChanged.
        adapter.setSelectedIndex(num);
    }
}
