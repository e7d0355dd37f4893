/*
 * Adds load-more to a pull-to-refresh container. When the first child, a ListView or RecyclerView,
 * starts scrolling while its last item is visible and the finger has moved up by more than the
 * touch slop, the OnLoadListener is called. dispatchTouchEvent records the touch positions,
 * onLayout attaches the scroll listener, and canLoadMore combines both with the enable, loading
 * and refreshing states. startLoad sets loading, so the caller must call setIsLoading(false) when
 * its load is done or no further load fires.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zaltator.secondary.utils.FileLogUtils;

public class SwipePullRefreshLayout extends SwipeRefreshLayout {
    private boolean enableLoad = true;
    private boolean loading;
    private ListView listView;
    private RecyclerView recyclerView;
    private int touchSlop;
    /**
     * Y of the last ACTION_DOWN and of the latest ACTION_MOVE; canLoadMore reads downY - upY as
     * the upward drag distance.
     */
    private float downY;
    private float upY;
    private OnLoadListener loadListener;
    private final String logTag = "SwipePullRefreshLayout";

    public SwipePullRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipePullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }


    public void setEnableLoad(boolean enableLoad) {
        this.enableLoad = enableLoad;
    }

    public void setIsLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Positions are recorded before the event reaches the child, so they are already updated
        // when the child reports a scroll state change during this gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                upY = ev.getY();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout, but each list field is set only once, so a child swapped in later
        // is not picked up; setOnScrollListener replaces any listener the list already had.
        if (listView == null && getChildCount() > 0 && getChildAt(0) instanceof ListView) {
            listView = (ListView) getChildAt(0);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The check runs when a drag or fling begins, not at every scroll position.
                    if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) && canLoadMore()) {
                        //加载更多操作
                        startLoad();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        } else if (recyclerView == null && getChildCount() > 0 && getChildAt(0) instanceof RecyclerView) {
            recyclerView = (RecyclerView) getChildAt(0);
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if ((newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) && canLoadMore()) {
                        //加载更多操作
                        startLoad();
                    }
                }
            });
        }

    }


    /**
     * Every condition must hold: loading enabled, no load in progress, no refresh running, the
     * last item visible, and downY - upY above touchSlop; a touch down at 800 that moves to 760
     * with a slop of 24 gives 40 > 24. Any other layout manager never loads.
     */
    private boolean canLoadMore() {

        boolean isCanLoad = false;

        if (enableLoad && !loading && !isRefreshing()) {
            if (listView != null && listView.getLastVisiblePosition() == listView.getCount() - 1) {
                if (this.downY - this.upY > touchSlop) {
                    //上拉距离大于 touchSlop 才加载更多
                    isCanLoad = true;
                }
            } else if (recyclerView != null) {
                // GridLayoutManager extends LinearLayoutManager, so it is tested first; both
                // branches apply the same rule.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    if (recyclerView.getAdapter() != null && gridLayoutManager.findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1 && this.downY - this.upY > touchSlop) {
                        isCanLoad = true;
                    }
                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (recyclerView.getAdapter() != null && linearLayoutManager.findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1 && this.downY - this.upY > touchSlop) {
                        isCanLoad = true;
                    }
                }
            }
        }

        FileLogUtils.debug(logTag, "isCanLoad: " + isCanLoad);
        return isCanLoad;
    }

    /**
     * Marks loading before calling the listener, so scroll events that arrive during the load do
     * not start another one.
     */
    private void startLoad() {
        setIsLoading(true);
        if (loadListener != null) {
            loadListener.onLoad();
        }
    }


    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }


    public interface OnLoadListener {
        void onLoad();
    }
}
