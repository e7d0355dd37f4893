package com.zaltator.secondary.ui;

import static com.dalnoro.learnremit.TestSupport.server;
import static com.dalnoro.learnremit.TestSupport.waitUntil;
import static com.zaltator.secondary.ui.Screens.live;
import static com.zaltator.secondary.ui.Screens.liveForText;
import static com.zaltator.secondary.ui.Screens.openStarted;
import static com.zaltator.secondary.ui.Screens.student;
import static com.zaltator.secondary.ui.Screens.tap;
import static com.zaltator.secondary.ui.Screens.tapDialog;
import static com.zaltator.secondary.ui.Screens.texts;
import static com.zaltator.secondary.ui.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.dalnoro.learnremit.TestSupport;
import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.ExamPagerAdapter;
import com.zaltator.secondary.model.bean.SetMockBean;
import com.zaltator.secondary.ui.learn.page.CourseActivity;
import com.zaltator.secondary.ui.learn.practice.PracticeAnswerAct;
import com.zaltator.secondary.ui.learn.practice.PracticeExamAct;
import com.zaltator.secondary.ui.learn.practice.PracticeResultAct;
import com.zaltator.secondary.ui.learn.practice.PracticeSubjectAct;
import com.zaltator.secondary.ui.learn.practice.PracticeWaitAct;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.PathUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

import stubserver.StubServer;

/**
 * The learn side of the module: a column's papers downloaded, a paper's overview, the practice
 * exam with its recording scored and synced, the result and the answer report.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeScreensTest {

    @Rule
    public final ExternalResource run = Screens.run();

    /** Opens the learn tab's first column, as a tap on its row does. */
    static CourseActivity column(EtsMainStudentAct main) {
        return column(main, 0, "Unit 2 朗读句子");
    }

    /** Opens the learn tab's column in that row, once it lists the paper. */
    private static CourseActivity column(EtsMainStudentAct main, int row, String paper) {
        waitForText(main, "朗读练习");
        ListView columns = main.findViewById(R.id.lv_column);
        columns.performItemClick(columns.getChildAt(row), row, 0);
        CourseActivity course = (CourseActivity) openStarted();
        live(() -> texts(course).contains(paper) && !texts(course).contains("加载中"), 10_000);
        return course;
    }

    static View card(CourseActivity course, int position) {
        return ((GridView) course.findViewById(R.id.gridview_course)).getChildAt(position);
    }

    /** Downloads the column's first paper, from that seed folder (off Wi-Fi the user confirms), and opens its overview. */
    static PracticeSubjectAct paper(CourseActivity course, String folder) {
        tap(card(course, 0));
        tapDialog(R.id.btn_ok);
        File unzipped = new File(PathUtils.getResourceDir() + server().ets().zipName(folder), "file_list");
        // until it is unzipped, a tap only says that it is being unzipped
        GridView cards = course.findViewById(R.id.gridview_course);
        live(() -> unzipped.isFile() && card(course, 0).findViewById(R.id.iv_course_download_icon).getVisibility() != View.VISIBLE
                && !((SetMockBean) cards.getAdapter().getItem(0)).isDownloadZip(), 10_000);
        tap(card(course, 0));
        PracticeSubjectAct subject = (PracticeSubjectAct) openStarted();
        live(() -> texts(subject).contains("共1大题") && !texts(subject).contains("加载中"), 10_000);
        return subject;
    }

    @Test
    public void columnListsItsPapersAndDownloadsOne() {
        CourseActivity course = column(student());
        assertEquals("朗读练习|Unit 1 朗读句子|未完成|Unit 2 朗读句子|未完成|", texts(course));
        assertEquals(View.VISIBLE, card(course, 1).findViewById(R.id.iv_course_download_lock).getVisibility());
        assertEquals("3", server().lastCall("/g/set/list").params.get("first_column_id").replaceAll("\\D", ""));

        PracticeSubjectAct subject = paper(course, "old-60001");
        waitUntil(() -> server().calls().stream().anyMatch(call -> call.path.equals("/log_collector")
                && "s6001".equals(call.params.get("set_id")) && "download_zip_on_success".equals(call.params.get("type"))));
        assertEquals("Unit 1 朗读句子|暂无成绩|共1大题|总分2分|朗读句子|2分|开始练习|",
                texts(subject).replaceFirst("^.*?(Unit 1)", "$1"));
    }

    @Test
    public void soundPopupSetsTheVolumeFollowsTheKeysAndEndsTheRecording() {
        PracticeSubjectAct subject = paper(column(student()), "old-60001");
        tap(subject.findViewById(R.id.tv_start_exam));
        PracticeExamAct exam = (PracticeExamAct) openStarted();
        liveForText(exam, "请朗读 00:08");
        AudioManager audio = exam.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        // the menu opens the popup over the screen in front
        Screens.inFront(exam, PracticeExamAct.class);
        tap(exam.findViewById(R.id.iv_topbar_right));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        SeekBar volume = popup.getContentView().findViewById(R.id.sb_phone_size);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        assertEquals(4, volume.getProgress());

        // the slider sets the music volume; the volume keys move the slider
        volume.setProgress(9);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        exam.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, volume.getProgress());

        // while the sentence is read, its button ends the recording, as the ring does
        tap(popup.getContentView().findViewById(R.id.iv_play));
        live(() -> exam.isFinishing() && Screens.lastCall("/m/audio/sync-v2", "homework_id", null) != null, 10_000);
    }

    @Test
    public void aPractisedPaperIsRedoneFromTheStartAndItsScoresAreReset() {
        CourseActivity course = column(student());
        tap(paper(course, "old-60001").findViewById(R.id.tv_start_exam));
        PracticeExamAct exam = (PracticeExamAct) openStarted();
        liveForText(exam, "请朗读 00:07");
        tap(exam.findViewById(R.id.cpcsi_timer_progress0));
        liveForText(course, "Unit 1 朗读句子|1.");
        // the wait screen left at once, the practised paper offers a redo
        Screens.next();
        tap(card(course, 0));
        PracticeSubjectAct subject = (PracticeSubjectAct) openStarted();
        live(() -> subject.findViewById(R.id.tv_re_exam_single).getVisibility() == View.VISIBLE, 10_000);
        tap(subject.findViewById(R.id.tv_re_exam_single));
        // the learn tab's reload mark, set once the server's reset is answered and the stored paper cleared
        AppPrefsUtils.setLearnFlushData(false);
        tapDialog(R.id.btn_ok);
        assertEquals(PracticeExamAct.class, Screens.started());
        live(AppPrefsUtils::isTabLearnFlushData, 10_000);
        assertEquals("801", Screens.lastCall("/m/set/reset-score-v2", "set_id", "s6001").params.get("resource_id"));
        // opened again, the paper has no score
        tap(card(course, 0));
        PracticeSubjectAct again = (PracticeSubjectAct) openStarted();
        live(() -> texts(again).contains("共1大题") && !texts(again).contains("加载中"), 10_000);
        assertTrue(texts(again), texts(again).endsWith("|暂无成绩|共1大题|总分2分|朗读句子|2分|开始练习|"));
    }

    @Test
    public void practiceIsRecordedOnALitScreenScoredSyncedAndReportedSectionBySection() {
        CourseActivity course = column(student());
        PracticeSubjectAct subject = paper(course, "old-60001");
        tap(subject.findViewById(R.id.tv_start_exam));
        PracticeExamAct exam = (PracticeExamAct) openStarted();
        liveForText(exam, "请朗读 00:06");
        // the screen stays lit while the exam is in front
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        tap(exam.findViewById(R.id.cpcsi_timer_progress0));
        live(() -> exam.isFinishing() && Screens.lastCall("/m/audio/sync-v2", "homework_id", null) != null, 10_000);

        StubServer.Call sync = Screens.lastCall("/m/audio/sync-v2", "homework_id", null);
        assertEquals("s6001", sync.params.get("set_id"));
        assertTrue(sync.params.get("score"), Float.parseFloat(sync.params.get("score")) > 3.5f);
        // the column's grid shows the synced score
        liveForText(course, "Unit 1 朗读句子|1.");

        assertEquals(PracticeWaitAct.class, openStarted().getClass());
        PracticeResultAct result = (PracticeResultAct) openStarted();
        waitForText(result, "/2分");
        assertTrue(texts(result), texts(result).matches(".*\\|1\\.[5-9]\\|/2\\|.*朗读句子\\|.*1\\.[5-9]\\|/2分\\|.*"));
        assertEquals("s6001", server().lastCall("/m/set/get-score-detail").params.get("set_id"));

        answerReportOpens(result, "朗读句子");
    }

    @Test
    public void aPapersAudioAndVideoStepsPlayAndTheExamGoesOnPastThem() throws Exception {
        TestSupport.hostMedia();
        CourseActivity course = column(student(), 1, "Unit 5 视听练习");
        PracticeSubjectAct subject = paper(course, "old-60003");
        tap(subject.findViewById(R.id.tv_start_exam));
        PracticeExamAct exam = (PracticeExamAct) openStarted();
        // each step's count shows once its player has the file: the audio's, then the video's on the video page
        live(() -> texts(exam).contains("请听录音 00:0"), 20_000);
        ViewPager pager = exam.findViewById(R.id.vp_exam);
        live(() -> pager.getCurrentItem() == 1, 10_000);
        // the device makes the video page's surface once it shows
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(((ExamPagerAdapter) pager.getAdapter()).getSurfaceView(1)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        liveForText(exam, "请看视频 00:0");
        // played to their end, the flow goes on to the next step and ends the exam
        liveForText(exam, "请作答 00:0");
        live(exam::isFinishing, 10_000);
        // the question's page hands on the answer it was asked for: it is scored and synced
        Object page = shadowOf(((ExamPagerAdapter) pager.getAdapter()).getWebView(0)).getJavascriptInterface("webInteraction");
        page.getClass().getMethod("getAnswerList", String.class, String.class).invoke(page, "[{\"id\":\"60003_1\",\"answer\":\"B\"}]", "choose");
        live(() -> Screens.lastCall("/m/audio/sync-v2", "entity_id", "60003") != null, 10_000);
        assertEquals("1.0", Screens.lastCall("/m/audio/sync-v2", "entity_id", "60003").params.get("score"));
        // the result's answer report opens the paper's answer page
        assertEquals(PracticeWaitAct.class, openStarted().getClass());
        PracticeResultAct result = (PracticeResultAct) openStarted();
        waitForText(result, "/1分");
        answerReportOpens(result, "听后选择");
        // opened again, the paper's overview shows its score
        tap(card(course, 0));
        waitForText(openStarted(), "Unit 5 视听练习|1分|共1大题|");
    }

    /** The result's first section opens its answer report, the paper's answer page on the device. */
    private static void answerReportOpens(PracticeResultAct result, String section) {
        ListView sections = result.findViewById(R.id.lv_result);
        sections.performItemClick(sections.getChildAt(0), 0, 0);
        PracticeAnswerAct answer = (PracticeAnswerAct) openStarted();
        waitForText(answer, section);
        WebView page = answer.findViewById(R.id.awv_content);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("file://"));
    }
}
