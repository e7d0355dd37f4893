/*
 * Builds the pages of a ViewPager of homework lists, one page for each inner list in pages. Each
 * page inflates item_task_pager and connects its pull-to-refresh and load-more gestures to the
 * shared ViewListener. bindList then decides what the page's ListView shows: the empty-class
 * panel, a no-work or resubmit adapter, a placeholder, or a HomeworkListAdapter given this
 * adapter's reSubmitCount and pendingCount. The counts and the no-class flag take effect only for
 * pages instantiated or bound again after they are set.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.ViewListener;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.widget.SwipePullRefreshLayout;

import java.util.List;

public class HomeworkPagerAdapter extends PagerAdapter {
    private List<List<HomeworkListItemRes>> pages;
    private Context context;
    private ViewListener listener;
    private boolean mNoClass;
    private Handler handler;
    private int reSubmitCount = 0;
    private int pendingCount = 0;
    private int listWidth;

    public HomeworkPagerAdapter(List<List<HomeworkListItemRes>> pages,ViewListener listener,Context context) {
        this.pages = pages;
        this.listener = listener;
        this.context = context;
        // Pixels left after removing 45dp, the status bar and 54dp from the screen height; for
        // example, at 3x density on a 2340px screen with a 72px status bar: 2340 - 135 - 72 - 162
        // = 1971. The empty-state adapters receive this value.
        this.listWidth = ScreenUtils2.getScreenHeight()-ToastUtils2.dpToPx(45)-ScreenUtils2.getStatusBarHeight(context)-ScreenUtils2.dpToPx(54);
        // new Handler() binds to the constructing thread's Looper, so the adapter must be created
        // on a thread that has one for the refresh re-enable to run.
        handler=new Handler();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages==null?0:pages.size();
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = ToastUtils2.inflateStandalone(R.layout.item_task_pager);
        view.setTag(position);
        // Besides its position, the page is tagged under the layout id with 1, 2 or 3, for
        // position 0, position 1 and any later position.
        if(position==0) {
            view.setTag(R.layout.item_task_pager, 1);
        }else if(position==1){
            view.setTag(R.layout.item_task_pager, 2);
        }else{
            view.setTag(R.layout.item_task_pager, 3);
        }
        container.addView(view);
        bindPage(position, view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    private int getPendingCount() {
        return pendingCount;
    }
    public void setPendingCount(int count) {
        this.pendingCount = count;
    }

    private void bindPage(final int pos, View view) {
        List<HomeworkListItemRes> items = pages.get(pos);
        ListView lv_work = (ListView) view.findViewById(R.id.lv_work);
        lv_work.setOverScrollMode(View.OVER_SCROLL_NEVER);
        final SwipePullRefreshLayout ptrl_refresh=(SwipePullRefreshLayout)view.findViewById(R.id.pfll_refresh);
        ptrl_refresh.setColorSchemeResources(R.color.top_bar_background);
        // A refresh asks the listener to reset, then turns the gesture off for 5 seconds, so pulls
        // within that window do nothing.
        ptrl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onReset();
                ptrl_refresh.setEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrl_refresh.setEnabled(true);
                    }
                }, 5000);
            }
        });
        ptrl_refresh.setOnLoadListener(() -> listener.onShow());
        bindList(items, view, pos);
    }

    /**
     * Can be called again with new data to rebind an existing page; it returns without change for
     * a null view or one without lv_work.
     */
    public void bindList(List<HomeworkListItemRes> data, View view, int position) {
        if(view == null){
            return;
        }
        ListView listView = (ListView) view.findViewById(R.id.lv_work);
        LinearLayout addClassLayout=(LinearLayout)view.findViewById(R.id.layout_add_class);
        LinearLayout emptyClassLayout=(LinearLayout)view.findViewById(R.id.layout_empty_class);
        SwipePullRefreshLayout ptrl_refresh=(SwipePullRefreshLayout)view.findViewById(R.id.pfll_refresh);
        if (listView == null) {
            return;
        }
        emptyClassLayout.setVisibility(View.GONE);
        addClassLayout.setVisibility(View.GONE);
        //当没有班级时，隐藏列表，展示你没有班级的空页面。
        if(mNoClass&&position==0){
            ptrl_refresh.setVisibility(View.GONE);
            emptyClassLayout.setVisibility(View.VISIBLE);
        }
        else {
            ptrl_refresh.setVisibility(View.VISIBLE);
            // An empty first page gets NoWorkAdapter when there is nothing to resubmit, otherwise
            // ReSubmitAdapter with the count; other empty pages get PlaceholderAdapter. Each call
            // builds a new adapter.
            if (data == null || data.size() == 0) {
                if(position==0) {
                    if(getReSubmitCount()<=0) {
                        listView.setAdapter(new NoWorkAdapter(context, listWidth, listener));
                    }else{
                        listView.setAdapter(new ReSubmitAdapter(context,getReSubmitCount(),listener));
                    }
                }
                else {
                    listView.setAdapter(new PlaceholderAdapter(listWidth));
                }
            } else {
                HomeworkListAdapter adapter = new HomeworkListAdapter(context, data, listener);
                // Both counts are set before setAdapter because HomeworkListAdapter's setters do
                // not refresh the list.
                adapter.setReSubmitCount(getReSubmitCount());
                adapter.setPendingCount(getPendingCount());
                listView.setAdapter(adapter);
            }
        }
    }

    public void setNoClass(boolean noClass){
        this.mNoClass = noClass;
    }


    private int getReSubmitCount() {
        return reSubmitCount;
    }
    public void setReSubmitCount(int count) {
        this.reSubmitCount = count;
    }
}
