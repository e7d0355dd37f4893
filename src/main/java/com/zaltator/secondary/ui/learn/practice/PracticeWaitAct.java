/*
 * Shows a waiting screen while submitted spoken answers are scored, then opens the result or
 * answer screen. onCreate reads the paper and one of a mock, homework or mistake bean, and
 * startGetScore shows a spinner and posts message 0 every two seconds. Each message raises
 * mCurrentTime and calls checkFinish, which keeps polling while audio uploads or pending points
 * remain. checkFinish shows the fail view when errors remain or time runs out, and otherwise
 * fetches scores, with gotResultListener deciding whether to move on. The fail view offers
 * re-scoring (rePoint) or cancelling, which clears the points and returns to the main screen. Bus
 * events can stop polling for a locked set or an expired homework, or upload homework use time.
 */
package com.zaltator.secondary.ui.learn.practice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.download.FlowWorkManager;
import com.zaltator.secondary.e.homework.HomeworkSetUseTimeRequest;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.listener.PaperListener;
import com.zaltator.secondary.listener.ScoreListener;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.MistakeBean;
import com.zaltator.secondary.model.bean.MistakeEntityBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SetMockBean;
import com.zaltator.secondary.model.event.PointExamUnlockEvent;
import com.zaltator.secondary.model.event.PointWorkIsNotPraticeEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.ui.EtsMainStudentAct;
import com.zaltator.secondary.ui.answer.DialogueExamPresenter;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsSocketManager;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.PaperInfoUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.PracticeIntents;
import com.zaltator.secondary.utils.ScoreSyncUtils;
import com.zaltator.secondary.utils.SpeechManager;
import com.zaltator.secondary.utils.StatusBarUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.utils.helper.AudioSyncHelper;
import com.zaltator.secondary.utils.helper.PointHelper;

public class PracticeWaitAct extends BaseActivity {

    private String title;

    private LinearLayout layoutWaiting;

    private View vProg;

    private RelativeLayout layoutFailed;

    private PaperBean paperBean;

    private HomeworkListItemRes homeworkBean;

    private SetMockBean setMockBean;

    private MistakeBean mistakeBean;

    private MistakeEntityBean mistakeEntityBean;

    private String mockId;

    private String homeworkId;

    private String mResourceId;

    private String mistakeId;

    private String mfirstColumnId;

    private String mCourseType;

    /**
     * Count of two-second polling ticks, raised in onHandleMessage and reset by startGetScore and
     * rePoint; checkFinish compares it with its limit.
     */
    private int mCurrentTime = 0;

    /**
     * Taken from paperBean.isSingleExam(). It sets correctFlag, picks the source of the uploaded
     * use time, and makes checkResultFinish reload the homework paper.
     */
    private boolean isSingleWork = false;

    private int correctFlag = 0;

    /**
     * Use time from the "k_last_use_time" extra, defaulting to 0; uploadScore sends it only for
     * single exams.
     */
    private int minute = 0;

    /**
     * Builds a fresh listener for each fetch. Only a success whose paper is finished goes on to
     * checkResultFinish; a failure or an unfinished paper shows the fail view. isPaperFinished
     * also clears the stored points when it returns true.
     */
    private ScoreListener gotResultListener() {
        ScoreListener scoreListener = new ScoreListener() {
            @Override
            public void onResult(boolean success) {
                ToastUtils2.runOnMainThread(() -> {
                    if (success) {
                        if (isPaperFinished(paperBean)) {
                            checkResultFinish();
                            return;
                        }
                    }
                    showFailScore();
                });
            }
        };
        return scoreListener;
    }

    /**
     * The beans are tried in order mock, homework, mistake, and only the first non-null one
     * supplies the title and ids. homeworkId is set only in the homework branch and mistakeId only
     * in the mistake branch. In the mistake branch, course type and resource id come from
     * StorageHelper and AppPrefsUtils instead of the bean.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        paperBean = (PaperBean) intent.getSerializableExtra("k_paper_bean");
        homeworkBean = (HomeworkListItemRes) intent.getSerializableExtra("k_homework_bean");
        setMockBean = (SetMockBean) intent.getSerializableExtra("k_mock_bean");
        mistakeBean = (MistakeBean) intent.getSerializableExtra("k_mistake_bean");
        mistakeEntityBean = (MistakeEntityBean) intent.getSerializableExtra("k_mistake_entity_bean");

        if (paperBean != null) {
            isSingleWork = paperBean.isSingleExam();
            correctFlag = isSingleWork ? 1 : 0;
            minute = intent.getIntExtra("k_last_use_time", 0);
        }
        if (setMockBean != null) {
            title = setMockBean.getExamTilte();
            mCourseType = setMockBean.getmCourseType();
            mResourceId = "" + setMockBean.getResId();
            mfirstColumnId = setMockBean.getType();
            mockId = setMockBean.getId();
        } else if (homeworkBean != null) {
            title = homeworkBean.getName();
            homeworkId = homeworkBean.getId();
            mCourseType = homeworkBean.getmCourseType();
            mResourceId = homeworkBean.getResource_id();
            mfirstColumnId = homeworkBean.getFirst_column_id();
            mockId = homeworkBean.getmPaperId();
        } else if (mistakeBean != null) {
            title = getString(R.string.str_mistake_sweep);
            mCourseType = StorageHelper.getTypeCode105();
            mResourceId = "" + AppPrefsUtils.getResourceIdOrDefault();
            mfirstColumnId = mistakeBean.getFirstColumnId();
            mockId = mistakeBean.getSetId();
            mistakeId = mistakeBean.getId();
        }


    }

    /**
     * Stops polling by removing pending ticks and nulling uiHandler, so later checks cannot
     * schedule new ones. noMistake is true whenever no mistake id was read, which sends the user
     * to the result screen. A single-exam homework paper is cleared from the local cache and
     * reloaded before the jump; if the reload fails, a toast and the fail view are shown.
     */
    private void checkResultFinish() {
        FileLogUtils.debug(logTag, "jumpPracticeResultAct");
        if (uiHandler != null) {
            uiHandler.removeMessages(0);
            uiHandler = null;
        }
        if (paperBean == null) {
            FileLogUtils.debug(logTag, "jumpPracticeResultAct paperBean == null");
            finish();
            return;
        }
        final boolean noMistake = StorageHelper.isEmpty(mistakeId);
        if (homeworkBean != null && isSingleWork) {
            PaperUtils.getInstance().resetLocalPaperCache(homeworkBean);
            PaperInfoUtils.getInstance().loadPaperFromHomework(homeworkBean, new PaperListener() {
                @Override
                public void onPaperSelected(PaperBean _paperBean, String mediaLocal, String errorMsg) {
                    if (_paperBean != null) {
                        jumpToPractice(_paperBean, noMistake);
                    } else {
                        ToastUtils2.showShortToast(errorMsg);
                        showFailScore();
                    }
                }
            });
        } else {
            jumpToPractice(paperBean, noMistake);
        }
    }

    /**
     * Returns without action when the network is down or speech evaluation is still running. With
     * no waiting or failed points there is nothing to re-score, so it shows a tip and finishes.
     * Otherwise failed points go back to the wait queue before FlowWorkManager re-scores them, and
     * polling restarts from tick 0, but only if uiHandler has not been nulled.
     */
    private void rePoint() {
        if (ToastUtils2.toastIfNetworkUnavailable()) {
            return;
        }
        if (SpeechManager.getInstance().isEvaluating()) {
            FileLogUtils.debug(logTag, "resetGetScore isEvaluating");
            return;
        }
        if (PointHelper.getInstance().getWaitSize() == 0 &&
                PointHelper.getInstance().getErrorSize() == 0) {
            logMessage("resetGetScore point empty");
            ToastUtils2.showShortResToast(R.string.str_exam_continue_tip);
            finish();
            return;
        }
        showGetScoreProg();
        FlowWorkManager flowWorkManager = new FlowWorkManager(getContext(), paperBean, mockId, null, 0, 0, mCourseType, mfirstColumnId, homeworkId, mResourceId, mistakeId, new DialogueExamPresenter());
        PointHelper.getInstance().moveErrorToWait();
        flowWorkManager.rePoint();
        mCurrentTime = 0;
        if (uiHandler != null) {
            uiHandler.sendEmptyMessageDelayed(0, 2 * 1000);
        }
    }

    /**
     * Only homework uploads use time, and a use time of 0 sends nothing. A single exam sends the
     * minute value from the intent; any other homework sends the stored time, then resets it to 0
     * so the same time is not sent twice. The correct flag is 1 for single exams and 0 otherwise.
     */
    private void uploadScore() {
        if (homeworkBean == null) {
            return;
        }
        int useTime;
        if (isSingleWork) {
            useTime = minute;
        } else {
            useTime = AppPrefsUtils.getWorkUseTime(homeworkId, mResourceId);
        }
        if (useTime != 0) {
            HomeworkSetUseTimeRequest request = new HomeworkSetUseTimeRequest(getContext());
            request.setHomeworkId(homeworkId);
            request.setResourceId(mResourceId);
            request.setResetFlag(1);
            request.setEndFlag(0);
            request.setCorrect(correctFlag);
            request.setUseTime(useTime);
            request.send();
            if (!isSingleWork) {
                AppPrefsUtils.setWorkUseTime(homeworkId, mResourceId, 0);
            }
        }
    }

    private void showFailScore() {
        FileLogUtils.debug(logTag, "showFailScore");
        // Recording is cancelled before the fail view is shown, which stops the spinner animation.
        EtsSocketManager.getInstance().cancelRecord();
        ToastUtils2.runOnMainThread(() -> {
            layoutFailed.setVisibility(View.VISIBLE);
            layoutWaiting.setVisibility(View.GONE);
            vProg.clearAnimation();
        });
    }

    private void showGetScoreProg() {
        FileLogUtils.debug(logTag, "showGetScoreProg");
        ToastUtils2.runOnMainThread(() -> {
            layoutFailed.setVisibility(View.GONE);
            layoutWaiting.setVisibility(View.VISIBLE);
            vProg.startAnimation(AppPrefsUtils.createRotateAnimation());
        });
    }

    /**
     * Only the confirm button has a listener: it clears the stored points for these ids and
     * returns to the main screen through exitPage.
     */
    private void cancelGetScore(){
        FileLogUtils.debug(logTag, "cancelGetScore");
        DialogUtils.showConfirmDialog(getContext(), getString(R.string.str_tip), getString(R.string.str_dialog_cancel_point_tip), getString(R.string.str_consider), getString(R.string.str_confirm) ,  null, new OnViolentClickListener() {
            @Override
            public void onClick(View v, String time) {
                FileLogUtils.debug(logTag, "cancelGetScore click");
                PointHelper.getInstance().clearPoints(mockId, homeworkId, mistakeId);
                exitPage();
            }
        });

    }

    /**
     * Pending ticks are removed before a new one is posted, so repeated calls do not run two
     * polling chains at once.
     */
    public void startGetScore() {
        mCurrentTime = 0;
        showGetScoreProg();
        if (uiHandler != null) {
            uiHandler.removeMessages(0);
            uiHandler.sendEmptyMessageDelayed(0, 2 * 1000);
        }
        SpeechManager.getInstance().createEvaluator(getContext());
    }

    public void initViews() {
        initTopBar("", "", "");
        topbarContentLayout.setBackgroundColor(Color.TRANSPARENT);
        topbarBottomLine.setVisibility(View.GONE);
        TextView tvTitle = (TextView) findViewById(R.id.tv_wait_title);
        layoutWaiting = (LinearLayout) findViewById(R.id.layout_waiting);
        vProg = findViewById(R.id.v_prog);
        layoutFailed = (RelativeLayout) findViewById(R.id.layout_failed);

        tvTitle.setText(title);
        findViewById(R.id.tv_wait_repoint).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String time) {
                rePoint();
            }
        });
        findViewById(R.id.tv_wait_cancel).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String time) {
                cancelGetScore();

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_practice_wait);
        StatusBarUtils.getInstance().setLightStatusBar(this);
        parseIntent();
        if (setMockBean == null && homeworkBean == null && mistakeBean == null) {
            FileLogUtils.debug(logTag, "bean empty");
            finish();
            return;
        }
        if (paperBean == null) {
            FileLogUtils.debug(logTag, "paperBean empty");
            finish();
            return;
        }
        initViews();
        startGetScore();
    }

    /**
     * Releases the speech evaluator and recording and drops every queued message, so no tick
     * reaches checkFinish after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileLogUtils.debug(logTag, "onDestroy");
        SpeechManager.getInstance().destroy();
        EtsSocketManager.getInstance().cancelRecord();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }


    /**
     * Reacts only to the event for this set's mockId. Nulling uiHandler stops polling for good,
     * and rePoint cannot restart it.
     */
    public void onEventMainThread(PointExamUnlockEvent event) {
        if (event != null && StorageHelper.isEquals(event.getmKeyPaperId(), mockId)) {
            DialogUtils.showLockedTipDialog(getContext());
            if (uiHandler != null) {
                uiHandler.removeMessages(0);
                uiHandler = null;
            }
        }

    }

    /**
     * Checks run in order: elapsed ticks, pending audio upload, waiting points, failed points,
     * then the fetch. The first tick above 45 is the 46th, roughly 92 seconds after polling began.
     * The fetch runs only for a mock or homework: an empty homeworkId uses fetchAndApplyScores,
     * anything else uses syncHomeworkAnswer, and local answers are cleared before either one.
     */
    public void checkFinish() {
        if (uiHandler != null) {
            uiHandler.removeMessages(0);
        }
        if (paperBean == null) {
            finish();
            return;
        }
        FileLogUtils.debug(logTag, "checkPointFinish mCurrentTime = " + mCurrentTime);
        // Polled every two seconds; give up once the tick count passes 45
        if (mCurrentTime > 15 * 3) {
            showFailScore();
        } else {
            if (AudioSyncHelper.getInstance().hasRequestBean()) {
                FileLogUtils.debug(logTag, "checkPointFinish hasRequestBean");
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessageDelayed(0, 2 * 1000);
                }
                return;
            }
            if (PointHelper.getInstance().getWaitSize() > 0) {
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessageDelayed(0, 2 * 1000);
                }
                return;
            }

            if (PointHelper.getInstance().getErrorSize() > 0) {
                showFailScore();
                return;
            }

            if (setMockBean != null || homeworkBean != null) {
                PaperUtils.getInstance().clearAnswers(paperBean);

                ScoreSyncUtils scoreSyncUtils = new ScoreSyncUtils();
                if (StorageHelper.isEmpty(homeworkId)) {
                    scoreSyncUtils.fetchAndApplyScores(getContext(), paperBean, mCourseType, mResourceId, gotResultListener());
                } else {
                    scoreSyncUtils.syncHomeworkAnswer(getContext(), paperBean, homeworkId, mResourceId, mCourseType, true, gotResultListener());
                }
            }
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Message 0 is the only polling tick this screen posts.
        if (msg.what == 0) {
            mCurrentTime++;
            checkFinish();
        }
    }

    /**
     * The result screen opens when there is no mistake id, and the answer screen otherwise. The
     * upload check reads the field this.paperBean rather than the parameter, which can be a paper
     * reloaded from homework. This screen then finishes.
     */
    public void jumpToPractice(PaperBean paperBean, boolean noMistake) {
        Intent intent;
        if (noMistake) {
            intent = PracticeIntents.getPracticeResultIntent(getContext(), paperBean, setMockBean, homeworkBean, mistakeBean, mistakeEntityBean, 3, false);
        } else {
            intent = PracticeIntents.getPracticeAnswerIntent(getContext(), paperBean, setMockBean, homeworkBean, mistakeBean, mistakeEntityBean, 3, false, 0, false, 0);
        }
        startActivity(intent);
        if (homeworkBean != null && isPaperFinished(this.paperBean)) {
            uploadScore();
        }
        finish();
        FileLogUtils.debug(logTag, "toPractice end");
    }

    /**
     * Matches on homeworkId, which is set only for homework, shows the expired-work dialog and
     * stops polling for good.
     */
    public void onEventMainThread(PointWorkIsNotPraticeEvent event) {
        if (event != null && StorageHelper.isEquals(event.getmKeyWorkId(), homeworkId)) {
            DialogUtils.showExpiredWorkDialog(getContext());
            if (uiHandler != null) {
                uiHandler.removeMessages(0);
                uiHandler = null;
            }

        }
    }

    /**
     * Ignores events with no sync result or no homework id, and events for another homework. Use
     * time is uploaded when the homework allows time resets or is a single exam and the sync
     * reports 100 complete; for finished-list homework it is uploaded only if the paper is
     * finished.
     */
    public void onEventMainThread(SyncScoreFinishedEvent event) {
        if (event == null || event.getSyncRes() == null) {
            return;
        }
        if (StorageHelper.isEmpty(event.getHomeworkId())) {
            return;
        }
        if (homeworkBean != null && StorageHelper.isEquals(homeworkId, event.getHomeworkId())) {
            if ((homeworkBean.isCanResetTime() || isSingleWork) && event.getSyncRes().getComplete() == 100) {
                uploadScore();
            } else if (homeworkBean.isFinishedList()) {
                if (isPaperFinished(paperBean)) {
                    uploadScore();
                }
            }
        }
    }

    /**
     * A finished paper also clears the stored points for these ids, so calling this has that side
     * effect.
     */
    private boolean isPaperFinished(PaperBean paper) {
        boolean isFinished = PaperUtils.getInstance().isPaperFinish(paper);
        FileLogUtils.debug(logTag, "isFinishedPaperBean finish = " + isFinished);
        if (isFinished) {
            PointHelper.getInstance().clearPoints(mockId, homeworkId, mistakeId);
        }
        return isFinished;
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing main activity instance, this
     * one included; no finish call is made here.
     */
    @Override
    public void exitPage() {
        Intent intent = new Intent(getContext(), EtsMainStudentAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
