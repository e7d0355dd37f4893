/*
 * Walks the student screens against the stub server to show that locked and ended items open
 * nothing, and that an answer sent for them anyway is refused. refusedExam covers the answer path:
 * it starts the exam directly, answers, waits for the refusal dialog and follows its button back
 * to the main screen, returning the dialog's text. scoresOf then counts the sync-v2 calls the
 * server saw for that homework. The last two tests register a 60-second video with
 * ShadowMediaPlayer. They check the position VideoPlayHelper reports, the start it passes to its
 * listener, and that release leaves none of its service connections bound.
 */
package com.zaltator.secondary.ui;

import static com.dalnoro.learnremit.TestSupport.server;
import static com.dalnoro.learnremit.TestSupport.waitUntil;
import static com.zaltator.secondary.ui.Screens.live;
import static com.zaltator.secondary.ui.Screens.liveForText;
import static com.zaltator.secondary.ui.Screens.openStarted;
import static com.zaltator.secondary.ui.Screens.student;
import static com.zaltator.secondary.ui.Screens.tap;
import static com.zaltator.secondary.ui.Screens.texts;
import static com.zaltator.secondary.ui.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.download.VideoPlayHelper;
import com.zaltator.secondary.listener.VideoPlayListener;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.ui.learn.page.CourseActivity;
import com.zaltator.secondary.ui.learn.practice.PracticeExamAct;
import com.zaltator.secondary.ui.learn.work.WorkDetailAct;
import com.zaltator.secondary.ui.learn.work.WorkHistoryAct;
import com.zaltator.secondary.utils.PracticeIntents;
import com.zaltator.secondary.utils.helper.AudioSyncHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * The gates the module's jobs rest on: a locked set or homework, and an ended one, stay closed on
 * the screens, and the server takes no answers for them; the exam then says so. A video step's
 * position, which the next step's play time and the count shown are taken from.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleRulesTest {

    @Rule
    public final ExternalResource run = Screens.run();

    /**
     * Lets Screens.pass(1_000) run any delayed work, then requires that no activity was started
     * and that no dialog is showing.
     */
    private static void nothingStarts() {
        Screens.pass(1_000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
    }

    /** Someone who was already in the exam when the gate closed: the answer is refused on the server. */
    private static String refusedExam(Activity from, HomeworkListItemRes homework) {
        PaperBean paper = Screens.paper(homework);
        // The exam is started directly from the given screen rather than through its start button,
        // as for someone who opened it before the gate closed.
        from.startActivity(PracticeIntents.getPracticeExamIntent(from, paper, null, homework, null, null, false, 0, 0, 0));
        PracticeExamAct exam = (PracticeExamAct) openStarted();
        liveForText(exam, "请朗读 00:07");
        // Tapping the timer progress answers the step; the refusal then shows as a dialog, waited
        // for up to 10_000.
        tap(exam.findViewById(R.id.cpcsi_timer_progress0));
        openStarted();
        live(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10_000);
        // the refused answer is not kept for another try
        assertTrue(!AudioSyncHelper.getInstance().hasRequestBean());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = texts(dialog.getWindow().getDecorView());
        // its only way out: back to the main screen, closing the screens above it
        tap(dialog.findViewById(R.id.btn_ok));
        Intent main = Screens.next();
        assertEquals(EtsMainStudentAct.class.getName(), main.getComponent().getClassName());
        // Masking tests only the clear-top bit, so other flags on the intent do not fail the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The returned text is the dialog's texts joined by '|', which the caller compares whole.
        return shown;
    }

    /**
     * Scans the adapter for the homework with that id, skipping items of other types, and fails
     * the test instead of returning -1 when none matches.
     */
    private static int position(ListView list, String homeworkId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof HomeworkListItemRes && ((HomeworkListItemRes) item).getId().equals(homeworkId)) {
                return i;
            }
        }
        throw new AssertionError("no homework " + homeworkId);
    }

    private static HomeworkListItemRes item(ListView list, String homeworkId) {
        return (HomeworkListItemRes) list.getAdapter().getItem(position(list, homeworkId));
    }

    private static int scoresOf(String homeworkId) {
        int count = 0;
        for (stubserver.StubServer.Call call : server().calls()) {
            // Counts only sync-v2 calls whose homework_id matches; calling equals on the given id
            // keeps a call without that parameter from throwing.
            count += call.path.equals("/m/audio/sync-v2") && homeworkId.equals(call.params.get("homework_id")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void lockedSetsAndHomeworkStayLocked() {
        EtsMainStudentAct main = student();
        // a locked paper of a column: no download, nothing opens
        CourseActivity course = PracticeScreensTest.column(main);
        // Card 1 of the column is the locked paper, and its lock icon must show before the tap.
        View locked = PracticeScreensTest.card(course, 1);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.iv_course_download_lock).getVisibility());
        tap(locked);
        nothingStarts();

        // a locked homework: its detail shows the lock and its start does nothing
        WorkDetailAct detail = StudentScreensTest.homework(main, "Unit 4 朗读句子");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_work_white_lock).getVisibility());
        tap(detail.findViewById(R.id.layout_start));
        nothingStarts();

        // answered anyway (locked after it was opened): the server refuses, the exam says so
        HomeworkListItemRes homework = item(main.findViewById(R.id.lv_work), "7003");
        assertEquals("提示|未解锁的内容无法评分|我知道了|", refusedExam(detail, homework));
        // Exactly one sync-v2 call: the refused answer reached the server once and was not sent
        // again.
        assertEquals(1, scoresOf("7003"));
    }

    @Test
    public void endedHomeworkStaysClosed() {
        EtsMainStudentAct main = student();
        main.openWorkHistory();
        WorkHistoryAct history = (WorkHistoryAct) openStarted();
        waitForText(history, "Unit 2 听说模拟");
        ListView list = history.findViewById(R.id.lv_work);
        HomeworkListItemRes ended = item(list, "6901");
        // getChildAt uses the adapter position as the child index, which holds only while the list
        // shows from its first row.
        tap(list.getChildAt(position(list, "6901")).findViewById(R.id.layout_work));
        // Tapping the row shows a dialog that has to be confirmed before the detail opens.
        Screens.tapDialog(R.id.btn_ok);
        WorkDetailAct detail = (WorkDetailAct) openStarted();
        waitForText(detail, "作业已过期");
        tap(detail.findViewById(R.id.layout_start));
        nothingStarts();

        assertEquals("提示|当前作业已过期或失效，无法继续练习。|我知道了|", refusedExam(detail, ended));
        assertEquals(1, scoresOf("6901"));
    }

    /** A video step's file, sixty seconds long to the device's media framework. */
    private static File sixtySecondVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getCacheDir(), "step.mp4");
        // The file holds 16 zero bytes, and ShadowMediaPlayer takes the 60_000 ms duration and
        // zero preparation delay from the media info registered for its URI.
        Files.write(video.toPath(), new byte[16]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(video)), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        return video;
    }

    @Test
    public void aVideoStepsPositionIsWhereItPlaysNotItsLength() throws Exception {
        File video = sixtySecondVideo();
        VideoPlayHelper player = VideoPlayHelper.getInstance();
        // Idling the main looper first runs any work posted when the helper was got, before play
        // is called.
        shadowOf(Looper.getMainLooper()).idle();
        player.play(video, null, 0, null);
        // Position 0 is where play was asked to start, not the 60_000 ms length.
        assertEquals(0, player.getPosition());
    }

    @Test
    public void aVideoAskedForBeforeItsServiceIsBoundStartsWhereAskedAndTheServiceIsLetGo() throws Exception {
        File video = sixtySecondVideo();
        // each exam's flow asks for the helper
        VideoPlayHelper.getInstance();
        VideoPlayHelper player = VideoPlayHelper.getInstance();
        // A one-slot array lets the anonymous listener write its result; -1 stays if the listener
        // is never called.
        int[] heardStart = {-1};
        player.play(video, null, 20_000, new VideoPlayListener() {
            @Override
            public void onBufferUpdate(int percent, int totalDuration) {
                heardStart[0] = totalDuration;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The second argument of onBufferUpdate is expected to carry the asked start of 20_000,
        // heard only once the looper has been idled.
        assertEquals(20_000, heardStart[0]);
        player.release();
        // Connections are matched by the enclosing class of their class, so any inner or anonymous
        // connection of VideoPlayHelper still bound fails the check.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().stream()
                .noneMatch(connection -> connection.getClass().getEnclosingClass() == VideoPlayHelper.class));
    }
}
