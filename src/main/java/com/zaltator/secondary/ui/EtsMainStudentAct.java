/*
 * Student home screen with a bottom tab bar that holds a practice tab and a work tab, each backed
 * by a fragment. onCreate sets the layout and a light status bar, marks the user as logged in,
 * builds the tabs and then runs initData2, which selects the practice tab, starts audio sync data,
 * clears cached settings by key prefix, fetches a common file and loads the system config.
 * TabManager reports each tab switch to onTabChanged, which resets both indicators and highlights
 * the chosen tab. The work tab's badge shows a count only while that tab is not selected.
 */
package com.zaltator.secondary.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaltator.secondary.R;
import com.zaltator.secondary.cache.CourseCache;
import com.zaltator.secondary.model.bean.SystemConfigBean;
import com.zaltator.secondary.model.event.SyncClearScoreEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.config.SystemConfigRequest;
import com.zaltator.secondary.request.BaseRequest;
import com.zaltator.secondary.request.ResultListener;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.tab.LearnTabFragment;
import com.zaltator.secondary.ui.tab.TaskTabFragment;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.ChannelConfig;
import com.zaltator.secondary.utils.CommonFileDownloader;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.SettingsStore;
import com.zaltator.secondary.utils.StatusBarUtils;
import com.zaltator.secondary.utils.TabManager;
import com.zaltator.secondary.utils.helper.AudioSyncHelper;

public class EtsMainStudentAct extends BaseActivity {
    private LearnTabFragment practiceFragment;
    private TaskTabFragment workFragment;
    private ImageView learnIcon;
    private TextView learnTitle;
    private ImageView workIcon;
    private TextView workTitle;
    private TextView workBadge;

    /**
     * Holds whichever tab icon animation was started last; both tab update methods overwrite it.
     */
    private AnimationDrawable tabAnimation;

    // ========== 初始化方法 ==========

    public void initTabs() {
        // setup must run before any tab is added, because this TabHost is taken from the layout
        // and not from a TabActivity.
        TabHost tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup();

        TabWidget tabs = findViewById(android.R.id.tabs);
        tabs.setDividerDrawable(null);

        TabManager tabManager = new TabManager(
                this,
                tabHost,
                R.id.real_tab_content,
                this::onTabChanged
        );

        LayoutInflater inflater = LayoutInflater.from(this);

        // Both tabs inflate the same item_tab layout, so their icon and title views share ids and
        // are looked up on each inflated view, not on the activity.
        View practiceTab = inflater.inflate(R.layout.item_tab, tabs, false);
        tabManager.addTab(
                tabHost.newTabSpec("tab_practice")
                        .setIndicator(practiceTab),
                LearnTabFragment.class,
                null
        );
        practiceFragment = (LearnTabFragment) tabManager.getFragment("tab_practice");
        learnIcon = practiceTab.findViewById(R.id.iv_tab_icon);
        learnTitle = practiceTab.findViewById(R.id.tv_tab_title);

        View taskTab = inflater.inflate(R.layout.item_tab, tabs, false);
        tabManager.addTab(
                tabHost.newTabSpec("tab_work")
                        .setIndicator(taskTab),
                TaskTabFragment.class,
                null
        );
        workFragment = (TaskTabFragment) tabManager.getFragment("tab_work");
        workIcon = taskTab.findViewById(R.id.iv_tab_icon);
        workTitle = taskTab.findViewById(R.id.tv_tab_title);
        workBadge = taskTab.findViewById(R.id.tv_tab_num);

        // The tab bar is shown only when the channel config reports Xdh; on other channels it is
        // hidden, and the practice tab that initData2 selects stays in view.
        if (ChannelConfig.INSTANCE.isXdh()) {
            tabs.setVisibility(View.VISIBLE);
        } else {
            tabs.setVisibility(View.GONE);
        }

        initDuckLoadingViews();
    }

    // ========== Tab管理方法 ==========

    public void updatePracticeTab(boolean isSelected) {
        // When selected, the pressed animation list is swapped in and restarted. A running
        // animation is stopped first because start on an AnimationDrawable that is already running
        // does nothing, so the stop makes it replay from the first frame.
        if (isSelected) {
            learnIcon.setImageResource(R.drawable.animation_tab_learn_pressed);
            tabAnimation = (AnimationDrawable) learnIcon.getDrawable();
            if (tabAnimation.isRunning()) {
                tabAnimation.stop();
            }
            tabAnimation.start();
            learnTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_tab_text_selected));
        } else {
            learnIcon.setImageResource(R.mipmap.ic_anim_tab_learn_1);
            learnTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_tab_text_unselected));
        }

        learnTitle.setText(getString(R.string.str_tab_learn));
    }

    public void updateWorkTab(boolean isSelected) {
        // Selecting the work tab hides its badge through the -1 value; deselecting it shows the
        // stored count of unfinished work.
        if (isSelected) {
            workIcon.setImageResource(R.drawable.animation_tab_task_pressed);
            tabAnimation = (AnimationDrawable) workIcon.getDrawable();
            if (tabAnimation.isRunning()) {
                tabAnimation.stop();
            }
            tabAnimation.start();
            workTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_tab_text_selected));
            updateWorkBadge(-1);
        } else {
            workIcon.setImageResource(R.mipmap.ic_anim_tab_task_1);
            workTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_tab_text_unselected));
            updateWorkBadge(AppPrefsUtils.getUnfinishedWorkNum());
        }
        workTitle.setText(getString(R.string.str_tab_task));
    }

    /**
     * Returns early until initTabs has assigned both icons. Both tabs are first drawn unselected,
     * then only the tab whose id matches is selected; an unknown id leaves both unselected.
     */
    public void onTabChanged(String tabId) {
        if (learnIcon == null || workIcon == null) {
            return;
        }
        updatePracticeTab(false);
        updateWorkTab(false);
        if ("tab_practice".equals(tabId)) {
            updatePracticeTab(true);
        } else if ("tab_work".equals(tabId)) {
            updateWorkTab(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ets_main_student);
        StatusBarUtils.getInstance().setLightStatusBar(this);
        getUserLoginInfo().setLogin(true);
        initTabs();
        initData2();
    }

    // ========== 事件处理方法 ==========

    public void onEvent(SyncScoreFinishedEvent event) {
        CourseCache.getInstance().onSyncScoreFinished(event);
    }

    /**
     * Sends the system config request; on success the received bean is saved to app prefs.
     */
    public void loadSystemConfig() {
        BaseRequest<SystemConfigBean> systemConfigRequest = new SystemConfigRequest(this);
        systemConfigRequest.setCallback(new ResultListener<SystemConfigBean>() {
            @Override
            public void onSuccess(SystemConfigBean bean) {
                AppPrefsUtils.saveSystemConfig(bean);
            }
        });
        systemConfigRequest.send();
    }

    public void initData2() {
        // Applies the first tab look directly, because onTabChanged ignores any call made before
        // the icons were assigned.
        onTabChanged("tab_practice");
        AudioSyncHelper.getInstance().initData();
        // Removes every stored setting whose key starts with zip_flag_ or with the ecard home
        // resource key.
        SettingsStore.clearByPrefix("zip_flag_");
        SettingsStore.clearByPrefix(AppPrefsUtils.getEcardHomeResKey());
        CommonFileDownloader.getInstance().fetchCommonFile(EtsMainStudentAct.this, null);
        loadSystemConfig();
    }

    // ========== 事件处理方法 ==========

    public void onEvent(SyncClearScoreEvent event) {
        CourseCache.getInstance().onSyncClearScore(event);
    }

    /**
     * Lays the badge out as a 17dp-high pill with 5dp side padding and a 1dp left margin, then
     * picks one of four looks. A value of -1 hides it. Other values below 1 show an empty 10dp dot
     * if the ecard parent has work to resubmit, and hide it otherwise. Values from 1 to 99 show
     * the number, and values above 99 show an ellipsis with 7dp padding. For example, 7 shows "7"
     * and 150 shows "…".
     */
    public void updateWorkBadge(int unfinishedCount) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) workBadge.getLayoutParams();
        workBadge.setPadding(ScreenUtils2.dpToPx(5), 0, ScreenUtils2.dpToPx(5), 0);
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ScreenUtils2.dpToPx(17);
        layoutParams.leftMargin = ScreenUtils2.dpToPx(1);
        if (unfinishedCount < 1) {
            if (unfinishedCount == -1) {
                workBadge.setVisibility(View.GONE);
            } else {
                if (AppPrefsUtils.getReSubmitWorkNum(AppPrefsUtils.getEcardParentId()) > 0) {
                    workBadge.setPadding(0, 0, 0, 0);
                    layoutParams.width = ScreenUtils2.dpToPx(10);
                    layoutParams.height = ScreenUtils2.dpToPx(10);
                    layoutParams.leftMargin = ScreenUtils2.dpToPx(5);
                    workBadge.setText("");
                    workBadge.setVisibility(View.VISIBLE);
                } else {
                    workBadge.setVisibility(View.GONE);
                }
            }
        } else {
            int maxBadgeNumber = 99;
            String badgeText = "" + unfinishedCount;
            if (unfinishedCount > maxBadgeNumber) {
                workBadge.setPadding(ScreenUtils2.dpToPx(7), 0, ScreenUtils2.dpToPx(7), 0);
                badgeText = "…";
            } else {
                workBadge.setPadding(ScreenUtils2.dpToPx(5), 0, ScreenUtils2.dpToPx(5), 0);
            }
            workBadge.setText(badgeText);
            workBadge.setVisibility(View.VISIBLE);
        }
    }
}
