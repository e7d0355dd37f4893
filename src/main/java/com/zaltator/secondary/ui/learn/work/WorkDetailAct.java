/*
 * Shows one homework or competition item and routes the student into practice, result or redo
 * screens. onCreate reads the item from the intent, clears local progress for reject-score work,
 * then either downloads the resource files or goes to the common-file check; both paths end in
 * initData. initData loads the paper for the either-group types, starts an answer sync, and binds
 * the header, score area, paper parts and start button. The sync callback refreshes the button
 * through message 17, and the inner DownloadListener turns download callbacks into loading-tip
 * text and reruns initData. Every practice screen is started with request code 301, and any result
 * for that code finishes this page.
 */
package com.zaltator.secondary.ui.learn.work;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.CourseDownloadAdapter;
import com.zaltator.secondary.cache.CourseCache;
import com.zaltator.secondary.download.DownloadManager;
import com.zaltator.secondary.download.Logger;
import com.zaltator.secondary.listener.ClickGuard;
import com.zaltator.secondary.listener.CommonCheckListener;
import com.zaltator.secondary.listener.CourseDownloadListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.listener.PaperListener;
import com.zaltator.secondary.listener.ScoreListener;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.HomeworkInfoRes;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.MistakeEntityBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SetMockStructBean;
import com.zaltator.secondary.model.bean.SetMockStructItemBean;
import com.zaltator.secondary.model.event.PracticeSingleCorrectEvent;
import com.zaltator.secondary.model.event.SyncClearScoreEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.model.event.WorkUseTimeEvent;
import com.zaltator.secondary.request.ResultListener;
import com.zaltator.secondary.e.sync.ResetScoreRequest;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.CommonFileDownloader;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.ExamFileUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils2;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.PathUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.PermissionChecker2;
import com.zaltator.secondary.utils.PprUtils;
import com.zaltator.secondary.utils.PracticeIntents;
import com.zaltator.secondary.utils.ScoreSyncUtils;
import com.zaltator.secondary.utils.StatusBarUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.utils.TimeUtils;
import com.zaltator.secondary.utils.helper.PointHelper;
import com.zaltator.secondary.widget.CircleImageView;
import com.zaltator.secondary.widget.CircleProgressView;
import com.zaltator.secondary.widget.RatingbarView;

import java.util.List;

/**
 * 作业详情
 */
public class WorkDetailAct extends BaseActivity {
    private ImageView backView;
    private View topBgView;
    private TextView titleText;
    private TextView typeNameText;
    private ImageView rankArrow;
    private TextView rankInfoText;
    private TextView workTitleText;
    private CircleImageView avatarView;
    private CircleProgressView progressView;
    private TextView progressText;
    private RelativeLayout layoutStart;
    private TextView practiceButton;
    private RelativeLayout layoutRestart;
    private TextView degreeText;
    private TextView noPassText;
    private TextView noPassTipText;
    private TextView workTimeText;
    private TextView requirementText;
    private LinearLayout layoutPart;
    private TextView totalPartText;
    private TextView totalScoreText;
    private LinearLayout layoutOffline;
    private View scoreDivider;
    private LinearLayout layoutScore;
    private RelativeLayout layoutLastScore;
    private RatingbarView ratingBar;
    private TextView scoreText;
    private RelativeLayout layoutRank;
    private LinearLayout layoutDownloadFail;
    private TextView retryButton;
    /**
     * Copied from itemRes.isCompetitionExam() in onCreate. It picks competition or work wording
     * for the title, toasts and button labels.
     */
    private boolean isCompetition;
    /**
     * Completion percentage. It starts from the intent item and is overwritten by
     * SyncScoreFinishedEvent. Button logic treats 0, values from 1 to 99, and 100 or more as
     * separate cases.
     */
    private int complete;
    private LinearLayout layoutRemark;
    private ImageView grayLockView;
    private ImageView whiteLockView;
    private TextView rePracticeButton;

    /**
     * Set to 0 in parseIntent and read by updateActionButtons for types 119 and 127. The local
     * progress inside DownloadListener.logTiming is a separate variable that shadows this field.
     */
    private int progress;
    /**
     * Item from the "k_homework_bean" intent extra. When it is null, onCreate finishes the page
     * before views or downloads start, and most later methods dereference it without a check.
     */
    private HomeworkListItemRes itemRes = null;
    private String resourceId;
    /**
     * fileName, zipUrl and filePath are derived in parseIntent. showPaperParts uses all three to
     * discard local download state when the paper cannot be parsed.
     */
    private String fileName;
    private String zipUrl;
    private String filePath;
    private String homeworkId;
    private String courseType;
    /**
     * Taken from paperBean in initData. The restart confirm uses it both for the cached-score
     * clear and for the remote reset request.
     */
    private String paperId;
    /**
     * Loaded in initData only for either-group types and left null for the others. Methods that
     * read it check the type, null, or both first.
     */
    private PaperBean paperBean;
    private MistakeEntityBean mistakeBean;
    /**
     * isCorrected, rightCount and doneCount come from loadPaperScores. The two counts go into the
     * exam intent and are zeroed when the user confirms a redo.
     */
    private boolean isCorrected;
    private int rightCount;
    private int doneCount;
    private int useTime;

    /**
     * Callback for the ScoreSyncUtils.syncHomeworkAnswer call made by fetchPaperDetail. On success
     * it posts message 17 to uiHandler, and onHandleMessage then calls updateStartButton. The
     * button refresh therefore happens through the handler rather than inside this callback.
     */
    private final ScoreListener workListener = new ScoreListener() {
        @Override
        public void onHomeworkInfoLoaded(HomeworkInfoRes homeworkInfoRes) {
            if (homeworkInfoRes != null && null != itemRes) {
                if (StorageHelper.isTypeInEitherGroup(courseType)) {
                    // getLastWorkUseTime returns two values. Index 0 becomes the item's use time
                    // and index 1 goes into the useTime field.
                    int[] res = StorageHelper.getLastWorkUseTime(homeworkInfoRes);
                    itemRes.setUse_time(res[0]);
                    useTime = res[1];
                }
            }
            // Reached even when the info or itemRes is null, so the start button is still
            // refreshed after every loaded callback.
            onResult(true);
        }

        @Override
        public void onResult(boolean success) {
            if (success) {
                uiHandler.sendEmptyMessage(17);
            }
        }
    };

    public void onEventMainThread(final WorkUseTimeEvent event) {
    }

    /**
     * Applies a finished score sync, but only for the listed course types and only when the
     * event's homework id matches itemRes. complete is written to both the field and the item,
     * then the rating bar and start button are redrawn from it.
     */
    public void onEventMainThread(final SyncScoreFinishedEvent event) {
        if (event != null) {
            String courseType = event.getCourseType();
            if (StorageHelper.isType9(courseType) || StorageHelper.isType6(courseType) || StorageHelper.isType4(courseType) || StorageHelper.isType5(courseType)
                    || StorageHelper.isTypeInEitherGroup(courseType)) {
                if (StorageHelper.isEquals(event.getHomeworkId(), itemRes.getId())) {
                    complete = event.getSyncRes().getComplete();
                    itemRes.setComplete(complete);
                    // At 100 or more the item is marked status 1 and takes the synced point and
                    // total point. For example, complete 60 only updates the percentage, while
                    // complete 100 also copies the scores.
                    if (complete >= 100) {
                        itemRes.setStatus(1);
                        itemRes.setPoint(event.getSyncRes().getPoint());
                        itemRes.setTotal_point(event.getSyncRes().getTotalPoint());
                    }
                    ratingBar.setScore(100, complete);
                    updateStartButton();
                }
            }
        }
    }

    /**
     * Relaunches practice for one section. The event must carry non-empty ids and a homework id
     * equal to this.homeworkId, and the loaded paper must contain a section whose first-section id
     * matches the event's.
     */
    public void onEventMainThread(final PracticeSingleCorrectEvent event) {
        final String homeworkId = event.getHomeworkId();
        final String firstSectionId = event.getFirstSectionId();
        final int lastUseTime = event.getLastUseTime();
        boolean hasContain = false;
        if (itemRes != null && paperBean != null && !StorageHelper.isEmpty(homeworkId) && !StorageHelper.isEmpty(firstSectionId)
                && StorageHelper.isEquals(this.homeworkId, event.getHomeworkId())) {
            List<SectionBean> sectionData = paperBean.getSectionData();
            for (SectionBean sectionBean : sectionData) {
                if (StorageHelper.isEquals(sectionBean.getFirstSectionId(), firstSectionId)) {
                    hasContain = true;
                    break;
                }
            }
        }
        FileLogUtils.debug(logTag, "PracticeSingleCorrectEvent " + "homeworkId = " + homeworkId + " , " + "firstSectionId = " + firstSectionId
            + " , " + "lastUseTime = " + lastUseTime + " , " + "hasContain = " + hasContain);
        if (hasContain) {
            // Builds a paper limited to that one section. A null result aborts with only a log
            // line and starts nothing.
            PaperBean singlePaperBean = PaperUtils.getInstance().getSingleSectionPaper(paperBean, firstSectionId);
            if (null == singlePaperBean) {
                FileLogUtils.debug(logTag, "PracticeSingleCorrectEvent singlePaperBean = null");
                return;
            }
            // Both preference writes happen before the intent is built. The same lastUseTime also
            // travels as the last intent argument, and this path passes no done or right counts
            // (0, 0).
            AppPrefsUtils.setWorkUseTimeWithFlag(this.homeworkId, this.resourceId, lastUseTime, true);
            AppPrefsUtils.removePracticeExamHistoryScoreFlag(singlePaperBean.getPaperId());
            Intent intent = PracticeIntents.getPracticeExamIntent(getContext(), singlePaperBean, null, itemRes, null, mistakeBean, false, 0, 0, lastUseTime);
            // Request code 301; onActivityResult finishes this page when the practice screen
            // returns.
            startActivityForResult(intent, 301);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_work_detail);
        StatusBarUtils.getInstance().setTranslucentStatusBar(this);
        // parseIntent leaves itemRes null when the extra is missing. The page then closes right
        // away, because the code after this point dereferences the item.
        parseIntent();
        if (null == itemRes) {
            FileLogUtils.debug(logTag, "mItemRes == null");
            finish();
            return;
        }
        isCompetition = itemRes.isCompetitionExam();

        // Views must be bound before the download starts, because startDownload and
        // showLoadFailLayout drive the loading and fail views.
        initViews();

        // For reject-score work, saved progress is wiped before anything loads. Group A types
        // clear the saved rw exam struct and zero the rw use time. Other types reset the local
        // paper cache and zero both the plain and the flagged use time.
        if (itemRes.isRejectScoreWork()) {
            if (StorageHelper.isTypeCodeGroupA(courseType)) {
                AppPrefsUtils.saveRwExamStruct("", homeworkId, resourceId, "");
                AppPrefsUtils.setRwWorkUseTime(homeworkId, resourceId, 0);
            } else {
                PaperUtils.getInstance().resetLocalPaperCache(itemRes);
                AppPrefsUtils.setWorkUseTime(homeworkId, resourceId, 0);
                AppPrefsUtils.setWorkUseTimeWithFlag(homeworkId, resourceId, 0, true);
            }
        }
        // With no connection, only the fail layout is shown. Tapping it calls retryLoad, which
        // runs startDownload again.
        if (NetworkUtils.isNetworkConnected()) {
            startDownload();
        } else {
            FileLogUtils.debug(logTag, "No network connected, show fail view.");
            showLoadFailLayout();
        }
    }

    private void parseIntent() {
        itemRes = (HomeworkListItemRes) getIntent().getSerializableExtra("k_homework_bean");
        // complete and progress are reset first, so both stay 0 when no item arrives.
        complete = 0;
        progress = 0;
        if (null != itemRes) {
            complete = itemRes.getComplete();
            homeworkId = itemRes.getId();
            resourceId = itemRes.getResource_id();
            courseType = itemRes.getmCourseType();
            fileName = itemRes.getFileName();
            // Plain concatenation of the resource dir and the file name, with no separator added
            // here.
            filePath = PathUtils.getResourceDir() + fileName;
            zipUrl = itemRes.getZip_url();
        }
    }

    private void initViews() {
        // The base-class fail and loading views are set up first, because bindClickListeners
        // attaches a listener to loadFailLayout.
        initLoadFailViews();
        initDuckLoadingViews();
        layoutScore = findViewById(R.id.layout_score);
        layoutLastScore = findViewById(R.id.layout_last_score);
        layoutRank = findViewById(R.id.layout_rank);
        scoreDivider = findViewById(R.id.line_score);
        rankInfoText = findViewById(R.id.tv_rank_info);
        layoutRemark = findViewById(R.id.layout_remark);
        backView = findViewById(R.id.iv_back);
        topBgView = findViewById(R.id.view_top_bg);
        NestedScrollView scrollView = findViewById(R.id.scrollview);
        titleText = findViewById(R.id.tv_topbar_title);
        noPassText = findViewById(R.id.tv_no_pass);
        noPassTipText = findViewById(R.id.tv_no_pass_tip);
        rankArrow = findViewById(R.id.iv_rank_arrow);
        layoutOffline = findViewById(R.id.layout_work_offline);
        layoutPart = findViewById(R.id.layout_part);
        layoutDownloadFail = findViewById(R.id.layout_download_fail);
        layoutStart = findViewById(R.id.layout_start);
        layoutRestart = findViewById(R.id.layout_restart);
        avatarView = findViewById(R.id.civ_teacher_avatar);
        progressView = findViewById(R.id.cpv_work_progress);
        ratingBar = findViewById(R.id.rbv_score_prog);
        whiteLockView = findViewById(R.id.iv_work_white_lock);
        grayLockView = findViewById(R.id.iv_work_gray_lock);
        practiceButton = findViewById(R.id.tv_practice);
        rePracticeButton = findViewById(R.id.tv_re_practice);
        scoreText = findViewById(R.id.tv_score);
        workTitleText = findViewById(R.id.tv_exam_worktitle);
        typeNameText = findViewById(R.id.tv_exam_typename);
        degreeText = findViewById(R.id.tv_exam_degree);
        requirementText = findViewById(R.id.tv_exam_requirement);
        workTimeText = findViewById(R.id.tv_exam_worktime);
        progressText = findViewById(R.id.tv_progress);
        totalPartText = findViewById(R.id.tv_exam_totalpart);
        totalScoreText = findViewById(R.id.tv_exam_totalscore);

        retryButton = findViewById(R.id.tv_retry);

        bindClickListeners();

        // Fades the top bar background in over the first 200 px of scroll. For example, scrollY 50
        // gives alpha 0.25, scrollY 0 gives fully transparent, and 200 or more gives opaque.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (scrollView1, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            int delY = 200;
            if (scrollY == 0) {
                topBgView.setAlpha(0.0f);
            } else if (scrollY < delY) {
                topBgView.setAlpha(scrollY * 1.0f / delY);
            } else {
                topBgView.setAlpha(1.0f);
            }
        });
    }

    public void bindClickListeners() {
        // The start area is disabled while the handler runs and re-enabled at its end. The branch
        // order decides the action: lock only logs, then mock type, then allow-overtime, then an
        // unstarted one-shot exam, then the correct-work label, and otherwise practice directly.
        layoutStart.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View activeView, String viewId) {
                layoutStart.setEnabled(false);
                if (itemRes.isLock()) {
                    logMessage("clickAction");
                } else if (itemRes.isMockType()) {
                    if (AppPrefsUtils.isMobileSupportMockHomework()) {
                        // Correction is chosen by comparing the button text with the correct-work
                        // string, which updateActionButtons sets. A mock with complete 0 asks for
                        // confirmation before practice.
                        if (itemRes.isShowCorrectBtn() && TextUtils.equals(practiceButton.getText(), getString(R.string.str_correct_work))) {
                            enterExam();
                        } else if (complete == 0) {
                            DialogUtils.showOkCancelDialog(getContext(), null, getString(R.string.str_dialog_mock_tip2),
                                getString(R.string.str_continue), getString(R.string.str_exit),
                                new OnViolentClickListener() {
                                    @Override
                                    public void onClick(View activeView, String viewId) {
                                        toLsPractice();
                                    }
                                });
                        } else {
                            toLsPractice();
                        }
                    } else {
                        DialogUtils.showMessageDialog(getContext(),
                            getString(R.string.str_dialog_mock_tip1), getString(R.string.str_know));
                    }
                } else if (itemRes.isAllowOverTimeWork()) {
                    // The re-exam tip appears once per homework and resource pair. The flag is
                    // stored before the dialog is shown, so a later tap goes straight to practice
                    // even if the first dialog was cancelled.
                    if (AppPrefsUtils.isWorkReExamTip(homeworkId, resourceId)) {
                        toLsPractice();
                    } else {
                        AppPrefsUtils.setWorkReExamTip(homeworkId, resourceId, true);
                        DialogUtils.showSingleButtonDialog(getContext(), getString(R.string.str_work_re_exam_only_once_tip),
                                getString(R.string.str_confirm), getString(R.string.str_cancel),
                                new OnViolentClickListener() {
                                    @Override
                                    public void onClick(View activeView, String viewId) {
                                        toLsPractice();
                                    }
                                }, null);
                    }
                } else if (itemRes.getExam() == 1 && complete == 0) {
                    DialogUtils.showSingleButtonDialog(getContext(), getString(R.string.str_work_exam_only_once_tip),
                            getString(R.string.str_confirm), getString(R.string.str_cancel),
                            new OnViolentClickListener() {
                                @Override
                                public void onClick(View activeView, String viewId) {
                                    toLsPractice();
                                }
                            }, null);
                } else if (itemRes.isShowCorrectBtn() && TextUtils.equals(practiceButton.getText(), getString(R.string.str_correct_work))) {
                    enterExam();
                } else {
                    toLsPractice();
                }
                layoutStart.setEnabled(true);
            }
        });
        layoutRestart.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View activeView, String viewId) {
                // Each early return re-enables the restart area itself, because the setEnabled at
                // the end of the handler is not reached on those paths.
                layoutRestart.setEnabled(false);
                if (itemRes.isLock()) {
                    logMessage("clickAction");
                    layoutRestart.setEnabled(true);
                    return;
                } else if (itemRes.isMockType() && !AppPrefsUtils.isMobileSupportMockHomework()) {
                    DialogUtils.showMessageDialog(getContext(),
                            getString(R.string.str_dialog_mock_tip1), getString(R.string.str_know));
                    layoutRestart.setEnabled(true);
                    return;
                }
                // For either-group types, a pending recording-permission check blocks the restart
                // dialog.
                if (StorageHelper.isTypeInEitherGroup(courseType)) {
                    if (PermissionChecker2.getInstance().needRecordCheck(paperBean, getContext())) {
                        layoutRestart.setEnabled(true);
                        return;
                    }
                }

                showRestartConfirm();

                layoutRestart.setEnabled(true);
            }
        });
        layoutRemark.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View activeView, String viewId) {
                if (!StorageHelper.isEmpty(itemRes.getRemark())) {
                    DialogUtils.showWorkRemarkDialog(getContext(), itemRes.getRemark(), AppPrefsUtils.getTeacherAvatar());
                }
            }
        });
        loadFailLayout.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View activeView, String viewId) {
                loadFailLayout.setEnabled(false);
                retryLoad();
                loadFailLayout.setEnabled(true);
            }
        });

        // Resets the download counter for the paper id before downloading again, then hides the
        // fail panel.
        retryButton.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View activeView, String viewId) {
                AppPrefsUtils.setDownloadCount(itemRes.getmPaperId(), 0);
                showDuckLoading();
                downloadWorkZip(itemRes);
                layoutDownloadFail.setVisibility(View.GONE);
            }
        });
        backView.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View activeView, String viewId) {
                exitPage();
            }
        });
        degreeText.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View activeView, String viewId) {
                DialogUtils.showDifficultyRateExplainDialog(getContext());
            }
        });
        // The ranking page opens only for finished items. The item is passed under the same extra
        // key this activity reads.
        layoutRank.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View activeView, String viewId) {
                if (itemRes.isFinishedList()) {
                    Intent intent = new Intent(getContext(), WorkRankingAct.class);
                    intent.putExtra("k_homework_bean", itemRes);
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        // The listed types, or an item whose file already exists, take the main path. Everything
        // else shows the download-fail panel.
        if (StorageHelper.isType8(courseType) || StorageHelper.isType10(courseType)
                || StorageHelper.isType12(courseType)
                || StorageHelper.isType109Or110(courseType)
                || StorageHelper.isType119(courseType) || StorageHelper.isType127(courseType) || itemRes.isFileExists()) {
            if (StorageHelper.isTypeInEitherGroup(courseType)) {
                // A single-exam paper has its local cache reset and its stored points for this
                // homework cleared, then it is reloaded, so the page works from a fresh paper.
                paperBean = PaperUtils.getInstance().getPaperBean(itemRes);
                if (null != paperBean && paperBean.isSingleExam()) {
                    PaperUtils.getInstance().resetLocalPaperCache(itemRes);
                    PointHelper.getInstance().initByWorkId(homeworkId);
                    PointHelper.getInstance().clearPoints("", homeworkId, "");
                    paperBean = PaperUtils.getInstance().getPaperBean(itemRes);
                }
                // An empty paper finishes the page.
                if (PaperUtils.getInstance().isEmptyPaperBean(paperBean, null, itemRes)) {
                    finish();
                    return;
                }
                paperId = paperBean.getPaperId();
                mistakeBean = PaperUtils.getInstance().buildMistakeEntity(null, itemRes, null);
                // Starts the asynchronous answer sync. Its callback later refreshes the start
                // button through message 17.
                fetchPaperDetail();
                // 有未提交的作答记录时直接进入做题页面
                PointHelper.getInstance().initByWorkId(homeworkId);
                // Points that are still unsubmitted send the user straight to the wait screen,
                // skipping the rest of the detail binding.
                if (PointHelper.getInstance().hasPendingPoints()) {
                    startWorkActivity();
                    return;
                }
            }
            layoutDownloadFail.setVisibility(View.GONE);
            bindHeader();
            bindScoreArea();

            checkLocalFile();
            updateStartButton();

            // For types 10, 12, 109/110, 119 and 127 the loading view is not hidden here. Every
            // other type hides it immediately.
            if (!StorageHelper.isType10(courseType) && !StorageHelper.isType12(courseType) && !StorageHelper.isType109Or110(courseType)
                    && !StorageHelper.isType119(courseType) && !StorageHelper.isType127(courseType)) {
                hideDuckLoadingWithCallback(0, null);
            }
        } else {
            FileLogUtils.debug(logTag, "initData: file not exist,show download fail view");
            hideDuckLoadingWithCallback(0, null);
            layoutDownloadFail.setVisibility(View.VISIBLE);
        }
    }

    public void bindHeader() {
        if (itemRes == null) {
            return;
        }
        // The title wording depends on isCompetition, while the type badge below checks the item's
        // own competition and region flags.
        String topbarTitle = getString(isCompetition ? R.string.str_competition_detail : R.string.str_work_detail);
        titleText.setText(topbarTitle);
        workTitleText.setText(itemRes.getName());

        if (itemRes.isCompetition()) {
            typeNameText.setText(getString(R.string.str_work_competition));
            typeNameText.setBackgroundResource(R.drawable.shape_solid_ffa600_2);
        } else if (itemRes.isRegionCompetition()) {
            typeNameText.setText(itemRes.getRegionName());
            typeNameText.setBackgroundResource(R.drawable.shape_solid_ffa600_2);
        } else {
            typeNameText.setText(itemRes.getmCourseName());
            typeNameText.setBackgroundResource(R.drawable.shape_solid_f5f7fb_2);
        }

        // When the remark is non-empty, its dialog pops up automatically once per item id and
        // resource id, and the read flag is saved right after showing it.
        if (!StorageHelper.isEmpty(itemRes.getRemark())) {
            layoutRemark.setVisibility(View.VISIBLE);
            avatarView.loadAvatar(AppPrefsUtils.getTeacherAvatar(), R.mipmap.teacher_def_icon);
            if (!AppPrefsUtils.isReadWorkRemarkRead(itemRes.getId(), resourceId)) {
                DialogUtils.showWorkRemarkDialog(this, itemRes.getRemark(), AppPrefsUtils.getTeacherAvatar());
                AppPrefsUtils.setReadWorkRemark(itemRes.getId(), resourceId, true);
            }
        }

        if (itemRes.isShowDifficultyRate()) {
            String dif = StorageHelper.formatScore(itemRes.getDifficultyRate());
            degreeText.setText(getString(R.string.str_difficulty_rate, dif));
            degreeText.setVisibility(View.VISIBLE);
        }

        String deadline = null;
        // For deal-end-time items, the text is the duration between end and the current time, both
        // in seconds, plus a suffix. An empty result, or a non-deal item, falls back to
        // formatDeadline on end * 1000 milliseconds.
        if (itemRes.isDealEndTime()) {
            deadline = TimeUtils.formatDurationBetween(itemRes.getEnd(), System.currentTimeMillis() / 1000);
            if (!StorageHelper.isEmpty(deadline)) {
                deadline = deadline + "后截止";
            }
        }
        if (StorageHelper.isEmpty(deadline)) {
            deadline = StorageHelper.formatDeadline(itemRes.getEnd() * 1000L);
        }
        workTimeText.setText(deadline);

        // The no-pass label needs a pass line, a finished item and a failed result. The retry tip
        // also needs the item not to be expired, with wording chosen by type.
        if (itemRes.isHasPassLine()) {
            requirementText.setText(getString(R.string.str_work_requirement, itemRes.getPassLinePercent()));
            if (itemRes.isFinishedList()) {
                if (itemRes.isNoPass()) {
                    noPassText.setVisibility(View.VISIBLE);
                    if (!itemRes.isExpired()) {
                        noPassTipText.setVisibility(View.VISIBLE);
                        if (StorageHelper.isTypeInEitherGroup(courseType) || StorageHelper.isType127(courseType)) {
                            noPassTipText.setText(getString(R.string.str_work_no_pass_tip));
                        } else {
                            noPassTipText.setText(getString(R.string.str_work_no_pass_tip3));
                        }
                    }
                }
            }
        }
        // complete is shown as a bare number and drawn on a 0 to 100 scale.
        progressText.setText(complete + "");
        progressView.setProgress(100, complete);
    }

    public void bindScoreArea() {
        // The score block appears when the item is finished or ranking is enabled. Otherwise it is
        // hidden and nothing else in it is set.
        if (itemRes.isFinishedList() || AppPrefsUtils.isHomeworkShowRank()) {
            layoutScore.setVisibility(View.VISIBLE);
            scoreDivider.setVisibility(View.VISIBLE);
        } else {
            layoutScore.setVisibility(View.GONE);
            return;
        }
        if (itemRes.isFinishedList()) {
            layoutLastScore.setVisibility(View.VISIBLE);
            layoutLastScore.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View activeView, String viewId) {
                    layoutLastScore.setEnabled(false);
                    enterExam();
                    layoutLastScore.setEnabled(true);
                }
            });
            // Rating bar half mode depends on type: type 6 uses no halves, 109/110 uses dub, and
            // all others use halves. The bar is filled with the average point out of 100.
            if (StorageHelper.isType6(courseType)) {
                ratingBar.setmHalfType(RatingbarView.halfTypeNoHalf);
            } else if (StorageHelper.isType109Or110(courseType)) {
                ratingBar.setmHalfType(RatingbarView.halfTypeDub);
            } else {
                ratingBar.setmHalfType(RatingbarView.halfTypeWithHalf);
            }
            ratingBar.setScore(100, itemRes.getAvg_point());
            showScore();
        } else {
            layoutLastScore.setVisibility(View.GONE);
            scoreDivider.setVisibility(View.GONE);
        }
        if (AppPrefsUtils.isHomeworkShowRank()) {
            layoutRank.setVisibility(View.VISIBLE);
            if (itemRes.isFinishedList()) {
                rankArrow.setVisibility(View.VISIBLE);
                // The average point is compared with the configured rank rate. At or above the
                // rate gives the first message, and below it gives the second.
                if (itemRes.getAvg_point() >= AppPrefsUtils.getHomeworkRankRate()) {
                    rankInfoText.setText(getString(R.string.str_show_rank_1));
                } else {
                    rankInfoText.setText(getString(R.string.str_show_rank_2));
                }
            } else {
                rankInfoText.setText(getString(R.string.str_after_complete));
                rankArrow.setVisibility(View.GONE);
            }
        } else {
            // With ranking hidden, the divider is hidden too, even for a finished item whose score
            // is shown.
            layoutRank.setVisibility(View.GONE);
            scoreDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the start label and enabled state. It first disables start, hides both locks and
     * the restart area, and refreshes the paper scores. Of the seven item-state branches, only
     * allow-overtime, unfinished and finished enable the button; offline, overtime-scored, expired
     * and exam-complete leave it disabled.
     */
    public void updateStartButton() {
        if (itemRes == null) {
            return;
        }

        layoutStart.setEnabled(false);
        grayLockView.setVisibility(View.GONE);
        whiteLockView.setVisibility(View.GONE);
        layoutRestart.setVisibility(View.GONE);

        // Must run before updateActionButtons, which reads the isCorrected value this call
        // refreshes.
        loadPaperScores();

        String practiceBackText = "";
        if (itemRes.isOffline()) {
            practiceBackText = isCompetition? getString(R.string.str_competition_offline) : getString(R.string.str_work_offline);
        } else {
            if (itemRes.isAllowOverTimeWork()) {
                layoutStart.setEnabled(true);
                // Example: complete 0 gives the first re-submit label, 1 to 99 the second, and 100
                // or more the third.
                if (complete == 0) {
                    practiceBackText = getString(R.string.str_btn_re_submit_work);
                } else if (complete >= 100) {
                    practiceBackText = getString(R.string.str_btn_re_submit_work3);
                } else {
                    practiceBackText = getString(R.string.str_btn_re_submit_work2);
                }
            } else if (itemRes.isFinishedList() && itemRes.isOverTimeScore() && itemRes.isExpired()) {
                practiceBackText = getString(R.string.str_btn_re_submit_has);
            } else if (itemRes.isExpired()) {
                practiceBackText = isCompetition ? getString(R.string.str_competition_expired) : getString(R.string.str_work_expired);
            } else if (itemRes.isExamComplete()) {
                practiceBackText = isCompetition ? getString(R.string.str_competition_exam_limit_one) : getString(R.string.str_work_exam_limit_one);
            } else if (itemRes.isUnFinishedList()) {
                layoutStart.setEnabled(true);
                if (complete == 0) {
                    if (itemRes.isExam()) {
                        practiceBackText = isCompetition ? getString(R.string.str_btn_start_competition1) : (itemRes.isMockType() ? getString(R.string.str_work_mock_start1) : getString(R.string.str_btn_start_work1));
                    } else {
                        practiceBackText = isCompetition ? getString(R.string.str_btn_start_competition) : (itemRes.isMockType() ? getString(R.string.str_work_mock_start) : getString(R.string.str_btn_start_work));
                    }
                } else {
                    if (complete >= 100) {
                        if (itemRes.isExam()) {
                            practiceBackText = isCompetition ? getString(R.string.str_btn_continue_competition5) : getString(R.string.str_btn_continue_work5);
                        } else {
                            practiceBackText = isCompetition ? getString(R.string.str_btn_continue_competition3) : getString(R.string.str_btn_continue_work3);
                        }
                    } else {
                        if (itemRes.isExam()) {
                            practiceBackText = isCompetition ? getString(R.string.str_btn_continue_competition4) : (itemRes.isMockType() ? getString(R.string.str_work_mock_continue1) :getString(R.string.str_btn_continue_work4));
                        } else {
                            practiceBackText = isCompetition ? getString(R.string.str_btn_continue_competition2) : (itemRes.isMockType() ? getString(R.string.str_work_mock_continue) : getString(R.string.str_btn_continue_work2));
                        }
                    }

                }
                // For non-exam items, updateActionButtons may show the restart pair and set both
                // texts itself. Returning then keeps those texts from being overwritten by the
                // final setText. That method also applies the lock styling itself.
                if (!itemRes.isExam() && updateActionButtons()) {
                    return;
                }
            } else if (itemRes.isFinishedList()) {
                layoutStart.setEnabled(true);
                // Types 10 and 12 at exactly 100 keep a single finished label instead of the redo
                // label.
                boolean toShowSingleBtn = ((StorageHelper.isType10(courseType) || StorageHelper.isType12(courseType)) && complete == 100) ? true : false;
                if (toShowSingleBtn) {
                    if (itemRes.isExam()) {
                        practiceBackText = isCompetition ? getString(R.string.str_btn_continue_competition5) : getString(R.string.str_btn_continue_work5);
                    } else {
                        practiceBackText = isCompetition ? getString(R.string.str_btn_continue_competition3) : getString(R.string.str_btn_continue_work3);
                    }
                } else {
                    // Partial completion continues. A finished item at 0 or exactly 100 offers
                    // redo instead.
                    if (complete != 0 && complete != 100) {
                        //不切换，只是完成率不够
                        if (itemRes.isExam()) {
                            practiceBackText = isCompetition ? getString(R.string.str_btn_continue_competition4) : (itemRes.isMockType() ? getString(R.string.str_work_mock_continue1) : getString(R.string.str_btn_continue_work4));
                        } else {
                            practiceBackText = isCompetition ? getString(R.string.str_btn_continue_competition2) : (itemRes.isMockType() ? getString(R.string.str_work_mock_continue) : getString(R.string.str_btn_continue_work2));
                        }
                    } else {
                        practiceBackText = isCompetition ? getString(R.string.str_btn_re_competition) : (itemRes.isMockType() ? getString(R.string.str_work_mock_restart) : getString(R.string.str_btn_re_work));
                    }
                }
                if (!itemRes.isExam() && updateActionButtons()) {
                    return;
                }
            }
        }

        practiceButton.setText(practiceBackText);
        if (itemRes.isLock()) {
            grayLockView.setVisibility(View.VISIBLE);
            whiteLockView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Returns true when it has shown the restart pair and set the texts. Either-group types with a
     * paper need at least one saved answer and no correction. Types 119 and 127 need progress
     * strictly between 0 and 100. Any other case falls back to the correct-work pair when the item
     * offers one.
     */
    private boolean updateActionButtons() {
        boolean toShowActionBtn = false;
        if (StorageHelper.isTypeInEitherGroup(courseType) && paperBean != null) {
            // Counts every user answer across all sections. For example, two items holding 2 and 1
            // answers give 3, and items with null or empty answer lists add nothing.
            int doneQuestion = 0;
            List<SectionBean> sections = paperBean.getSectionData();
            for (int j = 0; j < sections.size(); j++) {
                List<SectionItemBean> sectionItems = sections.get(j).getSectionItemData();
                for (int m = 0; m < sectionItems.size(); m++) {
                    List<AnswerBean> answers = sectionItems.get(m).getUserAnswerData();
                    if (answers != null && !answers.isEmpty()) {
                        doneQuestion += answers.size();
                    }
                }
            }
            if (!isCorrected && doneQuestion > 0) {
                layoutRestart.setVisibility(View.VISIBLE);
                if (isCompetition) {
                    rePracticeButton.setText(getString(R.string.str_btn_re_competition));
                    practiceButton.setText(getString(R.string.str_btn_continue_competition2));
                } else if (itemRes.isMockType()) {
                    rePracticeButton.setText(getString(R.string.str_work_mock_restart));
                    practiceButton.setText(getString(R.string.str_work_mock_continue));
                } else {
                    rePracticeButton.setText(getString(R.string.str_btn_re_work));
                    practiceButton.setText(getString(R.string.str_btn_continue_work2));
                }
                toShowActionBtn = true;
            }
        } else if (StorageHelper.isType119(courseType) || StorageHelper.isType127(courseType)) {
            if (progress > 0 && progress < 100) {
                layoutRestart.setVisibility(View.VISIBLE);
                if (isCompetition) {
                    rePracticeButton.setText(getString(R.string.str_btn_re_competition));
                    practiceButton.setText(getString(R.string.str_btn_continue_competition2));
                } else {
                    rePracticeButton.setText(getString(R.string.str_btn_re_work));
                    practiceButton.setText(getString(R.string.str_btn_continue_work2));
                }
                toShowActionBtn = true;
            }
        }
        // 订正按钮处理
        if (!toShowActionBtn && itemRes.isShowCorrectBtn()) {
            layoutRestart.setVisibility(View.VISIBLE);
            rePracticeButton.setText(getString(R.string.str_btn_re_work));
            practiceButton.setText(getString(R.string.str_correct_work));
            toShowActionBtn = true;
        }
        //锁定的作业显示灰色的锁
        if (toShowActionBtn && itemRes.isLock()) {
            grayLockView.setVisibility(View.VISIBLE);
            whiteLockView.setVisibility(View.VISIBLE);
            rePracticeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c2));
            layoutRestart.setBackgroundResource(R.drawable.shape_stroke_e6e6e6_20);
        }
        return toShowActionBtn;
    }

    private void loadPaperScores() {
        if (!StorageHelper.isTypeInEitherGroup(courseType) || paperBean == null) {
            return;
        }
        // getSectionProgress returns three ints: the done count, the right count, and a corrected
        // flag where 1 means true.
        int[] extend = PaperUtils.getInstance().getSectionProgress(paperBean);
        doneCount = extend[0];
        rightCount = extend[1];
        isCorrected = extend[2] == 1;
    }

    public void retryLoad() {
        // Uses a new ClickGuard on each call, and taps it reports as violent are dropped before
        // any view changes.
        if (new ClickGuard().isViolentClick()) {
            return;
        }
        showDuckLoading();
        hideLoadFailLayout();
        startDownload();
    }

    /**
     * Opens the result screen. An offline item only shows a toast, and an unsupported mock only
     * shows a dialog. The file must exist and pass checkExamRes, whose dialog button finishes the
     * page. Only either-group types go on to fetch resources and launch with code 301.
     */
    public void enterExam() {
        if (itemRes.isOffline()) {
            ToastUtils2.showShortToast(isCompetition ? getString(R.string.str_competition_offline) : getString(R.string.str_work_offline));
            return;
        }
        if (itemRes.isMockType() && !AppPrefsUtils.isMobileSupportMockHomework()) {
            DialogUtils.showMessageDialog(getContext(),
                    getString(R.string.str_dialog_mock_tip1), getString(R.string.str_know));
            return;
        }
        if (itemRes.isFileExists()) {
            if (!ExamFileUtils.checkExamRes(this, itemRes, new OnViolentClickListener() {
                @Override
                public void onClick(View activeView, String viewId) {
                    finish();
                }
            })) {
                return;
            }
            if (StorageHelper.isTypeInEitherGroup(courseType)) {
                showDefaultLoading();
                PprUtils.getInstance().fetchPprResources(paperBean, new PaperListener() {
                    @Override
                    public void onResultChanged(boolean completed, String paperId, String errorText) {
                        if (completed) {
                            Intent intent = PracticeIntents.getPracticeResultIntent(getContext(), paperBean, null, itemRes,
                                    null, mistakeBean, 0, false);
                            startActivityForResult(intent, 301);
                        } else {
                            ToastUtils2.showShortToast(errorText);
                        }
                        // The loading dialog is dismissed on both success and failure.
                        dismissLoadingDialogAfterMinTime();
                    }
                });
            }
        }
    }

    public void toLsPractice() {
        // Guards run in order: file exists, exam resources valid, either-group type, paper loaded,
        // no pending recording check. A missing paper finishes the page; the other guards just
        // return.
        if (!itemRes.isFileExists()) {
            return;
        }
        if (!ExamFileUtils.checkExamRes(this, itemRes, new OnViolentClickListener() {
            @Override
            public void onClick(View activeView, String viewId) {
                finish();
            }
        })) {
            return;
        }
        if (!StorageHelper.isTypeInEitherGroup(courseType)) {
            return;
        }
        if (null == paperBean) {
            FileLogUtils.debug(logTag, "toLsPractice: paperBean = null");
            finish();
            return;
        }
        if (PermissionChecker2.getInstance().needRecordCheck(paperBean, this)) {
            return;
        }
        AppPrefsUtils.removePracticeExamHistoryScoreFlag(paperBean.getPaperId());
        // A corrected paper at exactly 100 needs the redo confirmation. Any other state continues
        // the exam without redo.
        if (isCorrected && complete == 100) {
            showRestartConfirm();
        } else {
            startExamActivity(false);
        }
    }

    /**
     * 显示重做确认框
     */
    private void showRestartConfirm() {
        FileLogUtils.debug(logTag, "restartExam");
        DialogUtils.showOkCancelDialog(getContext(), getString(R.string.str_tip),
            getString(R.string.str_reset_exam_title),
            getString(R.string.str_btn_comfirm), getString(R.string.str_cancle),
            okView -> {
                // Confirming does nothing for types 119 and 127. For the others it clears the
                // cached score, zeroes the counters, clears the answers, launches the exam in redo
                // mode and then requests the remote reset. The exam launch does not wait for that
                // request.
                FileLogUtils.debug(logTag, "restartExam  againExam");
                if (!StorageHelper.isType119(courseType) && !StorageHelper.isType127(courseType)) {
                    if (null == paperBean) {
                        FileLogUtils.debug(logTag, "restartExam paperBean empty");
                        return;
                    }
                    CourseCache.getInstance().onSyncClearScore(
                            new SyncClearScoreEvent(paperId, null, courseType, itemRes.getFirst_column_id()));
                    doneCount = 0;
                    rightCount = 0;
                    PaperUtils.getInstance().clearAnswers(paperBean);
                    startExamActivity(true);
                    resetRemoteScore(paperId);
                }
            });
    }

    private void showScore() {
        float newScore;
        float total;
        // Either-group and group A types use the raw point and total, type 8 rounds the point, and
        // the rest use the average point out of 100. The ratio picks the text color; for example,
        // 45 of 60 gives 0.75.
        if (StorageHelper.isTypeInEitherGroup(courseType)) {
            newScore = itemRes.getPoint();
            total = itemRes.getTotal_point();
        } else if (StorageHelper.isType8(courseType)) {
            newScore = StorageHelper.roundToInt(itemRes.getPoint());
            total = itemRes.getTotal_point();
        } else if (StorageHelper.isTypeCodeGroupA(courseType)) {
            newScore = itemRes.getPoint();
            total = itemRes.getTotal_point();
        } else {
            newScore = itemRes.getAvg_point();
            total = 100;
        }
        String newScoreStr = StorageHelper.formatScore(newScore);
        String totalStr = StorageHelper.formatScore(total);
        String scoreStr = getString(R.string.str_score_6, newScoreStr, totalStr);
        scoreText.setText(scoreStr);
        float score = newScore / total;
        scoreText.setTextColor(StorageHelper.scoreColor(score));
    }


    /**
     * Disables both start and restart, and replaces the score block with the offline panel.
     */
    private void showOffline() {
        hideDuckLoading();
        layoutScore.setVisibility(View.GONE);
        layoutOffline.setVisibility(View.VISIBLE);

        String practiceBackText;
        if (isCompetition) {
            practiceBackText = getString(R.string.str_competition_offline);
        } else {
            practiceBackText = getString(R.string.str_work_offline);
        }
        practiceButton.setText(practiceBackText);
        layoutStart.setEnabled(false);
        layoutRestart.setEnabled(false);
    }

    private void startDownload() {
        FileLogUtils.debug(logTag, "startDownload");
        // Uses the same condition as initData. Listed types, or an existing file, skip the
        // download and go to the common-file check; everything else resets the counter and
        // downloads.
        if (StorageHelper.isType8(courseType) || StorageHelper.isType10(courseType)
            || StorageHelper.isType12(courseType) || StorageHelper.isType109Or110(courseType)
            || StorageHelper.isType119(courseType) || StorageHelper.isType127(courseType) || itemRes.isFileExists()) {
            checkPreconditions();
        } else {
            AppPrefsUtils.setDownloadCount(itemRes.getmPaperId(), 0);
            showDuckLoading();
            downloadWorkZip(itemRes);
        }
    }

    public void checkPreconditions() {
        FileLogUtils.debug(logTag, "checkCommon");
        showDuckLoading();
        //前置条件
        CommonFileDownloader.getInstance().checkCommonFile(this, new CommonCheckListener() {
            @Override
            public void onPass() {
                //不用实现
            }

            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onRetry() {
                ToastUtils2.runOnMainThread((Runnable) () -> initData());
            }
        });
    }

    private void startWorkActivity() {
        showDefaultLoading();
        PprUtils.getInstance().fetchPprResources(paperBean, new PaperListener() {
            @Override
            public void onResultChanged(boolean completed, String paperId, String errorText) {
                if (completed) {
                    // Clears the history score flag for the item's paper id before launching the
                    // wait screen with code 301.
                    AppPrefsUtils.removePracticeExamHistoryScoreFlag(itemRes.getmPaperId());
                    Intent intent = PracticeIntents.getPracticeWaitIntent(getContext(), paperBean, null, itemRes, null,
                        mistakeBean, 0);
                    startActivityForResult(intent, 301);
                } else {
                    ToastUtils2.showShortToast(errorText);
                }
                dismissLoadingDialogAfterMinTime();
            }
        });
    }

    private void startExamActivity(boolean isRedo) {
        showDefaultLoading();
        PprUtils.getInstance().fetchPprResources(paperBean, new PaperListener() {
            @Override
            public void onResultChanged(boolean completed, String paperId, String errorText) {
                if (completed) {
                    // isRedo and the current doneCount and rightCount are read when
                    // fetchPprResources reports completion, so the redo path passes the zeros set
                    // just before.
                    Intent intent = PracticeIntents.getPracticeExamIntent(getContext(), paperBean, null, itemRes, null,
                        mistakeBean,
                        isRedo, doneCount, rightCount, 0);
                    startActivityForResult(intent, 301);
                } else {
                    ToastUtils2.showShortToast(errorText);
                }
                dismissLoadingDialogAfterMinTime();
            }
        });
    }

    public View createPartView(String partName, String partScore) {
        // Fills the part name and score-mark text; showPaperParts adds the returned view to
        // layoutPart.
        View view = ToastUtils2.inflateLayoutInto(R.layout.layout_readwrite_part_detail, layoutPart);
        TextView tvPartname = view.findViewById(R.id.tv_exam_partname);
        TextView tvPartScore = view.findViewById(R.id.tv_exam_partscore);
        tvPartname.setText(partName);
        tvPartScore.setText(getString(R.string.str_score_mark, partScore));
        return view;
    }

    private void checkLocalFile() {
        // Offline items stop at the offline view. Otherwise the result of the resource check is
        // ignored here, apart from its finish button.
        if (itemRes.isOffline()) {
            showOffline();
            return;
        }
        if (itemRes.isFileExists()) {
            ExamFileUtils.checkExamRes(this, itemRes, new OnViolentClickListener() {
                @Override
                public void onClick(View activeView, String viewId) {
                    finish();
                }
            });
            if (StorageHelper.isTypeInEitherGroup(courseType)) {
                showPaperParts();
            }
        }
    }

    private void showPaperParts() {
        PaperBean paper = PaperUtils.getInstance().getPaperBean(itemRes);

        if (null != paper) {
            if (paper.isSingleExam()) {
                PaperUtils.getInstance().resetLocalPaperCache(itemRes);
                paper = PaperUtils.getInstance().getPaperBean(itemRes);
            }
        }
        // A paper that cannot be loaded drops the local download state: the file is deleted, its
        // zip flag is reset and its URL is removed from DownloadManager. Each step runs only when
        // its string is non-empty.
        if (null == paper) {
            if (!StorageHelper.isEmpty(filePath)) {
                FileUtils2.deleteFile(filePath);
            }
            if (!StorageHelper.isEmpty(fileName)) {
                AppPrefsUtils.resetZipFlag(fileName);
            }
            if (!StorageHelper.isEmpty(zipUrl)) {
                DownloadManager.getInstance().removeDownloadUrl(zipUrl);
            }
        } else {
            // Each section's score is the sum of its items' max scores, and the total is the sum
            // of all sections. For example, items worth 5, 5 and 10 show a part score of 20.
            List<SectionBean> sectionData = paper.getSectionData();
            float totalScore = 0;
            for (SectionBean sectionBean : sectionData) {
                String partName = sectionBean.getCaption();
                float score = 0;
                List<SectionItemBean> sectionItemData = sectionBean.getSectionItemData();
                for (SectionItemBean questionBean : sectionItemData) {
                    score = score + questionBean.getMaxScore();
                }
                String scoreStr = StorageHelper.formatScore(score);
                View partView = createPartView(partName, scoreStr);
                layoutPart.addView(partView);
                totalScore = totalScore + score;
            }
            totalPartText.setText(getString(R.string.str_total_part, sectionData.size()));
            totalScoreText.setText(getString(R.string.str_total_score,
                StorageHelper.formatScore(totalScore)));
        }
    }

    private void resetRemoteScore(final String paperId) {
        ResetScoreRequest request = new ResetScoreRequest(getContext());
        request.setSetId(paperId);
        request.setHomeworkId(homeworkId);
        request.setResourceId(resourceId);
        // Only success clears the local paper prefs and flags the task tab for refresh. No failure
        // handling is set here.
        request.setCallback(new ResultListener<BaseRespone>() {
            @Override
            public void onSuccess(BaseRespone responses) {
                AppPrefsUtils.clearPaper(paperId, homeworkId, courseType, itemRes.getFirst_column_id(), resourceId);
                AppPrefsUtils.setTabTaskFlushData(true);
            }
        });
        request.send();
    }

    private void fetchPaperDetail() {
        // Uses a new ScoreSyncUtils for each call, and the result reaches this page through
        // workListener.
        ScoreSyncUtils scoreSyncUtils = new ScoreSyncUtils();
        scoreSyncUtils.syncHomeworkAnswer(getContext(),
                paperBean,
                homeworkId,
                resourceId,
                courseType,
                false,
                workListener);
    }

    @Override
    public void onHandleMessage(Message msg) {
        // Message 17 comes from workListener.onResult(true).
        if (msg.what == 17) {
            updateStartButton();
        }
    }

    public void downloadWorkZip(HomeworkListItemRes itemRes) {
        FileLogUtils.debug(logTag, "downloadWorkZip");
        // For new-struct items, each struct's template and then its contents are downloaded when
        // the file is missing and the URL is not already downloading or waiting. URLs are the base
        // URL plus the relative path. The single-zip branch reads the field this.itemRes, not the
        // parameter.
        if (itemRes.isNewStruct()) {
            if (!itemRes.isValidStruct()) {
                ToastUtils2.showShortToast("服务端文件不存在");
                return;
            }
            boolean isDownload = false;
            List<SetMockStructBean> structBeanList = itemRes.getStructs();
            for (SetMockStructBean structBean : structBeanList) {
                SetMockStructItemBean template = structBean.getTemplate();
                String url = itemRes.getmBaseUrl() + template.getUrl();
                if (!template.isFileExits() && !itemRes.isDownloadOrWait(url)) {
                    downloadFile(itemRes, url, template.getSize(), template.getFileName());
                    isDownload = true;
                }
                List<SetMockStructItemBean> contentList = structBean.getContents();
                for (SetMockStructItemBean content : contentList) {
                    String cont_url = itemRes.getmBaseUrl() + content.getUrl();
                    if (!content.isFileExits() && !itemRes.isDownloadOrWait(cont_url)) {
                        downloadFile(itemRes, cont_url, content.getSize(), content.getFileName());
                        isDownload = true;
                    }
                }
            }
            FileLogUtils.debug(logTag, "isDownload = " + isDownload);
        } else {
            if (StorageHelper.isEmpty(this.itemRes.getZip_url())) {
                ToastUtils2.showShortToast("服务端文件不存在");
                return;
            }
            downloadFile(this.itemRes, this.itemRes.getZip_url(), this.itemRes.getSize(), this.itemRes.getFileName());
        }
    }

    public void downloadFile(HomeworkListItemRes itemRes, String zipUrl, int zipSize, String fileName) {
        // Listeners are shared per pair of paper id and file name through the
        // CourseDownloadAdapter registry. Each call refreshes the task info and installs a new
        // DownloadListener tied to this activity.
        String mPaperId = itemRes.getmPaperId();
        CourseDownloadListener listener = CourseDownloadAdapter.getListener(mPaperId, fileName);
        if (null == listener) {
            listener = new CourseDownloadListener();
            CourseDownloadAdapter.registerListener(mPaperId, fileName, listener);
        }
        listener.setHomeworkTaskInfo(itemRes, zipUrl, zipSize, fileName);
        DownloadListener logger = new DownloadListener();
        listener.setCallback(logger);
        DownloadManager.getInstance().downloadToDefaultDir(zipUrl, false, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every screen started with 301 ends this page when it returns, whatever its result code.
        if (requestCode == 301) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the history score flag for the paper every time the page resumes.
        if (itemRes != null) {
            AppPrefsUtils.removePracticeExamHistoryScoreFlag(itemRes.getmPaperId());
        }
    }

    /**
     * Turns download logger callbacks into loading-tip text, always posted to the main thread. For
     * new-struct items, fatal and warning act only once no file is still downloading. A warning
     * also reruns initData.
     */
    public class DownloadListener extends Logger {

        @Override
        public void logFatal(String taskTag, String msg) {
            ToastUtils2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (itemRes == null || !itemRes.isNewStruct()) {
                        duckLoadingTip.setText("解压中");
                    } else if (!itemRes.isDownloadIng()) {
                        duckLoadingTip.setText("解压中");
                    }
                }
            });
        }

        @Override
        public void logTiming(String taskTag, String msg, final String fileName, long current, long count) {
            ToastUtils2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    String progressStr;
                    int progress;
                    // Old-struct progress is current * 100 / count, computed in long and then
                    // cast. For example, 30 of 120 gives 25. When current is at least count the
                    // value is 100, so a count of 0 with current 0 never divides.
                    if (itemRes != null && itemRes.isNewStruct()) {
                        progress = itemRes.getNewStructProgress(fileName, current);
                    } else {
                        // 下载进度百分比
                        if (current >= count) {
                            progress = 100;
                        } else {
                            progress = (int)(current * 100 / count);
                        }
                    }
                    if (progress >= 100) {
                        duckLoadingTip.setText("解压中");
                    } else {
                        progressStr = "下载中" + progress + "%";
                        duckLoadingTip.setText(progressStr);
                    }
                }
            });
        }

        @Override
        public void logWarning(String taskTag, String msg) {
            FileLogUtils.debug(logTag, "onDownloadFlushView");
            ToastUtils2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (itemRes == null || !itemRes.isNewStruct()) {
                        duckLoadingTip.setText("玩命加载中");
                        initData();
                    } else if (!itemRes.isDownloadIng()) {
                        duckLoadingTip.setText("玩命加载中");
                        initData();
                    }
                }
            });
        }

        @Override
        public void logException(String taskTag, String msg) {
            // 不适用
        }
    }
}
