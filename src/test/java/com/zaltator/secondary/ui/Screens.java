package com.zaltator.secondary.ui;

import static com.dalnoro.learnremit.TestSupport.server;
import static com.dalnoro.learnremit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalnoro.learnremit.Device;
import com.iflytek.cloud.SpeechEvaluator;
import com.zaltator.secondary.adapter.CourseDownloadAdapter;
import com.zaltator.secondary.cache.CourseCache;
import com.zaltator.secondary.cache.DiskCache;
import com.zaltator.secondary.download.AudioPlayHelper;
import com.zaltator.secondary.download.DownloadManager;
import com.zaltator.secondary.download.LogCollector;
import com.zaltator.secondary.download.RecordHelper;
import com.zaltator.secondary.download.VideoPlayHelper;
import com.zaltator.secondary.listener.ClickGuard;
import com.zaltator.secondary.listener.OnInfoCheckListener;
import com.zaltator.secondary.listener.PaperListener;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.utils.AudioRecorder;
import com.zaltator.secondary.utils.CommonFileDownloader;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsManager;
import com.zaltator.secondary.utils.EtsSocketManager;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.PprUtils;
import com.zaltator.secondary.utils.SpeechManager;
import com.zaltator.secondary.utils.StudentUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.TeacherUtils;
import com.zaltator.secondary.utils.VideoPlayUtils;
import com.zaltator.secondary.utils.helper.AudioSyncHelper;
import com.zaltator.secondary.utils.helper.PointHelper;

import de.greenrobot.event.EventBus;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the module's screen tests share: the device, the host's sign-in, taps, and what a screen shows. */
final class Screens {

    private Screens() {
    }

    /** The module's singletons that keep a run's state: a new process starts without them. */
    private static final Class<?>[] SINGLETONS = {AudioSyncHelper.class, PointHelper.class, CourseCache.class,
            LogCollector.class, DownloadManager.class, SpeechManager.class, EtsSocketManager.class, RecordHelper.class,
            AudioPlayHelper.class, VideoPlayHelper.class, AudioRecorder.class, VideoPlayUtils.class, PaperUtils.class,
            CommonFileDownloader.class, StudentUtils.class, TeacherUtils.class, PprUtils.class, SpeechEvaluator.class,
            DiskCache.class, CourseDownloadAdapter.class, DialogUtils.class, EventBus.class};

    /**
     * Each test is a run of the app in a new process: Robolectric keeps the classes loaded, so the
     * module's singletons (queues of answers and logs, caches, the evaluator, bound services), the
     * screens subscribed to its events and the dialog it keeps showing are dropped, as a new
     * process would not have them.
     */
    static void newProcess() {
        try {
            for (Class<?> type : SINGLETONS) {
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (field.getType() == type || field.getType() == Dialog.class) {
                        field.set(null, null);
                    } else if (field.get(null) instanceof Map) {
                        ((Map<?, ?>) field.get(null)).clear();
                    } else if (field.get(null) instanceof Collection) {
                        ((Collection<?>) field.get(null)).clear();
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A test's run of the app: on a device (below), then its process ends. */
    static ExternalResource run() {
        return new ExternalResource() {
            @Override
            protected void before() {
                device();
            }

            @Override
            protected void after() {
                newProcess();
            }
        };
    }

    /** A device with the stub server, the module's services and a microphone that reads aloud. */
    static Application device() {
        newProcess();
        server().ets().forgetAnswers();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Device.bindServices(app);
        Device.hear(new File("stubs/server/data/read-aloud.wav"));
        EtsManager.getInstance().init(app, SystemConstant.BUILD_TYPE_ONLINE, "xdh");
        return app;
    }

    /** The host's sign-in: EtsManager opens the transfer screen, which signs in and leaves; the outcome. */
    static String transfer(boolean student, String uid, String sessionId) {
        Application app = RuntimeEnvironment.getApplication();
        String[] result = new String[1];
        OnInfoCheckListener listener = new OnInfoCheckListener() {
            @Override
            public void onResultSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onResultError(String code, String errorMsg) {
                result[0] = code;
            }
        };
        if (student) {
            EtsManager.getInstance().loginStudent(app, uid, sessionId, listener);
        } else {
            EtsManager.getInstance().loginTeacher(app, uid, sessionId, listener);
        }
        Activity transfer = openStarted();
        waitUntil(transfer::isFinishing);
        return result[0];
    }

    /** The seed student's card bought again (no seed account holds an unexpired one). */
    static void cardBought() {
        server().ets().renewCard("20001", "e-2", "2099-08-31 23:59:59");
    }

    /** Signs the seed student in, his card bought, through the transfer screen and opens the main screen it starts. */
    static EtsMainStudentAct student() {
        cardBought();
        assertEquals("ok", transfer(true, "20001", "xdh-session-20001"));
        EtsMainStudentAct main = (EtsMainStudentAct) openStarted();
        selectTab(main, 0);
        return main;
    }

    /** The downloaded paper of a homework, with the text ids of its speech items, as the detail screen loads it. */
    static PaperBean paper(HomeworkListItemRes homework) {
        PaperBean paper = PaperUtils.getInstance().getPaperBean(homework);
        boolean[] ready = new boolean[1];
        PprUtils.getInstance().fetchPprResources(paper, new PaperListener() {
            @Override
            public void onResultChanged(boolean completed, String paperId, String errorText) {
                ready[0] = completed;
            }
        });
        waitUntil(() -> ready[0]);
        return paper;
    }

    /** Opens the activity the app started last, with its intent. */
    static Activity openStarted() {
        Intent intent = next();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The class of the activity the app started last, which is then forgotten. */
    static Class<?> started() {
        Intent intent = next();
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intent of the next activity the app starts (waiting for it), which is then forgotten. */
    static Intent next() {
        try {
            live(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10_000);
        } catch (AssertionError e) {
            throw new AssertionError("no activity was started");
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Selects a tab as a user does (Robolectric's TabHost leaves the first one unselected). */
    static void selectTab(Activity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
    }

    /** A finger's tap: nothing happens on a disabled view. The user waits past the click guard. */
    static void tap(View view) {
        ClickGuard.mLastClickTimeStamp = 0;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device says the screen is in front when the module asks. */
    static void inFront(Context context, Class<? extends Activity> screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, screen);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Taps the button of the dialog on top. */
    static void tapDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        tap(dialog.findViewById(buttonId));
    }

    /** Every text the views under root show, in order, each followed by "|". */
    static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Waits until the activity shows the text; on a timeout, says what it shows. */
    static void waitForText(Activity activity, String text) {
        try {
            waitUntil(() -> texts(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in " + texts(activity) + " (toast: " + ShadowToast.getTextOfLatestToast() + ")");
        }
    }

    /** The last call to the path whose parameter has the value (null: has none); calls of a run before may still arrive. */
    static StubServer.Call lastCall(String path, String param, String value) {
        StubServer.Call last = null;
        for (StubServer.Call call : server().calls()) {
            if (call.path.equals(path) && Objects.equals(value, call.params.get(param))) {
                last = call;
            }
        }
        return last;
    }

    /** Lets time pass until the activity shows the text; on a timeout, says what it shows. */
    static void liveForText(Activity activity, String text) {
        try {
            live(() -> texts(activity).contains(text), 10_000);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in " + texts(activity) + " (toast: " + ShadowToast.getTextOfLatestToast() + ")");
        }
    }

    /** Lets a while pass as it does on a device. */
    static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        live(() -> System.currentTimeMillis() > end, millis + 1_000);
    }

    /** Lets time pass as it does on a device (the clock moves with the wall clock) until done. */
    static void live(BooleanSupplier done, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
