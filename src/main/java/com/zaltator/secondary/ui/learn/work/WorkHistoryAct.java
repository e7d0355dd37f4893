/*
 * Shows the history homework list with pull-to-refresh and load-more paging. A refresh resets the
 * paging cursor, requests status 5 homework, caches the response through AppPrefsUtils, keeps only
 * items whose isHistoryWork() holds, sorts them with HomeworkEndAscComparator and rebuilds the
 * adapter. If that request fails, the cached status 5 list is shown instead. Load-more sends the
 * cursor as a maximum end time, plus a maximum homework id while hasMore is set, and appends what
 * comes back. The fields items, cursorTime, cursorId and hasMore are shared by replaceItems,
 * appendItems and loadMore, so the order of reset, replace and append decides which page is
 * requested next.
 */
package com.zaltator.secondary.ui.learn.work;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.HomeworkListAdapter;
import com.zaltator.secondary.adapter.PlaceholderAdapter;
import com.zaltator.secondary.listener.ViewListener;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.HomeworkListRes;
import com.zaltator.secondary.request.ResultListener;
import com.zaltator.secondary.e.homework.HomeworkListRequest;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.StatusBarUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.TimeUtils;
import com.zaltator.secondary.utils.homework.HomeworkEndAscComparator;
import com.zaltator.secondary.widget.SwipePullRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 作业历史记录列表
 */
public class WorkHistoryAct extends BaseActivity {

    private SwipePullRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private HomeworkListAdapter adapter;

    /**
     * Backing list for the adapter: HomeworkListAdapter is built over this same list, so
     * appendItems can add to it and call notifyDataSetChanged without building a new adapter.
     */
    private List<HomeworkListItemRes> items = new ArrayList<>();
    /**
     * Smallest getEnd() among the loaded items, with 0 meaning unset; loadMore multiplies it by
     * 1000 before formatting it as a date-time string.
     */
    private long cursorTime;
    /**
     * Emptied whenever a smaller end time is found; otherwise it keeps the smallest id seen,
     * compared numerically through StorageHelper.toLongSafe.
     */
    private String cursorId;
    /**
     * Set after a full page or a replace; when a short page arrives while it is set, the next
     * query drops the id bound and moves the end time back one unit.
     */
    private boolean hasMore;
    /**
     * Also controls the load-more footer: updateAdapter enables it only when items holds exactly
     * this many entries.
     */
    private final int pageSize = 10;

    private void initViews() {
        initTopBar("", getString(R.string.str_history_work), "");
        swipeRefreshLayout = findViewById(R.id.pfll_refresh);
        listView = findViewById(R.id.lv_work);
        swipeRefreshLayout.setColorSchemeResources(R.color.top_bar_background);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The refresh only runs when a resource id greater than 0 is stored, but the gesture
            // is disabled in either case and re-enabled by uiHandler after 5 * 1000 ms.
            if (AppPrefsUtils.getResourceIdOrDefault() > 0) {
                //刷新
                refreshData();
            }

            swipeRefreshLayout.setEnabled(false); //避免快速下拉刷新多次，强制一次后禁用一会中
            uiHandler.postDelayed(() -> swipeRefreshLayout.setEnabled(true), 5 * 1000);
        });
        // The adapter's footer is marked as loading before the next pageSize request goes out.
        swipeRefreshLayout.setOnLoadListener(() -> {
            if (adapter != null) {
                adapter.setLoadingMore(true);
            }
            //加载更多
            loadMore(pageSize);
        });
    }

    private void refreshData() {
        loadFirstPage();
    }

    private void loadFirstPage() {
        // The cursor must be reset before the request so that replaceItems computes it from 0 and
        // "" rather than merging it with the previous page's minimum.
        showRefreshing();
        resetCursor();
        // Status 5 is the same value loadMore and showCachedData use, and the cache written in
        // onSuccess is keyed by this flag.
        requestHomework(5);
    }

    /**
     * Handed to HomeworkListAdapter; when the adapter triggers onHide, the page opens the resubmit
     * list through openResubmitList.
     */
    public class RetryListener extends ViewListener {

        @Override
        public void onHide() {
            openResubmitList();
        }
    }

    /**
     * 请求失败时显示本地缓存的数据
     */
    private void showCachedData() {
        // The list and cursor are cleared first, so the cursor comes only from the cached status 5
        // items that requestHomework saved on an earlier success.
        items.clear();
        resetCursor();
        replaceItems(filterHistory(AppPrefsUtils.getHomeworkList(5)));
        ToastUtils2.runOnMainThread(WorkHistoryAct.this::updateAdapter);
        hideRefreshing();
        hideLoading();
    }

    private void updateAdapter() {
        // An empty list gets a placeholder whose height is the screen height minus 45 dp, the
        // status bar height and 54 dp; otherwise a new adapter is built over items on each call.
        if (items == null || items.size() == 0) {
            int listHeight = ScreenUtils2.getScreenHeight() - ToastUtils2.dpToPx(45) -
                    ScreenUtils2.getStatusBarHeight(getContext()) - ScreenUtils2.dpToPx(54);
            listView.setAdapter(new PlaceholderAdapter(listHeight));
        } else {
            adapter = new HomeworkListAdapter(getContext(), items, new RetryListener());
            // For example, 10 history items enable load-more and 7 disable it; the count is taken
            // after filtering, not from the server page.
            if (items != null && items.size() == pageSize) {
                adapter.setLoadMoreEnabled(true);
            }else {
                adapter.setLoadMoreEnabled(false);
            }
            // The count is read under the parent account id, which is the same key the request
            // callbacks use when they store getToOverTimeCount().
            adapter.setReSubmitCount(AppPrefsUtils.getReSubmitWorkNum(AppPrefsUtils.getEcardParentId()));
            listView.setAdapter(adapter);
        }
    }

    private void showRefreshing() {
        swipeRefreshLayout.setRefreshing(true);
    }

    private void hideRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    private void showLoading() {
        swipeRefreshLayout.setIsLoading(true);
        if (adapter != null) {
            adapter.setLoadingMore(true);
        }
    }

    private void hideLoading() {
        swipeRefreshLayout.setIsLoading(false);
        if (adapter != null) {
            adapter.setLoadingMore(false);
        }
    }

    private void resetCursor() {
        // 0 and "" are the unset markers that replaceItems and appendItems test before taking the
        // first item's values.
        cursorTime = 0;
        cursorId = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_work_history);
        StatusBarUtils.getInstance().setLightStatusBar(WorkHistoryAct.this);
        initViews();
        refreshData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 是否刷新数据
        if (AppPrefsUtils.isTabTaskFlushData()) {
            AppPrefsUtils.setTabTaskFlushData(false);
            refreshData();
        }
    }

    //拉取1次数据
    private void requestHomework(final int flag) {
        // The resource id is captured when the request is built, so saveEngineArea stores the area
        // under the id that was in use at that moment.
        final int resourceId = AppPrefsUtils.getResourceIdOrDefault();
        final String parentAccountId = AppPrefsUtils.getEcardParentId();

        HomeworkListRequest request = new HomeworkListRequest(getContext());
        request.setParentAccountId(parentAccountId);
        request.setLimit(pageSize);
        request.setStatus(flag);
        request.setCallback(new ResultListener<HomeworkListRes>() {
            @Override
            public void onSuccess(HomeworkListRes result) {
                if (result != null) {
                    AppPrefsUtils.setReSubmitWorkNum(parentAccountId, result.getToOverTimeCount());
                    AppPrefsUtils.setServerDateTime(result.getServerDateTime());
                    // Runs after the counts and server time are stored and before the result is
                    // cached and filtered.
                    result.checkData();
                    //保存未完成作业数
                    AppPrefsUtils.setUnfinishedWorkNum(result.getToDoCount());
                    // This cache is what showCachedData reads back if a later request fails.
                    AppPrefsUtils.saveHomeworkList(result, flag);


                    saveEngineArea(resourceId, result);
                    // replaceItems recomputes the cursor from the reset values and sets hasMore,
                    // so a following loadMore continues below this page.
                    replaceItems(filterHistory(result));
                    ToastUtils2.runOnMainThread(WorkHistoryAct.this::updateAdapter);
                    hideRefreshing();
                    hideLoading();
                    logHomeworkIds();
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                ToastUtils2.showShortToast(errorMsg);

                // After the error toast, the cached list takes the place of the network result.
                showCachedData();
            }
        });
        request.send();
        // The loading state is set after send and cleared by hideLoading in the callbacks.
        showLoading();
    }

    /**
     * 保存区域性数据
     */
    public void saveEngineArea(int resid, HomeworkListRes mInfo) {
        // Only the first element of getData() supplies the engine area, which is stored under the
        // resource id turned into a string; nothing is written when getData() is empty.
        String engineAreaStr = "";
        if (mInfo != null && mInfo.getData().size() > 0) {
            engineAreaStr = mInfo.getData().get(0).getEngine_area();
            FileLogUtils.debug(logTag, "setEngineAreaStr = " + engineAreaStr);
            AppPrefsUtils.setResArea(resid + "", engineAreaStr);
        }
    }

    private void logHomeworkIds() {
        // Each id goes into one bucket, checked in this order: finished, then expired, then
        // everything else with its status appended.
        StringBuilder end = new StringBuilder();
        StringBuilder expire = new StringBuilder();
        StringBuilder unknown = new StringBuilder();
        for (HomeworkListItemRes item : items) {
            if (item.isFinishedList()) {
                end.append(item.getId()).append(",");
            } else if (item.isExpireList()) {
                expire.append(item.getId()).append(",");
            } else {
                unknown.append(item.getId()).append(".status = " + item.getStatus() + ",");
            }
        }
        FileLogUtils.debug(logTag, "getHomeWorkData: " + "\nFinished homeworkId = [" +
                end.toString() + "]," + "\nExpried homeworkId = [" +
                expire.toString() + "]," + "\nunKnowIds homeworkId = [" +
                unknown.toString() + "]");
    }

    /**
     * 过滤出历史作业
     */
    public static List<HomeworkListItemRes> filterHistory(HomeworkListRes input) {
        // The data, composition and read_write lists are merged, keeping only isHistoryWork()
        // items; null or isEmpty() input gives an empty list. The method is static, so it is also
        // applied to the cached response.
        List<HomeworkListItemRes> output = new ArrayList<>();
        if (input == null || input.isEmpty()) {
            return output;
        }
        for (HomeworkListItemRes item : input.getData()) {
            addIfHistory(output, item);
        }
        for (HomeworkListItemRes item : input.getComposition()) {
            addIfHistory(output, item);
        }
        for (HomeworkListItemRes item : input.getRead_write()) {
            addIfHistory(output, item);
        }

        if (!output.isEmpty()) {
            Collections.sort(output, new HomeworkEndAscComparator());
        }
        return output;
    }

    private static void addIfHistory(List<HomeworkListItemRes> output, HomeworkListItemRes item) {
        if (output == null) {
            return;
        }
        // Null entries in any of the three source lists are skipped.
        if (item == null) {
            return;
        }
        if (item.isHistoryWork()) {
            output.add(item);
        }
    }

    /**
     * size lets appendItems ask only for the rest of a short page; the to-do count is turned off,
     * and the end-time bound is always sent.
     */
    private void loadMore(int size) {
        final String parentAccountId = AppPrefsUtils.getEcardParentId();
        HomeworkListRequest request = new HomeworkListRequest(getContext());
        request.setParentAccountId(parentAccountId);
        request.setLimit(size);
        //作业历史 - 查看更多
        request.setStatus(5);
        request.setGetToDoCount(0);
        request.setMaxEndTime(TimeUtils.formatTime(cursorTime * 1000, "yyyy-MM-dd HH:mm:ss"));
        // Without hasMore only the end-time bound applies; appendItems has already moved
        // cursorTime back by one in that case.
        if (hasMore) {
            request.setMaxHomeworkId(cursorId);
        }
        request.setCallback(new ResultListener<HomeworkListRes>() {
            @Override
            public void onSuccess(HomeworkListRes result) {
                if (result != null) {
                    AppPrefsUtils.setReSubmitWorkNum(parentAccountId, result.getToOverTimeCount());
                    AppPrefsUtils.setServerDateTime(result.getServerDateTime());
                    result.checkData();
                    // The loading footer is hidden before appendItems runs, because appendItems
                    // may start another loadMore that sets it again.
                    hideLoading();
                    appendItems(filterHistory(result));
                    hideRefreshing();
                    logHomeworkIds();
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // A failed load-more leaves items and the cursor as they were, so the next attempt
                // requests the same page.
                ToastUtils2.showShortToast(errorMsg);
                hideRefreshing();
                hideLoading();
            }
        });
        request.send();
        showLoading();
    }

    /**
     * 追加加载更多的数据
     */
    private void appendItems(List<HomeworkListItemRes> result) {
        //保存批次中最小的结束时间
        for (HomeworkListItemRes item : result) {
            // Same cursor update as replaceItems, but starting from the current values, so the
            // cursor only moves further back across pages.
            if (cursorTime == 0) {
                cursorTime = item.getEnd();
            } else {
                if (item.getEnd() < cursorTime) {
                    cursorTime = item.getEnd();
                    cursorId = "";
                }
            }
            //保存批次中最小的id
            if (TextUtils.isEmpty(cursorId)) {
                cursorId = item.getId();
            } else {
                if (StorageHelper.toLongSafe(item.getId()) <
                        StorageHelper.toLongSafe(cursorId)) {
                    cursorId = item.getId();
                }
            }
        }
        // Example: with hasMore set, a page of 4 items moves cursorTime back by 1, clears hasMore
        // and cursorId, appends the 4 items and requests the missing 6. If that follow-up returns
        // 0 items, the toast shows and nothing is appended; if it returns 3, hasMore is set again
        // and they are appended.
        if (result.size() < pageSize) {
            if (hasMore) {
                cursorTime = cursorTime - 1;
                hasMore = false;
                cursorId = "";
                // The adapter is notified here so the list matches the backing items even if the
                // follow-up page is empty.
                items.addAll(result);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadMore(pageSize - result.size());
                return;
            } else {
                // An empty page while hasMore is clear ends paging with a toast and leaves items
                // unchanged.
                if (result.size() == 0) {
                    ToastUtils2.showShortToast("没有更多了");
                    return;
                } else {
                    hasMore = true;
                }
            }
        } else {
            hasMore = true;
        }
        items.addAll(result);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void replaceItems(List<HomeworkListItemRes> result) {
        // Only items is cleared here; callers reset the cursor beforehand so the minimum is not
        // carried over from older data. hasMore is set even when the result is empty.
        items.clear();
        //从data中获得上一页【cursorTime】
        for (HomeworkListItemRes item : result) {
            //保存批次中最小的结束时间
            if (cursorTime == 0) {
                cursorTime = item.getEnd();
            } else {
                if (item.getEnd() < cursorTime) {
                    cursorTime = item.getEnd();
                    cursorId = "";
                }
            }
            //保存批次中最小的id
            if (TextUtils.isEmpty(cursorId)) {
                cursorId = item.getId();
            } else {
                if (StorageHelper.toLongSafe(item.getId()) <
                        StorageHelper.toLongSafe(cursorId)) {
                    cursorId = item.getId();
                }
            }
        }
        hasMore = true;
        items.addAll(result);
    }
}
