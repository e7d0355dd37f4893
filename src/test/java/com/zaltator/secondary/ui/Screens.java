package com.zaltator.secondary.ui;

import static com.dalnoro.learnremit.TestSupport.server;
import static com.dalnoro.learnremit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalnoro.learnremit.Device;
import com.zaltator.secondary.listener.ClickGuard;
import com.zaltator.secondary.listener.OnInfoCheckListener;
import com.zaltator.secondary.utils.EtsManager;
import com.zaltator.secondary.utils.SystemConstant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the module's screen tests share: the device, the host's sign-in, taps, and what a screen shows. */
final class Screens {

    private Screens() {
    }

    /** A device with the stub server, the module's services and a microphone that reads aloud. */
    static Application device() {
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

    /** Signs the seed student in through the transfer screen and opens the main screen it starts. */
    static EtsMainStudentAct student() {
        assertEquals("ok", transfer(true, "20001", "xdh-session-20001"));
        EtsMainStudentAct main = (EtsMainStudentAct) openStarted();
        selectTab(main, 0);
        return main;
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
