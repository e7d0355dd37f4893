package com.zaltator.secondary.copyright;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.zaltator.secondary.utils.VersionUtils;

/**
 * 版权信息：a page hands every key and touch event to it; a run of quick presses (each within
 * half a second of the last) as long as the given count shows the module's copyright line with
 * its version.
 */
public class CopyRightHelper {

    private static final long PRESS_GAP_MS = 500;

    private Activity activity;
    private final int pressCount;
    private int presses;
    private long lastPress;

    public CopyRightHelper(Activity activity, int pressCount) {
        this.activity = activity;
        this.pressCount = pressCount;
    }

    public void handleKeyEvent(KeyEvent event, boolean isKey) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            onPress();
        }
    }

    public void handleTouchEvent(MotionEvent event, boolean isKey) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onPress();
        }
    }

    public void release() {
        activity = null;
    }

    private void onPress() {
        long now = SystemClock.uptimeMillis();
        presses = now - lastPress <= PRESS_GAP_MS ? presses + 1 : 1;
        lastPress = now;
        if (presses >= pressCount && activity != null) {
            presses = 0;
            Toast.makeText(activity, "ETS " + VersionUtils.getVersionLabel(), Toast.LENGTH_LONG).show();
        }
    }
}
