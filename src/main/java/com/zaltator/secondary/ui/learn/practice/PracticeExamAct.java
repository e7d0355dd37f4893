/*
 * Runs a step-driven practice exam screen. It reads a paper plus a homework, mock or mistake bean
 * from the launching intent and builds a FlowWorkManager on a pool thread. When the flow list is
 * ready it posts message 4096, and the main thread then builds the ExamPagerAdapter and starts the
 * flow. The flow manager drives the UI through the inner ExamPointCallback, which posts handler
 * messages for countdown, count-up, progress-ring and state redraws. The int field state is shared
 * by the callback, changeState, the lifecycle methods and the menu popup. Homework alone gets a
 * separate per-second timer whose used seconds are saved to preferences and reported to the
 * server.
 */
package com.zaltator.secondary.ui.learn.practice;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.ExamPagerAdapter;
import com.zaltator.secondary.download.FlowWorkManager;
import com.zaltator.secondary.e.homework.HomeworkSetUseTimeRequest;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.listener.SizeChangeListener;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.MistakeBean;
import com.zaltator.secondary.model.bean.MistakeEntityBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SetMockBean;
import com.zaltator.secondary.model.event.PointExamUnlockEvent;
import com.zaltator.secondary.model.event.PointFinishedEvent;
import com.zaltator.secondary.model.event.PointWorkIsNotPraticeEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.receiver.SoundChangeReceiver;
import com.zaltator.secondary.ui.answer.DialogueExamPresenter;
import com.zaltator.secondary.ui.main.LightingScreenAct;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.PracticeIntents;
import com.zaltator.secondary.utils.QuestionTypeUtils;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.SpeechManager;
import com.zaltator.secondary.utils.StatusBarUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.ThreadPoolManager;
import com.zaltator.secondary.utils.TimeUtils;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.widget.CircleProgressCenterStatuImg;
import com.zaltator.secondary.widget.ExamSurfaceView;
import com.zaltator.secondary.widget.ExamViewPager;
import com.zaltator.secondary.widget.RippleRelativeView;
import com.zaltator.secondary.widget.course.SoundControlPopupWindow;
import com.zaltator.secondary.widget.webview.ExamWebView;

import java.util.List;

import de.greenrobot.event.EventBus;

public class PracticeExamAct extends LightingScreenAct {
    /**
     * Static, so it is shared across instances. readIntentExtras sets it from whichever bean is
     * present, and initViews shows it as the top bar title.
     */
    private static String sTitle;
    private CircleProgressCenterStatuImg progressView;
    private RippleRelativeView rippleView;
    private PaperBean paperBean;
    private TextView tipText;
    private boolean paused;

    private String prefix;
    /**
     * Static seconds value shown on the progress ring. countDown (message 1) decrements it and
     * updateCountUp (message 2) increments it. It is also the resume point handed to
     * continueFlowWork and startCurrStep, and is reset to 0 on manual page swipes and on exit.
     */
    private static int progressValue = 0;
    private ExamViewPager viewPager;

    private FlowWorkManager flowManager;
    private ExamPagerAdapter pagerAdapter;
    private List<ChildPaperItemBean> childItems;
    private ExamPointCallback pointCallback;
    private View rootView;

    private SoundControlPopupWindow soundPopup;
    private SoundChangeReceiver soundReceiver;

    /**
     * State values seen in this class are 8, 9, 16 and 17. updateStateUi shows the pause text and
     * stop icon for 9, the wait-record icon for 16 and the recording icon for 17; any other value
     * gets the play icon. changeState defines the transitions between them.
     */
    private int state = 8;
    private int sectionIndex = 0;//当前大题序号
    private int sectionItemIndex = 0;//当前小题序号
    private int lastPosition = 0;//上一个展示的小题
    private boolean inBackground = false; //是否在后台
    private boolean itemDispatched = false; //当前页是否已开始交互
    private boolean scrollByFlow = false;//是否由交互流程切换的页面
    /**
     * Largest bottom padding applied so far to the current fill-in-blank page. It only grows while
     * a page is shown and is reset to 0 on every page change.
     */
    private int divBottomMargin = 0;
    private String paperId;
    private String workId;
    private boolean finishedExam = false;
    private int workExam;
    private boolean mockType = false;
    private String courseType;
    private String resId;
    private String firstColumnId;
    private String mistakeId;
    private HomeworkListItemRes homeworkBean;
    private SetMockBean mockBean;
    private MistakeBean mistakeBean;
    private MistakeEntityBean mistakeEntityBean;
    private boolean isRestart = false;
    /**
     * Seconds counted by timeHandler; the value is sent in every use-time report and saved to
     * preferences on each tick.
     */
    private int useTime = 0;
    private boolean timerRunning = false;
    private Handler timeHandler;
    /**
     * 1 when the paper is a single exam, else 0; sent as the correct flag of each use-time
     * request.
     */
    private int singleExamValue = 0;
    /**
     * Use time passed in by the launcher; in single-exam mode resumeTimer takes it when the local
     * count is 0 or smaller.
     */
    private int lastUseTime = 0;
    private boolean singleExam = false;

    /**
     * Count-up tick for message 2, run once per second. Once the ring reports complete, it hands
     * control to flowManager.nextStep and stops rescheduling.
     */
    private void updateCountUp() {
        if (progressView.isProgressComplete()) {
            if (flowManager != null) {
                flowManager.nextStep();
            }
            return;
        }
        // A negative value is clamped to 0 before display. For example, -1 shows as 0, the next
        // tick shows 1, and so on.
        if (progressValue <= -1) {
            progressValue = 0;
        }
        progressView.setCurrProg(progressValue);
        String s = StorageHelper.formatDuration(progressValue);
        s = prefix + " " + s;
        tipText.setText(s);
        // The value is shown first and then incremented. With curValue 3 from setLabelCount the
        // ring shows 3, 4, 5 … until complete.
        progressValue++;
        uiHandler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * Used only when the exam is a restart. It reports the server-side time with end flag 1, then
     * zeroes the local counter and the saved preference so counting starts again from 0.
     */
    private void startUseTimer() {
        // 服务器返回的
        useTime = homeworkBean.getUse_time();
        // Called before useTime is zeroed, so the request carries the value just read from the
        // homework bean.
        sendUseTimeRecord(0, 1);
        useTime = 0;
        AppPrefsUtils.setWorkUseTime(workId, resId, 0);
        updateTimeView();
        timeHandler.sendEmptyMessageDelayed(1, 1000);
        timerRunning = true;
    }

    /**
     * Redrawn on every timer tick and on resume, so the clock text always matches useTime
     * formatted by TimeUtils.formatClock.
     */
    private void updateTimeView() {
        // 答题顶部右侧的时间计时控件
        topbarRightSecondImage.setVisibility(View.VISIBLE);
        topbarRightSecondText.setVisibility(View.VISIBLE);
        topbarRightSecondImage.setImageResource(R.mipmap.ic_top_timeout);
        String time = TimeUtils.formatClock(useTime);
        topbarRightSecondText.setText(time);
        topbarRightSecondText.setTextSize(11);
        topbarRightSecondText.setTextColor(ContextCompat.getColor(this, R.color.color_b1));
    }

    private void showMenuPopup() {
        if (soundPopup == null) {
            soundPopup = new SoundControlPopupWindow(pointCallback, this);
        }
        // The popup is told it is stopped when state is 8 or 17; for 9, 16 and any other value it
        // gets false.
        boolean isStop = state == 8 || 17 == state;
        // The play-status control is hidden for homework whose exam flag is 1 and for mock-type
        // homework.
        soundPopup.setPlayStatusVisible(workExam != 1 && !mockType);
        soundPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0, isStop);
    }

    private void resumeTimer() {
        // This guard makes repeated calls from onStart and initData harmless; only one tick chain
        // ever runs.
        if (timerRunning) {
            return;
        }
        timerRunning = true;
        if (!singleExam) {
            // 答题顶部右侧的时间计时控件 resume 的时候，如果当前的时间比服务器记录过的大，则以本地的为准
            useTime = Math.max(AppPrefsUtils.getWorkUseTime(workId, resId), homeworkBean.getUse_time());
        } else {
            // 单题考试时，如果为 0 或者小于上次记录的时间，则使用上次记录的时间
            if (useTime == 0 || useTime < lastUseTime) {
                useTime = lastUseTime;
            }
        }
        updateTimeView();
        // Any pending tick is removed before scheduling a new one, so two message chains never
        // double the rate.
        timeHandler.removeMessages(1);
        timeHandler.sendEmptyMessageDelayed(1, 1000);
    }

    private void pauseTimer() {
        // A report is sent only when the timer was actually running, so back-to-back stops do not
        // send duplicates.
        if (timerRunning) {
            timerRunning = false;
            timeHandler.removeMessages(1);
            // 停止计时时上报一下时间
            sendUseTimeRecord(0, 0);
        }
    }

    /**
     * 倒计时
     */
    private void countDown() {
        // Countdown tick for message 1. The value is displayed and then decremented. For example,
        // 3 shows 3, 2, 1; on the fourth tick it is 0, so nextStep runs and no further tick is
        // posted.
        if (progressValue > 0) {
            progressView.setCurrProg(progressValue);
            String s = StorageHelper.formatDuration(progressValue);
            s = prefix + " " + s;
            tipText.setText(s);
            progressValue--;
            uiHandler.sendEmptyMessageDelayed(1, 1000);
        } else {
            if (flowManager != null) {
                flowManager.nextStep();
            }
        }
    }

    public boolean isMistakeWork() {
        return homeworkBean != null && homeworkBean.isWorkMistake();
    }

    public boolean isPlanWork() {
        return homeworkBean != null && homeworkBean.isWorkPlan();
    }


    /** 退出页面上报 */
    public void exitWithResult() {
        // On confirm it collects the answers of the last shown page through exitExam, returns
        // result 214, finishes, and then deletes the paper's files.
        DialogUtils.showBrokenPaperDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowManager != null && pagerAdapter != null) {
                    View oldView = pagerAdapter.getItemView(lastPosition);
                    ChildPaperItemBean oldItem = pagerAdapter.getItemBean(lastPosition);
                    if (oldItem != null) {
                        flowManager.exitExam(oldView, oldItem);
                    }
                }
                progressValue = 0;
                setResult(214);
                finish();
                PaperUtils.getInstance().deletePaperFiles(paperBean);
            }
        });
    }

    /**
     * 暂停当前的交互
     */
    public void pauseExam() {
        // Clears every pending UI message, including countdown and count-up ticks and queued state
        // redraws, so no timer step fires after the pause.
        uiHandler.removeCallbacksAndMessages(null);
        if (flowManager != null) {
            // While a record step is current and the popup is visible, the popup is switched to
            // its playing look before the step stops.
            if (flowManager.isCurrentRecord() && soundPopup != null && soundPopup.isShowing()) {
                soundPopup.setPlaying(true);
            }
            flowManager.stopCurrentStep();
        }
        // Ripple circles from setDuration are cleared so no animation stays on the paused screen.
        rippleView.stopRipple();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLogUtils.debug(logTag, "onCreate");
        setContentView(R.layout.act_practice_exam);
        StatusBarUtils.getInstance().setLightStatusBar(this);
        // Extras must be read before the checks below, because both checks depend on the beans it
        // sets.
        readIntentExtras();
        if (paperBean == null) {
            finish();
            FileLogUtils.debug(logTag, "mPaperBean == null");
            return;
        }
        // At least one of mock, homework or mistake data is required; with none, the exam has
        // nothing to report against.
        if (mockBean == null && homeworkBean == null && mistakeBean == null) {
            finish();
            FileLogUtils.debug(logTag, "bean == null");
            return;
        }
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        FileLogUtils.debug(logTag, "onDestroy");
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (soundReceiver != null) {
            // The receiver is registered in initData; nulling it here keeps a second destroy pass
            // from unregistering it twice.
            unregisterReceiver(soundReceiver);
            soundReceiver = null;
        }
        if (flowManager != null) {
            flowManager.releaseResources();
        }
        if (pagerAdapter != null) {
            pagerAdapter.releaseViews();
        }
        super.onDestroy();
    }

    public void onEventMainThread(PointExamUnlockEvent event) {
        // Reacts only to the paper shown here and only before stop() has set finishedExam, so a
        // lock after completion is ignored.
        if (!finishedExam && event != null && paperBean != null && StorageHelper.isEquals(event.getmKeyPaperId(), paperId)) {
            pauseExam();
            DialogUtils.showLockedTipDialog(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLogUtils.debug(logTag, "onResume");
        AppPrefsUtils.setStopRecordType(0);
        if (flowManager == null) {
            return;
        }
        // inBackground is set in onStop, so this block runs only when returning from the
        // background, not on first launch.
        if (inBackground) {
            inBackground = false;
            ChildPaperItemBean oldItem = flowManager.getCurrentItem();
            if (oldItem != null) {
                // A recording question returns with the popup in its recording look.
                if (QuestionTypeUtils.isRecordFile(oldItem.getType()) && soundPopup != null) {
                    soundPopup.setRecording(true);
                }
                if (QuestionTypeUtils.isVideoFile(oldItem.getType())) {
                    // Video-type items whose file params are not "1" are restarted from the saved
                    // progressValue. The restart is paused again as soon as the view reports a
                    // size change.
                    if (!"1".equals(oldItem.getFileParams())) {
                        //当前页面是audio_anwseer录音类型
                        flowManager.startCurrStep(oldItem, progressValue, false, new SizeChangeListener() {
                            @Override
                            public void onSizeChanged(int w, int h) {
                                pauseExam();
                            }
                        });
                    }
                }
            } else {
                // With no current item there is nothing to resume, so the pending step is stopped.
                flowManager.stopCurrentStep();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only homework has a timer. resumeTimer returns early when initData has already started
        // it.
        if (homeworkBean == null) {
            return;
        }
        resumeTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FileLogUtils.debug(logTag, "onStop");
        inBackground = true;
        if (flowManager != null) {
            // In states other than 9 and 16 it first resets what pauseIfNeeded decides, then
            // changeState(false) pauses. From 8 this moves to 9, from 17 to 16, and any other
            // value goes to 8.
            if (state != 9 && state != 16) {
                pauseIfNeeded();
                changeState(false);
            } else {
                //如果在暂停状态下，跳出当前页面需要还原
                ChildPaperItemBean item = flowManager.getCurrentItem();
                if (item != null) {
                    if (QuestionTypeUtils.isVideoFile(item.getType())) {
                        if (!"1".equals(item.getFileParams())) {
                            // The counter is zeroed and the flow index rewound, so the video step
                            // replays from the start on return.
                            progressValue = 0;
                            flowManager.rewindFlowIndex();
                        }
                    }
                }
            }
        }

        // The popup is dismissed so it is not left attached to a window that is going to the
        // background.
        if (soundPopup != null && soundPopup.isShowing()) {
            soundPopup.dismiss();
        }

        if (homeworkBean == null) {
            return;
        }
        // Leaving the screen reports the elapsed use time through pauseTimer.
        pauseTimer();
    }


    @Override
    protected void onHandleMessage(Message msg) {
        // Message codes: 4096 builds the pager, 3 redraws state, 1 is a countdown tick, 2 is a
        // count-up tick, 5 updates the progress ring, and 18 shows a hint toast.
        if (msg.what == 4096) {
            initPagerAdapter();
        } else if (msg.what == 3) {
            updateStateUi();
        } else if (msg.what == 1) {
            countDown();
        } else if (msg.what == 2) {
            updateCountUp();
        } else if (msg.what == 5) {
            updateProgressMessage(msg);
        } else if (msg.what == 18) {
            logMessage(msg);
        }
    }

    public void onEventMainThread(PointWorkIsNotPraticeEvent event) {
        // Only an event for this homework id counts, and only before the exam has finished.
        if (!finishedExam && event != null
                && StorageHelper.isEquals(event.getmKeyWorkId(), workId)) {
            pauseExam();
            DialogUtils.showExpiredWorkDialog(this);
        }
    }

    private void sendUseTimeRecord(int isChange, int start) {
        // Mistake, holiday and plan homework always send both flags as 0, whatever the caller
        // passed.
        if (isMistakeWork() || isHolidayWork() || isPlanWork()) {
            isChange = 0;
            start = 0;
        }
        HomeworkSetUseTimeRequest httpRequest = new HomeworkSetUseTimeRequest(this);
        httpRequest.setHomeworkId(workId);
        httpRequest.setResourceId(resId);
        httpRequest.setResetFlag(isChange);
        httpRequest.setEndFlag(start);
        httpRequest.setCorrect(singleExamValue);
        httpRequest.setUseTime(useTime);
        httpRequest.send();
        //更新计时时间
        postWorkUseTimeEvent(workId, useTime);
    }

    private void updateProgressMessage(Message msg) {
        // Both senders put the maximum in arg1; arg2 is 0 from setLabelCount and the start value
        // from onPositionTip. The ring is shown again and paused is cleared.
        int index = msg.arg1;
        int count = msg.arg2;
        paused = false;
        progressView.setProgressHidden(false);
        progressView.setProgress(index, count);
    }

    public boolean isHolidayWork() {
        boolean isHoliday = false;
        if (homeworkBean != null) {
            isHoliday = homeworkBean.isWorkHoliday();
        }
        return isHoliday;
    }

    public void onEventMainThread(SyncScoreFinishedEvent event) {
        // Every condition must hold: the event matches this homework, the homework allows a time
        // reset or this is a single exam, sync reached 100 percent, and the timer is still
        // running.
        if (event != null && event.getSyncRes() != null && !StorageHelper.isEmpty(event.getHomeworkId())
                && homeworkBean != null && StorageHelper.isEquals(workId, event.getHomeworkId())
                && (homeworkBean.isCanResetTime() || singleExam)
                && event.getSyncRes().getComplete() == 100 && timerRunning) {
            timerRunning = false;
            // Sent with reset flag 1 and end flag 0, and the tick chain is stopped.
            sendUseTimeRecord(1, 0);
            timeHandler.removeMessages(1);
            // For ordinary homework the saved time is cleared; mistake, holiday and plan homework
            // keep the current count. Single exams leave the preference as it is.
            if (!singleExam) {
                if (!isMistakeWork() && !isHolidayWork() && !isPlanWork()) {
                    AppPrefsUtils.setWorkUseTime(workId, resId, 0);
                } else {
                    AppPrefsUtils.setWorkUseTime(workId, resId, useTime);
                }
            }
        }
    }

    // 在线程池中做初始化操作
    private void initData() {
        itemDispatched = false;
        // Building the flow list runs on a pool thread. Anything that touches views is sent back
        // through uiHandler as message 4096.
        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                FileLogUtils.debug(logTag, "initData run");
                if (paperBean == null) {
                    FileLogUtils.debug(logTag, "initData mPaperBean == null");
                    finish();
                    return;
                }
                // The callback must exist before the FlowWorkManager, because the manager receives
                // it in its constructor.
                pointCallback = new ExamPointCallback();
                flowManager = new FlowWorkManager(getContext(), paperBean, paperId, null, sectionIndex, sectionItemIndex, courseType, firstColumnId, workId, resId, mistakeId, pointCallback);
                childItems = flowManager.getFlowList();
                // An empty or missing flow list leaves nothing to show, so the activity finishes
                // before the pager is built.
                if (childItems == null || childItems.size() == 0) {
                    finish();
                    FileLogUtils.debug(logTag, "initData mPaperBean == null");
                    return;
                }
                uiHandler.sendEmptyMessage(4096);
                // 初始化语音
                SpeechManager.getInstance().createEvaluator(getContext());
            }
        });
        // Volume changes are forwarded only while the popup is showing, so its sliders follow the
        // hardware keys.
        soundReceiver = new SoundChangeReceiver(new SoundChangeReceiver.VolumeChangeListener() {
            @Override
            public void onVolumeChanged(int type, int volume) {
                if (soundPopup != null && soundPopup.isShowing()) {
                    soundPopup.setVolumeRange(type, volume);
                }
            }
        }, this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(soundReceiver, filter);

        // Resets the static counter, which may still hold a value from an earlier instance of this
        // activity.
        progressValue = 0;

        // Only homework gets the use-time clock; mock and mistake exams return here.
        if (homeworkBean == null) {
            return;
        }
        // Each message 1 adds one second, schedules the next tick, saves the count with the
        // single-exam flag and redraws the clock.
        timeHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == 1) {
                    useTime++;
                    timeHandler.sendEmptyMessageDelayed(1, 1000);
                    AppPrefsUtils.setWorkUseTimeWithFlag(workId, resId, useTime, singleExam);
                    updateTimeView();
                }
                return true;
            }
        });
        //重考
        if (isRestart) {
            startUseTimer();
        } else {
            resumeTimer();
        }
        //作业
        centerTitleWithMargin(46);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // All extras are optional. A missing key leaves the bean null and the int or boolean at
        // its given default.
        paperBean = (PaperBean) intent.getSerializableExtra("k_paper_bean");
        homeworkBean = (HomeworkListItemRes) intent.getSerializableExtra("k_homework_bean");
        mockBean = (SetMockBean) intent.getSerializableExtra("k_mock_bean");
        mistakeBean = (MistakeBean) intent.getSerializableExtra("k_mistake_bean");
        mistakeEntityBean = (MistakeEntityBean) intent.getSerializableExtra("k_mistake_entity_bean");
        sectionIndex = intent.getIntExtra("k_section_index", 0);
        sectionItemIndex = intent.getIntExtra("k_section_item_index", 0);
        isRestart = intent.getBooleanExtra("exam_is_restart", false);
        lastUseTime = intent.getIntExtra("k_last_use_time", 0);
        // paperId and the single-exam flag come only from the paper bean.
        if (paperBean != null) {
            paperId = paperBean.getPaperId();
            singleExam = paperBean.isSingleExam();
            singleExamValue = singleExam ? 1 : 0;
        }
        // Mock data takes priority over homework, and homework over mistake; only the first one
        // present fills title, course type, resource id and column id.
        if (mockBean != null) {
            sTitle = mockBean.getExamTilte();
            courseType = mockBean.getmCourseType();
            // Concatenating with an empty string turns the numeric resource id into the String
            // that the requests expect.
            resId = mockBean.getResId() + "";
            firstColumnId = mockBean.getType();
        } else if (homeworkBean != null) {
            sTitle = homeworkBean.getName();
            courseType = homeworkBean.getmCourseType();
            resId = homeworkBean.getResource_id() + "";
            firstColumnId = homeworkBean.getFirst_column_id();
            // workId is set only for homework, so timer reports and event matching apply only
            // there.
            workId = homeworkBean.getId(); // 作业id
            workExam = homeworkBean.getExam();
            mockType = homeworkBean.isMockType();
            if (isRestart) {
                homeworkBean.setUse_time(0);// 是重考，需要把原来的重置 0
            }
        } else if (mistakeBean != null) {
            sTitle = getString(R.string.str_mistake_sweep);
            courseType = StorageHelper.getTypeCode105();
            // A mistake sweep has no resource id of its own, so it uses the one stored in
            // preferences, or its default.
            resId = AppPrefsUtils.getResourceIdOrDefault() + "";
            firstColumnId = mistakeBean.getFirstColumnId();
            mistakeId = mistakeBean.getId();
        }
    }

    private void initViews() {
        viewPager = findViewById(R.id.vp_exam);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The handler fires only for a real page change; reselecting the same position
                // does nothing.
                if (lastPosition != position) {
                    updateVideoVisibility(position);

                    // Answers of the page being left are collected before lastPosition moves.
                    // scrollUp is true when moving to a lower index.
                    View oldView = pagerAdapter.getItemView(lastPosition);
                    ChildPaperItemBean oldItem = pagerAdapter.getItemBean(lastPosition);
                    boolean scrollUp = lastPosition > position;
                    notifyItemSelected(oldItem, oldView, scrollUp);

                    lastPosition = position;
                    // A manual swipe always dispatches the new page. A flow-driven scroll
                    // dispatches only if scrollToItem has not already done so.
                    if (!itemDispatched || !scrollByFlow) {
                        itemDispatched = true;
                        dispatchItemType(position);
                    }
                    // A manual swipe drops the running prefix, counter and pending ticks, because
                    // they belonged to the previous page's step.
                    if (!scrollByFlow) {
                        prefix = "";
                        progressValue = 0;
                        uiHandler.removeCallbacksAndMessages(null);
                    }
                    // Both flags are cleared so the next page change is treated as manual unless
                    // scrollToItem sets them again.
                    scrollByFlow = false;
                    divBottomMargin = 0;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        rippleView = findViewById(R.id.prv_btn);
        progressView = findViewById(R.id.cpcsi_timer_progress0);
        // Tapping the ring is a manual state change and passes isByHand = true into changeState.
        progressView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeState(true);
            }
        });

        getWindow().setFormat(PixelFormat.TRANSPARENT);
        tipText = findViewById(R.id.tv_tip);

        initTopBar("", sTitle, "");

        topbarRightImage.setImageResource(R.mipmap.ic_top_more_black);
        topbarRightImage.setVisibility(View.VISIBLE);
        // The more-button opens the sound control popup through showMenuPopup.
        topbarRightImage.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String class_name) {
                showMenuPopup();
            }
        });

        rootView = findViewById(R.id.ll_root_view);

    }

    /**
     * Handles message 3. Color, ripple and size are reset to defaults first, and the branch for
     * the current state then overrides them.
     */
    private void updateStateUi() {
        progressView.setmProgColor(0xFF3AD56F);
        rippleView.stopRipple();
        setProgressSize(ToastUtils2.dpToPx(76), ToastUtils2.dpToPx(76));

        if (soundPopup != null) {
            if (flowManager == null) {
                soundPopup.setRecording(false);
            } else {
                soundPopup.setRecording(flowManager.wasRecorded());
            }
        }

        // State 16 shows the pause text but, unlike 9, leaves the paused flag unchanged.
        if (9 == state) {
            tipText.setText("暂停");
            paused = true;
            progressView.setCenterBg(R.mipmap.stop_step);
        } else if (16 == state) {
            tipText.setText("暂停");
            progressView.setCenterBg(R.mipmap.wait_record);
        } else if (17 == state) {
            // The recording state uses a 68 dp ring instead of the default 76 dp.
            setProgressSize(ToastUtils2.dpToPx(68), ToastUtils2.dpToPx(68));//录音图标尺寸
            progressView.setCenterBg(R.mipmap.icon_recording);
            progressView.setmProgColor(getResources().getColor(R.color.record_circle_prog_color));
            if (soundPopup != null) {
                soundPopup.setRecording(true);
            }
        } else {
            paused = false;
            if (soundPopup != null) {
                soundPopup.setPlaying(true);
            }
            progressView.setCenterBg(R.mipmap.play_step);
        }

        if (soundPopup != null && soundPopup.isShowing()) {
            soundPopup.updatePlayIcon();
        }
        // The ring is hidden while paused, so the pause text stands alone.
        progressView.setProgressHidden(paused);
    }

    /**
     * Zeroes the counter when the current step records. When the manager is waiting for sync, it
     * also rewinds the flow index so the step runs again after resume.
     */
    private void pauseIfNeeded() {
        if (flowManager != null) {
            boolean isPracticeExam = flowManager.isCurrentRecord();
            boolean isFlower = flowManager.isWaitingForSync();
            if (isPracticeExam) {
                progressValue = 0;
            }
            if (isFlower) {
                progressValue = 0;
                flowManager.rewindFlowIndex();
            }
        }
    }

    public void notifyStateChanged() {
        if (flowManager != null) {
            // The flow continues from the current progressValue, so a paused countdown resumes
            // where it stopped.
            flowManager.continueFlowWork(progressValue);
        }
    }

    private void logMessage(Message msg) {
        ToastUtils2.showShortToast("" + msg.obj);
    }

    /**
     * HTML items have their saved state restored, video items play from 0, and any other type is
     * left alone.
     */
    private void dispatchItemType(int position) {
        if (flowManager == null) {
            return;
        }
        ChildPaperItemBean item = pagerAdapter.getItemBean(position);
        String type = item.getType();
        if (QuestionTypeUtils.isHtmlFile(type)) {
            flowManager.restoreItem(item);
        } else if (QuestionTypeUtils.isVideoFile(type)) {
            flowManager.playChildItem(item, 0);
        }
    }

    /**
     * Changes the ring's layout params in place; requestLayout is needed for the new size to
     * apply.
     */
    private void setProgressSize(int w, int h) {
        ViewGroup.LayoutParams layoutParams = progressView.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        progressView.requestLayout();
    }

    private void notifyItemSelected(ChildPaperItemBean item, View view, boolean scrollUp) {
        if (flowManager != null) {
            // scrollUp tells the manager the direction of the swipe that left this page.
            flowManager.collectAnswers(view, item, scrollUp);
        }
    }

    private void initPagerAdapter() {
        // Created before the flow check; it replaces any popup already made by showMenuPopup.
        // startFlowWork must follow setAdapter so the pages already exist.
        soundPopup = new SoundControlPopupWindow(pointCallback, this);
        if (flowManager == null) {
            return;
        }
        pagerAdapter = new ExamPagerAdapter(childItems, flowManager);
        // Materials are set only for mistake-entity exams.
        if (mistakeEntityBean != null)
            pagerAdapter.setMaterials(mistakeEntityBean.getOrderShowData());
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setItemListener(new ExamPagerAdapter.ItemListener() {
            @Override
            public void onBindItem(ChildPaperItemBean item, WebView webView) {
                if (paperBean != null && item != null) {
                    if (webView instanceof ExamWebView) {
                        SectionBean section = (SectionBean) paperBean.getSectionData().get(item.getSectionIndex());
                        String category = section.getCategory();
                        // The focus listener is attached only for pages whose section category is
                        // fill-in-blanks.
                        if (QuestionTypeUtils.isFillInBlanks(category)) {
                            final ExamWebView finalWebView = (ExamWebView) webView;
                            // 根据空的位置调整网页的底部留白和滚动距离
                            finalWebView.setWebChangeOperListener(new ExamWebView.WebChangeListener() {
                                @Override
                                public void onBlankFocus(float px, float py, float bottom, float writeDp) {
                                    // Example: pager height 1000 and blank bottom 1300 give
                                    // absBottom 300. That is below 500, so the margin is 500 − 300
                                    // + 35 dp. It is applied only if it exceeds the margin already
                                    // set.
                                    int pagerHeight = viewPager.getBottom() - viewPager.getTop();
                                    int absBottom = (int) (bottom - pagerHeight);
                                    int clickMargin;
                                    if (absBottom < pagerHeight / 2) {
                                        clickMargin = pagerHeight / 2 - absBottom + ToastUtils2.dpToPx(35);
                                        if (clickMargin > 0 && divBottomMargin < clickMargin) {
                                            finalWebView.setDivBottom(clickMargin, writeDp);
                                            divBottomMargin = clickMargin;
                                        }
                                    }

                                    // A blank near the left edge scrolls to py minus 25 dp,
                                    // reduced further by a negative px, when the result is
                                    // positive.
                                    if (px < ToastUtils2.dpToPx(20)) {
                                        clickMargin = (int) (py - ToastUtils2.dpToPx(25));
                                        if (px < 0) {
                                            clickMargin = (int) (clickMargin + px);
                                        }
                                        if (clickMargin > 0) {
                                            finalWebView.scrollTop(clickMargin, writeDp);
                                        }
                                    } else {
                                        // Otherwise the offset is pager top plus px minus half the
                                        // screen height. If positive, py plus 5 dp is added before
                                        // scrolling.
                                        clickMargin = (int) (viewPager.getTop() + px) - ScreenUtils2
                                                .getScreenHeight() / 2;
                                        if (clickMargin > 0) {
                                            clickMargin = (int) (clickMargin + py + ToastUtils2.dpToPx(5));
                                            if (clickMargin > 0) {
                                                finalWebView.scrollTop(clickMargin, writeDp);
                                            }
                                        } else if (clickMargin < 0) {
                                            // A negative offset smaller than 5 dp in size becomes
                                            // −5 dp − offset + py. For example, −3 px with 5 dp =
                                            // 10 px gives py − 7. Larger negative offsets do not
                                            // scroll.
                                            if (-clickMargin < ToastUtils2.dpToPx(5)) {
                                                clickMargin = (int) (-ToastUtils2.dpToPx(5) - clickMargin + py);
                                                if (clickMargin > 0) {
                                                    finalWebView.scrollTop(clickMargin, writeDp);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });

        flowManager.startFlowWork();// 列表加载完成之后
    }

    /**
     * Called by the flow through markChild. lastIndexOf returns −1 for an item not in the list,
     * and that is mapped to page 0.
     */
    private void scrollToItem(ChildPaperItemBean item) {
        scrollByFlow = true;
        int index = childItems.lastIndexOf(item);
        if (index < 0) {
            index = 0;
        }
        // Cleared before the page change so onPageSelected dispatches the target page even though
        // the scroll comes from the flow.
        itemDispatched = false;
        int finalIndex = index;
        ToastUtils2.runOnMainThread(() -> viewPager.setCurrentItem(finalIndex));
        // When the target already is the current page and nothing has dispatched it, the dispatch
        // is done here directly.
        if (index == viewPager.getCurrentItem() && !itemDispatched) {
            itemDispatched = true;
            scrollByFlow = false;
            String type = item.getType();
            if (flowManager != null) {
                if (QuestionTypeUtils.isHtmlFile(type)) {
                    flowManager.restoreItem(item);
                } else if (QuestionTypeUtils.isVideoFile(type)) {
                    flowManager.playChildItem(item, 0);
                }
            }
        }
    }

    private void updateVideoVisibility(int position) {
        // The tag on each video surface holds its page position as an int. Only the surface on the
        // selected page stays visible, and all others are hidden.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View pageView = viewPager.getChildAt(i);
            View childVideo = pageView.findViewById(R.id.sv_exam_video_play);
            if (childVideo instanceof SurfaceView) {
                int realPosition = (int) childVideo.getTag();
                childVideo.setVisibility(View.GONE);
                if (realPosition == position) {
                    childVideo.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void exitPage() {
        // The boolean passed to the dialog is true when this is not a mistake sweep. Confirming
        // collects the last page's answers, returns result 222, and releases the speech engine
        // before finishing.
        DialogUtils.showExitDialog(this, StorageHelper.isEmpty(mistakeId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowManager != null && pagerAdapter != null) {
                    View oldview = pagerAdapter.getItemView(lastPosition);
                    ChildPaperItemBean oldItem = pagerAdapter.getItemBean(lastPosition);
                    if (oldItem != null) {
                        flowManager.exitExam(oldview, oldItem);
                    }
                }
                progressValue = 0;
                setResult(222);
                SpeechManager.getInstance().destroy();
                finish();
            }
        });
    }

    /**
     * Receives calls from FlowWorkManager and turns them into state changes, handler messages and
     * navigation in the outer activity. Its method names do not always match what the bodies do.
     */
    public class ExamPointCallback extends DialogueExamPresenter {

        /**
         * Any state set through here is redrawn by message 3 on the UI thread.
         */
        private void setState(int state) {
            PracticeExamAct.this.state = state;
            uiHandler.sendEmptyMessage(3);
        }

        @Override
        public void disableInput() {
            // Stops all ticks and forces state 9 and paused. The popup is shown as not playing
            // before the record permission dialog opens.
            progressValue = 0;
            uiHandler.removeCallbacksAndMessages(null);
            PracticeExamAct.this.state = 9;
            PracticeExamAct.this.paused = true;
            uiHandler.sendEmptyMessage(3);
            if (soundPopup != null) {
                soundPopup.setPlaying(false);
                soundPopup.updatePlayIcon();
            }
            DialogUtils.showRecordPermissionDialog(PracticeExamAct.this.getContext());
        }

        @Override
        public void pause() {
            // Calling getScore also posts a PointFinishedEvent; the score is only logged.
            float score = getScore();
            FileLogUtils.debug(logTag, "examPointFinished score = " + score);
        }

        @Override
        public void enableInput() {
            if (flowManager != null) {
                // Stepping back is refused on the first step with a toast.
                if (flowManager.isFirstStep()) {
                    ToastUtils2.showShortToast("无法回退");
                    return;
                }
                flowManager.preStep();
            }
        }

        @Override
        public void start() {
            uiHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void setHint(String text) {
            // Message 18 shows the text as a toast on the UI thread.
            Message msg = Message.obtain();
            msg.what = 18;
            msg.obj = text;
            uiHandler.sendMessage(msg);
        }

        @Override
        public float getScore() {
            // Posts a PointFinishedEvent on every call, then returns the paper's total score.
            EventBus.getDefault().post(new PointFinishedEvent());
            return PaperUtils.getInstance().getTotalScore(paperBean);
        }

        @Override
        public void setDuration(long time, int value1) {
            if (flowManager != null) {
                // Stops the ripple when nothing has been recorded.
                if (!flowManager.wasRecorded()) {
                    if (rippleView.isRunning()) {
                        rippleView.stopRipple();
                    }
                }
            }
            ToastUtils2.runOnMainThread(() -> {
                // A circle is added only when value1 exceeds 2850 during a record step; any other
                // value stops the ripple.
                if (value1 > 2850 && flowManager != null && flowManager.isCurrentRecord()) {
                    rippleView.addCircle();
                } else {
                    rippleView.stopRipple();
                }
            });
        }

        @Override
        public void markChild(ChildPaperItemBean item) {
            scrollToItem(item);
        }


        @Override
        public void setStep(int effectiveCount) {
            // The current step is stopped before the exit dialog, so nothing keeps playing behind
            // it.
            if (flowManager != null) {
                flowManager.stopCurrentStep();
            }
            exitWithResult();
        }

        @Override
        public ExamSurfaceView getSurfaceView() {
            // Returns the surface of the page the pager currently shows.
            int position = PracticeExamAct.this.viewPager.getCurrentItem();
            return pagerAdapter.getSurfaceView(position);
        }

        @Override
        public void showResult() {
            if (flowManager != null) {
                flowManager.nextStep();
            }
        }

        @Override
        public void hideResult() {
            // Acts as a manual tap, so from state 17 it advances the flow.
            changeState(true);
        }

        @Override
        public void bindChild(ChildPaperItemBean item) {
            // The item loads into the current page's web view, if any, and the flow moves on
            // either way.
            int pagePosition = viewPager.getCurrentItem();
            ExamWebView webView = pagerAdapter.getWebView(pagePosition);
            if (webView != null) {
                webView.loadPaperItem(item);
            }
            if (flowManager != null) {
                flowManager.nextStep();
            }
        }

        @Override
        public void setLabelCount(int maxValue, String prefix, int curValue) {
            // Old ticks are cleared, the ring maximum is set, and a count-up starts at curValue
            // with state 8.
            uiHandler.removeCallbacksAndMessages(null);
            Message msg = uiHandler.obtainMessage();
            msg.what = 5;
            msg.arg1 = maxValue;
            msg.arg2 = 0;
            uiHandler.sendMessage(msg);

            PracticeExamAct.this.prefix = prefix;
            progressValue = curValue;
            uiHandler.sendEmptyMessage(2);
            setState(8);
        }

        @Override
        public void onPositionTip(int progress, int max, String prefix) {
            // Starts a countdown from progress with ring maximum max and state 8. Message 1 is
            // sent after message 5, so the ring range is set before the first tick.
            uiHandler.removeCallbacksAndMessages(null);
            progressValue = progress;
            PracticeExamAct.this.prefix = prefix;

            Message msg = uiHandler.obtainMessage();
            msg.what = 5;
            msg.arg1 = max;
            msg.arg2 = progress;
            uiHandler.sendMessage(msg);
            uiHandler.sendEmptyMessage(1);

            setState(8);
        }

        @Override
        public void showRecordTip(int progress, int max, String prefix) {
            onPositionTip(progress, max, prefix);
            // onPositionTip already posted state 8. This second setState leaves 17 as the final
            // state.
            setState(17);
        }

        @Override
        public void stop() {
            FileLogUtils.debug(logTag, "finishedExam");
            // Answers of the last page are collected before the wait screen opens.
            progressValue = 0;
            if (flowManager != null && pagerAdapter != null) {
                View oldview = pagerAdapter.getItemView(lastPosition);
                ChildPaperItemBean oldItem = pagerAdapter.getItemBean(lastPosition);
                if (oldItem != null) {
                    flowManager.exitExam(oldview, oldItem);
                }
            }
            Intent intent = PracticeIntents.getPracticeWaitIntent(PracticeExamAct.this.getContext(), paperBean, mockBean, homeworkBean, mistakeBean, mistakeEntityBean, 0);
            startActivity(intent);
            // Set before finishing, so unlock and expired events arriving later are ignored.
            // pauseTimer reports the final time.
            finishedExam = true;
            pauseTimer();
            finish();
        }

        @Override
        public void setTitle(String score) {
            // The adapter may not be built yet, so the call runs on the main thread and only when
            // it exists.
            ToastUtils2.runOnMainThread(() -> {
                if (pagerAdapter != null) {
                    pagerAdapter.highlightAndScroll(score);
                }
            });
        }
    }

    /**
     * Transitions: 9 goes to 8 and resumes; 16 goes to 17 and resumes; 8 goes to 9 and pauses. 17
     * advances the flow when isByHand, or goes to 16 and pauses otherwise. Any other value goes to
     * 8 and resumes. A redraw is always posted.
     */
    private void changeState(boolean isByHand) {
        if (9 == state) {
            state = 8;
            notifyStateChanged();
        } else if (17 == state) {
            if (isByHand) {
                // The state stays 16 while nextStep runs, and becomes 8 only after it
                // returns.
                state = 16;
                if (flowManager != null) {
                    flowManager.nextStep();
                }
                // After the manual advance the ripple is cleared and the state ends at 8.
                rippleView.stopRipple();
                state = 8;
            } else {
                state = 16;
                pauseExam();
            }
        } else if (16 == state) {
            state = 17;
            notifyStateChanged();
        } else if (state == 8) {
            state = 9;
            pauseExam();
        } else {
            state = 8;
            notifyStateChanged();
        }
        uiHandler.sendEmptyMessage(3);
    }
}
