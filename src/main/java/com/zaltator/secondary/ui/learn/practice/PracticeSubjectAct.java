/*
 * Shows the summary screen for one practice set: each section with its maximum score, the part and
 * score totals, the learner's score once one exists, and buttons to start, continue or redo the
 * practice. onCreate reads the paper and mock beans from the intent, builds the views, then calls
 * resetGetScore, which draws from local data at once and starts a score fetch through
 * ScoreSyncUtils. resultListener draws again when the fetch succeeds, or shows a retry layout when
 * it fails; after a success, isNeedFreshGetScore makes every onResume draw again. Redo clears the
 * cached score and local answers, opens the exam and then asks the server to reset. Coming back
 * from the exam (request 301), or getting result 214 or 222 from any other screen, finishes this
 * screen.
 */
package com.zaltator.secondary.ui.learn.practice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.cache.CourseCache;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.listener.ScoreListener;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.bean.MistakeEntityBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SetMockBean;
import com.zaltator.secondary.model.event.SyncClearScoreEvent;
import com.zaltator.secondary.request.ResultListener;
import com.zaltator.secondary.e.sync.ResetScoreRequest;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.PermissionChecker2;
import com.zaltator.secondary.utils.PracticeIntents;
import com.zaltator.secondary.utils.ScoreSyncUtils;
import com.zaltator.secondary.utils.StatusBarUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.widget.RatingbarView;

import java.util.List;

public class PracticeSubjectAct extends BaseActivity {

    private TextView tvStartExam;
    private TextView tvDoAgainSingle;
    private TextView tvDoAgainDouble;
    private TextView tvContinueExam;
    private TextView tvUnScore;
    private LinearLayout layoutHasScore;
    private TextView tvScore;
    private RatingbarView rbvScore;
    private TextView tvTotalPart;
    private TextView tvTotalScore;
    private LinearLayout layoutReadwrite;


    /**
     * Paper from the "k_paper_bean" extra, holding the sections and answers; onCreate finishes at
     * once if it is missing.
     */
    private PaperBean mPaperBean;


    /**
     * Set together with mTotalCount from getSectionProgress in showNormalUnScore, passed into the
     * exam intent, and reset to 0 before a redo.
     */
    private int doneExamCount = 0;

    private int mTotalCount;

    /**
     * Stays false until the first score fetch succeeds; after that, onResume draws the screen
     * again each time it returns.
     */
    private boolean isNeedFreshGetScore = false;

    private String mTitle;

    private SetMockBean bean = null;

    /**
     * Resource id turned into a String with "" + getResId(); it is parsed back to an int for the
     * CourseCache lookup.
     */
    private String mKeyQrCode;

    private String mKeyId;

    private String mCourseType = "";

    private String mfirstColumnId;

    private MistakeEntityBean mistakeEntityBean;

    /**
     * Draws from local data with refreshData(false), so the loading view stays up, then starts the
     * fetch. The loading view is hidden by refreshData(true) on success, or in the failure branch
     * of resultListener.
     */
    private void resetGetScore() {
        showDuckLoading();
        isNeedFreshGetScore = false;
        AppPrefsUtils.removePracticeExamHistoryScoreFlag(mKeyId);
        refreshData(false);
        loadPaperData();
    }

    private void initView() {
        initTopBar("", "", "");
        initLoadFailViews();
        initDuckLoadingViews();
        topbarBottomLine.setVisibility(View.GONE);
        tvStartExam = (TextView) findViewById(R.id.tv_start_exam);
        tvDoAgainSingle = (TextView) findViewById(R.id.tv_re_exam_single);
        tvDoAgainDouble = (TextView) findViewById(R.id.tv_re_exam_double);
        tvContinueExam = (TextView) findViewById(R.id.tv_continue_exam);
        TextView tvTitle = (TextView) findViewById(R.id.tv_exam_title);
        tvUnScore = (TextView) findViewById(R.id.tv_exam_noscore);
        layoutHasScore = (LinearLayout) findViewById(R.id.layout_exam_has_scroe);
        tvScore = (TextView) findViewById(R.id.tv_exam_score);
        rbvScore = (RatingbarView) findViewById(R.id.rbv_exam);
        tvTotalPart = (TextView) findViewById(R.id.tv_exam_totalpart);
        tvTotalScore = (TextView) findViewById(R.id.tv_exam_totalscore);
        layoutReadwrite = (LinearLayout) findViewById(R.id.layout_exam_part);

        LinearLayout layoutDifficultyRate = (LinearLayout) findViewById(R.id.layout_difficulty_rate);
        TextView tvDifficultyRate = (TextView) findViewById(R.id.tv_difficulty_rate);

        tvTitle.setText(mTitle);

        // bean cannot be null here, because onCreate returns before initView when it is missing.
        layoutDifficultyRate.setVisibility(bean.isShowDifficultyRate() ? View.VISIBLE : View.GONE);
        float difficultyRate = StorageHelper.toFloatSafe(Float.valueOf(bean.getDifficultyRate()));
        tvDifficultyRate.setText(getString(R.string.str_difficulty_rate, "" + difficultyRate));
        layoutDifficultyRate.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String time) {
                DialogUtils.showDifficultyRateExplainDialog(getContext());
            }
        });
    }

    /**
     * Request code 2; onActivityResult finishes this screen for it only when the result code is
     * 214 or 222.
     */
    private void openScoreDetail() {
        Intent intent = PracticeIntents.getPracticeResultIntent(getContext(),
                mPaperBean, bean, null, null, mistakeEntityBean, 0, false);
        startActivityForResult(intent, 2);
    }

    /**
     * getSectionProgress returns {done, total, finishedFlag}, and the paper counts as finished
     * only when the flag is 1; calcScores returns {totalScore, currSubject, maxSubject}. The
     * buttons follow three cases: finished shows a single redo; partial progress (currSubject > 0)
     * shows redo plus continue with a percentage; no progress shows start.
     */
    private void showNormalUnScore() {
        int[] count = PaperUtils.getInstance().getSectionProgress(mPaperBean);
        doneExamCount = count[0];
        mTotalCount = count[1];
        boolean finish = (count[2] == 1);
        float[] scores = PaperUtils.getInstance().calcScores(mPaperBean);
        float totalScore = scores[0];
        float currSubject = scores[1];
        float maxSubject = scores[2];

        FileLogUtils.debug(logTag, "showNormal currSubject = " + currSubject
                + " , maxSubject = " + maxSubject
                + " , currScore = " + totalScore);

        layoutHasScore.setVisibility(View.GONE);
        tvUnScore.setVisibility(View.VISIBLE);
        // The score block replaces the "no score" text only when there is progress, the cached set
        // has a score, and score_complete is at least 100.
        if (currSubject > 0) {
            SetMockBean setMockBean = CourseCache.getInstance().findSetMock(mKeyId,
                    StorageHelper.toIntSafe((Object) mKeyQrCode), mCourseType, mfirstColumnId);
            if (setMockBean != null && setMockBean.isScore_hasScore()) {
                if (setMockBean.getScore_complete() >= 100) {
                    layoutHasScore.setVisibility(View.VISIBLE);
                    tvUnScore.setVisibility(View.GONE);
                    tvScore.setText(getString(R.string.str_score_4, StorageHelper.formatScore(Float.valueOf(totalScore))));
                    rbvScore.setScore(setMockBean.getScore_total_point(), totalScore);
                    layoutHasScore.setOnClickListener(new OnViolentClickListener() {
                        @Override
                        public void onClick(View view, String time) {
                            openScoreDetail();
                        }
                    });
                }
            }
        }
        if (finish) {
            tvStartExam.setVisibility(View.GONE);
            tvDoAgainSingle.setVisibility(View.VISIBLE);
            tvDoAgainDouble.setVisibility(View.GONE);
            tvContinueExam.setVisibility(View.GONE);
            tvDoAgainSingle.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View view, String time) {
                    // A true result from checkPaperAllowed stops the click before anything starts;
                    // every button below uses the same guard.
                    if (checkPaperAllowed()) {
                        return;
                    }
                    showResetConfirm();
                }
            });
        } else {
            if (currSubject > 0) {
                tvStartExam.setVisibility(View.GONE);
                tvDoAgainSingle.setVisibility(View.GONE);
                tvDoAgainDouble.setVisibility(View.VISIBLE);
                tvContinueExam.setVisibility(View.VISIBLE);
                float sysScore = 0;
                // The maxSubject guard avoids a division by zero and leaves the label at 0%. For
                // example, 3 of 8 gives 37.5, and the int cast in the label drops the fraction to
                // show "(37%)".
                if (maxSubject > 0) {
                    sysScore = StorageHelper.toFloatOneDecimal(Float.valueOf((currSubject * 100f) / maxSubject));
                }

                String continueContent = getString(R.string.str_btn_continue_practice) + "(" + ((int) sysScore) + "%)";
                tvContinueExam.setText(continueContent);

                tvDoAgainDouble.setOnClickListener(new OnViolentClickListener() {
                    @Override
                    public void onClick(View view, String time) {
                        if (checkPaperAllowed()) {
                            return;
                        }
                        showResetConfirm();
                    }
                });

                tvContinueExam.setOnClickListener(new OnViolentClickListener() {
                    @Override
                    public void onClick(View view, String time) {
                        if (checkPaperAllowed()) {
                            return;
                        }
                        startExam();
                    }
                });
            } else {
                tvStartExam.setVisibility(View.VISIBLE);
                tvDoAgainSingle.setVisibility(View.GONE);
                tvDoAgainDouble.setVisibility(View.GONE);
                tvContinueExam.setVisibility(View.GONE);
                tvStartExam.setOnClickListener(new OnViolentClickListener() {
                    @Override
                    public void onClick(View view, String time) {
                        if (checkPaperAllowed()) {
                            return;
                        }
                        startExam();
                    }
                });
            }
        }
    }

    /**
     * Request 301 makes onActivityResult finish this screen when the exam returns, whatever its
     * result code.
     */
    private void startExam() {
        Intent intent = PracticeIntents.getPracticeExamIntent(getContext(), mPaperBean, bean, null, null, mistakeEntityBean,
                false, doneExamCount, mTotalCount, 0);
        startActivityForResult(intent, 301);

    }

    /**
     * On confirm, the cached score is cleared through the sync event, the progress counts are
     * zeroed, and local answers are cleared so the exam opens empty; the server reset is sent
     * after the exam has launched. The local bean here hides the field of the same name.
     */
    private void showResetConfirm() {
        DialogUtils.showOkCancelDialog(this, getString(R.string.str_btn_repractice),
                getString(R.string.str_reset_practice_title),
                getString(R.string.str_btn_comfirm),
                getString(R.string.str_cancle), view -> {
                    if (mPaperBean == null) {
                        FileLogUtils.debug(logTag, "showOkCancelDlg againExam return");
                        return;
                    }
                    SyncClearScoreEvent bean = new SyncClearScoreEvent(
                            mKeyId,
                            null,
                            mCourseType,
                            mfirstColumnId
                    );
                    CourseCache.getInstance().onSyncClearScore(bean);
                    doneExamCount = 0;
                    mTotalCount = 0;
                    PaperUtils.getInstance().clearAnswers(mPaperBean);
                    startExam();
                    requestClearScore(mKeyId);
                }
        );
        // This runs as soon as the dialog is shown, not after the user confirms.
        FileLogUtils.debug(logTag, "againExam : end");

    }

    /**
     * A new ScoreSyncUtils is made for each call; the outcome arrives in resultListener, including
     * on the retry path.
     */
    private void loadPaperData() {
        ScoreSyncUtils scoreSyncUtils = new ScoreSyncUtils();
        scoreSyncUtils.fetchAndApplyScores(getContext(), mPaperBean, mCourseType, mKeyQrCode, resultListener);
    }

    /**
     * buildMistakeEntity is called even when bean is null; onCreate checks bean only after this
     * returns.
     */
    public void parseIntent() {
        Intent intent = getIntent();
        mPaperBean = (PaperBean) intent.getSerializableExtra("k_paper_bean");
        bean = (SetMockBean) intent.getSerializableExtra("k_mock_bean");
        if (bean != null) {
            mKeyId = bean.getId();
            mTitle = bean.getExamTilte();
            mCourseType = bean.getmCourseType();
            mfirstColumnId = bean.getType();
            mKeyQrCode = "" + bean.getResId();
        }
        mistakeEntityBean = PaperUtils.getInstance().buildMistakeEntity(bean, null, null);
    }

    /**
     * True means the paper may not be opened yet, and callers return early.
     */
    public boolean checkPaperAllowed() {
        return PermissionChecker2.getInstance().needRecordCheck(mPaperBean, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 301 is the exam launched by startExam.
        if (requestCode == 301) {
            finish();
        } else {
            if (resultCode == 214
                    || resultCode == 222) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_practice_subject);
        StatusBarUtils.getInstance().setLightStatusBar(this);
        parseIntent();
        // parseIntent must run before these checks, and initView before resetGetScore, because
        // drawing uses the views initView finds.
        if (mPaperBean == null) {
            FileLogUtils.debug(logTag, "paperBean empty");
            finish();
            return;
        }
        if (bean == null) {
            FileLogUtils.debug(logTag, "bean empty");
            finish();
            return;
        }
        initView();
        resetGetScore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Draws from the local paper again without a new fetch; the history-score flag is removed
        // first, as in resetGetScore.
        if (isNeedFreshGetScore && mPaperBean != null) {
            AppPrefsUtils.removePracticeExamHistoryScoreFlag(mKeyId);
            refreshData(true);
        }
    }

    /**
     * Sends the server reset for the set, with an empty homework id. On success it clears the
     * locally stored paper for this set, course type, column and resource, and marks the learn
     * list for a refresh.
     */
    private void requestClearScore(String kId) {
        ResetScoreRequest request = new ResetScoreRequest(PracticeSubjectAct.this);
        request.setSetId(kId);
        request.setHomeworkId("");
        request.setResourceId(mKeyQrCode);
        request.setCallback(new ResultListener<BaseRespone>() {
            @Override
            public void onSuccess(BaseRespone respone) {
                AppPrefsUtils.clearPaper(mKeyId,
                        "",
                        mCourseType,
                        mfirstColumnId,
                        mKeyQrCode);
                AppPrefsUtils.setLearnFlushData(true);
            }
        });
        request.send();
    }

    /**
     * On success it draws and hides loading, then enables redraws on resume. On failure it hides
     * loading and shows the fail layout, and a tap there shows loading again and repeats
     * loadPaperData.
     */
    private final ScoreListener resultListener = new ScoreListener() {
        @Override
        public void onResult(boolean success) {
            if (success) {
                refreshData(true);
                isNeedFreshGetScore = true;
            } else {
                hideDuckLoadingWithCallback(0, null);
                showLoadFailLayout();
                loadFailLayout.setOnClickListener(new OnViolentClickListener() {
                    @Override
                    public void onClick(View view, String time) {
                        showDuckLoading();
                        hideLoadFailLayout();
                        loadPaperData();
                    }
                });
            }
        }
    };

    /**
     * Drawing is posted through runOnMainThread so the score callback can call it. fillSections
     * and showNormalUnScore both read mPaperBean. checkClear false leaves the loading view up
     * during the first draw.
     */
    private void refreshData(boolean checkClear) {
        ToastUtils2.runOnMainThread(() -> {
            fillSections(mPaperBean);
            showNormalUnScore();
            if (checkClear) {
                hideDuckLoadingWithCallback(0,null);
            }
        });
    }

    private void fillSections(PaperBean paper) {
        // Old rows are removed first, so repeated refreshes do not stack duplicate section rows.
        layoutReadwrite.removeAllViews();

        int totalPart = 0;
        float totalScore = 0;
        // A null paper or null section list leaves 0 parts and a 0 total. Otherwise each section's
        // score is the sum of its items' max scores: items of 5, 5 and 10 make a 20-point part,
        // and the parts add into the total.
        if (paper != null && paper.getSectionData() != null) {
            List<SectionBean> sections = paper.getSectionData();
            totalPart = sections.size();
            for (SectionBean section : sections) {
                String title = section.getCaption();
                float score = 0;
                List<SectionItemBean> items = section.getSectionItemData();

                for (SectionItemBean item : items) {
                    score += item.getMaxScore();
                }

                layoutReadwrite.addView(createPartView(title, StorageHelper.formatScore(Float.valueOf(score))));
                totalScore += score;
            }
        }

        tvTotalPart.setText(getString(R.string.str_total_part, Integer.valueOf(totalPart)));
        tvTotalScore.setText(getString(R.string.str_total_score, StorageHelper.formatScore(Float.valueOf(totalScore))));
    }

    /**
     * Inflates one section row against layoutReadwrite and fills in its caption and the formatted
     * score; fillSections adds the returned view to the layout.
     */
    public View createPartView(String title, String score) {
        View v = ToastUtils2.inflateLayoutInto(R.layout.layout_readwrite_part_detail, layoutReadwrite);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_exam_partname);
        TextView tvScore = (TextView) v.findViewById(R.id.tv_exam_partscore);
        tvTitle.setText(title);
        tvScore.setText(getString(R.string.str_score_4, score));
        return v;
    }
}
