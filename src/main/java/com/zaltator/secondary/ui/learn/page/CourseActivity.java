/*
 * Course detail screen: reads the course name, type and first-level column ID from the Intent, and
 * closes if the type or column ID is empty. Cached column data from CourseCache is shown at once.
 * When the cache is missing, empty or expired, a loading overlay blocks back navigation while data
 * is read on a worker thread or fetched from the network, and showLocalData then runs on the main
 * thread. showLocalData rebuilds the horizontal tab strip, the ViewPager pages (a single
 * MockCoursePage or one PracticeCoursePage per column, by type) and the dropdown NaviPopupWindow.
 * Tab taps, popup picks and user swipes all go through selectItem, which keeps tab colours, pager
 * position, popup highlight and a persisted per-course tab index in step.
 */
package com.zaltator.secondary.ui.learn.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.CourseTabAdapter;
import com.zaltator.secondary.cache.CourseCache;
import com.zaltator.secondary.listener.EventListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.CourseColumnBean;
import com.zaltator.secondary.model.bean.SetMockBean;
import com.zaltator.secondary.model.event.SyncClearScoreEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.PageBase;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.StatusBarUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.ThreadPoolManager;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.widget.course.NaviPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情页面。
 */
public class CourseActivity extends BaseActivity {

    /** true：顶部导航区域处于收起状态；false：顶部导航展开菜单。 */
    private boolean naviFolded = true;

    /** 顶部一级导航容器。 */
    private FrameLayout naviTitleLayout;
    /** 导航展开按钮区域，点击后展开或收起导航列表。 */
    private LinearLayout unfoldView;
    /** 展开按钮图标。 */
    private ImageView naviIcon;
    /** 导航展开弹窗。 */
    private NaviPopupWindow naviPopup;

    /** 展开导航时显示的提示文本。 */
    private TextView itemShiftView;
    /** 顶部一级导航条。 */
    private LinearLayout funTitleList;

    /** 课程内容页面列表。 */
    private List<PageBase> pages;
    /** 课程内容页面视图列表。 */
    private List<View> pageViews;
    /** 一级导航名称列表。 */
    private List<String> columnNames;

    /** 页面容器。 */
    private ViewPager viewPager;
    /** 顶部导航横向滚动容器。 */
    private HorizontalScrollView childFunScroll;

    /** 当前选中的一级导航索引。 */
    private int selectedIndex = 0;

    /** 课程名称。 */
    private String courseName = "";
    /** 课程类型。 */
    private String courseType = "";
    /** 当前展示的一级导航栏目 ID。 */
    private String columnId = "";
    /** true：页面可执行返回操作；false：当前正在加载，禁止返回。 */
    private boolean canGoBack = true;
    /** 当前资源包 ID。 */
    private int resId;

    /** ViewPager 是否发生过滑动。 */
    private boolean userScrolling = false;
    /** 当前展示的一级导航栏目索引。 */
    private int currentIndex = 0;

    /** 刷新所有内容页面对应的数据。 */
    public void refreshPages() {
        // pages stays null when onCreate returns early before initViews, and stays empty until
        // showLocalData builds pages; each page's onPageLoad reloads its own data.
        if (pages != null && pages.size() > 0) {
            for (PageBase pageBase : pages) {
                pageBase.onPageLoad();
            }
        }
    }

    /** 刷新导航展开按钮状态并选中当前栏目。 */
    public void refreshNaviUnfold() {
        // Restores the tab last chosen for this resource, course type and column (resId + "" makes
        // the int part of a string key); a value past the tab count is ignored by selectItem's
        // bounds check.
        currentIndex = AppPrefsUtils.getCourseNaviItem(resId + "", courseType, columnId);
        // Posted so the measurement below runs after the newly added tabs have been laid out and
        // have window positions.
        childFunScroll.post(() -> {
            // 一级导航只有一个栏目或全部栏目能完整显示时隐藏展开按钮
            int count = funTitleList.getChildCount();
            if (count <= 1) {
                unfoldView.setVisibility(View.GONE);
            } else {
                TextView lastChild = (TextView) funTitleList.getChildAt(count - 1);
                int[] location = new int[2];
                lastChild.getLocationInWindow(location);
                // Estimates the last tab's right edge as its window x plus 14dp per character. For
                // example, x = 900px with 4 characters at 42px each gives 1068px, which is below a
                // 1080px screen, so the expand button is hidden because every tab fits.
                if (location[0] + (lastChild.getText().length() * ToastUtils2.dpToPx(14f))
                        < ScreenUtils2.getScreenWidth()) {
                    unfoldView.setVisibility(View.GONE);
                } else {
                    unfoldView.setVisibility(View.VISIBLE);
                }
            }

            // The selection also waits for this post, so the scroll in selectItem uses laid-out
            // positions.
            selectItem(currentIndex);
        });
    }

    /**
     * 初始化课程详情页面基础视图。
     */
    public void initViews() {
        // Back is allowed until a load starts; loadCourseData clears this while the loading
        // overlay is up.
        canGoBack = true;
        initTopBar("", courseName, "");
        initDuckLoadingViews();

        // Created before the adapter below takes pageViews; buildPages refills both lists in place
        // and installs a new adapter.
        pages = new ArrayList<>();
        pageViews = new ArrayList<>();

        naviTitleLayout = findViewById(R.id.fl_navi_title);
        unfoldView = findViewById(R.id.ll_navi_unfold);
        naviIcon = findViewById(R.id.iv_sec_navi_icon);
        itemShiftView = findViewById(R.id.tv_item_shift);
        funTitleList = findViewById(R.id.ll_fun_title_list);
        viewPager = findViewById(R.id.viewpager);
        childFunScroll = findViewById(R.id.hsv_child_fun);

        viewPager.setAdapter(new CourseTabAdapter(pageViews));
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Listed course types get a light grey-blue page background, and all others get white.
        if (StorageHelper.isAnyOfListedTypes(courseType)) {
            viewPager.setBackgroundColor(0xfff3f6fa);
        } else {
            viewPager.setBackgroundColor(0xffffffff);
        }

        // For these types the tab strip is hidden, but showLocalData still builds tabs into the
        // hidden layout.
        if (StorageHelper.isTypeInEitherGroup(courseType) || StorageHelper.isType120(courseType)) {
            // 这两类课程不显示一级导航
            naviTitleLayout.setVisibility(View.GONE);
        } else {
            naviTitleLayout.setVisibility(View.VISIBLE);
        }

        viewPager.setPageMargin(ScreenUtils2.dpToPx(24f));
        unfoldView.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String url) {
                unfoldView.setEnabled(false);
                if (naviFolded) {
                    naviFolded = false;
                    itemShiftView.setVisibility(View.VISIBLE);
                    naviIcon.setImageResource(R.mipmap.ic_sec_navi_close);
                    // naviPopup exists only after showLocalData has found at least one column;
                    // until then the toggle only changes the icon and the hint.
                    if (naviPopup != null) {
                        naviPopup.setItems(columnNames);
                        naviPopup.showAsDropDown(naviTitleLayout, 0, 0);
                    }
                } else {
                    naviFolded = true;
                    itemShiftView.setVisibility(View.GONE);
                    naviIcon.setImageResource(R.mipmap.ic_sec_navi_more);
                    if (naviPopup != null && naviPopup.isShowing()) {
                        naviPopup.notifyDataChanged();
                        naviPopup.showAsDropDown(naviTitleLayout, 0, 0);
                    }
                    // Reselecting currentIndex re-highlights the tab, scrolls it into view and
                    // saves it once the list folds.
                    selectItem(currentIndex);
                }

                unfoldView.setEnabled(true);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_course);
        StatusBarUtils.getInstance().setLightStatusBar(CourseActivity.this);

        courseType = "";
        readIntentArgs();

        if (StorageHelper.isEmpty(courseType) || StorageHelper.isEmpty(columnId)) {
            // 课程类型或一级栏目 ID 为空时直接关闭页面
            finish();
            // Returning here skips initViews, leaving pages and the views null; the event handlers
            // check pages for null.
            return;
        }

        initViews();
        loadData();
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the popup window is not left attached to the
        // destroyed activity.
        if (naviPopup != null && naviPopup.isShowing()) {
            naviPopup.dismiss();
        }

        super.onDestroy();
    }

    /** 处理 Mock 数据变更事件。 */
    public void onEventMainThread(SetMockBean setMockBean) {
        // Ignored until initViews has created pages; otherwise every page receives the bean
        // through onItemSelected.
        if (setMockBean != null && pages != null) {
            FileLogUtils.debug(logTag, "updateMockData " + setMockBean.getId()
                    + "," + setMockBean.getExamTilte());
            for (PageBase pageBase : pages) {
                pageBase.onItemSelected(setMockBean);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The new Intent is not stored or re-read, so the same course stays loaded and only the
        // page data is refreshed.
        refreshPages();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Each return from the stopped state reloads every page's data.
        refreshPages();
    }

    /** 根据课程参数加载课程数据。 */
    public void loadData() {
        loadCourseData(resId, courseType, columnId);
    }

    /** 读取当前课程页参数。 */
    public void readIntentArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            courseName = intent.getStringExtra("course_name");
            courseType = intent.getStringExtra("course_type");
            columnId = intent.getStringExtra("course_column_id");
        }

        if (TextUtils.isEmpty(courseName)) {
            courseName = "";
        }

        // The resource ID comes from saved preferences, not from the Intent.
        resId = AppPrefsUtils.getResourceIdOrDefault();

        FileLogUtils.debug(logTag, "mCurrentResId = " + resId + " , mCourseName = " + courseName
                + " , mCourseType = " + courseType + " , mCourseColumnId = " + columnId);
    }

    /**
     * 根据资源 ID、课程类型和一级栏目 ID 读取课程数据。
     */
    public void loadCourseData(int resId, String courseType, String firstColumnId) {
        // A non-null cached column is shown at once, before the refresh decision below.
        CourseColumnBean courseColumnBean = CourseCache.getInstance()
                .peekCourseColumn(resId, courseType, firstColumnId);
        if (courseColumnBean != null) {
            showLocalData(resId, courseType, firstColumnId);
        }

        boolean isNeedUpdate = AppPrefsUtils.isTimeExpired(resId, courseType, firstColumnId);
        FileLogUtils.debug(logTag, "getLocalData courseColumnBean == null is "
                + (courseColumnBean == null) + ",isNeedUpdate = " + isNeedUpdate);

        // For isType1Check types expiry is ignored, so they reach the network only when the local
        // read below finds nothing.
        if (StorageHelper.isType1Check(courseType)) {
            isNeedUpdate = false;
        }

        // Cases: cached and fresh means the data is shown and nothing more happens; cached and
        // expired means the cached data stays under the loading overlay while the network fetch
        // runs; not cached means a worker-thread read that falls back to the network when the
        // result is null or empty.
        if (isNeedUpdate) {
            showDuckLoading();
            canGoBack = false;
            fetchNetData(resId, courseType, firstColumnId);
        } else {
            if (courseColumnBean != null) {
                return;
            } else {
                showDuckLoading();
                canGoBack = false;
                // getCourseColumn runs on a pooled thread, and the UI updates are sent back
                // through runOnMainThread.
                ThreadPoolManager.executeCached(() -> {
                    FileLogUtils.debug(logTag, "getLocalData thread start");
                    CourseColumnBean courseColumnBean1 = CourseCache.getInstance()
                            .getCourseColumn(resId, courseType, firstColumnId);
                    // A bean whose isDataEmpty is true counts as missing, so an empty cache entry
                    // still leads to a network fetch.
                    if (courseColumnBean1 != null && !courseColumnBean1.isDataEmpty()) {
                        FileLogUtils.debug(logTag, "getLocalData thread start 1");
                        ToastUtils2.runOnMainThread(() -> {
                            showLocalData(resId, courseType, firstColumnId);
                            hideDuckLoadingDelayed(0, 0, null);
                            canGoBack = true;
                        });
                    } else {
                        FileLogUtils.debug(logTag, "getLocalData thread start 2");
                        // Called from the worker thread; the fetch callback later posts
                        // showLocalData to the main thread.
                        fetchNetData(resId, courseType, firstColumnId);
                    }
                });
            }
        }
    }

    /**
     * 请求课程网络数据。
     */
    public void fetchNetData(int resId, String courseType, String firstColumnId) {
        CourseCache.getInstance().fetchSetList(CourseActivity.this, resId, courseType, firstColumnId,
                new EventListener() {
                    @Override
                    public void onEvent() {
                        // Runs whether or not the fetch produced data; showLocalData then shows
                        // whatever the cache holds, and clears tabs and pages if it holds no
                        // columns.
                        hideDuckLoadingDelayed(0, 0, null);

                        canGoBack = true;
                        FileLogUtils.debug(logTag, "getNetData onLoadFinish");
                        ToastUtils2.runOnMainThread(() -> {
                            // Reads the activity's fields rather than this method's parameters;
                            // when called from loadData both carry the same resource, type and
                            // column.
                            showLocalData(CourseActivity.this.resId, CourseActivity.this.courseType, columnId);
                        });
                    }
                });
    }

    /**
     * 展示课程本地或网络数据。
     *
     * @param resId         资源包 ID
     * @param courseType    课程类型
     * @param firstColumnId 一级导航栏目 ID
     */
    public void showLocalData(int resId, String courseType, String firstColumnId) {
        FileLogUtils.debug(logTag, "dealLocalData  resId = " + resId + ",courseType = "
                + courseType + ",firstColumnId = " + firstColumnId);

        CourseColumnBean courseColumnBean = CourseCache.getInstance()
                .peekCourseColumn(resId, courseType, firstColumnId);

        // Starts as an empty list so that a missing cache entry takes the clearing branch below.
        List<String> columns = new ArrayList<>();
        if (courseColumnBean != null) {
            columns = courseColumnBean.getColumnNameData();
        }

        // Clearing here means a reload that returns no columns also removes any tabs and pages
        // shown before.
        if (columns.size() == 0) {
            funTitleList.removeAllViews();
            selectedIndex = 0;
            pages.clear();
            pageViews.clear();
            viewPager.setAdapter(new CourseTabAdapter(pageViews));

        } else {
            // Order matters: tabs must exist before refreshNaviUnfold measures them and selectItem
            // colours them, and the popup must be recreated with the new names before the
            // selection updates it.
            buildTitleList(columns);

            // courseType is the third argument; buildPages tests it under the parameter name
            // columnId, which hides the field of that name inside buildPages.
            buildPages(columns, courseColumnBean, courseType, false, false);

            initNaviPopup(columns);
            refreshNaviUnfold();
        }
    }

    /** 处理成绩同步完成事件。 */
    public void onEventMainThread(SyncScoreFinishedEvent syncScoreFinishedEvent) {
        // Only events with a sync result and no homework or mistake ID reach the pages, so results
        // tied to a homework or mistake ID are not applied here.
        if (pages != null && syncScoreFinishedEvent != null
                && syncScoreFinishedEvent.getSyncRes() != null
                && StorageHelper.isEmpty(syncScoreFinishedEvent.getHomeworkId())
                && StorageHelper.isEmpty(syncScoreFinishedEvent.getMistakeId())) {
            for (PageBase pageBase : pages) {
                pageBase.onSyncScoreFinished(syncScoreFinishedEvent);
            }
        }
    }

    /** 处理清除成绩事件。 */
    public void onEventMainThread(SyncClearScoreEvent syncClearScoreEvent) {
        // Clear-score events that carry a homework ID are not forwarded.
        if (pages != null && syncClearScoreEvent != null
                && StorageHelper.isEmpty(syncClearScoreEvent.getHomeworkId())) {
            for (PageBase pageBase : pages) {
                pageBase.onSyncClearScore(syncClearScoreEvent);
            }
        }
    }

    /** ViewPager 页面切换监听。 */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any scroll callback marks the next selection as coming from the pager.
            userScrolling = true;
        }

        @Override
        public void onPageSelected(int position) {
            // A selection that had no onPageScrolled before it is not copied to the tabs; the flag
            // is reset once it has been handled.
            if (userScrolling) {
                selectItem(position);
                userScrolling = false;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * 初始化一级导航菜单。
     */
    public void initNaviPopup(List<String> columns) {
        // Kept for the expand click, which passes these names to the popup each time it opens.
        this.columnNames = columns;

        // A new popup replaces the field on every rebuild; picking an item sets currentIndex and
        // then selects it as a tab tap would.
        naviPopup = new NaviPopupWindow(this, (view, position) -> {
            currentIndex = position;
            selectItem(position);
        });
    }

    /**
     * 根据一级导航栏目构建课程页面。
     */
    public void buildPages(List<String> columns, CourseColumnBean courseColumnBean,
            String columnId, boolean isRefresh, boolean isNet) {
        List<View> views = new ArrayList<>();
        List<PageBase> tempPages = new ArrayList<>();

        int size = columns.size();
        int position = 0;

        // columnId here holds the course type passed from showLocalData. These types get a single
        // MockCoursePage for the column whose name equals courseName: with columns [A, B, C] and
        // courseName B the page is for B, and with no match position stays 0 and A is used.
        if (StorageHelper.isType1Or88Or92Or104(columnId)) {
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(columns.get(i), courseName)) {
                    position = i;
                    break;
                }
            }

            if (position <= size - 1) {
                size = size - 1;
                addPage(views, tempPages, new MockCoursePage(CourseActivity.this), courseColumnBean,
                        columns.get(position), isRefresh, isNet);
            }
        } else if (StorageHelper.isType3Or89Or105(columnId)) {
            // These types get one PracticeCoursePage per column in column order, so page i matches
            // tab i; any other type builds no pages.
            for (int i = 0; i < size; i++) {
                addPage(views, tempPages, new PracticeCoursePage(CourseActivity.this),
                        courseColumnBean, columns.get(i), isRefresh, isNet);
            }
        }

        // Pages are collected in temporary lists first and then copied into the shared lists that
        // the adapter is built on.
        pages.clear();
        pages.addAll(tempPages);

        pageViews.clear();
        pageViews.addAll(views);
        viewPager.setAdapter(new CourseTabAdapter(pageViews));

        // selectedIndex carries over from before the rebuild, so the pager reopens at the earlier
        // tab position.
        viewPager.setCurrentItem(selectedIndex);

        // Each new page loads its data right after the adapter is installed, which relies on
        // addPage having already run createView.
        refreshPages();
    }

    /**
     * 构建顶部一级导航条。
     */
    public void buildTitleList(List<String> columns) {
        funTitleList.removeAllViews();
        int padding = ScreenUtils2.dpToPx(8f);
        int size = columns.size();

        for (int i = 0; i < size; i++) {
            TextView textView = new TextView(CourseActivity.this);
            textView.setTextSize(14);
            textView.setText(columns.get(i));
            textView.setTextColor(ContextCompat.getColor(this, R.color.text_9));
            // The tag holds the tab index, which the click listener below reads back as the
            // position to select.
            textView.setTag(i);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The first tab gets a 10dp left inset and the last a 30dp right inset, so a single
            // tab gets both.
            if (i == 0) {
                param.leftMargin = ScreenUtils2.dpToPx(10f);
            }

            if (i == columns.size() - 1) {
                param.rightMargin = ScreenUtils2.dpToPx(30f);
            }
            param.gravity = Gravity.CENTER;
            textView.setPadding(padding, padding, padding, padding);
            textView.setLayoutParams(param);
            textView.setOnClickListener(view -> {
                currentIndex = (int) view.getTag();
                selectItem(currentIndex);
            });

            funTitleList.addView(textView);
        }
    }

    /**
     * 切换一级导航栏目并同步页面和导航状态。
     */
    private void selectItem(int position) {
        // Indexes at or past the tab count, such as a stale saved index after the column list
        // shrank, are ignored.
        if (position >= funTitleList.getChildCount()) {
            return;
        }

        // selectedIndex may point at a tab removed by a rebuild; a null child is simply not recoloured.
        TextView selectedTitle = (TextView) funTitleList.getChildAt(selectedIndex);
        if (selectedTitle == null) {
            FileLogUtils.debug(logTag, "childItemClick textView == null");
        } else {
            selectedTitle.setTextColor(ContextCompat.getColor(ToastUtils2.getAppContext(), R.color.text_9));
        }
        TextView currentTitle = (TextView) funTitleList.getChildAt(position);
        currentTitle.setTextColor(ContextCompat.getColor(ToastUtils2.getAppContext(),
                R.color.text_selected_color));

        selectedIndex = position;
        viewPager.setCurrentItem(selectedIndex);
        if (naviPopup != null) {
            // The popup list is kept on the same index so its highlight matches the tab strip.
            naviPopup.selectItem(selectedIndex);
        }

        int[] location = new int[2];
        currentTitle.getLocationInWindow(location);
        // Scrolls the strip so the tab's left edge ends about 8dp from the window's left edge. For
        // example, a tab at window x 300px with 8dp = 24px scrolls by 276px, and a negative
        // difference scrolls back.
        childFunScroll.scrollBy(location[0] - ToastUtils2.dpToPx(8f), 0);

        // Saved under the same resource, type and column key that refreshNaviUnfold reads, so the
        // screen reopens on this tab.
        AppPrefsUtils.setCourseNaviItem(resId + "", courseType, columnId, selectedIndex);

        // A selection made while the list is expanded folds the navigation again, restoring the
        // more icon and hiding the hint.
        if (!naviFolded && naviPopup != null && naviPopup.isShowing()) {
            naviFolded = true;
            itemShiftView.setVisibility(View.GONE);
            naviIcon.setImageResource(R.mipmap.ic_sec_navi_more);
            naviPopup.notifyDataChanged();
            naviPopup.showAsDropDown(naviTitleLayout, 0, 0);
        }
    }

    /**
     * 绑定课程页面和页面视图。
     */
    public void addPage(List<View> views, List<PageBase> pages, PageBase pageBase,
            CourseColumnBean courseColumnBean, String columnName, boolean isRefresh, boolean isNet) {
        // setColumn runs before createView, so the column is already set when the view is built.
        pageBase.setColumn(courseColumnBean, columnName, isRefresh, isNet);
        pages.add(pageBase);
        // The page and its view are added together so pages and views stay index-aligned for the
        // adapter.
        views.add(pageBase.createView());
    }

    @Override
    public void exitPage() {
        FileLogUtils.debug(logTag, "back " + canGoBack);
        // While a load is running canGoBack is false and exit requests are dropped; it turns true
        // again when the load completes.
        if (canGoBack) {
            super.exitPage();
        }
    }
}
