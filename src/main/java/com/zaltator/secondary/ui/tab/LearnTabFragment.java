/*
 * Shows a learning screen whose two pages of columns sit in a ViewPager, switched by two tab
 * labels and a sliding underline. loadCourseInfo shows the loading view and asks StudentUtils to
 * check and load the resource for the current resource id. On success it builds both pages on the
 * main thread through setupPages; on error it shows a toast and the load-fail layout, which
 * retries when tapped. Once pages exist, resume and unhide reload only when the learn-tab flush
 * preference is set. Clicking a column opens CourseActivity at once when offline, and after a
 * common-file check when online.
 */
package com.zaltator.secondary.ui.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.CourseTabAdapter;
import com.zaltator.secondary.listener.ColumnInfoListener;
import com.zaltator.secondary.listener.CommonCheckListener;
import com.zaltator.secondary.listener.OnInfoCheckListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.listener.PageChangeListener;
import com.zaltator.secondary.model.bean.ColumnInfoBean;
import com.zaltator.secondary.ui.learn.page.CourseActivity;
import com.zaltator.secondary.ui.main.BaseFragment2;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.CommonFileDownloader;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.StudentUtils;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.widget.ColumnListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 学习页
 */
public class LearnTabFragment extends BaseFragment2 {

    /**
     * 专项视图
     */
    private TextView specialTab;
    /**
     * 模拟视图
     */
    private TextView simulationTab;
    /**
     * 选择线
     */
    private View selectLine;
    /**
     * viewpager
     */
    private ViewPager viewPager;
    /**
     * 页面集合
     */
    private final List<ColumnListView> learnPages = new ArrayList<>();
    /**
     * 页面视图集合
     */
    private final List<View> pageViews = new ArrayList<>();
    /**
     * 页面是否加载过
     */
    private boolean pagesLoaded = false;

    /**
     * A single listener is shared by both ColumnListView pages, so a column click on either page
     * goes to onColumnClick.
     */
    private final ColumnInfoListener changeListener = this::onColumnClick;

    @Override
    public View createView() {
        return ToastUtils2.inflateRoot(R.layout.frg_tab_learn);
    }

    /**
     * 打开课程
     *
     * @param bean 栏目信息
     */
    public void openCourse(ColumnInfoBean bean) {
        // The dialog is hidden before the context check, so it is dismissed even when the fragment
        // has no context.
        hideActivityDialog();
        if (getContext() == null) {
            return;
        }
        // The context is cast to Activity to start the course and to finish on back, so the
        // fragment must be hosted directly by an Activity.
        Intent intent = new Intent(getContext(), CourseActivity.class);
        //设置跳转类型
        intent.putExtra("course_type", bean.getCourseType());
        intent.putExtra("course_name", bean.getColumnName());
        intent.putExtra("course_column_id", bean.getFirstColumnId());
        ((Activity) getContext()).startActivityForResult(intent, 0);
    }

    @Override
    public void initData() {
        loadCourseInfo();
    }

    @Override
    public void initViews() {
        initLoadingViews();
        initLoadFailViews();

        specialTab = rootView.findViewById(R.id.tv_special);
        simulationTab = rootView.findViewById(R.id.tv_simulation);
        selectLine = rootView.findViewById(R.id.v_line_select);
        viewPager = rootView.findViewById(R.id.vp_practice);
        // The adapter starts with the still-empty pageViews list; setupPages installs a new
        // adapter once both pages are built.
        viewPager.setAdapter(new CourseTabAdapter(pageViews));
        specialTab.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String text) {
                switchTab(true);
            }
        });
        simulationTab.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String text) {
                switchTab(false);
            }
        });
        viewPager.addOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 is the special tab and 1 the simulation tab, so swiping keeps colours
                // and underline in step; switchTab's setCurrentItem on the already-selected page
                // does not select it again.
                switchTab(position == 0);
            }
        });
        loadFailLayout.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String text) {
                // The retry runs only when the network helper returns false.
                if (!ToastUtils2.toastIfNetworkUnavailable()) {
                    loadCourseInfo();
                }
            }
        });
        rootView.findViewById(R.id.layout_back).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String text) {
                if (getContext() != null) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resetting here makes resume and unhide skip refreshing until the first successful load
        // has built the pages.
        pagesLoaded = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Before setupPages has run, the load started by initData is the only one; later, a reload
        // happens only through the preference flag.
        if (!isHidden() && pagesLoaded) {
            FileLogUtils.debug(tag, "onHiddenChanged");
            refreshIfNeeded();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && pagesLoaded) {
            FileLogUtils.debug(tag, "onResume");
            refreshIfNeeded();
        }
    }

    /**
     * 判断是否需要刷新
     */
    public void refreshIfNeeded() {
        if (AppPrefsUtils.isTabLearnFlushData()) {
            // The flag is cleared before loading, so a second resume during the load does not
            // start another one.
            AppPrefsUtils.setLearnFlushData(false);
            loadCourseInfo();
        }
    }

    /**
     * 初始化页面
     */
    public void setupPages() {
        hideLoadFail();
        stopLoading();
        // Both lists are cleared before rebuilding, so a reload replaces the two pages instead of
        // appending two more.
        pagesLoaded = true;
        pageViews.clear();
        learnPages.clear();
        int resId = AppPrefsUtils.getResourceIdOrDefault();
        // Index 0 holds the home columns and index 1 the course columns, matching pager positions
        // 0 and 1 used by switchTab.
        learnPages.add(new ColumnListView(getContext(), StudentUtils.buildHomeColumns(resId), changeListener));
        learnPages.add(new ColumnListView(getContext(), StudentUtils.buildCourseColumns(resId), changeListener));
        pageViews.add(learnPages.get(0).createView());
        pageViews.add(learnPages.get(1).createView());
        // A fresh adapter is set instead of notifying the old one, so the ViewPager rebuilds from
        // the new page views.
        viewPager.setAdapter(new CourseTabAdapter(pageViews));
        // Every rebuild returns to the first tab.
        switchTab(true);
    }

    /**
     * 加载栏目信息
     */
    public void loadCourseInfo() {
        showLoading();
        int resId = AppPrefsUtils.getResourceIdOrDefault();
        StudentUtils.getInstance().checkAndLoadResource(getContext(), resId, new OnInfoCheckListener() {
            @Override
            public void onResultError(String errorCode, String errorMsg) {
                ToastUtils2.showShortToast(errorMsg);
                showLoadFail();
            }

            @Override
            public void onResultSuccess() {
                // Success is posted to the main thread before setupPages touches views; the error
                // branch calls the toast and showLoadFail directly.
                ToastUtils2.runOnMainThread(() -> setupPages());
            }
        });
    }

    /**
     * 切换tab
     */
    public void switchTab(boolean isSpecial) {
        if (getContext() == null) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) selectLine.getLayoutParams();
        // The underline is pushed to one side by a 50dp margin: special gives left 0 and right
        // 50dp, simulation gives left 50dp and right 0.
        layoutParams.leftMargin = isSpecial ? 0 : ScreenUtils2.dpToPx(50.0F);
        layoutParams.rightMargin = isSpecial ? ScreenUtils2.dpToPx(50.0F) : 0;
        selectLine.setLayoutParams(layoutParams);

        // The selected tab gets color_a1 and the other color_c1; the two values swap with
        // isSpecial.
        int a1Color = isSpecial ? R.color.color_a1 : R.color.color_c1;
        int c1Color = isSpecial ? R.color.color_c1 : R.color.color_a1;
        specialTab.setTextColor(ContextCompat.getColor(getContext(), a1Color));
        simulationTab.setTextColor(ContextCompat.getColor(getContext(), c1Color));

        viewPager.setCurrentItem(isSpecial ? 0 : 1);
    }

    public void onColumnClick(ColumnInfoBean bean) {
        // Offline, the course opens immediately without the common-file check.
        if (!NetworkUtils.isNetworkConnected()) {
            openCourse(bean);
            return;
        }
        // The activity-level view is shown for the duration of the check and hidden again by the
        // failure callbacks or by openCourse.
        showActivityError();
        CommonFileDownloader.getInstance().checkCommonFile(getContext(), new CommonCheckListener() {
            @Override
            public void onCheckFailed() {
                hideActivityDialog();
            }

            @Override
            public void onDownloadStart() {
                ToastUtils2.runOnMainThread(LearnTabFragment.this::showActivityError);
            }

            @Override
            public void onDownloadFailed() {
                hideActivityDialog();
            }

            @Override
            public void onCheckSuccess() {
                // On success the course opens on the main thread, and openCourse hides the dialog
                // first.
                ToastUtils2.runOnMainThread(() -> openCourse(bean));
            }
        });
    }
}
