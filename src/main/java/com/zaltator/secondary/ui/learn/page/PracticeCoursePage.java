/*
 * Grid page that lists practice papers (SetMockBean items) through a CourseDownloadAdapter, and is
 * built once per column by the course screen. createView inflates the grid and installs an empty
 * adapter before any data arrives. onPageLoad reads getAllData on a pooled thread and swaps in a
 * new adapter on the main thread. Score sync events update the list and redraw only when
 * AppPrefsUtils reports a change. PracticeCallback gives the adapter holder lookup by paper ID and
 * the host activity's loading dialog.
 */
package com.zaltator.secondary.ui.learn.page;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.CourseDownloadAdapter;
import com.zaltator.secondary.listener.CourseGridCallback;
import com.zaltator.secondary.model.bean.SetMockBean;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.PageBase;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.ThreadPoolManager;
import com.zaltator.secondary.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * "练习"栏目页，以网格展示试卷列表。
 */
public class PracticeCoursePage extends PageBase {

    /** 练习卷列表数据。 */
    private List<SetMockBean> practiceList;

    private GridView gridView;
    private CourseDownloadAdapter gridAdapter;

    PracticeCoursePage(Context context) {
        super(context);
    }

    /**
     * 设置栏目列表数据并刷新。
     */
    private void setPracticeData(List<SetMockBean> list) {
        // A new adapter is created on every call, so the enabled state follows isDone() at the
        // moment the list is replaced.
        this.practiceList = list;
        gridAdapter = new CourseDownloadAdapter(context, new PracticeCallback(), practiceList);
        gridAdapter.setEnabled(isDone());
        gridView.setAdapter(gridAdapter);
    }

    @Override
    public View createView() {
        View view = ToastUtils2.inflateStandalone(R.layout.layout_course_grid);
        gridView = (GridView) view.findViewById(R.id.gridview_course);
        // Installing an empty list first means the grid and score events have a non-null list
        // before the first load completes.
        setPracticeData(new ArrayList<>());
        return view;
    }

    /**
     * 获取数据。
     */
    public void loadPracticeData() {
        // getAllData runs on a pooled thread, and only the UI update is posted back to the main
        // thread.
        ThreadPoolManager.executeCached(() -> {
            List<SetMockBean> list = getAllData();
            ToastUtils2.runOnMainThread(() -> setPracticeData(list));
        });
    }

    @Override
    public void onPageLoad() {
        loadPracticeData();
    }

    @Override
    public void onSyncScoreFinished(SyncScoreFinishedEvent syncScoreFinishedEvent) {
        // practiceList is the list currently installed; the grid redraws only when syncSetScore
        // reports that something in it changed.
        if (gridAdapter != null && AppPrefsUtils.syncSetScore(practiceList,
                syncScoreFinishedEvent.getPaperId(), syncScoreFinishedEvent.getSyncRes())) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 提供给 {@link PracticeCallback#findHolder(String)} 回调实现获取 ViewHolder 方法。
     */
    private CourseDownloadAdapter.GridViewHolder findPracticeHolder(String paperId) {
        // Searches only the child views attached to the grid, matching the paper ID stored under
        // the item_course_grid_download tag key; papers scrolled out of view return null.
        if (gridView != null) {
            for (int i = 0; i < gridView.getChildCount(); i++) {
                Object obj = gridView.getChildAt(i).getTag(R.layout.item_course_grid_download);
                if (StorageHelper.isEquals((String) obj, paperId)) {
                    return (CourseDownloadAdapter.GridViewHolder) gridView.getChildAt(i).getTag();
                }
            }
        }

        return null;
    }

    /**
     * 供"练习"栏目使用的 CourseGridCallback 实现。
     */
    public class PracticeCallback extends CourseGridCallback {

        @Override
        public CourseDownloadAdapter.GridViewHolder findHolder(String paperId) {
            return findPracticeHolder(paperId);
        }

        @Override
        public void showLoading() {
            // context is cast to BaseActivity, so the hosting screen has to be one.
            if (context != null) {
                ((BaseActivity) context).showDefaultLoading();
            }
        }

        @Override
        public void refreshList() {
            // Posted to the main thread so the adapter can be notified from any calling thread.
            ToastUtils2.runOnMainThread(() -> {
                if (gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void hideLoading() {
            if (context != null) {
                ((BaseActivity) context).dismissLoadingDialogAfterMinTime();
            }
        }
    }
}
