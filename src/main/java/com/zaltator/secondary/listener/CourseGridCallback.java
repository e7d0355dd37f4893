package com.zaltator.secondary.listener;

import com.zaltator.secondary.adapter.CourseDownloadAdapter;

/**
 * 课程格子回调：CourseDownloadAdapter 通过它找到一套题的格子、显示或隐藏加载框、刷新列表。
 */
public abstract class CourseGridCallback {

    /** The grid cell that shows the paper with this id, or null when it is not on screen. */
    public abstract CourseDownloadAdapter.GridViewHolder findHolder(String paperId);

    public abstract void showLoading();

    public abstract void hideLoading();

    public abstract void refreshList();
}
