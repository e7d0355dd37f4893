/*
 * Shows the score summary for a finished practice paper. onCreate reads the paper and a mock,
 * homework or mistake bean from the intent, then finishes early if the beans are missing or a
 * jump-from-3 result was already shown for this paper id. loadData asks ScoreSyncUtils to sync
 * scores and hands it resultCallback. That callback may first fill the pass flag and time texts
 * from homework info, then calls calculateScores. calculateScores sums section scores and passes
 * them to updateResultView. updateResultView fills the list and header on the main thread and may
 * show a one-time tip through resultHandler messages 20 (show) and 21 (hide).
 */
package com.zaltator.secondary.ui.learn.practice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.ScoreListAdapter;
import com.zaltator.secondary.listener.AnimationEndListener;
import com.zaltator.secondary.listener.ScoreListener;
import com.zaltator.secondary.listener.ViolentItemClickListener;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.HistoryScoreBean;
import com.zaltator.secondary.model.bean.HomeworkInfoRes;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.MistakeBean;
import com.zaltator.secondary.model.bean.MistakeEntityBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SetMockBean;
import com.zaltator.secondary.model.event.MistakeCorrectEvent;
import com.zaltator.secondary.model.event.PracticeSingleCorrectEvent;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.WorkCommitTipsAct;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.PracticeIntents;
import com.zaltator.secondary.utils.ScoreSyncUtils;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.StatusBarUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.TimeUtils;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.widget.RatingbarView;

import java.util.ArrayList;
import java.util.List;

public class PracticeResultAct extends BaseActivity {
    private TextView answerTipView;
    private TextView singleExamTipView;
    private ListView resultList;
    private ScoreListAdapter scoreAdapter;

    private boolean showMistakeTip;

    /**
     * Set only from a mistake bean; when it is non-empty, loadData starts no score sync.
     */
    private String mistakeId;

    private TextView currentScoreView;
    private TextView totalScoreView;
    private RatingbarView ratingBar;
    private ImageView completeStatusView;
    private RelativeLayout headTimeLayout;
    private View headLineView;
    private TextView useTimeView;
    private TextView commitTimeView;
    private LinearLayout commitTimeLayout;
    private LinearLayout useTimeLayout;
    private LinearLayout difficultyRateLayout;
    private TextView difficultyRateView;
    /**
     * Created at the end of parseIntent, so it exists before updateResultView or
     * showSingleExamView send messages; dispatchHandlerMessage handles its messages.
     */
    private Handler resultHandler;

    /**
     * Backs scoreAdapter; updateResultView refills this same list instance in place, so the
     * adapter keeps seeing it.
     */
    private List<HistoryScoreBean> historyScores;
    /**
     * Key for the "result already shown" preference checked and set in onCreate.
     */
    public String paperId;
    private String resourceId;
    private String courseType;
    private SetMockBean mockBean;
    private PaperBean paperBean;
    private HomeworkListItemRes homeworkBean;
    private MistakeBean mistakeBean;
    private MistakeEntityBean mistakeEntityBean;
    /**
     * Read from the intent and only forwarded to the answer-detail intent.
     */
    private boolean mistakeFormCorrect;
    //试卷难易度
    private float difficultyRate = -1;

    private String homeworkId;
    private String examTitle;
    private String commitTimeText = "";
    private String useTimeText = "";
    /**
     * Value 3 enables the once-per-paper check in onCreate and the commit-tips screen; exitPage
     * echoes the value back to the caller.
     */
    private int jumpFrom;
    /**
     * True for a homework flagged as a mistake homework; it picks the source of the time values
     * and hides both time rows.
     */
    private boolean workMistake;
    //是否显示Top Tip
    private boolean showTopTip = false;
    /**
     * Seconds taken, kept only when positive and forwarded to the answer-detail screen.
     */
    private int useTime;
    /**
     * Starts true, so the complete icon is shown unless homework info with status 1 reports a
     * fail.
     */
    private boolean isPass = true;

    /**
     * Receives sync results, possibly off the main thread: onHomeworkInfoLoaded feeds into
     * onResult, and onResult always recomputes scores from paperBean whether isOk is true or
     * false.
     */
    private final ScoreListener resultCallback = new ScoreListener() {
        @Override
        public void onResult(boolean isOk) {
            FileLogUtils.debug(logTag, "onResult isOk = " + isOk);
            // calculateScores is not wrapped here because updateResultView posts its own UI work
            // to the main thread.
            ToastUtils2.runOnMainThread(() -> initTopRightView());
            calculateScores(paperBean);
        }

        @Override
        public void onHomeworkInfoLoaded(HomeworkInfoRes homeworkInfoRes) {
            if (homeworkInfoRes == null) {
                return;
            }
            // Cleared first so texts from an earlier call are not shown if the new info has no
            // time.
            commitTimeText = "";
            useTimeText = "";
            //作业是否通过
            if (homeworkInfoRes.getStatus() == 1) {
                isPass = homeworkInfoRes.isPass();
            }
            int useTime;
            String submitTime = "";
            // For a mistake homework, both values come straight from this info. Otherwise the use
            // time is element 1 of StorageHelper.getLastWorkUseTime, and the submit time comes
            // from the last completion, staying empty if there is none.
            if (workMistake) {
                useTime = homeworkInfoRes.getUseTime();
                submitTime = homeworkInfoRes.getSubmitTime();
            } else {
                int[] timeArray = StorageHelper.getLastWorkUseTime(homeworkInfoRes);
                useTime = timeArray[1];
                HomeworkInfoRes completeRes = homeworkInfoRes.getLastComplete();
                if (completeRes != null) {
                    submitTime = completeRes.getSubmitTime();
                }
            }

            // Zero or negative keeps useTimeText empty, which hides the use-time row; for example,
            // 125 seconds is formatted by TimeUtils.formatSeconds(125) and also stored in the
            // field.
            if (useTime > 0) {
                PracticeResultAct.this.useTime = useTime;
                useTimeText = TimeUtils.formatSeconds(useTime);
            }
            if (!StorageHelper.isEmpty(submitTime)) {
                commitTimeText = TimeUtils.formatMinute(submitTime);
            }

            // Joins the plain score-fetch path so both routes end in calculateScores.
            onResult(true);
        }
    };

    private void initTopRightView() {
        FileLogUtils.debug(logTag, "initTopRightView showMistakeTip = " + showMistakeTip);
    }

    /**
     * Only for entry 3 with a homework id, which parseIntent sets only from a non-null
     * homeworkBean. The screen opens only while this activity is on top and the bean asks for it.
     */
    private void showCommitTipsIfNeeded() {
        if (jumpFrom != 3 || StorageHelper.isEmpty(homeworkId)) {
            return;
        }
        if (ToastUtils2.isTopActivity(this)) {
            if (homeworkBean.isShowCommitAct()) {
                Intent commitTipsIntent = new Intent(PracticeResultAct.this, WorkCommitTipsAct.class);
                commitTipsIntent.putExtra("k_homework_bean", homeworkBean);
                PracticeResultAct.this.startActivity(commitTipsIntent);
                overridePendingTransition(R.anim.dlg_bottom_in, R.anim.push_bottom_out);
            }
        }
    }

    /**
     * Shows the countdown until answers are published, but only when the homework allows answers
     * after expiry and is not yet expired.
     */
    private void updateAnswerTip() {
        if (homeworkBean == null) {
            return;
        }
        if (!homeworkBean.isShowAnswerAfterExpireDate() || homeworkBean.isExpired()) {
            answerTipView.setVisibility(View.GONE);
        } else {
            answerTipView.setVisibility(View.VISIBLE);
            long currentMills = System.currentTimeMillis();
            // Whole seconds since the epoch, e.g. 5500 ms becomes 5, passed with getEnd() to
            // formatDurationBetween.
            long currentTimeStamp = currentMills / 1000;
            String durationDays = TimeUtils.formatDurationBetween(homeworkBean.getEnd(), currentTimeStamp);
            // An empty duration hides the tip and marks the bean expired through setExpire(1); the
            // empty text is still set below.
            if (StorageHelper.isEmpty(durationDays)) {
                answerTipView.setVisibility(View.GONE);
                homeworkBean.setExpire(1);
            } else {
                durationDays = "离答案公布还有" + durationDays;
            }
            answerTipView.setText(durationDays);
            // The list gets an 83dp bottom margin only when the tip stays visible, so the tip does
            // not cover it.
            if (answerTipView.getVisibility() == View.VISIBLE) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) resultList.getLayoutParams();
                layoutParams.bottomMargin = ScreenUtils2.dpToPx(83.0F);
            }
        }
    }

    /**
     * Must run after parseIntent because it reads examTitle and showTopTip.
     */
    public void initViews() {
        initTopBar("", examTitle, "");
        setLightTopBar();
        topbarLeftImage.setImageResource(R.mipmap.ic_close_act);

        answerTipView = findViewById(R.id.tv_answer_tip);
        singleExamTipView = findViewById(R.id.tv_single_exam_tip);
        resultList = findViewById(R.id.lv_result);
        completeStatusView = findViewById(R.id.tv_complete_status);
        currentScoreView = findViewById(R.id.tv_current_score);
        totalScoreView = findViewById(R.id.tv_total_score);
        ratingBar = findViewById(R.id.rbv_score);
        headLineView = findViewById(R.id.v_head_line);
        headTimeLayout = findViewById(R.id.layout_head_time);
        commitTimeView = findViewById(R.id.tv_commit_time);
        useTimeView = findViewById(R.id.tv_use_time);
        commitTimeLayout = findViewById(R.id.layout_commit_time);
        useTimeLayout = findViewById(R.id.layout_use_time);
        difficultyRateLayout = findViewById(R.id.layout_difficulty_rate);
        difficultyRateView = findViewById(R.id.tv_difficulty_rate);

        historyScores = new ArrayList<>();
        scoreAdapter = new ScoreListAdapter(getContext(), historyScores);
        scoreAdapter.setShowReExamTip(showTopTip);
        resultList.setAdapter(scoreAdapter);
        // Taps pass the row position to openResultDetail as the selected item index.
        resultList.setOnItemClickListener(new ViolentItemClickListener() {
            @Override
            public void onViolentItemClick(View view, int position) {
                openResultDetail(position);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 240 from the answer-detail screen opened with request code 0 closes this
        // screen too; other codes leave it open.
        if (resultCode == 240) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_practice_result);
        StatusBarUtils.getInstance().setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_head_1));
        // Fills the beans and ids that the checks below depend on, and creates resultHandler.
        parseIntent();
        FileLogUtils.debug(logTag, "onCreate jumpType = " + jumpFrom);
        // At least one source bean and the paper are both required; otherwise the activity closes
        // before any view setup.
        if (mockBean == null && homeworkBean == null && mistakeBean == null) {
            FileLogUtils.debug(logTag, "bean empty");
            finish();
            return;
        }
        if (paperBean == null) {
            FileLogUtils.debug(logTag, "paperBean empty");
            finish();
            return;
        }
        // Entry 3 shows the result only once per paper id. The flag is set below on every path
        // that gets past this check, so a later entry 3 for the same paper finishes immediately.
        if (jumpFrom == 3) {
            boolean historyShown = AppPrefsUtils.getPracticeExamHistoryScoreFlag(paperId);
            if (historyShown) {
                FileLogUtils.debug(logTag, " PracticeResultAct is opened");
                finish();
                return;
            }
        }
        AppPrefsUtils.setPracticeExamHistoryScoreFlag(paperId, true);
        initViews();
        loadData();
    }


    /**
     * Closes this screen on any mistake-correct event; the bean is only logged when present.
     */
    public void onEventMainThread(MistakeCorrectEvent event) {
        MistakeBean bean = event.getMistakeBean();
        if (bean != null) {
            FileLogUtils.debug(logTag, "MistakeCorrectEvent  mistakeId = " + bean.getId());
        }

        this.finish();
    }

    /**
     * Shrinks the view to nothing toward its top-right corner (pivot x 1.0, y 0.0 relative to
     * itself) over 500 ms. fillAfter keeps it shrunk, and the end listener sets it to GONE.
     */
    public void hideSingleExamView(final View tipView) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        scaleAnim.setDuration(500);
        animationSet.addAnimation(scaleAnim);
        animationSet.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                tipView.setVisibility(View.GONE);
            }
        });
        tipView.startAnimation(animationSet);
    }

    /**
     * Makes the view visible first so the grow animation from the same top-right pivot is drawn.
     */
    public void showSingleExamView(View tipView) {
        tipView.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        scaleAnim.setDuration(500);
        animationSet.addAnimation(scaleAnim);
        tipView.startAnimation(animationSet);
        // hide the tip again after three seconds
        resultHandler.sendEmptyMessageDelayed(21, 3000);
    }

    /**
     * Clears the answers held on paperBean before either sync call. A homework id selects
     * syncHomeworkAnswer, otherwise fetchAndApplyScores is used. With a mistake id nothing is
     * requested, so resultCallback never fires and the views keep their layout defaults.
     */
    public void loadData() {
        ScoreSyncUtils scoreUtils = new ScoreSyncUtils();
        if (StorageHelper.isEmpty(mistakeId)) {
            PaperUtils.getInstance().clearAnswers(paperBean);
            if (StorageHelper.isEmpty(homeworkId)) {
                scoreUtils.fetchAndApplyScores(getContext(), paperBean, courseType, resourceId, resultCallback);
            } else {
                scoreUtils.syncHomeworkAnswer(getContext(), paperBean, homeworkId, resourceId, courseType,true, resultCallback);
            }
        }
    }

    /**
     * Source precedence is mock, then homework, then mistake bean; only the first non-null one
     * sets ids, title and difficulty rate.
     */
    public void parseIntent() {
        Intent intent = this.getIntent();
        if (intent != null) {
            paperBean = (PaperBean) intent.getSerializableExtra("k_paper_bean");
            mockBean = (SetMockBean) intent.getSerializableExtra("k_mock_bean");
            homeworkBean = (HomeworkListItemRes) intent.getSerializableExtra("k_homework_bean");
            mistakeBean = (MistakeBean) intent.getSerializableExtra("k_mistake_bean");
            mistakeEntityBean = (MistakeEntityBean) intent.getSerializableExtra("k_mistake_entity_bean");
            jumpFrom = intent.getIntExtra("k_jump_from", 0);
            mistakeFormCorrect = intent.getBooleanExtra("k_mistake_form_correct", false);
            if (mockBean != null) {
                // Appending "" turns the resource id into the String the sync calls take.
                resourceId = mockBean.getResId() + "";
                courseType = mockBean.getmCourseType();
                examTitle = mockBean.getExamTilte();
                paperId = mockBean.getId();
                difficultyRate = mockBean.isShowDifficultyRate() ? mockBean.getDifficultyRate() : -1;
            } else if (homeworkBean != null) {
                homeworkId = homeworkBean.getId();
                courseType = homeworkBean.getmCourseType();
                resourceId = homeworkBean.getResource_id();
                examTitle = homeworkBean.getName();
                paperId = homeworkBean.getmPaperId();
                workMistake = homeworkBean.isWorkMistake();
                difficultyRate = homeworkBean.isShowDifficultyRate() ? homeworkBean.getDifficultyRate() : -1;
                // The re-exam tip flag is considered only for ordinary homework (not holiday,
                // mistake or plan), and then it depends on the course-type check.
                if (!homeworkBean.isWorkHoliday() && !homeworkBean.isWorkMistake() && !homeworkBean.isWorkPlan()) {
                    showTopTip = StorageHelper.isType104Or1Or88Or3Or89(courseType);
                }
            } else if (mistakeBean != null) {
                // A mistake review has no own resource or type, so both come from the stored
                // default and a fixed type code.
                resourceId = AppPrefsUtils.getResourceIdOrDefault() + "";
                courseType = StorageHelper.getTypeCode105();
                examTitle = getString(R.string.str_mistake_sweep);
                paperId = mistakeBean.getSetId();
                mistakeId = mistakeBean.getId();
            }
        }
        // The no-argument Handler binds to the looper of the current thread, the main thread in
        // onCreate, so its messages run there.
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dispatchHandlerMessage(msg);
            }
        };
    }

    /**
     * Message 20 shows and 21 hides the single-exam tip; any other code is ignored.
     */
    public void dispatchHandlerMessage(Message msg) {
        switch (msg.what) {
            case 21:
                hideSingleExamView(singleExamTipView);
                break;
            case 20:
                showSingleExamView(singleExamTipView);
                break;
        }
    }

    /**
     * Each section's max is the sum of its items' max scores. Its current score is the sum of
     * every user answer's score, rounded to two decimals. Example: items with max 5 and 10 and
     * answers scoring 3 and 7.5 give max 15 and current 10.5. A null answer list adds zero, and a
     * null paper gives an empty list with both totals 0.
     */
    private void calculateScores(PaperBean paperBean) {
        List<HistoryScoreBean> paperScores = new ArrayList<>();
        float resMaxScore = 0;
        float resCurScore = 0;
        if (paperBean != null) {
            List<SectionBean> sectionDataList = paperBean.getSectionData();
            for (SectionBean sectionBean : sectionDataList) {
                HistoryScoreBean itemScoreBean = new HistoryScoreBean();
                float maxScore = 0;
                float curScore = 0;
                for (SectionItemBean sectionItemBean : sectionBean.getSectionItemData()) {
                    maxScore += sectionItemBean.getMaxScore();
                    List<AnswerBean> answerDataList = sectionItemBean.getUserAnswerData();
                    if (answerDataList != null) {
                        for (AnswerBean answerBean : answerDataList) {
                            float currentScore = StorageHelper.toFloatTwoDecimals(Float.valueOf(answerBean.getCurrentScore()));
                            // The rounded value is written back onto the answer so later screens
                            // reading this paper see the same figure.
                            answerBean.setCurrentScore(currentScore);
                            curScore += currentScore;
                        }
                    }
                }
                itemScoreBean.setSectionName(sectionBean.getCaption());
                itemScoreBean.setSectionMaxScore(maxScore);
                itemScoreBean.setSectionCurScore(curScore);
                paperScores.add(itemScoreBean);
            }
        }

        // Paper totals are the sums of the section totals.
        for (HistoryScoreBean itemScoreBean : paperScores) {
            resMaxScore += itemScoreBean.getSectionMaxScore();
            resCurScore += itemScoreBean.getSectionCurScore();
        }
        updateResultView(paperScores, resMaxScore, resCurScore);
    }


    /**
     * Closes this screen on any single-question correct event.
     */
    public void onEventMainThread(PracticeSingleCorrectEvent event) {
        FileLogUtils.debug(logTag, "PracticeSingleCorrectEvent  firstSectionId = " + event.getFirstSectionId());
        finish();
    }

    /**
     * Runs all view updates inside runOnMainThread because calculateScores is reached from the
     * sync callback.
     */
    private void updateResultView(List<HistoryScoreBean> paperScores, float resMaxScore, float resCurScore) {
        ToastUtils2.runOnMainThread(() -> {
            // Refilled in place rather than replaced, since the adapter holds this list.
            historyScores.clear();
            historyScores.addAll(paperScores);
            scoreAdapter.notifyDataSetChanged();
            completeStatusView.setImageResource(R.mipmap.ic_result_complete);
            currentScoreView.setText(StorageHelper.formatScore(Float.valueOf(resCurScore)));
            String maxScoreText = StorageHelper.formatScore(resMaxScore);
            totalScoreView.setText(getString(R.string.str_score_9, maxScoreText));
            // The rating bar gets both max and current so it can derive its own score display.
            ratingBar.setScore(resMaxScore, resCurScore);

            // For example, a rate of -1 hides the row; 0 or more shows the formatted rate and
            // makes the row open the explanation dialog.
            if (difficultyRate >= 0) {
                difficultyRateLayout.setVisibility(View.VISIBLE);
                String difficultyText = StorageHelper.formatScore(Float.valueOf(difficultyRate));
                difficultyRateView.setText(getString(R.string.str_difficulty_rate, difficultyText));
                difficultyRateLayout.setOnClickListener(new DifficultyRateClickListener(this));
            } else {
                difficultyRateLayout.setVisibility(View.GONE);
            }

            //设置提交时间和用时
            boolean showCommitTime = !StorageHelper.isEmpty(commitTimeText) && !workMistake;
            boolean showUseTime = !StorageHelper.isEmpty(useTimeText) && !workMistake;
            // The header line and time block appear when either time row is shown; a mistake
            // homework hides both.
            boolean showHeadLine = showCommitTime || showUseTime;
            if (showCommitTime) {
                commitTimeView.setText(commitTimeText);
            }
            if (showUseTime) {
                useTimeView.setText(useTimeText);
            }
            commitTimeLayout.setVisibility(showCommitTime ? View.VISIBLE : View.GONE);
            useTimeLayout.setVisibility(showUseTime ? View.VISIBLE : View.GONE);
            headLineView.setVisibility(showHeadLine ? View.VISIBLE : View.GONE);
            headTimeLayout.setVisibility(showHeadLine ? View.VISIBLE : View.GONE);
            completeStatusView.setImageResource(isPass ? R.mipmap.ic_result_complete : R.mipmap.ic_result_un_pass);

            // Both need the data loaded above; commit tips may open another screen over this one.
            showCommitTipsIfNeeded();
            updateAnswerTip();

            // Places the tip 5dp above the list: for example, a list at window y 600, top bar
            // content at 100 and 5dp of 15px give a top margin of 485. A result of zero or less,
            // such as before layout, leaves the margin unchanged.
            int[] location = new int[2];
            resultList.getLocationInWindow(location);
            int[] topContentLocation = new int[2];
            topbarContentLayout.getLocationInWindow(topContentLocation);

            int singleTipLeft = location[1] - topContentLocation[1] - ScreenUtils2.dpToPx(5.0F);
            if (singleTipLeft > 0) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) singleExamTipView.getLayoutParams();
                layoutParams.topMargin = singleTipLeft;
            }

            // The preference is set before sending message 20, so the tip appears at most once
            // across launches.
            if (showTopTip && !AppPrefsUtils.isSingleQuestionReExamTip()) {
                AppPrefsUtils.setSingleQuestionReExamTip(true);
                resultHandler.sendEmptyMessage(20);
            }
        });
    }

    /**
     * Returns RESULT_OK with the entry value so the caller can tell which path opened this screen.
     */
    @Override
    public void exitPage() {
        Intent intent = new Intent();
        intent.putExtra("k_jump_from", jumpFrom);
        setResult(Activity.RESULT_OK, intent);
        super.exitPage();
    }

    /**
     * Builds the answer-detail intent with mode 4, the tapped index, showTopTip and useTime.
     * Request code 0 pairs with the 240 check in onActivityResult.
     */
    private void openResultDetail(int selItemIndex) {
        Intent jumpIntent = PracticeIntents.getPracticeAnswerIntent(getContext(), paperBean, mockBean, homeworkBean, mistakeBean, mistakeEntityBean, 4, mistakeFormCorrect, selItemIndex, showTopTip, useTime);
        PracticeResultAct.this.startActivityForResult(jumpIntent, 0);
    }
}
