/*
 * Drives one paper's question flow, one step at a time, and turns the student's recordings and
 * typed answers into scores queued for upload. The position is three indices: a section, an item
 * in that section, and a step in that item's flow. startFlowWork loads the section, item and child
 * paper at those indices, and scheduleStep has dispatchStep act on the step's type by showing a
 * page, playing media, waiting, recording or finishing. Finished steps reach stepForward, which
 * advances the indices and starts the next step or item, stopping at an item end in practice mode,
 * a section end in book-sync mode, or the paper end. Recording callbacks and web-page answers are
 * scored locally, then queued in AudioSyncHelper, and SyncResultListener sends the queue one
 * request after another and decides how each failure code is handled.
 */
package com.zaltator.secondary.download;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.cache.DiskCache;
import com.zaltator.secondary.listener.AudioPlayListener;
import com.zaltator.secondary.listener.OnAnswersListener;
import com.zaltator.secondary.listener.PointListener;
import com.zaltator.secondary.listener.PointListener2;
import com.zaltator.secondary.listener.VideoPlayListener;
import com.zaltator.secondary.listener.SizeChangeListener;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.AudioSyncBean;
import com.zaltator.secondary.model.bean.AudioSyncRes;
import com.zaltator.secondary.model.bean.ChildPaperBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.DialoguePaperItemBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.PaperPointBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.event.PointExamUnlockEvent;
import com.zaltator.secondary.model.event.PointFinishedEvent;
import com.zaltator.secondary.model.event.PointWorkIsNotPraticeEvent;
import com.zaltator.secondary.model.event.SyncAnswerFinshedEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.request.ResultListener;
import com.zaltator.secondary.ui.answer.DialogueExamPresenter;
import com.zaltator.secondary.utils.AudioMuter;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.PermissionChecker2;
import com.zaltator.secondary.utils.QuestionTypeUtils;
import com.zaltator.secondary.utils.ScoreHtmlHelper;
import com.zaltator.secondary.utils.helper.AudioSyncHelper;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.EtsSocketManager;
import com.zaltator.secondary.utils.SpeechManager;
import com.zaltator.secondary.utils.ThreadPoolManager;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.utils.FileUtils2;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.PaperPointFactory;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.widget.webview.ExamWebView;
import com.zaltator.secondary.xml.EtsXmlScoreBean;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 题目流程运行类
 */
public class FlowWorkManager {

    private final String TAG = "FlowWorkManager";

    private final String paperId;
    private final String finishTag;
    private final String sourceType;
    private final String subjectId;
    private final String workId;
    private final String resId;
    private final String mistakeId;
    /**
     * The paper being run; every index below points into its sections, section items and flow
     * steps.
     */
    private final PaperBean paper;

    /**
     * The item set by restoreItem or last played by the surface branch of startCurrStep; preStep
     * compares it with the item found for the rewound position to decide how far back to go.
     */
    private ChildPaperItemBean lastStartedItem;
    /**
     * The synchro media item whose progress has already been handled; handlePlayProgress ignores
     * later buffer reports for the same item while it plays, so the flow advances only once per
     * item.
     */
    private ChildPaperItemBean playingSyncItem;
    /**
     * The dialogue item of the latest type9 recording, remembered by recordAnswer so
     * resumeDialogue can fill it when the user's own recording is missing.
     */
    private DialoguePaperItemBean dialoguePaperItem;

    private int sectionIndex;
    private final Context context;

    /**
     * Flat list of flow items used by preStep and findCurrentItem to move between items. In
     * book-sync mode it holds only the section given to the constructor, otherwise the whole
     * paper.
     */
    private List<ChildPaperItemBean> flowList;
    private int sectionItemIndex;
    /**
     * Index of the current step inside currentChildPaper's flow; stepForward keeps it on the last
     * valid step when the flow ends, so getCurrentItem still resolves.
     */
    private int flowIndex;
    private SectionBean currentSection;
    private SectionItemBean currentSectionItem;
    private ChildPaperBean currentChildPaper;

    /**
     * Both modes are fixed from sourceType at construction, and they change where stepForward
     * stops and how commitScore handles a score.
     */
    private final boolean bookSync;
    private final boolean practiceMode;
    /**
     * When true, the next empty-point or record-end callback advances the flow once and clears the
     * flag, and only while the flow is not stopped.
     */
    private boolean pendingAdvance;
    /**
     * Once set by rePoint, every commitScore ends by calling rePoint again, so waiting points keep
     * being re-evaluated until peekWaitPoint returns null.
     */
    private boolean rePointMode;

    private AudioPlayHelper audioPlayer;
    private RecordHelper recorderHelper;
    private VideoPlayHelper mediaPlayerHelper;
    /**
     * Set by stopCurrentStep and releaseResources so a queued dispatchStep does nothing; cleared
     * by every call that starts or resumes the flow.
     */
    private boolean stopped = false;
    /**
     * False only while pendingRunnable is inside dispatchStep, so a scheduleStep reached from
     * within that dispatch runs the next step on the same thread instead of posting again.
     */
    private boolean runnablePosted = false;
    /**
     * True after a synchro item whose FileParams is "0" reports playback progress; while it is
     * true dispatchStep leaves the muted state set by startCurrStep untouched.
     */
    private boolean playFlag = false;
    private Runnable pendingRunnable;
    /**
     * Set when a synchro media item reports progress and the flow moves on while the media keeps
     * going; continueFlowWork uses it to replay that media for a record step.
     */
    private boolean waitingForSync = false;
    /**
     * Set by exitExam; stepForward and nextStep return at once while it is set, and startFlowWork
     * clears it.
     */
    private boolean exiting;
    /**
     * Set whenever stepForward reaches an end point; the sync error handler uses it to decide
     * whether to pause the exam UI.
     */
    private boolean flowFinished = false;
    private boolean repeatEnabled = true;
    /**
     * One listener shared by every upload call, so each success can send the next queued request
     * through the same handler.
     */
    private final SyncResultListener syncListener = new SyncResultListener();
    private final DialogueExamPresenter uiCallback;

    /**
     * Moves to the next step. Past an item's last step it moves to the next item, or for a
     * finished section to the first item of the next section, and it stops at the mode's end point
     * with flowFinished set. A new item goes through startFlowWork to reload the cached section,
     * item and child paper; a step inside the same item only needs scheduleStep.
     */
    private void stepForward() {
        if (exiting) return;
        if (currentChildPaper == null) {
            return;
        }
        flowIndex++;
        // Example: a flow of 4 steps has indices 0 to 3, so once flowIndex becomes 4 the item is
        // done and sectionItemIndex moves on.
        if (flowIndex > currentChildPaper.getFlowSize() - 1) {
            sectionItemIndex++;
            // Practice mode ends at each item: flowIndex goes back to the last step so
            // stopCurrentStep still finds the current item, and sectionItemIndex stays
            // incremented.
            if (practiceMode) {
                flowIndex--;
                flowFinished = true;
                stopCurrentStep();
                uiCallback.stop();
                return;
            } else if (sectionItemIndex > currentSection.getSectionItemSize() - 1) {
                // Book-sync ends at the section end; sectionItemIndex - 1 is the section's last
                // item index, which is handed to setRange.
                if (bookSync) {//跟读暂停
                    // The guard keeps flowIndex from going negative when the item's flow was
                    // empty.
                    if (flowIndex > 0) {
                        flowIndex--;
                    }
                    flowFinished = true;
                    stopCurrentStep();
                    uiCallback.setRange(sectionIndex, sectionItemIndex - 1);
                    return;
                }
                // Starts the next section at its first item; the check below ends the whole paper
                // when no section remains.
                sectionItemIndex = 0;
                sectionIndex++;
                if (sectionIndex > paper.getSectionSize() - 1) {
                    if (flowIndex > 0) {
                        flowIndex--;
                    }
                    flowFinished = true;
                    stopCurrentStep();
                    uiCallback.stop();
                    // The section index is reset to 0 so a later startFlowWork begins from the
                    // first section.
                    sectionIndex = 0;
                    return;
                }
                // Reached only after a section change; the shared reset below covers the
                // same-section case too.
                flowIndex = 0;
            }
            // The next item starts at its first step, and startFlowWork reloads the section, item
            // and child paper for the new indices before scheduling.
            flowIndex = 0;
            startFlowWork();
        } else {
            // Still inside the same item, so the cached child paper stays valid and only the next
            // step is dispatched.
            scheduleStep();
        }
    }

    /**
     * Advances the indices with the same boundary rules as stepForward, minus the practice-mode
     * stop, but only reloads the cached section, item and child paper and schedules nothing.
     * nextStep uses it to move past a synchro video step before finishAndDelayNext advances again.
     */
    private void stepBackward() {
        flowIndex++;
        if (flowIndex > currentChildPaper.getFlowSize() - 1) {
            sectionItemIndex++;
            if (sectionItemIndex > currentSection.getSectionItemSize() - 1) {
                if (bookSync) {//跟读暂停
                    if (flowIndex > 0) {
                        flowIndex--;
                    }
                    flowFinished = true;
                    stopCurrentStep();
                    uiCallback.setRange(sectionIndex, sectionItemIndex - 1);
                    return;
                }
                sectionItemIndex = 0;
                sectionIndex++;
                if (sectionIndex > paper.getSectionSize() - 1) {
                    if (flowIndex > 0) {
                        flowIndex--;
                    }
                    flowFinished = true;
                    stopCurrentStep();
                    uiCallback.stop();
                    sectionIndex = 0;
                    return;
                }
            }
            // The position is now in another item, so the cached references are reloaded to match
            // the new indices.
            flowIndex = 0;
            currentSection = paper.getSectionBean(sectionIndex);
            currentSectionItem = currentSection.getSectionItemBean(sectionItemIndex);
            currentChildPaper = currentSectionItem.getChildPaperBean();
        }
    }

    /**
     * Stores the start position and paper, takes the shared player and recorder singletons, and
     * builds flowList; only the section is loaded here, the item and child paper wait for
     * startFlowWork.
     */
    public FlowWorkManager(
            Context context,
            PaperBean paper,
            String paperId,
            String finishTag,
            int sectionIndex,
            int sectionItemIndex,
            String sourceType,
            String subjectId,
            String workId,
            String resId,
            String mistakeId,
            DialogueExamPresenter uiCallback
    ) {
        this.context = context;
        this.paper = paper;
        this.sectionIndex = sectionIndex;
        this.sectionItemIndex = sectionItemIndex;
        this.paperId = paperId;
        this.finishTag = finishTag;
        this.sourceType = sourceType;
        this.subjectId = subjectId;
        this.workId = workId;
        this.resId = resId;
        this.mistakeId = mistakeId;
        this.uiCallback = uiCallback;
        this.flowIndex = 0;
        this.audioPlayer = AudioPlayHelper.getInstance();
        this.recorderHelper = RecordHelper.getInstance();
        this.mediaPlayerHelper = VideoPlayHelper.getInstance();
        // The two mode flags come from sourceType checks and later decide where stepForward stops
        // and how scores are handled.
        this.bookSync = StorageHelper.isType5(sourceType);
        this.practiceMode = StorageHelper.isType9(sourceType);
        // Book-sync runs inside a single section, so its flat list holds only the starting
        // section's items.
        if (this.bookSync) {
            flowList = PaperUtils.getInstance().getChildPaperItemsInSection(paper, sectionIndex);
        } else {
            flowList = PaperUtils.getInstance().getChildPaperItems(paper);
        }
        // With a null paper, currentSection stays null, and so does every other cached reference
        // until startFlowWork runs.
        if (paper != null) {
            this.currentSection = paper.getSectionBean(sectionIndex);
        }
    }

    /**
     * Pauses the video, audio and recorder helpers and clears the sync flags. For record, wait and
     * audio steps it also calls uiCallback.start. When no current item resolves, it logs and
     * returns before clearing playingSyncItem.
     */
    public void stopCurrentStep() {
        stopped = true;
        if (mediaPlayerHelper != null) {
            mediaPlayerHelper.pause();
        }
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        if (recorderHelper != null) {
            recorderHelper.pause();
        }
        // Clearing these makes the next dispatchStep unmute audio and stops continueFlowWork from
        // treating a record step as waiting on media.
        playFlag = false;
        waitingForSync = false;
        ChildPaperItemBean currChildItemBean = getCurrentItem();
        if (currChildItemBean == null) {
            FileLogUtils.debug(TAG, "stopStep error flowIndex = " + flowIndex);
            return;
        }
        playingSyncItem = null;
        String type = currChildItemBean.getType();
        if (QuestionTypeUtils.isRecordFile(type)) {
            uiCallback.start();
        } else if (QuestionTypeUtils.isWait(type)) {
            uiCallback.start();
        } else if (QuestionTypeUtils.isAudioFile(type)) {
            uiCallback.start();
        }
    }

    /**
     * Reports whether the current step is a recording step: a record item, or a video item marked
     * synchro "1".
     */
    public boolean wasRecorded() {
        ChildPaperItemBean currChildItemBean = getCurrentItem();
        if (currChildItemBean == null) {
            FileLogUtils.debug(TAG, "wasRecord error flowIndex = " + flowIndex);
            return false;
        }
        // && binds tighter than ||, so the synchro check applies only to the video test and a
        // record item matches regardless of synchro.
        boolean record = QuestionTypeUtils.isRecordFile(currChildItemBean.getType()) ||
                QuestionTypeUtils.isVideoFile(currChildItemBean.getType()) && "1".equals(currChildItemBean.getSynchro());
        return record;
    }

    /**
     * Loads the section, item and child paper at the current indices and dispatches the current
     * step. It needs a paper, and a section with no items returns without changing anything.
     */
    public void startFlowWork() {
        stopped = false;
        if (paper.getSectionBean(sectionIndex) == null) {
            FileLogUtils.debug(TAG, "startFlowWork error sectionIndex = " + sectionIndex);
            return;
        }
        currentSection = paper.getSectionBean(sectionIndex);
        if (currentSection.getSectionItemSize() == 0) {
            return;
        }
        // Clamps an item index left past the end, for example by the practice-mode stop in
        // stepForward: a section of 5 items with index 7 restarts at item 4.
        if (sectionItemIndex >= currentSection.getSectionItemSize()) {
            sectionItemIndex = currentSection.getSectionItemSize() - 1;
            if (sectionItemIndex < 0) {
                sectionItemIndex = 0;
            }
        }
        currentSectionItem = currentSection.getSectionItemBean(sectionItemIndex);
        currentChildPaper = currentSectionItem.getChildPaperBean();
        // Clearing both flags lets a flow that ended or was exited run and step forward again.
        flowFinished = false;
        exiting = false;

        AppPrefsUtils.logStartFlowWork(TAG, currentSection, currentSectionItem);
        // Dispatches the step at the current flowIndex, which is not reset here, so callers set
        // flowIndex before starting.
        scheduleStep();
    }

    /**
     * Receives the result of each queued score upload. A success saves the paper, updates the
     * cached work score, posts SyncScoreFinishedEvent, removes the sent request and sends the next
     * one. A failure is handled by failCode and by what is still pending.
     */
    private class SyncResultListener extends ResultListener<AudioSyncRes> {

        @Override
        public void onSuccess(AudioSyncRes hwAudioSyncRes) {
            FileLogUtils.debug(TAG, "MyUiDataListener onSuccess : " + JsonUtils.toJson(hwAudioSyncRes));
            // A non-empty workId marks work paper; only then is the cached work score written.
            boolean isWorkPaper = !StorageHelper.isEmpty(workId);
            //保存paper
            AppPrefsUtils.savePaper(isWorkPaper, paper, resId, workId, mistakeId);
            //更新总分
            if (isWorkPaper) {
                // Book-sync and practice store the average point and other modes store the point,
                // both as strings.
                if (bookSync || practiceMode) {
                    AppPrefsUtils.setWorkPointCache(workId, hwAudioSyncRes.getAvgPoint() + "");
                } else {
                    AppPrefsUtils.setWorkPointCache(workId, hwAudioSyncRes.getPoint() + "");
                }

            }
            //发送通知
            EventBus.getDefault().post(new SyncScoreFinishedEvent(paperId, workId, sourceType, subjectId, mistakeId, hwAudioSyncRes));
            // Blocks the callback thread for 100 ms after the event is posted, before the sent
            // request is removed and the next one goes out.
            SystemClock.sleep(100);

            //从请求缓存中删除成功的数据
            AudioSyncHelper.getInstance().removeOnSuccess();

            //判断是否有其它同步请求，继续请求
            AudioSyncHelper.getInstance().sendNextToServer(syncListener);
        }

        /**
         * Runs checks in order and the first that applies returns. Flush codes drop this work's
         * non-practice requests and its points; exam-unlock codes drop this paper's requests and
         * points. Every other code sets a reload flag, then either runs the end-of-flow handling
         * for 170009 or retries the queue after a delay.
         */
        @Override
        public void onError(String failCode, String failMsg) {
            if (AppPrefsUtils.checkFlushCodes(failCode)) {//从请求缓存中删除非练习类型数据
                AudioSyncHelper.getInstance().removeWorkNotPractice(workId);
                com.zaltator.secondary.utils.helper.PointHelper.getInstance().clearPoints(paperId, workId, mistakeId);
                EventBus.getDefault().post(new PointWorkIsNotPraticeEvent(workId));
                return;
            }

            if (AppPrefsUtils.isExamUnlockCode(failCode)) {
                AudioSyncHelper.getInstance().removeRequestBeanForPaperId(paperId);
                com.zaltator.secondary.utils.helper.PointHelper.getInstance().clearPoints(paperId, workId, mistakeId);
                EventBus.getDefault().post(new PointExamUnlockEvent(paperId));
                return;
            }

            //学习重载
            if (StorageHelper.isEmpty(workId)) {
                // An empty workId selects the learning reload flag, otherwise the task-tab reload
                // flag.
                AppPrefsUtils.setLearnFlushData(true);
            } else {//练习重载
                AppPrefsUtils.setTabTaskFlushData(true);
            }

            // These counts, the pending-request flag and paper completion feed the 170009 decision
            // below and the log line.
            int errorSize = com.zaltator.secondary.utils.helper.PointHelper.getInstance().getErrorSize();
            int pointSize = com.zaltator.secondary.utils.helper.PointHelper.getInstance().getWaitSize();
            boolean hasSyncBean = AudioSyncHelper.getInstance().hasRequestBean();
            boolean isFinished = PaperUtils.getInstance().isPaperFinish(paper);
            FileLogUtils.debug(TAG, "MyUiDataListener onError errorSize = " + errorSize
                    + " ,pointSize = " + pointSize
                    + " ,hasSyncBean = " + hasSyncBean
                    + " ,isExitExam = " + exiting
                    + " ,isBookSync = " + bookSync
                    + " ,isFinished = " + isFinished
                    + " ,mPaperId = " + paperId
                    + " ,mWorkId = " + workId
                    + " ,mPracticeExamHelper = null is " + (uiCallback == null));

            // The end-of-flow path needs failCode "170009", book-sync or a finished paper, and
            // either error points present or nothing left to score or send; otherwise control
            // falls through to the delayed retry.
            if ("170009".equals(failCode)
                    && (bookSync || isFinished)
                    && (errorSize > 0 ||
                    (pointSize <= 0 && !hasSyncBean))) {
                // Waits one second on the callback thread before posting SyncAnswerFinshedEvent.
                SystemClock.sleep(1000);
                EventBus.getDefault().post(new SyncAnswerFinshedEvent(paperId, workId, sourceType));
                if (bookSync) {
                    if (uiCallback != null) {
                        // Compares the position with the section's last item and its last step,
                        // which is where stepForward leaves the indices when book-sync stops at
                        // the section end.
                        int sectionItemSize = currentSection.getSectionItemData().size();
                        int childFlowWorkSize = currentSection.getSectionItemBean(sectionItemSize - 1).getFlowSize() - 1;
                        FileLogUtils.debug(TAG, "MyUiDataListener onError 1 sectionItemSize = " + sectionItemSize
                                + " ,mSectionItemIndex = " + sectionItemIndex
                                + " ,childFlowWorkSize = " + childFlowWorkSize
                                + " ,mCurrOperChildItemIndex = " + flowIndex);
                        // Example: 4 items whose last flow has 6 steps match when sectionItemIndex
                        // is 4 and flowIndex is 5; the UI is then moved to item 3.
                        boolean b = sectionItemSize == sectionItemIndex && childFlowWorkSize == flowIndex;
                        if (b) {
                            uiCallback.onPositionChanged(sectionIndex, sectionItemIndex - 1);
                        }
                    }
                    return;
                }
                // Reads the wait count again instead of reusing pointSize.
                boolean hasWaitPoint = com.zaltator.secondary.utils.helper.PointHelper.getInstance().getWaitSize() > 0;
                FileLogUtils.debug(TAG, "MyUiDataListener onError hasWaitPoint = " + hasWaitPoint);
                if (hasWaitPoint) {
                    if (uiCallback != null) {
                        int sectionItemSize = currentSection.getSectionItemSize();
                        int childFlowWorkSize = currentSection.getSectionItemBean(sectionItemSize - 1).getFlowSize() - 1;

                        FileLogUtils.debug(TAG, "MyUiDataListener onError 2 sectionItemSize = " + sectionItemSize
                                + " ,mSectionItemIndex = " + sectionItemIndex
                                + " ,childFlowWorkSize = " + childFlowWorkSize
                                + " ,mCurrOperChildItemIndex = " + flowIndex);
                        boolean b = sectionItemSize == sectionItemIndex && childFlowWorkSize == flowIndex;
                        if (b) {
                            uiCallback.onPositionChanged(sectionIndex, sectionItemIndex - 1);
                        }

                        // Stores the paper as JSON under the practice key, then posts
                        // PointFinishedEvent with that key and records the key for this paper and
                        // work.
                        String dataKey = AppPrefsUtils.practiceExamInfoKey(paperId, workId);
                        FileLogUtils.debug(TAG, "MyUiDataListener onError 1 dataKey = " + dataKey);
                        DiskCache.getInstance().putString(dataKey, JsonUtils.toJson(paper));
                        EventBus.getDefault().post(new PointFinishedEvent(dataKey, true));
                        AppPrefsUtils.setPointFinishedEventData(paperId, workId, dataKey);
                    }
                    return;
                }
                // Pauses the exam UI when the flow already ended, or else when the whole paper is
                // answered.
                if (uiCallback != null) {
                    if (flowFinished) {
                        uiCallback.pause();
                    } else {
                        boolean isFinished1 = isSectionFinished();
                        if (isFinished1) {
                            uiCallback.pause();
                        }
                    }
                }

                // The same save, post and record steps as the waiting-point branch run here for
                // the remaining cases.
                String dataKey = AppPrefsUtils.practiceExamInfoKey(paperId, workId);
                FileLogUtils.debug(TAG, "MyUiDataListener onError 2 dataKey = " + dataKey);
                DiskCache.getInstance().putString(dataKey, JsonUtils.toJson(paper));
                EventBus.getDefault().post(new PointFinishedEvent(dataKey, true));
                AppPrefsUtils.setPointFinishedEventData(paperId, workId, dataKey);
                FileLogUtils.debug(TAG, "MyUiDataListener onError done");
                return;
            }

            // Retries on a new thread after 3 seconds, so the delay never blocks the callback
            // thread; with no pending request nothing is resent.
            if (hasSyncBean) {
                new Thread(() -> {
                    SystemClock.sleep(3000);
                    FileLogUtils.debug(TAG, "MyUiDataListener onError end send next");
                    AudioSyncHelper.getInstance().sendNextToServer(syncListener);
                }).start();
            }
            FileLogUtils.debug(TAG, "MyUiDataListener onError end");
        }
    }

    /**
     * Dispatches the current step, on a cached pool thread when called from outside a dispatch and
     * directly when called from inside one. The runnable is built once and reused for every later
     * call.
     */
    private void scheduleStep() {
        stopped = false;
        // The first call creates the runnable and marks it posted, so the first dispatch always
        // goes through the pool.
        if (pendingRunnable == null) {
            pendingRunnable = () -> {
                runnablePosted = false;
                dispatchStep();
                runnablePosted = true;
            };
            runnablePosted = true;
        }
        // runnablePosted is false only while pendingRunnable runs dispatchStep, so a nested call
        // from a step handler such as finishAndAdvance runs inline on that thread.
        if (runnablePosted) {
            ThreadPoolManager.executeCached(pendingRunnable);
        } else {
            dispatchStep();
        }
    }

    /**
     * Does nothing when stopped or when no step resolves. Otherwise it picks the first type check
     * that matches the current step and starts that handler, then calls hideChild for the step
     * whatever its type, unmatched types included.
     */
    private void dispatchStep() {
        if (stopped) {
            return;
        }
        if (currentChildPaper == null) {
            return;
        }
        ChildPaperItemBean currChildItemBean = getCurrentItem();
        if (currChildItemBean == null) {
            FileLogUtils.debug(TAG, "startChildPaper error flowIndex = " + flowIndex);
            return;
        }
        // playFlag stays true after a synchro item with FileParams "0", so the mute set for that
        // playback is kept while the flow moves on.
        if (!playFlag) {
            AudioMuter.setMuted(false);
        }
        String type = currChildItemBean.getType();
        FileLogUtils.debug(TAG, "startChildPaper type = " + type);
        FileLogUtils.debug(TAG, "startChildPaper " + JsonUtils.toJson(currChildItemBean));

        // The checks run in order and the first match wins, so a type accepted by more than one
        // check only gets the earlier handler.
        if (QuestionTypeUtils.isHtmlFile(type)) {
            uiCallback.markChild(currChildItemBean);
        } else if (QuestionTypeUtils.isAudioFile(type)) {
            playAudio(currChildItemBean, 0);
        } else if (QuestionTypeUtils.isWait(type)) {
            promptPlayHint(currChildItemBean);
        } else if (QuestionTypeUtils.isFinishType(type)) {
            finishAndAdvance();
        } else if (QuestionTypeUtils.isVideoFile(type)) {
            playFileOrNotify(currChildItemBean);
        } else if (QuestionTypeUtils.isRecordFile(type)) {
            recordAnswer(currChildItemBean);
        } else if (QuestionTypeUtils.isViewPngType(type)) {
            showViewPng(currChildItemBean);
        } else if (QuestionTypeUtils.isPause(type)) {
            stopAndNotify(currChildItemBean);
        } else if (QuestionTypeUtils.isChangeText(type)) {
            showItem(currChildItemBean);
        } else if (QuestionTypeUtils.isUserAudio(type)) {
            playLocalAudio(currChildItemBean, 0);
        }
        if (uiCallback != null) {
            uiCallback.hideChild(currChildItemBean);
        }
    }

    /**
     * Video steps resumed by continueFlowWork go through here with their start time in seconds.
     */
    private void playSubAudio(ChildPaperItemBean currChildItemBean, int duration) {
        playChildItem(currChildItemBean, duration);
    }

    /**
     * Passing no point with last set marks the dialogue answer rejected with zero scores, then
     * puts finishTag in the title.
     */
    private void resumeDialogue() {
        fillDialogueAnswer(dialoguePaperItem, null, repeatEnabled, true);
        uiCallback.setTitle(finishTag);
    }

    /**
     * A pause step halts all media first and then shows the step in the UI; the flow waits until a
     * caller resumes it.
     */
    private void stopAndNotify(ChildPaperItemBean bean) {
        stopCurrentStep();
        uiCallback.showChild(bean);
    }

    /**
     * FileParams "1" plays the file full screen through startCurrStep; any other value marks the
     * step like an HTML page.
     */
    private void playFileOrNotify(ChildPaperItemBean bean) {
        if ("1".equals(bean.getFileParams())) {
            playChildItem(bean, 0);
        } else if (uiCallback != null) {
            uiCallback.markChild(bean);
        }
    }

    /**
     * A wait step passes its play time as both the current and the total value, and the UI counts
     * down from there.
     */
    private void promptPlayHint(ChildPaperItemBean bean) {
        uiCallback.onPositionTip(bean.getPlayTime(), bean.getPlayTime(), bean.getPlayHint());
    }

    /**
     * Releases the current step's media, blocks the calling thread for 200 ms, then advances;
     * nextStep relies on this ordering.
     */
    private void finishAndDelayNext() {
        finishedOperate();
        SystemClock.sleep(200);
        stepForward();
    }

    /**
     * Shows a "viewpng" step's subtitle and advances straight away, so the step never waits for
     * the user.
     */
    private void showViewPng(ChildPaperItemBean bean) {
        String fileName = bean.getFileName();
        if (fileName.startsWith("viewpng")) {
            // Takes the text between the first and last single quote, for example viewpng('Look
            // here') gives Look here.
            String subtitle = fileName.substring(fileName.indexOf("'") + 1, fileName.lastIndexOf("'"));
            uiCallback.setHint(subtitle);
        }
        finishAndAdvance();
    }

    /**
     * A null item or an empty play hint leaves the subtitle unchanged.
     */
    private void showHintIfAny(ChildPaperItemBean bean) {
        if (bean == null) {
            return;
        }
        String subTitle = bean.getPlayHint();
        if (!StorageHelper.isEmpty(subTitle)) {
            uiCallback.setSubtitle(subTitle);
        }
    }

    /**
     * Returns the step before the current one in the cached child paper, or null when no child
     * paper is loaded yet.
     */
    public ChildPaperItemBean getPreviousItem() {
        if (currentChildPaper == null) {
            return null;
        }
        return currentChildPaper.getFlowIndex(flowIndex - 1);
    }

    /**
     * Returns a new listener on each call that passes the loaded score to commitScore; rePoint
     * gives one to whichever evaluator it uses.
     */
    public PointListener getPointListener() {
        return new PointListener() {
            @Override
            public void onPointLoaded(PaperPointBean pointBean) {
                commitScore(pointBean);
            }
        };
    }

    /**
     * 流程位置回退一步
     */
    public void rewindFlowIndex() {
        if (flowIndex > 0) {
            flowIndex--;
        }
    }

    /**
     * Returns true when the paper is null or the position is past the end of its section.
     * Otherwise it returns true only on the last item of the last section once flowIndex has
     * reached that item's last record step.
     */
    public boolean isLastRecordItem() {
        if (paper == null) {
            return true;
        }
        // This holds the last section index, not the count, to compare directly with sectionIndex.
        int paperSectionSize = paper.getSectionSize() - 1;
        SectionBean sectionBean = paper.getSectionBean(sectionIndex);
        if (sectionBean == null || sectionBean.getSectionItemSize() <= sectionItemIndex) {
            return true;
        }
        int itemSize = sectionBean.getSectionItemSize() - 1;
        boolean lastSectionItem = false;
        if (sectionIndex == paperSectionSize) {
            if (sectionItemIndex == itemSize) {
                lastSectionItem = true;
            }
        }
        // Any item before the paper's last item is reported as not last, whatever its steps.
        if (!lastSectionItem) {
            return false;
        }

        SectionItemBean sectionItemBean = sectionBean.getSectionItemBean(sectionItemIndex);
        List<ChildPaperItemBean> flowData = sectionItemBean.getFlowData();
        if (flowData != null) {
            // Scans from the end so the first record step found is the last one. Example: flow
            // audio, record, record, finish has its last record at 2, so flowIndex 1 gives false
            // and 2 gives true; an item with no record step gives false.
            for (int i = flowData.size() - 1; i > -1; i--) {
                ChildPaperItemBean childPaperItemBean = flowData.get(i);
                String type = childPaperItemBean.getType();
                if (QuestionTypeUtils.isRecordFile(type)) {
                    if (i > flowIndex) {// i 为最后一个录音条目的位置
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isWaitingForSync() {
        return waitingForSync;
    }

    /** True on the paper's very first step, where preStep has nowhere to go back to. */
    public boolean isFirstStep() {
        // Compares only the three indices, so it also holds right after construction with a 0, 0
        // start.
        return sectionIndex == 0 && sectionItemIndex == 0 && flowIndex == 0;
    }

    public boolean isCurrentRecord() {
        if (currentChildPaper == null) {
            return false;
        }
        ChildPaperItemBean currChildItemBean = getCurrentItem();
        if (currChildItemBean == null) {
            FileLogUtils.debug(TAG, "isRecord error flowIndex = " + flowIndex);
            return false;
        }
        String type = currChildItemBean.getType();
        return QuestionTypeUtils.isRecordFile(type);
    }

    /**
     * Moves the indices one step back, crossing item and section boundaries onto the last step of
     * the previous item and staying at 0, 0, 0 at the very start. The cached section, item and
     * child paper are not updated; preStep reloads them through startFlowWork.
     */
    private void rewindOneStep() {
        if (flowIndex > 0) {
            flowIndex--;
        } else {
            // Example: at item 2, step 0, the position becomes item 1 and its last step, such as
            // step 4 when that flow has 5 steps; an empty flow gives step 0.
            if (sectionItemIndex > 0) {
                sectionItemIndex--;
                SectionItemBean sectionItemBean = paper.getSectionBean(sectionIndex).getSectionItemBean(sectionItemIndex);
                if (sectionItemBean.getFlowSize() > 0) {
                    flowIndex = sectionItemBean.getFlowSize() - 1;
                } else {
                    flowIndex = 0;
                }
            } else {
                // Moving into the previous section lands on that section's last item.
                if (sectionIndex > 0) {
                    sectionIndex--;
                    SectionBean sectionBean = paper.getSectionBean(sectionIndex);
                    sectionItemIndex = sectionBean.getSectionItemSize() - 1;
                    SectionItemBean sectionItemBean = sectionBean.getSectionItemBean(sectionItemIndex);
                    if (sectionItemBean.getFlowSize() > 0) {
                        flowIndex = sectionItemBean.getFlowSize() - 1;
                    } else {
                        flowIndex = 0;
                    }
                } else {
                    sectionIndex = 0;
                    sectionItemIndex = 0;
                    flowIndex = 0;
                }
            }
        }
    }

    /**
     * User-driven skip. It finishes the current step and advances, then shows the play hint of the
     * step it lands on; while exiting it does nothing.
     */
    public void nextStep() {
        FileLogUtils.debug(TAG, "nextStep\r\n");
        if (exiting) return;
        stopped = false;
        // For a sub item whose current step is a synchro video not shown full screen, stepBackward
        // first moves past that step, so the call below releases and advances from the step after
        // it.
        if (currentSectionItem != null && currentSectionItem.isSubItem()) {
            ChildPaperItemBean currChildItemBean =
                    currentSectionItem.getFlowIndex(flowIndex);
            if (currChildItemBean != null) {
                String type = currChildItemBean.getType();
                if (QuestionTypeUtils.isVideoFile(type)
                        && !"1".equals(currChildItemBean.getFileParams())
                        && "1".equals(currChildItemBean.getSynchro())) {
                    stepBackward();
                }
            }
        }
        // The indices change before this returns even though the next step may be dispatched on a
        // pool thread, so the hint lookup below sees the new position.
        finishAndDelayNext();
        if (currentSectionItem != null) {
            ChildPaperItemBean currItem = currentSectionItem.getFlowIndex(flowIndex);
            showHintIfAny(currItem);
        }
    }

    /**
     * User-driven step back. It stops any recording for type-group sources, releases media and
     * rewinds one step, then maps the position to flowList and may move back one more entry for
     * audio steps. It then skips finish and viewpng steps and restarts the flow there, showing
     * that step's play hint.
     */
    public void preStep() {
        FileLogUtils.debug(TAG, "preStep\r\n");
        // For a recording in progress, recorderHelper.start is called and the SpeechManager record
        // listener is set to null before the flow moves.
        if ((StorageHelper.isTypeInEitherGroup(sourceType)) && recorderHelper != null) {
            ChildPaperItemBean currChildItemBean = getCurrentItem();
            if (currChildItemBean != null && QuestionTypeUtils.isRecordFile(currChildItemBean.getType())) {
                FileLogUtils.debug(TAG, "preStep isRecord");
                recorderHelper.start();
                SpeechManager.getInstance().setRecordListener((PointListener2) null);
            }
        }

        // Tells the UI the flow is running again before media is released and the indices change.
        uiCallback.start();
        finishedOperate();

        if (paper == null) {
            return;
        }
        SectionBean sectionBean = paper.getSectionBean(sectionIndex);
        if (sectionBean == null || sectionBean.getSectionItemSize() <= sectionItemIndex) {
            return;
        }

        // Only the indices change here; startFlowWork further down reloads the section, item and
        // child paper.
        rewindOneStep();
        ChildPaperItemBean currItem = findCurrentItem();
        // When the rewound position maps to the item started last, or nothing was started yet,
        // landing on an audio step moves one more entry back in flowList so the user does not just
        // replay the same audio.
        if (currItem == lastStartedItem || lastStartedItem == null) {
            ChildPaperItemBean childPaperItemBean =
                    paper.getSectionBean(sectionIndex)
                            .getSectionItemBean(sectionItemIndex).getFlowIndex(flowIndex);
            if (childPaperItemBean != null
                    && QuestionTypeUtils.matchesAudio(childPaperItemBean.getType(), childPaperItemBean.getFileParams())) {
                int index = flowList.indexOf(currItem);
                // Both tests together need index of 2 or more, so the first two entries of
                // flowList never move back further.
                if (index > 0 && (index - 1) > 0) {
                    currItem = flowList.get(index - 1);
                    flowIndex = currItem.getChildPaperIndex();
                    sectionItemIndex = currItem.getSectionItemIndex();
                    sectionIndex = currItem.getSectionIndex();
                }
            }
        } else {
            // The rewound position maps to another item than the last one started, so the position
            // jumps to that flowList entry.
            flowIndex = currItem.getChildPaperIndex();
            sectionItemIndex = currItem.getSectionItemIndex();
            sectionIndex = currItem.getSectionIndex();
        }

        SectionItemBean currSectionItemBean = paper.getSectionBean(sectionIndex).getSectionItemBean(sectionItemIndex);
        // Finish and viewpng steps advance at once when dispatched, so they are skipped backwards.
        // Example: flow audio, html, finish with flowIndex 2 settles on step 1.
        while (flowIndex > -1) {
            ChildPaperItemBean nextPaperItem = currSectionItemBean.getFlowIndex(flowIndex);
            if (nextPaperItem != null && !QuestionTypeUtils.isFinishType(nextPaperItem.getType())
                    && !QuestionTypeUtils.isViewPngType(nextPaperItem.getType())) {
                break;
            }
            flowIndex--;
        }
        // When every earlier step was skipped the loop leaves -1, and the item restarts from step
        // 0.
        if (flowIndex < 0 || flowIndex >= currSectionItemBean.getFlowSize()) {
            flowIndex = 0;
        }

        // Blocks 200 ms before restarting; the same pause sits between release and advance in
        // finishAndDelayNext.
        SystemClock.sleep(200);

        startFlowWork();

        // Uses the item fetched before startFlowWork, which may have clamped sectionItemIndex, to
        // read the subtitle.
        ChildPaperItemBean childPaperItemBean = currSectionItemBean.getFlowIndex(flowIndex);

        if (childPaperItemBean != null) {
            String subTitle = childPaperItemBean.getPlayHint();
            if (!StorageHelper.isEmpty(subTitle)) {
                uiCallback.setSubtitle(subTitle);
            }
        }
    }

    /**
     * Checks the previous step of the current item. The bounds check keeps flowIndex - 1 in range,
     * and any exception gives false.
     */
    public boolean wasPreStepRecorded() {
        boolean preStepIsWasRecord = false;
        try {
            if (flowIndex > 0) {
                ChildPaperItemBean childPaperItemBean = getPreviousItem();
                if (childPaperItemBean != null) {
                    preStepIsWasRecord = QuestionTypeUtils.isRecordFile(childPaperItemBean.getType());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileLogUtils.debug(TAG, "preStepWasRecord exception");
        }
        return preStepIsWasRecord;
    }

    /**
     * Re-evaluates the oldest waiting point. A recording still on disk goes to the web-socket
     * channel or to SpeechManager, picked by a preference. A missing recording is committed at
     * once with an empty score.
     */
    public void rePoint() {
        rePointMode = true;
        boolean useWebSocket = AppPrefsUtils.isAiCloudChannelEnabled();
        logMessage("rePoint useWebSocket is " + useWebSocket);
        PaperPointBean paperPointBean = com.zaltator.secondary.utils.helper.PointHelper.getInstance().peekWaitPoint();
        if (paperPointBean == null) {
            logMessage("rePoint pointBean == null return");
            return;
        }
        File file = paperPointBean.getRecordLocalFile();
        // Without a recording file there is nothing to evaluate, so the point is marked as an
        // empty success and commitScore, seeing rePointMode, takes up the next waiting point.
        if (file.exists()) {
            paperPointBean.setRecordEnd();
            if (useWebSocket) {
                EtsSocketManager.getInstance().setRecordListener(getPointListener());
                EtsSocketManager.getInstance().startRecord(paperPointBean);
            } else {
                SpeechManager.getInstance().setRecordListener(getPointListener());
                SpeechManager.getInstance().startEvaluate(context, paperPointBean, true);
                SpeechManager.getInstance().markWaitStart();
            }
        } else {
            paperPointBean.setEmptyScore();
            paperPointBean.setPointSuccess();
            commitScore(paperPointBean);
        }
    }

    /**
     * Releases the three shared players and nulls them; every later use checks for null, so media
     * calls after this do nothing.
     */
    public void releaseResources() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (recorderHelper != null) {
            recorderHelper.release();
            recorderHelper = null;
        }
        if (mediaPlayerHelper != null) {
            mediaPlayerHelper.release();
            mediaPlayerHelper = null;
        }
        // Sets stopped only if a step was ever scheduled, so a queued dispatchStep returns without
        // acting.
        if (pendingRunnable != null) {
            stopped = true;
        }
    }

    /**
     * Plays the user's own recording for this step from startTime seconds. When the file is
     * missing the step is skipped and the remembered dialogue item is filled with an empty
     * rejected answer.
     */
    private void playLocalAudio(ChildPaperItemBean currChildItemBean, int duration) {
        File dir = StorageHelper.buildRecordFile(currChildItemBean, paperId);
        if (dir.exists()) {
            playFile(dir, duration, currChildItemBean.getPlayHint());
        } else {
            stepForward();
            resumeDialogue();
        }

    }

    /**
     * Maps the three indices to a flowList entry: an exact match on section, item and step, else
     * the entry just before the first one that lies after the position, else the last entry. It
     * returns null only for an empty list.
     */
    private ChildPaperItemBean findCurrentItem() {
        ChildPaperItemBean tempItemBean = null;

        for (int i = 0; i < flowList.size(); i++) {
            ChildPaperItemBean itemBean = flowList.get(i);
            if (sectionIndex == itemBean.getSectionIndex() && sectionItemIndex == itemBean.getSectionItemIndex()) {
                if (flowIndex == itemBean.getChildPaperIndex()) {
                    tempItemBean = itemBean;
                    break;
                } else {
                    // Example: entries for item (0, 1) at steps 0, 2 and 5 with flowIndex 3 give
                    // the step-2 entry, the one before the first larger step.
                    if (flowIndex < itemBean.getChildPaperIndex()) {
                        tempItemBean = (i < 1 ? itemBean : flowList.get(i - 1));
                        break;
                    }
                }
            } else if ((sectionIndex == itemBean.getSectionIndex() && sectionItemIndex < itemBean.getSectionItemIndex())
                    || sectionIndex < itemBean.getSectionIndex()) {
                // Reached at the first entry in a later item or section; the position falls
                // between entries, so the previous entry is taken, or the first one when the
                // position comes before all.
                tempItemBean = (i < 1 ? itemBean : flowList.get(i - 1));
                break;
            }
        }

        // A position after every entry maps to the last entry.
        if (tempItemBean == null && flowList.size() > 0) {
            tempItemBean = flowList.get(flowList.size() - 1);
        }
        return tempItemBean;
    }

    /**
     * Releases the current step's media, then advances; the release must run first because
     * stepForward changes which step is current.
     */
    public void finishAndAdvance() {
        finishedOperate();
        stepForward();
    }

    /**
     * Releases the UI media view on the main thread and pauses the recorder, audio and video
     * helpers on the calling thread.
     */
    private void releaseMedia() {
        if (uiCallback != null) {
            ToastUtils2.runOnMainThread(uiCallback::release);
        }

        if (recorderHelper != null) {
            recorderHelper.pause();
        }

        if (audioPlayer != null) {
            audioPlayer.pause();
        }

        if (mediaPlayerHelper != null) {
            mediaPlayerHelper.pause();
        }
    }

    /**
     * 恢复到之前的位置
     */
    public void restoreItem(ChildPaperItemBean childPaperItemBean) {
        // Sets lastStartedItem and the position from the given item, reloading the section and
        // item by list index, then finishes that step and advances, so the flow resumes at the
        // step after it.
        lastStartedItem = childPaperItemBean;
        sectionIndex = childPaperItemBean.getSectionIndex();
        currentSection = paper.getSectionData().get(sectionIndex);
        sectionItemIndex = childPaperItemBean.getSectionItemIndex();
        currentSectionItem = currentSection.getSectionItemData().get(sectionItemIndex);
        currentChildPaper = currentSectionItem.getChildPaperBean();
        flowIndex = childPaperItemBean.getChildPaperIndex();
        finishAndAdvance();
    }

    private void showItem(ChildPaperItemBean currChildItemBean) {
        if (uiCallback != null) {
            uiCallback.bindChild(currChildItemBean);
        }
    }

    /**
     * Starts a recording for the current step, unless the record permission check returns true. It
     * builds a dialogue point for type9 sources and a paper point otherwise. Evaluation starts
     * before the recorder, whose onPointData callback streams audio into SpeechManager, and the UI
     * then shows the record tip.
     */
    private void recordAnswer(ChildPaperItemBean currChildItemBean) {
        if (PermissionChecker2.getInstance().requestRecordIfDenied(context)) {
            return;
        }
        PaperPointBean pointBean;
        // For type9, the dialogue item is also kept in dialoguePaperItem for resumeDialogue.
        if (StorageHelper.isType9(sourceType)) {
            dialoguePaperItem = uiCallback.findDialogue(currChildItemBean.getEntityOrder());
            pointBean = PaperPointFactory.buildDialoguePoint(dialoguePaperItem, currChildItemBean, sourceType, resId, workId, mistakeId);
        } else {
            pointBean = PaperPointFactory.buildPaperPoint(paper, currChildItemBean, sourceType, resId, workId, mistakeId);
        }
        if (pointBean == null) {
            FileLogUtils.debug(TAG, "recordAnswer pointBean == null");
            return;
        }
        if (recorderHelper == null) {
            FileLogUtils.debug(TAG, "recordAnswer mRecorderHelper == null");
            return;
        }
        SpeechManager.getInstance().startEvaluate(context, pointBean);
        recorderHelper.startRecord(pointBean, createRecordCallback(pointBean, currChildItemBean));
        uiCallback.showRecordTip(currChildItemBean.getPlayTime(), currChildItemBean.getPlayTime(), currChildItemBean.getPlayHint());
    }

    public List<ChildPaperItemBean> getFlowList() {
        return flowList;
    }

    /**
     * Plays the step's audio file from startTime seconds. When neither the stored path nor a
     * case-insensitive match exists, setStep(3) is reported.
     */
    private void playAudio(ChildPaperItemBean currChildItemBean, int startTime) {
        AudioMuter.setMuted(false);
        File file = new File(currChildItemBean.getAudioFilePath());
        if (!file.exists()) {
            file = FileUtils2.findFileIgnoreCase(file);
        }
        if (!file.exists()) {
            if (uiCallback != null) {
                FileLogUtils.debug(TAG, "playAudio showPackError path = " + file.getAbsolutePath());
                // setStep codes in this class: 1 for missing page images, 2 for missing media in
                // startCurrStep, 3 for missing step audio here.
                uiCallback.setStep(3);
            }
            return;
        }
        playFile(file, startTime, currChildItemBean.getPlayHint());
    }

    /**
     * For a record step still waiting on synchro media, clears the sync state; then releases media
     * for any resolved step.
     */
    private void finishedOperate() {
        ChildPaperItemBean currChildItemBean = getCurrentItem();
        if (currChildItemBean == null) {
            FileLogUtils.debug(TAG, "finishedOperate error flowIndex = " + flowIndex);
            return;
        }
        if (QuestionTypeUtils.isRecordFile(currChildItemBean.getType()) && waitingForSync) {
            playFlag = false;
            waitingForSync = false;
            playingSyncItem = null;
        }
        releaseMedia();
    }

    public ChildPaperItemBean getCurrentItem() {
        if (currentChildPaper == null) {
            return null;
        }
        return currentChildPaper.getFlowIndex(flowIndex);
    }

    /**
     * 判断试卷是否回答完成
     */
    private boolean isSectionFinished() {
        // Returns the whole-paper completion from PaperUtils, and only while sectionIndex is
        // within the paper; otherwise false.
        if (paper != null && paper.getSectionSize() - 1 >= sectionIndex) {
            return PaperUtils.getInstance().isPaperFinish(paper);
        } else {
            return false;
        }
    }

    /**
     * Plays a step's media as a real playback with a size listener that does nothing.
     */
    public void playChildItem(ChildPaperItemBean childItem, int startTime) {
        startCurrStep(childItem, startTime, true, new SizeChangeListener() {
            @Override
            public void onSizeChanged(int width, int height) {

            }
        });
    }

    /**
     * Applies web answers to the item with this entity order: choice items are merged and scored
     * with mergeUserAnswers, fill-in-blank items are stored and scored with scoreAnswers. An empty
     * or null fill-in list changes nothing.
     */
    private void applyAnswers(List<AnswerBean> answerArr, String entityOrder) {
        if (paper == null) {
            return;
        }
        SectionItemBean currSectionItemBean = paper.getSectionItemBean(entityOrder);
        if (currSectionItemBean == null) {
            return;
        }
        String category = currSectionItemBean.getCategory();
        if (QuestionTypeUtils.isChoose(category)) {
            // A null answer list becomes an empty one, so every choice falls back to the saved
            // answer or to "Z".
            mergeUserAnswers(currSectionItemBean, answerArr == null ? new ArrayList<>() : answerArr);
        } else if (QuestionTypeUtils.isFillInBlanks(category) && answerArr != null && !answerArr.isEmpty()) {
            currSectionItemBean.setUserAnswerData(answerArr);
            scoreAnswers(currSectionItemBean, answerArr);
        }
    }

    /**
     * Plays an audio file and, once it is prepared, seeks and reports the rounded-up total seconds
     * to the UI. When the player is released or the file is missing, nothing is played and the UI
     * gets no callback.
     */
    public void playFile(File file, int startTime, String playHint) {
        if (audioPlayer != null && file != null && file.exists()) {
            audioPlayer.playFileWithListener(file, new AudioPlayListener() {
                // In practice mode a start time outside the step's PlayParams range restarts at
                // the range start. Example: PlayParams "12.4,30" with startTime 0 seeks to second
                // 12, since 12.4 + 0.5 is truncated to 12.
                @Override
                public void onPrepared() {
                    super.onPrepared();
                    if (audioPlayer == null) {
                        return;
                    }
                    int seekTime = startTime;
                    if (practiceMode && currentChildPaper != null) {
                        ChildPaperItemBean currChildItemBean = getCurrentItem();
                        if (currChildItemBean != null && !StorageHelper.isEmpty(currChildItemBean.getPlayParams())) {
                            String[] range = currChildItemBean.getPlayParams().split(",");
                            // 起播时间不在给定区间内时，从区间起点开始播放
                            if (range.length == 2 && (startTime < StorageHelper.toFloatSafe(range[0])
                                    || startTime > StorageHelper.toFloatSafe(range[1]))) {
                                seekTime = (int) (StorageHelper.toFloatSafe(range[0]) + 0.5F);
                            }
                        }
                    }
                    // Example: a duration of 65300 ms gives 65 whole seconds, plus one for the
                    // remainder, so 66 is shown.
                    int seconds = audioPlayer.getDuration() / 1000;
                    if (seekTime > 0) {
                        audioPlayer.seekTo(seekTime * 1000);
                    }
                    int total = audioPlayer.getDuration() % 1000 != 0 ? seconds + 1 : seconds;
                    uiCallback.setLabelCount(total, playHint, seekTime);
                }
            });
        }
    }

    /**
     * Resumes the current step at startTime seconds, clamping negatives to 0. Audio and video
     * steps are replayed from that time, and a wait step gets its countdown back. A record step
     * still waiting on synchro media replays that media instead; any other step is dispatched
     * again.
     */
    public void continueFlowWork(int startTime) {
        stopped = false;
        ChildPaperItemBean currChildItemBean = getCurrentItem();
        if (currChildItemBean == null) {
            FileLogUtils.debug(TAG, "continueFlowWork error flowIndex = " + flowIndex);
            return;
        }
        if (startTime < 0) {
            startTime = 0;
        }
        if (QuestionTypeUtils.isAudioFile(currChildItemBean.getType())) {
            playAudio(currChildItemBean, startTime);
        } else if (QuestionTypeUtils.isUserAudio(currChildItemBean.getType())) {
            playLocalAudio(currChildItemBean, startTime);
        } else if (QuestionTypeUtils.isWait(currChildItemBean.getType())) {
            uiCallback.onPositionTip(startTime, currChildItemBean.getPlayTime(), currChildItemBean.getPlayHint());
        } else if (QuestionTypeUtils.isVideoFile(currChildItemBean.getType())) {
            playSubAudio(currChildItemBean, startTime);
        } else {
            // Searches backwards from the current step for the nearest video step, moves flowIndex
            // there and plays it from the start through playAudio.
            if (QuestionTypeUtils.isRecordFile(currChildItemBean.getType()) && waitingForSync) {
                // 回到前面最近的媒体条目重新播放
                List<ChildPaperItemBean> flowData = currentChildPaper.getFlowData();
                int index = flowIndex;
                ChildPaperItemBean mediaItem = null;
                for (; index > -1; index--) {
                    mediaItem = flowData.get(index);
                    if (QuestionTypeUtils.isVideoFile(mediaItem.getType())) {
                        flowIndex = index;
                        break;
                    }
                }
                if (mediaItem != null) {
                    playAudio(mediaItem, 0);
                }
                return;
            }
            scheduleStep();
        }
    }

    /**
     * Returns whether the step is the one whose page answers are read. For a sub item that is its
     * last HTML step. When the flow has no HTML step, a named file counts when its HTML holds a
     * choose2 div or a fill_word span; non-sub items never count.
     */
    private boolean hasChoiceHtml(ChildPaperItemBean bean) {
        SectionItemBean sectionItemBean = paper.getSectionItemBean(bean.getEntityOrder());
        if (sectionItemBean.isSubItem()) {
            List<ChildPaperItemBean> flowData = sectionItemBean.getChildPaperBean().getFlowData();
            for (int i = flowData.size() - 1; i > -1; i--) {
                if (QuestionTypeUtils.isHtmlFile(flowData.get(i).getType())) {
                    return bean.getChildPaperIndex() == i;
                }
            }
            if (!StorageHelper.isEmpty(bean.getFileName())) {
                String html = FileUtils2.readText(new File(bean.getHtmlFilePath()));
                // A class such as choose2 or choose2abc matches, since \w* allows any word
                // characters after the prefix.
                if (!Pattern.compile("<div class=\"choose2\\w*\">").matcher(html).find()) {
                    return html.contains("<span class=\"fill_word\">");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the item's choice answers from its correct answers, in their order. Each takes the
     * web answer with the same id, else the saved one when the web left it as "Z", and scores full
     * marks only on an exact match with the standard answer. The result replaces the contents of
     * userAnswers in place; any exception leaves the stored data as it was.
     */
    private void mergeUserAnswers(SectionItemBean sectionItemBean, List<AnswerBean> userAnswers) {
        List<AnswerBean> userAnswerData = sectionItemBean.getUserAnswerData();
        try {
            List<AnswerBean> httpDatas = sectionItemBean.getCorrectAnswer();
            List<AnswerBean> tmpUserAnswers = new ArrayList<>(httpDatas.size());
            String userAnswer;
            for (AnswerBean httpAnswer1 : httpDatas) {

                // 新建用户答案
                AnswerBean userAnswerCopy = new AnswerBean();
                // "Z" is the unselected default kept when no web answer matches.
                userAnswer = "Z";
                for (AnswerBean webViewAnswer1 : userAnswers) {
                    if (TextUtils.equals(webViewAnswer1.getId(), httpAnswer1.getId())) {
                        userAnswer = webViewAnswer1.getUserAnswer();
                        break;
                    }
                }

                if (userAnswerData != null) {
                    // 答案未选择状态才使用之前的答案
                    if (StorageHelper.isEquals("Z", userAnswer)) {
                        for (AnswerBean zt : userAnswerData) {
                            // Saved answers match by the correct answer's own id or by the rebuilt
                            // entityOrder-based id, so answers stored under either form are found.
                            if (TextUtils.equals(zt.getId(), httpAnswer1.getId()) || TextUtils.equals(zt.getId(), sectionItemBean.getEntityOrder() + "_" + httpAnswer1.getId().split("_")[1])) {
                                userAnswer = zt.getUserAnswer();
                                break;
                            }
                        }
                    }
                }
                // The id is rebuilt from the item's entity order and the second part of the
                // correct id: "7_3" under entity order 12 becomes "12_3".
                userAnswerCopy.setId(sectionItemBean.getEntityOrder() + "_" + httpAnswer1.getId().split("_")[1]);
                userAnswerCopy.setMaxScore(httpAnswer1.getMaxScore());
                userAnswerCopy.setCurrentScore(0);
                userAnswerCopy.setStandardAnswer(httpAnswer1.getStandardAnswer());
                userAnswerCopy.setUserAnswer(userAnswer);
                if (TextUtils.equals(userAnswerCopy.getUserAnswer(), userAnswerCopy.getStandardAnswer())) {
                    userAnswerCopy.setCurrentScore(httpAnswer1.getMaxScore());
                }
                tmpUserAnswers.add(userAnswerCopy);
            }
            // The caller's list is cleared and refilled, so the same list object becomes the
            // item's stored answers.
            userAnswers.clear();
            userAnswers.addAll(tmpUserAnswers);
            sectionItemBean.setUserAnswerData(userAnswers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the indices from the item and reloads the section, item and child paper by list index.
     */
    private void restoreFlowPosition(ChildPaperItemBean bean) {
        flowIndex = bean.getChildPaperIndex();
        sectionIndex = bean.getSectionIndex();
        sectionItemIndex = bean.getSectionItemIndex();
        currentSection = paper.getSectionData().get(sectionIndex);
        currentSectionItem = currentSection.getSectionItemData().get(sectionItemIndex);
        currentChildPaper = currentSectionItem.getChildPaperBean();
    }

    /**
     * Gives the point an empty score, advances once if a pending advance was requested and the
     * flow is not stopped, then commits the score.
     */
    private void handleEmptyPoint(PaperPointBean point) {
        point.setEmptyScore();
        if (pendingAdvance && !stopped) {
            pendingAdvance = false;
            stepForward();
        }
        commitScore(point);
    }

    public void logMessage(String msg) {
        FileLogUtils.debug(TAG, msg);
    }

    /**
     * Stops the flow and sets exiting so stepForward and nextStep stop advancing. It then asks the
     * page for answers, saved on arrival, and calls getScore right after the request goes out.
     */
    public void exitExam(View root, ChildPaperItemBean bean) {

        stopCurrentStep();

        exiting = true;
        collectWebAnswers(root, bean, new OnAnswersListener() {
            @Override
            public void onAnswersLoaded(List<AnswerBean> result) {
                saveAnswers(result, bean.getEntityOrder());
            }
        });

        // Runs before the answer callbacks, which arrive later on a pooled thread.
        uiCallback.getScore();

    }

    /**
     * The WebView must be an ExamWebView, the cast needs it; the image check reports once a page
     * has collected its material images.
     */
    public void bindWebView(WebView wv) {
        ((ExamWebView) wv).collectImgPaths((path, isSuccess) -> {
            // A page whose material images are not all on disk reports setStep(1).
            if (!isSuccess) {
                FileLogUtils.debug(TAG, "htmlLoadFinished showPackError path = " + path);
                uiCallback.setStep(1);
            }
        });
    }

    /**
     * Reads answers for a sub item's page and uploads them unless isClose is set; with isClose
     * they are still applied to the paper by collectWebAnswers, just not queued.
     */
    public void collectAnswers(View root, ChildPaperItemBean bean, boolean isClose) {
        if (paper == null || bean == null) {
            return;
        }

        String entityOrder = bean.getEntityOrder();
        SectionItemBean sectionItemBean = paper.getSectionItemBean(entityOrder);
        // Main items carry no answers of their own, so nothing is read.
        if (sectionItemBean == null || sectionItemBean.isMainItem()) {
            return;
        }

        collectWebAnswers(root, bean, new OnAnswersListener() {
            @Override
            public void onAnswersLoaded(List<AnswerBean> result) {
                if (!isClose) {
                    saveAnswers(result, entityOrder);
                }
            }
        });
    }

    /**
     * Asks the page in the root view for the item's answers, applies them to the paper on a pooled
     * thread, then passes them to the listener. For a video step it only releases media. Whatever
     * the page, media is released once the request is made.
     */
    private void collectWebAnswers(View root, ChildPaperItemBean bean, OnAnswersListener listener) {
        if (QuestionTypeUtils.isVideoFile(bean.getType())) {
            releaseMedia();
            return;
        }
        if (paper == null || root == null) {
            return;
        }

        String entityOrder = bean.getEntityOrder();
        SectionItemBean sectionItemBean = paper.getSectionItemBean(entityOrder);
        ExamWebView webView = root.findViewById(R.id.wv_webview);
        if (sectionItemBean == null || webView == null) {
            return;
        }

        // Only the step picked by hasChoiceHtml is read, so one item's answers are not taken from
        // several of its pages.
        if (hasChoiceHtml(bean)) {
            ExamWebView.AnswerListener answerListener = new ExamWebView.AnswerListener() {
                @Override
                public void onAnswersReceived(List<AnswerBean> result) {
                    ThreadPoolManager.executeCached(new Runnable() {
                        @Override
                        public void run() {
                            applyAnswers(result, entityOrder);
                            if (listener != null) {
                                listener.onAnswersLoaded(result);
                            }
                        }
                    });
                }
            };

            String subject = sectionItemBean.getCategory();
            // Fill-in-blank pages are asked by entity order; choice pages only on an HTML step.
            if (QuestionTypeUtils.isFillInBlanks(subject)) {
                webView.requestBlankAnswer(entityOrder, answerListener);
            } else if (QuestionTypeUtils.isChoose(subject)
                    && QuestionTypeUtils.isHtmlFile(bean.getType())) {
                webView.requestChooseAnswer(subject, answerListener);
            }
        }
        finishedOperate();

    }

    /**
     * Scores fill-in answers against the item's correct answers by id: each matched answer gets
     * its id rebuilt, the max score, the standard answer, normalized text and full or zero score.
     * Unmatched answers stay as they are, and any exception leaves the stored data unchanged.
     */
    private void scoreAnswers(SectionItemBean sectionItemBean, List<AnswerBean> userAnswers) {
        try {
            List<AnswerBean> httpAnswers = sectionItemBean.getCorrectAnswer();
            for (int i = 0; i < userAnswers.size(); i++) {
                AnswerBean userAnswer = userAnswers.get(i);
                for (int j = 0; j < httpAnswers.size(); j++) {
                    AnswerBean httpAnswer = httpAnswers.get(j);

                    if (httpAnswer.getId().equals(userAnswer.getId())) {
                        String[] temp = userAnswer.getId().split("_");
                        userAnswer.setId(sectionItemBean.getEntityOrder() + "_" + temp[1]);
                        float maxScore = httpAnswer.getMaxScore();
                        userAnswer.setMaxScore(maxScore);
                        userAnswer.setCurrentScore(0);
                        userAnswer.setStandardAnswer(httpAnswer.getStandardAnswer());
                        String ua = userAnswer.getUserAnswer();
                        if (ua != null) {
                            ua = ua.trim();
                            // Trimming and collapsing whitespace turns "  the   cat " into "the
                            // cat" before comparison.
                            ua = ua.replaceAll("\\s{2,}", " ");
                            userAnswer.setUserAnswer(ua);
                        }
                        boolean isRight = StorageHelper.matchesWords(userAnswer.getUserAnswer(), httpAnswer.getStandardAnswer(), true, false);
                        if (isRight) {
                            userAnswer.setCurrentScore(maxScore);
                        }
                        break;
                    }
                }
            }

            sectionItemBean.setUserAnswerData(userAnswers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles media buffer reports. A synchro item is handled once per playback: it stores the
     * position on the next step, sets the sync flags and, when playing, advances while the media
     * continues. Any other item just updates the seconds label.
     */
    private void handlePlayProgress(
            ChildPaperItemBean currChildItemBean,
            int startTime,
            boolean isPlay,
            ChildPaperBean childPaperBean) {
        if (playingSyncItem == currChildItemBean && isPlay) {
            return;
        }
        // Synchro items hand over to the next step at their first progress report.
        if ("1".equals(currChildItemBean.getSynchro())) { // 同步素材
            playingSyncItem = currChildItemBean;
            if (childPaperBean != null) {
                ChildPaperItemBean next = childPaperBean.getFlowIndex(flowIndex + 1);

                if (next == null) {
                    FileLogUtils.debug(TAG, "playView error flowIndex = " + flowIndex);
                    return;
                }
                if (mediaPlayerHelper == null) {
                    return;
                }
                int currentPosition = mediaPlayerHelper.getPosition();
                // Positions of one hour or more are not stored; below that the next step gets the
                // position in whole seconds.
                if (currentPosition < 60 * 60 * 1000) {
                    next.setPlayTime(currentPosition / 1000);
                }
            }
            // FileParams "0" keeps the mute in place for the following steps.
            playFlag = "0".equals(currChildItemBean.getFileParams());
            waitingForSync = true;
            // A non-playing report clears playingSyncItem so a later playback of the same item is
            // handled again.
            if (isPlay) {
                stepForward();
            } else {
                playingSyncItem = null;
            }
        } else {
            if (mediaPlayerHelper == null) {
                return;
            }
            int position = mediaPlayerHelper.getPosition();
            // Rounds up to whole seconds: 4200 ms shows 5.
            int seconds = position / 1000;
            int milliseconds = position % 1000;
            if (milliseconds != 0) {
                seconds += 1;
            }
            if (isPlay) {
                uiCallback.setLabelCount(seconds, currChildItemBean.getPlayHint(), startTime);
            }
        }
    }

    /**
     * Stops the current step, moves the position to the given item and plays its media from
     * playTime seconds. It tries the audio path, then a case-insensitive match, then the mp4 path;
     * when none exists it reports setStep(2).
     */
    public void startCurrStep(ChildPaperItemBean childPaperItemBean, int playTime, boolean isPlay, SizeChangeListener listener) {
        if (!isPlay) {
            playingSyncItem = null;
        }

        stopCurrentStep();
        restoreFlowPosition(childPaperItemBean);

        File file = new File(childPaperItemBean.getAudioFilePath());    // 判断文件格式
        if (!file.exists()) {
            file = FileUtils2.findFileIgnoreCase(file);
        }
        if (!file.exists()) {
            file = new File(childPaperItemBean.getAudioFileMp4Path());
        }
        final File target = file;
        if (!target.exists()) {
            if (uiCallback != null) {
                FileLogUtils.debug(TAG, "startCurrStep showPackError path = " + target.getAbsolutePath());
                uiCallback.setStep(2);
            }
            return;
        }

        VideoPlayListener videoPlayListener = new VideoPlayListener() {
            // Every buffer report goes through handlePlayProgress before the size listener sees
            // it.
            @Override
            public void onBufferUpdate(int arg0, int arg1) {
                handlePlayProgress(childPaperItemBean, playTime, isPlay, currentChildPaper);
                if (listener != null) {
                    listener.onSizeChanged(arg0, arg1);
                }
            }
        };
        // FileParams "1" plays without the UI's surface after releasing the UI media view; other
        // items refresh the UI and play onto its surface view.
        if ("1".equals(childPaperItemBean.getFileParams())) {
            ToastUtils2.runOnMainThread(() -> {
                uiCallback.release();
                if (mediaPlayerHelper == null) {
                    return;
                }
                mediaPlayerHelper.play(target, null, playTime * 1000, videoPlayListener);
            });
        } else {
            // Synchro items with FileParams "0" are played muted.
            boolean syncPlay = "1".equals(childPaperItemBean.getSynchro()) && "0".equals(childPaperItemBean.getFileParams());
            AudioMuter.setMuted(syncPlay);
            // Only surface playback records the started item that preStep compares against.
            lastStartedItem = childPaperItemBean;
            ToastUtils2.runOnMainThread(() -> {
                uiCallback.refresh();
                if (mediaPlayerHelper == null) {
                    return;
                }
                mediaPlayerHelper.play(target, uiCallback.getSurfaceView(), playTime * 1000, syncPlay, videoPlayListener);
            });
        }
    }

    /**
     * Scans every section item for the entity order and returns its stored answer list; a null
     * paper or no match gives a new empty list.
     */
    public List<AnswerBean> getUserAnswers(String entityOrder) {
        if (paper == null) {
            return new ArrayList<>();
        }

        for (SectionBean sectionBean : paper.getSectionData()) {
            for (SectionItemBean sectionItemBean : sectionBean.getSectionItemData()) {
                if (TextUtils.equals(sectionItemBean.getEntityOrder(), entityOrder)) {
                    return sectionItemBean.getUserAnswerData();
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Builds the recorder callback for one recording, tied to its point and step; each event
     * updates the point's state and then the flow or the score.
     */
    public PointListener2 createRecordCallback(
            PaperPointBean pointBean,
            ChildPaperItemBean item
    ) {
        return new PointListener2() {
            // Passes recording time and position to the UI.
            @Override
            public void onPointProgress(long time, int pos) {
                uiCallback.setDuration(time, pos);
            }

            // An empty recording is scored as empty.
            @Override
            public void onPointStart() {
                FileLogUtils.debug(TAG, "recordAnswer recordEmpty");
                pointBean.setRecordEmpty();
                handleEmptyPoint(pointBean);
            }

            // A recording error is also scored as empty.
            @Override
            public void onPointPause() {
                FileLogUtils.debug(TAG, ("recordAnswer recordError"));
                pointBean.setRecordError();
                handleEmptyPoint(pointBean);
            }

            // Without record permission the flow stops, steps back one step and input is disabled,
            // and no score is committed.
            @Override
            public void onPointStop() {
                FileLogUtils.debug(TAG, "recordAnswer permissionForbidden");
                pointBean.setRecordPermission();
                stopCurrentStep();
                if (flowIndex > 0) {
                    flowIndex--;
                }
                uiCallback.disableInput();
            }

            // Stop-record type 1 drops this one result and resets the type to 0; otherwise the
            // score is committed.
            @Override
            public void onPointLoaded(PaperPointBean bean) {
                FileLogUtils.debug(TAG, "recordAnswer finishRecord");
                int stopRecordType = AppPrefsUtils.getStopRecordType();
                if (stopRecordType == 1) {
                    AppPrefsUtils.setStopRecordType(0);
                    FileLogUtils.debug(TAG, "recordAnswer finishRecord return");
                    return;
                }
                commitScore(bean);
            }

            // At record end, evaluation stops and the flow advances if a pending advance was
            // requested and it is not stopped.
            @Override
            public void onPointError(String sid) {
                FileLogUtils.debug(TAG, "recordAnswer stopRecord seqId = " + sid);
                pointBean.setRecordEnd();
                SpeechManager.getInstance().stopEvaluate();
                SpeechManager.getInstance().markWaitStart();
                if (pendingAdvance && !stopped) {
                    pendingAdvance = false;
                    stepForward();
                }
            }

            // At record start, the point and answer flags are set and the step's bad-record mark
            // is cleared.
            @Override
            public void onPrepared() {
                FileLogUtils.debug(TAG, "recordAnswer startRecord");
                pointBean.setRecordStart();
                AppPrefsUtils.setAnswerSubjectFlag(1, paperId, pointBean.getEntityOrder());
                item.setRecordBad(false);
            }

            // Streams each recorded audio chunk into the running evaluation.
            @Override
            public void onPointData(byte[] data, int size) {
                SpeechManager.getInstance().addAudioStreamData(data, size);
            }
        };
    }

    /**
     * Commits one evaluated point. Practice mode only fills the dialogue item. Book-sync skips bad
     * recordings, and error points from type-group courses go to the error list. Any other point
     * is stored as the item's first answer, queued as an upload with the queue trimmed to this
     * work and sent, and saved in PointHelper.
     */
    private void commitScore(PaperPointBean paperPointBean) {

        if (practiceMode) {
            DialoguePaperItemBean dpib = uiCallback.findDialogue(paperPointBean.getEntityOrder());
            fillDialogueAnswer(dpib, paperPointBean, repeatEnabled, false);
            uiCallback.setTitle(paperPointBean.getEntityId());
            return;
        } else if (bookSync) {
            // A recording that PaperUtils marks bad for this entity and section is neither stored
            // nor uploaded.
            String entityOrder = paperPointBean.getEntityOrder();
            boolean recordBad = PaperUtils.getInstance().isRecordBad(paper, entityOrder, sectionIndex);
            if (recordBad) {
                return;
            }

            AppPrefsUtils.setScoreFinishFlag(1, paperId, entityOrder);
        } else if (StorageHelper.isTypeInEitherGroup(paperPointBean.getCourseType())) {
            // Error points are kept for later instead of being uploaded.
            if (paperPointBean.isPointError()) {
                FileLogUtils.debug(TAG, "commitRecordScore isPointError " + paperPointBean.getEntityOrder());
                com.zaltator.secondary.utils.helper.PointHelper.getInstance().addErrorPoint(paperPointBean);
                return;
            }
        }
        if (paper == null) {
            return;
        }
        SectionItemBean sectionItemBean = paper.getSectionItemBean(paperPointBean.getEntityOrder());
        if (sectionItemBean == null) {
            return;
        }
        List<AnswerBean> userAnswers = sectionItemBean.getUserAnswerData();
        AnswerBean answerBean;
        // A point item keeps a single answer: the first entry is reused, or one is created when
        // the list is empty.
        if (userAnswers == null || userAnswers.size() == 0) {
            userAnswers = new ArrayList<>();
            answerBean = new AnswerBean();
            userAnswers.add(answerBean);
            sectionItemBean.setUserAnswerData(userAnswers);
        } else {
            answerBean = userAnswers.get(0);
        }
        answerBean.setId(paperPointBean.getEntityOrder());
        answerBean.setCurrentScore(paperPointBean.getRealScore());
        answerBean.setUserAnswer(paperPointBean.getRecordName());
        answerBean.setMaxScore(paperPointBean.getMaxScore());
        if (uiCallback != null) {
            uiCallback.getScore();
        }

        // The upload carries the point's score, real score, record and XML URLs and detailed
        // score, with empty file ids.
        float pointScore = paperPointBean.getPointScore();
        String category = paperPointBean.getCategory();
        AudioSyncBean bean = new AudioSyncBean();
        final String type = "" + paperPointBean.getOrder();
        bean.setMistakeId(paperPointBean.getMistakeId());
        bean.setSetId(paperPointBean.getSetId());
        bean.setEntityId(paperPointBean.getEntityId());
        bean.setOrder(type);
        bean.setScore(paperPointBean.getPointScore() + "");
        bean.setRealScore(paperPointBean.getRealScore() + "");
        bean.setGraduation(paperPointBean.getGraduation());
        bean.setResId(paperPointBean.getResId());
        bean.setWorkId(paperPointBean.getWorkId());
        bean.setCorrect(paperPointBean.getCorrect());
        bean.setUploadFileId("");
        String recordUrl = paperPointBean.getRecordUrl();
        bean.setUploadFileUrl(recordUrl);
        bean.setDetailFileId("");
        String xmlUrl = paperPointBean.getXmlUrl();
        bean.setDetailFileUrl(xmlUrl);
        bean.setRecordScoreDetail(pointScore, category, true, paperPointBean.getXmlScoreBean());

        AudioSyncHelper.getInstance().addRequestBean(bean);
        // Requests for other works are dropped before sending, so the queue holds only this
        // point's work.
        AudioSyncHelper.getInstance().removeNoneThisWork(paperPointBean.getWorkId());
        AudioSyncHelper.getInstance().sendToServer(syncListener);

        com.zaltator.secondary.utils.helper.PointHelper.getInstance().savePoint(paperPointBean);

        // In rePoint mode each commit takes up the next waiting point.
        if (rePointMode) {
            rePoint();
        }

    }

    /**
     * Fills a dialogue item from a point: the percent score, repeat mode, per-part scores, file
     * URLs and the text colored by the score. A null item is ignored.
     */
    public void fillDialogueAnswer(DialoguePaperItemBean item, PaperPointBean bean, boolean notify, boolean last) {
        if (item == null) {
            return;
        }
        // With no point, a rejected point, or last set, the answer is rejected, the per-part
        // scores are 0 and the text is colored without score details.
        boolean reject = bean == null || bean.isReject() || last;
        boolean noPoint = bean == null;
        // A missing point gives 0, which is then converted to a percent score.
        float realScore = noPoint ? 0 : bean.getPointScore();
        item.setRealScore(StorageHelper.toPercentScore(realScore));
        item.setRepeatMode(notify);
        EtsXmlScoreBean xmlScoreBean = reject ? null : bean.getXmlScoreBean();

        AnswerBean answerBean = new AnswerBean();
        answerBean.setReject(reject);
        answerBean.setId(item.getEntityOrder());
        if (!reject && xmlScoreBean != null) {
            answerBean.setFluencyScore(xmlScoreBean.getFluencyScore());
            answerBean.setAccuracyScore(xmlScoreBean.getAccuracyScore());
            answerBean.setIntegrityScore(xmlScoreBean.getIntegrityScore());
            answerBean.setStressScore(xmlScoreBean.getStressScore());
            answerBean.setStandardScore(xmlScoreBean.getStandardScore());
        } else {
            answerBean.setFluencyScore(0);
            answerBean.setAccuracyScore(0);
            answerBean.setIntegrityScore(0);
            answerBean.setStressScore(0);
            answerBean.setStandardScore(0);
        }
        answerBean.setUploadFileId("");
        answerBean.setUploadFileUrl(noPoint ? "" : bean.getRecordUrl());
        answerBean.setDetailFileId("");
        answerBean.setDetailFileUrl(noPoint ? "" : bean.getXmlUrl());
        answerBean.setUserAnswer(noPoint ? "" : bean.getRecordName());
        answerBean.setStandardAnswer(noPoint ? "" : bean.getPointXmlPath());
        answerBean.setCurrentScore(realScore);
        answerBean.setMaxScore(item.getMaxScore());

        item.setAnswerBean(answerBean);

        String text = item.getTextContent();
        // Line breaks become <br> so the colored text keeps its lines in HTML.
        text = text.replaceAll("\n", "<br>");
        item.setColorText(ScoreHtmlHelper.colorText(text, xmlScoreBean, reject));
        item.setXmlScoreBean(xmlScoreBean);

    }

    /**
     * Queues one upload per typed answer with its score and choice detail, then trims the queue to
     * this work and sends it. An empty list, a null paper or an unknown entity order sends
     * nothing.
     */
    private void saveAnswers(List<AnswerBean> answerArr, String entityOrder) {
        if (answerArr == null || answerArr.size() == 0 || paper == null) {
            return;
        }
        uiCallback.getScore();
        SectionItemBean currSectionItemBean = paper.getSectionItemBean(entityOrder);
        if (currSectionItemBean == null) {
            return;
        }
        String category = currSectionItemBean.getCategory();
        for (AnswerBean appKeyValuePair : answerArr) {
            AudioSyncBean bean = new AudioSyncBean();
            float score = appKeyValuePair.getCurrentScore();
            bean.setResId(resId);
            bean.setWorkId(workId);
            bean.setMistakeId(mistakeId);
            // Single-exam papers send correct as 1, others 0.
            boolean isSingle = paper.isSingleExam();
            bean.setCorrect(isSingle ? 1 : 0);
            bean.setSetId(paperId);
            bean.setEntityId(appKeyValuePair.getEntityId());
            bean.setOrder(appKeyValuePair.getOrder() + "");
            bean.setScore("" + score);
            bean.setChooseScoreDetail(score, category, appKeyValuePair.getUserAnswer());
            // Typed answers have no file, so the upload file id is "0" and the URLs are empty.
            bean.setUploadFileId("0");
            bean.setUploadFileUrl("");
            bean.setDetailFileId("");
            bean.setDetailFileUrl("");
            AudioSyncHelper.getInstance().addRequestBean(bean);
        }
        // Sent once after all answers are queued, through the shared listener that chains the
        // remaining requests.
        AudioSyncHelper.getInstance().removeNoneThisWork(workId);
        AudioSyncHelper.getInstance().sendToServer(syncListener);
    }

}
