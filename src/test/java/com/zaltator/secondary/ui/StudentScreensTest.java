package com.zaltator.secondary.ui;

import static com.dalnoro.learnremit.TestSupport.server;
import static com.dalnoro.learnremit.TestSupport.waitUntil;
import static com.zaltator.secondary.ui.Screens.live;
import static com.zaltator.secondary.ui.Screens.liveForText;
import static com.zaltator.secondary.ui.Screens.openStarted;
import static com.zaltator.secondary.ui.Screens.selectTab;
import static com.zaltator.secondary.ui.Screens.started;
import static com.zaltator.secondary.ui.Screens.student;
import static com.zaltator.secondary.ui.Screens.tap;
import static com.zaltator.secondary.ui.Screens.tapDialog;
import static com.zaltator.secondary.ui.Screens.texts;
import static com.zaltator.secondary.ui.Screens.transfer;
import static com.zaltator.secondary.ui.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.ExamPagerAdapter;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.PaperPointBean;
import com.zaltator.secondary.ui.learn.practice.PracticeExamAct;
import com.zaltator.secondary.ui.learn.practice.PracticeResultAct;
import com.zaltator.secondary.ui.learn.practice.PracticeWaitAct;
import com.zaltator.secondary.ui.learn.work.WorkDetailAct;
import com.zaltator.secondary.ui.learn.work.WorkHistoryAct;
import com.zaltator.secondary.ui.learn.work.WorkRankingAct;
import com.zaltator.secondary.ui.learn.work.WorkReSubmitListAct;
import com.zaltator.secondary.ui.main.WorkCommitTipsAct;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.PaperPointFactory;
import com.zaltator.secondary.utils.PathUtils;
import com.zaltator.secondary.utils.helper.PointHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * The student's screens of the homework and exam module, opened the way the module opens them, on
 * a device with the stub server: sign-in, the main screen's tabs and the homework screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentScreensTest {

    @Rule
    public final ExternalResource run = Screens.run();

    @Test
    public void transferSignsTheStudentInAndOpensTheMainScreen() {
        // without an unexpired card, the module is closed to him
        assertEquals("170006", transfer(true, "20001", "xdh-session-20001"));
        Screens.cardBought();
        assertEquals("ok", transfer(true, "20001", "xdh-session-20001"));
        assertEquals(801, AppPrefsUtils.getResourceIdOrDefault());
        assertEquals(EtsMainStudentAct.class, started());

        assertEquals("40001", transfer(true, "20001", "not-the-session"));
        assertEquals("账号信息有误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void mainScreenShowsTheLearnColumnsAndTheHomeworkList() {
        EtsMainStudentAct main = student();
        waitForText(main, "朗读练习|0/2");
        // the shared page bundle and the settings the screens read
        waitUntil(() -> new File(PathUtils.getCommonResourceDir(), "FileList.ets").isFile());
        assertEquals(80, AppPrefsUtils.getHomeworkRankRate());

        selectTab(main, 1);
        waitForText(main, "Unit 3 听说模拟");
        assertTrue(texts(main), texts(main).contains("Unit 1 朗读句子"));
        assertEquals("1", server().lastCall("/g/homework/list").params.get("status"));
        assertEquals(3, AppPrefsUtils.getUnfinishedWorkNum());
    }

    /** The task tab's row of a homework. */
    private static View row(Activity main, String name) {
        ListView list = main.findViewById(R.id.lv_work);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_tab_task_title);
            if (title != null && title.getText().toString().equals(name)) {
                return list.getChildAt(i).findViewById(R.id.layout_work);
            }
        }
        throw new AssertionError("no row " + name + " in " + texts(list));
    }

    /** Opens a current homework from the task tab; off Wi-Fi the download is confirmed first. */
    static WorkDetailAct homework(EtsMainStudentAct main, String name) {
        selectTab(main, 1);
        waitForText(main, name);
        tap(row(main, name));
        tapDialog(R.id.btn_ok);
        WorkDetailAct detail = (WorkDetailAct) openStarted();
        if (!PointHelper.getInstance().hasPendingPoints()) {
            waitForText(detail, "大题|");
        }
        return detail;
    }

    @Test
    public void homeworkDetailDownloadsThePaperAndOpensTheExam() {
        WorkDetailAct detail = homework(student(), "Unit 1 朗读句子");
        assertTrue(texts(detail), texts(detail).contains("Unit 1 朗读句子|朗读练习|"));
        assertTrue(texts(detail), texts(detail).contains("总分2分|朗读句子|2分|开始作业|"));
        String zip = server().ets().zipName("old-60001");
        assertTrue(new File(PathUtils.getResourceDir() + zip, "file_list").isFile());
        waitUntil(() -> server().calls().stream().anyMatch(call -> call.path.equals("/log_collector")
                && "s6001".equals(call.params.get("set_id")) && "download_zip_on_success".equals(call.params.get("type"))));

        tap(detail.findViewById(R.id.layout_start));
        Intent exam = Screens.next();
        assertEquals(PracticeExamAct.class.getName(), exam.getComponent().getClassName());
        assertEquals("7002", ((HomeworkListItemRes) exam.getSerializableExtra("k_homework_bean")).getId());
    }

    /** The homework's sentence read aloud in its exam, which ends once the reading is synced. */
    private static void readAloud(WorkDetailAct detail) {
        tap(detail.findViewById(R.id.layout_start));
        PracticeExamAct exam = (PracticeExamAct) openStarted();
        // the sentence's recording step counts down while the microphone hears it read aloud
        liveForText(exam, "请朗读 00:06");
        tap(exam.findViewById(R.id.cpcsi_timer_progress0));
        live(() -> exam.isFinishing() && synced("60001", "1") != null, 10_000);
    }

    @Test
    public void homeworkIsRecordedScoredSyncedHandedInCelebratedAndRanked() {
        EtsMainStudentAct main = student();
        readAloud(homework(main, "Unit 1 朗读句子"));
        StubServer.Call sync = synced("60001", "1");
        assertEquals("7002", sync.params.get("homework_id"));
        assertEquals("60001", sync.params.get("entity_id"));
        assertTrue(sync.params.get("score"), Float.parseFloat(sync.params.get("score")) > 3.5f);

        PracticeResultAct result = resultAfterWait();
        waitForText(result, "/2");
        assertTrue(texts(result), texts(result).matches(".*\\|1\\.[5-9]\\|/2\\|用时：\\|\\d秒\\|1\\|朗读句子\\|重做\\|1\\.[5-9]\\|/2分\\|.*"));
        // handed in: its use time is final
        assertEquals("1", Screens.lastCall("/m/homework/set-use-time", "homework_id", "7002").params.get("reset"));

        // the celebration: above the rank rate, it offers the ranking of the homework
        WorkCommitTipsAct tips = (WorkCommitTipsAct) openStarted();
        assertEquals(View.VISIBLE, tips.findViewById(R.id.layout_has_rank).getVisibility());
        tap(tips.findViewById(R.id.btn_goto_ranking));
        WorkRankingAct ranking = (WorkRankingAct) openStarted();
        waitForText(ranking, "共2人");
        assertTrue(texts(ranking), texts(ranking).contains("显示得分率前80%的同学|共2人|王小明|李华|"));
        assertEquals("7002", server().lastCall("/point-service/homework/rank/list").params.get("homework_id"));
        // and so does its detail, opened from the history
        main.openWorkHistory();
        WorkHistoryAct history = (WorkHistoryAct) openStarted();
        waitForText(history, "Unit 1 朗读句子");
        tap(row(history, "Unit 1 朗读句子"));
        waitForText(openStarted(), "查看排名");
    }

    /** Back on the main screen, the task tab loads its list again; the homework's row opens its detail without asking, its paper downloaded. */
    private static WorkDetailAct reopened(EtsMainStudentAct main, String name) {
        selectTab(main, 0);
        selectTab(main, 1);
        SwipeRefreshLayout list = main.findViewById(R.id.pfll_refresh);
        live(() -> !list.isRefreshing(), 10_000);
        tap(row(main, name));
        return (WorkDetailAct) openStarted();
    }

    @Test
    public void aHomeworkLeftMidwayIsRedoneFromItsDetailAndItsScoresAreReset() {
        EtsMainStudentAct main = student();
        PracticeExamAct exam = mockExamRead(main);
        live(() -> synced("50101", "1") != null, 10_000);
        tap(exam.findViewById(R.id.layout_topbar_left));
        tapDialog(R.id.btn_ok);
        // opened again, the begun homework offers a redo once its answers are loaded from the server
        WorkDetailAct again = reopened(main, "Unit 3 听说模拟");
        waitForText(again, "重做作业");
        tap(again.findViewById(R.id.layout_restart));
        tapDialog(R.id.btn_ok);
        Intent redo = Screens.next();
        assertEquals(PracticeExamAct.class.getName(), redo.getComponent().getClassName());
        assertTrue(redo.getBooleanExtra("exam_is_restart", false));
        // once the server has reset the homework's scores, the task tab is to load its list again
        live(AppPrefsUtils::isTabTaskFlushData, 10_000);
        assertEquals("s7001", Screens.lastCall("/m/set/reset-score-v2", "homework_id", "7001").params.get("set_id"));
        waitForText(reopened(main, "Unit 3 听说模拟"), "开始作业");
    }

    @Test
    public void aRankingThatFailedToLoadIsLoadedAgainByATap() {
        readAloud(homework(student(), "Unit 1 朗读句子"));
        resultAfterWait();
        WorkCommitTipsAct tips = (WorkCommitTipsAct) openStarted();
        // signed in on another device meanwhile: the server refuses this one's token
        server().ets().expireTokens("20001");
        tap(tips.findViewById(R.id.btn_goto_ranking));
        WorkRankingAct ranking = (WorkRankingAct) openStarted();
        waitForText(ranking, "排名加载失败，点击重试");
        // signed in again by the host, a tap loads the ranking
        assertEquals("ok", transfer(true, "20001", "xdh-session-20001"));
        tap(ranking.findViewById(R.id.layout_no_work_rank));
        waitForText(ranking, "共2人|王小明|李华|");
    }

    /** The wait screen, once all is scored and synced, opens the result screen. */
    private static PracticeResultAct resultAfterWait() {
        Screens.inFront(openStarted(), PracticeResultAct.class);
        return (PracticeResultAct) openStarted();
    }

    /** The last answer of this run (its sign-in's token) synced to the question of an item with that order. */
    private static StubServer.Call synced(String entityId, String order) {
        return server().calls().stream().filter(call -> call.path.equals("/m/audio/sync-v2") && AppPrefsUtils.getToken().equals(call.params.get("token"))
                && entityId.equals(call.params.get("entity_id")) && order.equals(call.params.get("order"))).reduce((a, b) -> b).orElse(null);
    }

    /**
     * The script bridge of the exam's page, once the exam has asked the page for its answers with that call. The
     * exam's steps run on the looper's clock, which the wait moves on slower than real time on a busy machine.
     */
    private static Object asked(ExamPagerAdapter pages, int page, String call) {
        live(() -> pages.getWebView(page) != null && ("javascript:etsCommon." + call + ";").equals(shadowOf(pages.getWebView(page)).getLastLoadedUrl()), 90_000);
        return shadowOf(pages.getWebView(page)).getJavascriptInterface("webInteraction");
    }

    /** The mock homework's exam, its passage read (the reading ended by a tap). */
    private static PracticeExamAct mockExamRead(EtsMainStudentAct main) {
        WorkDetailAct detail = homework(main, "Unit 3 听说模拟");
        tap(detail.findViewById(R.id.layout_start));
        PracticeExamAct exam = (PracticeExamAct) openStarted();
        liveForText(exam, "请朗读短文 00:1");
        tap(exam.findViewById(R.id.cpcsi_timer_progress0));
        return exam;
    }

    private static ExamPagerAdapter pages(PracticeExamAct exam) {
        return (ExamPagerAdapter) ((ViewPager) exam.findViewById(R.id.vp_exam)).getAdapter();
    }

    @Test
    public void mockHomeworkChoicesAndBlanksAreTakenFromThePagesScoredAndSyncedWithTheReading() throws Exception {
        ExamPagerAdapter pages = pages(mockExamRead(student()));
        // when a page's time is up, the exam asks it for the answers given; the page's script hands them on
        Object choices = asked(pages, 3, "getChoice('choose')");
        choices.getClass().getMethod("getAnswerList", String.class, String.class).invoke(choices,
                "[{\"id\":\"choose_50102_1\",\"answer\":\"B\"},{\"id\":\"choose_50102_2\",\"answer\":\"B\"}]", "choose");
        Object blanks = asked(pages, 4, "kttb_getAllInputAnswer('50103_1')");
        blanks.getClass().getMethod("getAllInputAnswer", String.class, int.class, int.class, int.class).invoke(blanks,
                "[{\"id\":\"50103_1\",\"answer\":\" library \"}]", 1, 1, 0);
        live(() -> synced("50103", "1") != null, 10_000);

        // B is right for the first question, wrong for the second; the blank is right
        assertEquals("1.0", synced("50102", "1").params.get("score"));
        assertTrue(synced("50102", "1").params.get("score_detail"), synced("50102", "1").params.get("score_detail").contains("\"choose\":\"B\""));
        assertEquals("0.0", synced("50102", "2").params.get("score"));
        assertEquals("1.0", synced("50103", "1").params.get("score"));
        PracticeResultAct result = resultAfterWait();
        waitForText(result, "/8");
        assertTrue(texts(result), texts(result).contains("|2|听后选择|1|/2分|3|听后填空|1|/1分|"));
    }

    @Test
    public void leavingTheExamMidwayKeepsTheAnswersGiven() throws Exception {
        PracticeExamAct exam = mockExamRead(student());
        live(() -> ((ViewPager) exam.findViewById(R.id.vp_exam)).getCurrentItem() == 3, 10_000);
        tap(exam.findViewById(R.id.layout_topbar_left));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("退出后将保存练习进度"));
        tapDialog(R.id.btn_ok);
        Object choices = asked(pages(exam), 3, "getChoice('choose')");
        choices.getClass().getMethod("getAnswerList", String.class, String.class).invoke(choices,
                "[{\"id\":\"choose_50102_1\",\"answer\":\"A\"}]", "choose");
        live(() -> synced("50102", "2") != null, 10_000);
        assertEquals("0.0", synced("50102", "1").params.get("score"));
        // an unanswered question is kept as such
        assertTrue(synced("50102", "2").params.get("score_detail"), synced("50102", "2").params.get("score_detail").contains("\"choose\":\"Z\""));
        assertEquals(222, shadowOf(exam).getResultCode());
    }

    /** A reading of the homework recorded before, whose scoring failed: the homework opens on the wait screen, which fails. */
    private static PracticeWaitAct failedReading(EtsMainStudentAct main) throws Exception {
        HomeworkListItemRes homework = (HomeworkListItemRes) homework(main, "Unit 1 朗读句子").getIntent().getSerializableExtra("k_homework_bean");
        // the reading was recorded, but the engine gave no score for it
        PaperBean paper = Screens.paper(homework);
        PaperPointBean point = PaperPointFactory.buildPaperPoint(paper, paper.getSectionItemBean("60001_1").getChildPaperBean().getFlowData().get(1),
                homework.getmCourseType(), homework.getResource_id(), homework.getId(), "");
        Files.copy(new File("stubs/server/data/read-aloud.wav").toPath(), point.getRecordLocalFile().toPath());
        point.setRecordEnd();
        PointHelper.getInstance().addErrorPoint(point);
        Screens.pass(500);

        // opened again, the homework waits for its score, which fails
        homework(main, "Unit 1 朗读句子");
        PracticeWaitAct wait = (PracticeWaitAct) openStarted();
        live(() -> wait.findViewById(R.id.layout_failed).getVisibility() == View.VISIBLE, 10_000);
        return wait;
    }

    @Test
    public void aReadingWhoseScoringFailedIsRescoredOnTheWaitScreenThroughTheSocket() throws Exception {
        PracticeWaitAct wait = failedReading(student());
        long sdkCalls = server().calls().stream().filter(call -> call.path.equals("/msp.do")).count();
        tap(wait.findViewById(R.id.tv_wait_repoint));
        live(() -> synced("60001", "1") != null, 10_000);
        StubServer.Call sync = synced("60001", "1");
        assertEquals("7002", sync.params.get("homework_id"));
        assertTrue(sync.params.get("score"), Float.parseFloat(sync.params.get("score")) > 1);
        assertTrue(sync.params.get("upload_file_url").startsWith("http://meepo-dx.xf-yun.com/download?key="));
        // scored by the engine's socket (the server's setting), not by the SDK
        assertEquals(sdkCalls, server().calls().stream().filter(call -> call.path.equals("/msp.do")).count());
        Screens.inFront(wait, PracticeResultAct.class);
        waitForText((PracticeResultAct) openStarted(), "/2");
    }

    @Test
    public void cancellingTheWaitForAFailedScoreDropsItAndLeavesForTheMainScreen() throws Exception {
        EtsMainStudentAct main = student();
        tap(failedReading(main).findViewById(R.id.tv_wait_cancel));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("取消后未评分的题目将不计分"));
        tapDialog(R.id.btn_cancel);
        Intent back = Screens.next();
        assertEquals(EtsMainStudentAct.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // opened again, the homework no longer waits for it
        WorkDetailAct detail = homework(main, "Unit 1 朗读句子");
        waitForText(detail, "开始作业");
        assertNull(synced("60001", "1"));
    }

    @Test
    public void historyAndResubmitListsShowTheEndedHomework() {
        EtsMainStudentAct main = student();
        main.openWorkHistory();
        WorkHistoryAct history = (WorkHistoryAct) openStarted();
        waitForText(history, "Unit 2 听说模拟");
        assertTrue(texts(history), texts(history).contains("Unit 2 补交朗读"));
        // the late hand-ins counted are those the late list shows
        assertTrue(texts(history), texts(history).contains("你有1份作业需要补交"));
        assertFalse(texts(history), texts(history).contains("Unit 1 朗读句子"));
        assertEquals("5", server().lastCall("/g/homework/list").params.get("status"));

        main.openResubmitList();
        WorkReSubmitListAct resubmit = (WorkReSubmitListAct) openStarted();
        waitForText(resubmit, "Unit 2 补交朗读");
        assertFalse(texts(resubmit), texts(resubmit).contains("Unit 2 听说模拟"));
        // an ended homework that allows it is handed in late, once
        ListView list = resubmit.findViewById(R.id.lv_work);
        tap(list.getChildAt(0).findViewById(R.id.layout_work));
        tapDialog(R.id.btn_ok);
        WorkDetailAct detail = (WorkDetailAct) openStarted();
        waitForText(detail, "补交作业");
        tap(detail.findViewById(R.id.layout_start));
        tapDialog(R.id.btn_ok);
        assertEquals(PracticeExamAct.class, started());
    }
}
