/*
 * Shows the student's pending homework in a pager of pull-to-refresh lists, backed by one shared
 * list, pageLists.get(0). checkAndFlushView decides what is visible from preferences and the
 * resource id. With a teacher or class it shows the cached list on a pool thread the first time,
 * reloads the first page from the network when flagged or when the resource id changed, and
 * otherwise only re-notifies adapters. loadHomework fetches the first page, caches counts and
 * items, and handleFirstPage rebuilds the list and a cursor of latest end time plus largest id.
 * loadHomeworkPage requests the next page from that cursor and handleLoadMore appends the results.
 * Error code 80004 on either request clears the teacher flag, shows the empty-class view and posts
 * KickOutOfClassEvent.
 */
package com.zaltator.secondary.ui.tab;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.HomeworkListAdapter;
import com.zaltator.secondary.adapter.HomeworkPagerAdapter;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.listener.ViewListener;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.HomeworkListRes;
import com.zaltator.secondary.model.event.KickOutOfClassEvent;
import com.zaltator.secondary.e.homework.HomeworkListRequest;
import com.zaltator.secondary.request.ResultListener;
import com.zaltator.secondary.ui.main.BaseFragment2;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.ThreadPoolManager;
import com.zaltator.secondary.utils.TimeUtils;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.widget.SwipePullRefreshLayout;
import com.zaltator.secondary.widget.TaskViewPager;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 功能: 任务
 */
public class TaskTabFragment extends BaseFragment2 {

    /**
     * 历史作业入口
     */
    private TextView historyWorkTab;
    /**
     * 任务分页
     */
    private TaskViewPager taskPager;
    /**
     * Shown by showEmptyClass and hidden by showTaskList.
     */
    private LinearLayout emptyClassLayout;
    /**
     * Hidden by both hideAllViews and showTaskList; nothing in this class makes it visible.
     */
    private LinearLayout addClassLayout;
    private LinearLayout addClassContentLayout;
    /**
     * 列出工作
     */
    private List<List<HomeworkListItemRes>> pageLists = new ArrayList();
    /**
     * 任务分页适配器
     */
    private HomeworkPagerAdapter taskAdapter;

    /**
     * 请求状态
     */
    private int currentPage = 1;
    /**
     * 页面大小
     */
    private final int pageSize = 10;
    /**
     * 资源id缓存
     */
    private int lastResId = -3;

    /**
     * 开始全部刷新
     */
    private void refreshAllPages() {
        // Turns on the refresh indicator of every attached page, posted to the main thread by
        // setAllRefreshing.
        setAllRefreshing(true);
    }

    /**
     * 通知工作形式适配器更新
     */
    private void notifyWorkAdapters() {
        FileLogUtils.debug(tag, "updateVpSelectShow");
        try {
            // Only pages currently attached as pager children are visited. An exception from any
            // page, such as a missing lv_work list, is logged instead of propagating.
            for (int i = 0; i < taskPager.getChildCount(); i++) {
                View pageView = taskPager.getChildAt(i);
                ListView listView = pageView.findViewById(R.id.lv_work);
                ListAdapter adapter = listView.getAdapter();
                if (adapter instanceof HomeworkListAdapter) {
                    ((HomeworkListAdapter) adapter).notifyDataSetChanged();
                }
            }
        } catch (Exception e1) {
            FileLogUtils.logWithStack(tag, "update view exception", e1);
        }
    }

    /**
     * 分页游标
     */
    private long lastEndTime;
    /**
     * Second half of the load-more cursor: the largest numeric id among items at lastEndTime. It
     * is reset to empty whenever a later end time appears.
     */
    private String lastHomeworkId;
    /**
     * When true, the next load-more sends lastHomeworkId along with the end time. After a short
     * page it becomes false and the follow-up request starts at the next second without an id.
     */
    private boolean hasMore;

    /**
     * 重置作业列表
     */
    private void resetWorkList() {
        // Only the pending list and the cursor are reset; hasMore keeps its value.
        pageLists.get(0).clear();
        resetCursor();
    }

    /**
     * 清空游标
     */
    private void resetCursor() {
        // A zero end time and empty id mean there is no cursor, so the first item handled
        // afterwards sets both values.
        lastEndTime = 0;
        lastHomeworkId = "";
    }

    /**
     * 停止刷新
     */
    private void stopRefreshing() {
        setAllRefreshing(false);
    }

    /**
     * 重新加载第一页
     */
    private void reloadFirstPage() {
        // The indicator goes on and the cursor is cleared before the status-1 request, so the
        // first page rebuilds the cursor from scratch.
        refreshAllPages();
        resetCursor();
        loadHomework(1);
    }

    /**
     * 更新任务列表视图
     */
    private void updateWorkList() {
        // These counts come from preferences written by loadHomework's success handler.
        taskAdapter.setPendingCount(AppPrefsUtils.getUnfinishedWorkNum());
        int reSubmitWorkNum = AppPrefsUtils.getReSubmitWorkNum(AppPrefsUtils.getEcardParentId());
        taskAdapter.setReSubmitCount(reSubmitWorkNum);
        taskAdapter.notifyDataSetChanged();
        for (int i = 0; i < taskPager.getChildCount(); i++) {
            View pagerView = taskPager.getChildAt(i);
            // Pages are identified by the tag stored under the item_task_pager key; only the page
            // tagged 1 displays the shared list, which is bound as index 0.
            int position = (int) pagerView.getTag(R.layout.item_task_pager);
            if (position == 1) {
                taskAdapter.bindList(pageLists.get(0), pagerView, 0);
                // A full page of 10 items means more may exist, so load-more is enabled; a page of
                // 7 disables it.
                if (pageLists.get(0).size() == pageSize) {
                    refreshPage(0, true);
                } else {
                    refreshPage(0, false);
                }
            }
        }
    }

    /**
     * 从本地缓存加载首页
     */
    private void loadFirstPage() {
        // Runs on a cached pool thread when isFirst is set; the list and view update below are
        // posted to the main thread.
        // Uses the status-1 list cached by saveHomeworkList, so it shows data from before the
        // request.
        List<List<HomeworkListItemRes>> localRes = AppPrefsUtils.splitHomeworkList(AppPrefsUtils.getHomeworkList(1));
        // The list is reset inside the posted block so the cursor is recomputed only from the
        // cached items.
        ToastUtils2.runOnMainThread(() -> {
            resetWorkList();
            handleFirstPage(localRes, 1);
            updateWorkList();
        });
        // This runs before the posted update; setAllRefreshing posts its own change to the main
        // thread.
        stopRefreshing();
    }

    /**
     * 记录未完成作业id
     */
    private void logUnfinishedIds() {
        StringBuilder ids = new StringBuilder();
        for (HomeworkListItemRes res : pageLists.get(0)) {
            ids.append(res.getId()).append(",");
        }
        FileLogUtils.debug(tag, "getHomeWorkData: \nUnfinished homeworkId = [" + ids.toString() + "]");
    }

    /**
     * 停止加载Loading 当前
     */
    private void stopLoadingCurrent() {
        // The current item index is used as a child index of the pager by the helpers it calls.
        setPageLoading(taskPager.getCurrentItem(), false);
        setPageRefreshFlag(taskPager.getCurrentItem(), false);
    }

    /**
     * 开启加载当前
     */
    private void startLoadingCurrent() {
        setPageLoading(taskPager.getCurrentItem(), true);
        setPageRefreshFlag(taskPager.getCurrentItem(), true);
    }

    /**
     * 显示空类
     */
    public void showEmptyClass() {
        // addClassLayout is left unchanged here.
        taskPager.setVisibility(View.GONE);
        emptyClassLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏全部视图
     */
    public void hideAllViews() {
        // emptyClassLayout is left unchanged, so it stays visible if it was shown.
        addClassLayout.setVisibility(View.GONE);
        taskPager.setVisibility(View.GONE);
    }

    /**
     * 显示列表
     */
    public void showTaskList() {
        taskPager.setVisibility(View.VISIBLE);
        addClassLayout.setVisibility(View.GONE);
        emptyClassLayout.setVisibility(View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the tab becomes visible the check runs without first-load mode. It does not
        // bypass the loading or load-fail layouts.
        if (!isHidden()) {
            FileLogUtils.debug(tag, "onHiddenChanged");
            checkAndFlushView(false, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            FileLogUtils.debug(tag, "onResume");
            checkAndFlushView(false, false);
        }
    }

    /**
     * Fetches a first page of pageSize items for requestStatus; handleFirstPage uses the result
     * only when the status is 1.
     */
    private void loadHomework(int requestStatus) {
        int resId = AppPrefsUtils.getResourceIdOrDefault();
        String parentAccountId = AppPrefsUtils.getEcardParentId();

        HomeworkListRequest request = new HomeworkListRequest(getContext());
        request.setParentAccountId(parentAccountId);
        request.setLimit(pageSize);
        request.setStatus(requestStatus);
        request.setCallback(new ResultListener<HomeworkListRes>() {
            @Override
            public void onSuccess(HomeworkListRes homeworkListRes) {
                // The resource id captured when the request was built is recorded, so
                // checkAndFlushView can detect a later resource change.
                lastResId = resId;
                logHomeworkResponse(homeworkListRes, requestStatus);
                // A null response is only logged; nothing after this point runs.
                if (homeworkListRes == null) {
                    return;
                }
                AppPrefsUtils.setReSubmitWorkNum(parentAccountId, homeworkListRes.getToOverTimeCount());
                AppPrefsUtils.setServerDateTime(homeworkListRes.getServerDateTime());
                //检查作业数据
                homeworkListRes.checkData();
                AppPrefsUtils.setUnfinishedWorkNum(homeworkListRes.getToDoCount());
                // This cached list is what loadFirstPage reads back after an error or on first
                // show.
                AppPrefsUtils.saveHomeworkList(homeworkListRes, requestStatus);
                saveEngineArea(resId, homeworkListRes);

                //判断是否有班
                if (!homeworkListRes.isHaveClass()) {
                    taskAdapter.setNoClass(true);
                    AppPrefsUtils.setTeacherAdded(parentAccountId, false);
                    EventBus.getDefault().post(new KickOutOfClassEvent());
                }

                List<List<HomeworkListItemRes>> localRes = AppPrefsUtils.splitHomeworkList(homeworkListRes);
                // The list and cursor are rebuilt before the main-thread view update reads them.
                handleFirstPage(localRes, requestStatus);
                ToastUtils2.runOnMainThread(() -> updateWorkList());
                stopRefreshing();
                stopLoadingCurrent();
                logUnfinishedIds();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // Resetting to the sentinel makes the next check see a changed resource id and
                // reload from the network.
                lastResId = -3;
                // 80004 is handled as removal from the class: the teacher flag is cleared, the
                // empty-class view is shown and the event is posted.
                if (TextUtils.equals(errorCode, "80004")) {
                    AppPrefsUtils.setTeacherAdded(parentAccountId, false);
                    ToastUtils2.runOnMainThread(() -> showEmptyClass());
                    stopRefreshing();
                    stopLoadingCurrent();
                    EventBus.getDefault().post(new KickOutOfClassEvent());
                } else {
                    ToastUtils2.showShortToast(errorMsg);
                    // Any other error falls back to the cached first page.
                    loadFirstPage();
                    stopLoadingCurrent();
                }
            }
        });
        // The loading state is set after send; like other view changes it is posted to the main
        // thread.
        request.send();
        //开启加载
        startLoadingCurrent();
    }

    /**
     * 设置页面是否可上拉加载
     *
     * @param pos        位置
     * @param enableLoad 可加载
     */
    private void setLoadEnabled(int pos, boolean enableLoad) {
        // Skipped without effect when the pager, the child at pos or its refresh layout is
        // missing.
        ToastUtils2.runOnMainThread(() -> {
            if (taskPager == null) {
                return;
            }
            View view = taskPager.getChildAt(pos);
            if (view == null) {
                return;
            }
            SwipePullRefreshLayout refreshLayout = view.findViewById(R.id.pfll_refresh);
            if (refreshLayout == null) {
                return;
            }
            refreshLayout.setEnableLoad(enableLoad);
        });
    }

    /**
     * 设置作业适配器是否可加载更多
     *
     * @param pos         位置
     * @param canLoadMore 可加载更多
     */
    private void setPageLoadMoreFlag(int pos, boolean canLoadMore) {
        HomeworkListAdapter adapter = getWorkAdapter(pos);
        if (adapter != null) {
            adapter.setLoadMoreEnabled(canLoadMore);
        }
    }

    /**
     * 设置作业适配器加载状态
     *
     * @param pos       位置
     * @param isLoading 加载
     */
    private void setPageRefreshFlag(int pos, boolean isLoading) {
        HomeworkListAdapter adapter = getWorkAdapter(pos);
        if (adapter != null) {
            adapter.setLoadingMore(isLoading);
        }
    }

    @Override
    public void initData() {
        checkAndFlushView(true, false);
    }

    @Override
    public void initViews() {
        // A new outer list with one inner list is created before the adapter, so the adapter and
        // this fragment share the same inner list.
        pageLists = new ArrayList<>();
        pageLists.add(new ArrayList<>());
        currentPage = 1;
        initLoadingViews();
        initLoadFailViews();
        historyWorkTab = rootView.findViewById(R.id.tv_history_work);
        taskPager = rootView.findViewById(R.id.tvp_task_content);
        emptyClassLayout = rootView.findViewById(R.id.layout_empty_class_content);
        addClassLayout = rootView.findViewById(R.id.layout_add_class);
        addClassContentLayout = rootView.findViewById(R.id.layout_add_class_content);

        // Keeps one page on each side attached, so lookups by child index can reach the
        // neighbouring page.
        taskPager.setOffscreenPageLimit(1);
        //任务配适器
        taskAdapter = new HomeworkPagerAdapter(pageLists, new TaskPageCallback(), getContext());
        taskPager.setAdapter(taskAdapter);
        // Empty click listeners make these layouts take taps, so they do not fall through to views
        // behind them.
        addClassLayout.setOnClickListener(v -> {
        });
        emptyClassLayout.setOnClickListener(v -> {
        });
        loadFailLayout.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String text) {
                if (!ToastUtils2.toastIfNetworkUnavailable()) {
                    // The retry uses first-load mode and ignores the loading and load-fail
                    // layouts, which would otherwise stop the check early.
                    checkAndFlushView(true, true);
                }
            }
        });
        historyWorkTab.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String text) {
                // The history tab only shows the activity loading view here.
                showActivityLoading();
            }
        });
    }

    /**
     * 通知指定页的作业适配器更新
     *
     * @param pos 位置
     */
    private void notifyPageAdapter(int pos) {
        FileLogUtils.debug(tag, "resetWorkItemListener");
        if (taskAdapter == null) {
            return;
        }
        View pageView = null;
        for (int i = 0; i < taskPager.getChildCount(); i++) {
            View child = taskPager.getChildAt(i);
            // Looks for the attached child whose plain tag equals pos; when none matches, nothing
            // is updated.
            if ((int) child.getTag() == pos) {
                pageView = child;
                break;
            }
        }
        if (pageView == null) {
            return;
        }
        ListView listView = pageView.findViewById(R.id.lv_work);
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HomeworkListAdapter) {
            ((HomeworkListAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * 设置页面加载
     *
     * @param pos       位置
     * @param isLoading 加载
     */
    private void setPageLoading(int pos, boolean isLoading) {
        ToastUtils2.runOnMainThread(() -> {
            if (taskPager == null) {
                return;
            }
            View view = taskPager.getChildAt(pos);
            if (view == null) {
                return;
            }
            SwipePullRefreshLayout refreshLayout = view.findViewById(R.id.pfll_refresh);
            if (refreshLayout == null) {
                return;
            }
            refreshLayout.setIsLoading(isLoading);
        });
    }

    @Override
    public View createView() {
        return ToastUtils2.inflateStandalone(R.layout.frg_tab_task);
    }

    /**
     * 检查和刷新视图
     *
     * @param isFirst        是否首次加载
     * @param ignoreDuckView 是否忽略加载中/加载失败视图
     */
    public void checkAndFlushView(boolean isFirst, boolean ignoreDuckView) {
        // The flag is read and cleared before any early return, so one flush request is used up by
        // one check even when the view is then skipped.
        boolean isNeedFlush = AppPrefsUtils.isTabTaskFlushData();
        AppPrefsUtils.setTabTaskFlushData(false);
        int curResId = AppPrefsUtils.getResourceIdOrDefault();
        boolean isAddTeacher = false;
        // The teacher flag is read only for a positive resource id; a zero or negative id hides
        // everything below.
        if (curResId > 0) {
            isAddTeacher = AppPrefsUtils.isTeacherAdded(AppPrefsUtils.getEcardParentId());
        }
        boolean isAddOldClass = AppPrefsUtils.isOldClassAdded();
        FileLogUtils.debug(tag, "checkAndFlushView isAddTeacher = " + isAddTeacher + " ,isAddOldClass = " + isAddOldClass + " ,ignoreDuckView = " + ignoreDuckView + " ,isFirst = " + isFirst + " ,workTabFlushFlag = " + isNeedFlush + " ,curResId = " + curResId + " ,mLoadResId = " + lastResId);
        if (curResId <= 0) {
            hideAllViews();
            return;
        }
        // Unless ignored, a visible or missing load-fail or loading layout stops the check so an
        // ongoing state is not overwritten.
        if (!ignoreDuckView) {
            if (loadFailLayout == null || loadFailLayout.getVisibility() == View.VISIBLE) {
                FileLogUtils.debug(tag, "mLayoutDuckLoadFail visible");
                return;
            }
            if (loadingLayout == null || loadingLayout.getVisibility() == View.VISIBLE) {
                FileLogUtils.debug(tag, "mLayoutDuckLoad visible");
                return;
            }
        }
        //保证默认隐藏历史复查
        historyWorkTab.setVisibility(View.GONE);
        if (isAddTeacher || isAddOldClass) {

            // A class without a teacher puts the adapter in no-class mode and shows the history
            // entry.
            if (!isAddTeacher) {
                //没有加老师但是加了班
                taskAdapter.setNoClass(true);
                historyWorkTab.setVisibility(View.VISIBLE);
            } else {
                taskAdapter.setNoClass(false);
            }
            //已加班
            showTaskList();
            // Example: after an error lastResId is -3, so with curResId 5 the second branch
            // reloads from the network. With lastResId 5 and no flush flag, only the adapters are
            // notified.
            if (isFirst) {
                ThreadPoolManager.executeCached(this::loadFirstPage);
            } else if (isNeedFlush || lastResId != curResId) {
                //如果当前资源id不变就无需全刷
                reloadFirstPage();
            } else {
                notifyWorkAdapters();
            }
            if (taskPager != null) {
                notifyPageAdapter(taskPager.getCurrentItem());
            }
        } else {
            // The sentinel forces a network reload the next time a class is present.
            lastResId = -3;
            showEmptyClass();
        }
    }


    /**
     * 处理第一页
     *
     * @param localRes      本地资源
     * @param requestStatus 请求状态
     */
    private void handleFirstPage(List<List<HomeworkListItemRes>> localRes, int requestStatus) {
        // Only status 1 is handled; any other status leaves the list unchanged.
        switch (requestStatus) {
            case 1:
                pageLists.get(0).clear();
                for (HomeworkListItemRes homeworkRes : localRes.get(0)) {
                    // The cursor keeps the latest end time and the largest id at that time. For
                    // items (end 100, id 7), (120, 3) and (120, 9): 100/7, then 120 with the id
                    // reset and set to 3, then 9 > 3, giving 120/9.
                    if (homeworkRes.getEnd() > lastEndTime) {
                        lastEndTime = homeworkRes.getEnd();
                        lastHomeworkId = "";
                    }
                    updateLastId(homeworkRes.getId());
                }
                // After a first page, the next load-more sends the id as well.
                hasMore = true;
                pageLists.get(0).addAll(localRes.get(0));
                break;
        }
    }

    /**
     * 根据需要刷新页面视图
     *
     * @param refreshing 刷新
     */
    public void setAllRefreshing(boolean refreshing) {
        // Pages without a refresh layout are skipped instead of stopping the loop.
        ToastUtils2.runOnMainThread(() -> {
            if (taskPager == null) {
                return;
            }
            for (int i = 0; i < taskPager.getChildCount(); i++) {
                View view = taskPager.getChildAt(i);
                if (view == null) {
                    continue;
                }
                SwipePullRefreshLayout refreshLayout = view.findViewById(R.id.pfll_refresh);
                if (refreshLayout == null) {
                    continue;
                }
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * 刷新页面
     *
     * @param position       位置
     * @param canSwipeUpLoad 能否上拉加载
     */
    private void refreshPage(int position, boolean canSwipeUpLoad) {
        // Sets both the adapter's load-more flag and the swipe layout's load switch for the same
        // page index.
        setPageLoadMoreFlag(position, canSwipeUpLoad);
        setLoadEnabled(position, canSwipeUpLoad);
    }

    /**
     * 保存引擎区
     *
     * @param curResId       当前res id
     * @param homeworkListRes 任务列表res
     */
    public void saveEngineArea(int curResId, HomeworkListRes homeworkListRes) {
        // The engine area of the first data item is stored under the resource id as a string; an
        // empty response stores nothing.
        if (homeworkListRes == null || homeworkListRes.getData().size() <= 0) {
            return;
        }
        FileLogUtils.debug(tag, "setEngineAreaStr = " + homeworkListRes.getData().get(0).getEngine_area());
        AppPrefsUtils.setResArea(curResId + "", homeworkListRes.getData().get(0).getEngine_area());
    }

    /**
     * 加载更多作业
     *
     * @param requestStatus 请求状态
     * @param limit         限制
     */
    private void loadHomeworkPage(int requestStatus, int limit) {
        // Fetches the next page after the cursor and appends it via handleLoadMore, without
        // touching the cached list or the counts.
        int resId = AppPrefsUtils.getResourceIdOrDefault();
        String parentAccountId = AppPrefsUtils.getEcardParentId();

        HomeworkListRequest request = new HomeworkListRequest(getContext());
        request.setParentAccountId(parentAccountId);
        request.setLimit(limit);
        request.setStatus(requestStatus);
        request.setGetToDoCount(0);
        if (requestStatus == 1) {
            // lastEndTime is multiplied by 1000 before formatting, so it is kept in seconds and
            // the formatter receives milliseconds.
            request.setMinEndTime(TimeUtils.formatTime(lastEndTime * 1000, "yyyy-MM-dd HH:mm:ss"));
            // The id goes with the time only while hasMore is true; otherwise the request starts
            // at the end time alone.
            if (hasMore) {
                request.setMinHomeworkId(lastHomeworkId);
            }
        }

        request.setCallback(new ResultListener<HomeworkListRes>() {
            @Override
            public void onSuccess(HomeworkListRes homeworkListRes) {
                lastResId = resId;
                logHomeworkResponse(homeworkListRes, requestStatus);
                if (homeworkListRes == null) {
                    return;
                }
                AppPrefsUtils.setReSubmitWorkNum(parentAccountId, homeworkListRes.getToOverTimeCount());
                AppPrefsUtils.setServerDateTime(homeworkListRes.getServerDateTime());
                //检查作业数据
                homeworkListRes.checkData();
                // Loading is switched off before the items are appended.
                stopLoadingCurrent();
                List<List<HomeworkListItemRes>> localRes = AppPrefsUtils.splitHomeworkList(homeworkListRes);
                handleLoadMore(localRes, requestStatus);
                stopRefreshing();
                logUnfinishedIds();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // Every error shows a toast and stops the indicators; 80004 then also clears the
                // teacher flag and shows the empty-class view.
                ToastUtils2.showShortToast(errorMsg);
                stopRefreshing();
                stopLoadingCurrent();
                if (TextUtils.equals(errorCode, "80004")) {
                    AppPrefsUtils.setTeacherAdded(parentAccountId, false);
                    ToastUtils2.runOnMainThread(() -> showEmptyClass());
                    stopRefreshing();
                    stopLoadingCurrent();
                    EventBus.getDefault().post(new KickOutOfClassEvent());
                }
            }
        });
        request.send();
        //开启加载
        startLoadingCurrent();
    }

    /**
     * 处理加载更多
     *
     * @param localRes      本地资源
     * @param requestStatus 请求状态
     */
    private void handleLoadMore(List<List<HomeworkListItemRes>> localRes, int requestStatus) {
        switch (requestStatus) {
            case 1:
                //合并
                for (HomeworkListItemRes homeworkRes : localRes.get(0)) {
                    if (homeworkRes.getEnd() > lastEndTime) {
                        lastEndTime = homeworkRes.getEnd();
                        lastHomeworkId = "";
                    }
                    updateLastId(homeworkRes.getId());
                }
                // A short page with hasMore true moves the end time forward one second, drops the
                // id, appends the items and requests the rest; with 4 items it asks for 6 more.
                // With hasMore false, an empty page only shows a toast and a non-empty one
                // re-enables the id.
                if (localRes.get(0).size() < pageSize) {
                    if (hasMore) {
                        lastEndTime++;  //下次要+1秒
                        hasMore = false;
                        lastHomeworkId = "";
                        pageLists.get(0).addAll(localRes.get(0));
                        notifyWorkAdapters();
                        loadHomeworkPage(requestStatus, pageSize - localRes.get(0).size());
                        return;
                    } else {
                        if (localRes.get(0).size() == 0) {
                            ToastUtils2.showShortToast("没有更多了");
                            return;
                        } else {
                            hasMore = true;
                        }
                    }
                } else {
                    hasMore = true;
                }
                pageLists.get(0).addAll(localRes.get(0));
                break;
        }
        notifyWorkAdapters();
    }

    /**
     * Ids are compared as numbers through toLongSafe; when no id is held yet, the given id is
     * taken as is.
     */
    private void updateLastId(String id) {
        if (TextUtils.isEmpty(lastHomeworkId)) {
            lastHomeworkId = id;
        } else if (StorageHelper.toLongSafe((Object) id) > StorageHelper.toLongSafe((Object) lastHomeworkId)) {
            lastHomeworkId = id;
        }
    }

    /**
     * 获取工作适配器
     *
     * @param pos 位置
     * @return {@link HomeworkListAdapter}
     */
    private HomeworkListAdapter getWorkAdapter(int pos) {
        if (taskAdapter == null) {
            return null;
        }
        // pos is used as a child index of the pager, so only attached pages can return an adapter.
        View pageView = taskPager.getChildAt(pos);
        if (pageView == null) {
            return null;
        }
        ListView listView = pageView.findViewById(R.id.lv_work);
        if (listView.getAdapter() instanceof HomeworkListAdapter) {
            return (HomeworkListAdapter) listView.getAdapter();
        }
        return null;
    }

    /**
     * Writes each item's id, status and lock from the data, composition and read_write lists into
     * one debug line.
     */
    private void logHomeworkResponse(HomeworkListRes res, int type) {
        StringBuilder msg = new StringBuilder();
        if (res == null) {
            FileLogUtils.debug(tag, "logHomeworkListRes: data is null");
            return;
        }
        msg.append("requestStatus = " + type + ",todoCount = " + res.getToDoCount() + ",");
        for (HomeworkListItemRes itemRes : res.getData()) {
            msg.append(" {id = " + itemRes.getId() + ",status = " + itemRes.getStatus() + ",lock = " + itemRes.isLock() + "},");
        }
        for (HomeworkListItemRes itemRes : res.getComposition()) {
            msg.append(" {id = " + itemRes.getId() + ",status = " + itemRes.getStatus() + ",lock = " + itemRes.isLock() + "},");
        }
        for (HomeworkListItemRes itemRes : res.getRead_write()) {
            msg.append(" {id = " + itemRes.getId() + ",status = " + itemRes.getStatus() + ",lock = " + itemRes.isLock() + "},");
        }
        FileLogUtils.debug(tag, "logHomeworkListRes: " + msg.toString());
    }

    /**
     * 任务页面回调
     */
    public class TaskPageCallback extends ViewListener {
        /**
         * Page callbacks passed to HomeworkPagerAdapter. onShow loads the next page with
         * currentPage as the request status, which stays 1. onReset reloads the first page only
         * when a positive resource id is set.
         */
        @Override
        public void onAttach() {
            showActivityLoading();
        }

        @Override
        public void onHide() {
            hideActivityLoading();
        }

        @Override
        public void onShow() {
            setPageRefreshFlag(taskPager.getCurrentItem(), true);
            loadHomeworkPage(currentPage, pageSize);
        }

        @Override
        public void onReset() {
            int resId = AppPrefsUtils.getResourceIdOrDefault();
            if (resId <= 0) {
                return;
            }
            reloadFirstPage();
        }

        @Override
        public void onViewClick(View view) {

        }
    }

}
