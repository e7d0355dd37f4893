/*
 * Keeps the screen fully awake while a subclass screen is in the foreground. The wake lock is
 * created in onCreate, acquired on every resume and released on stop. onDestroy releases it once
 * more only if it is still held.
 */
package com.zaltator.secondary.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

public class LightingScreenAct extends BaseActivity {

    protected PowerManager powerManager;

    protected PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        powerManager =(PowerManager)getSystemService(Context.POWER_SERVICE);
        // The lock is tagged "LockScreen" and is not held yet.
        wakeLock= powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "LockScreen");
    }

    @Override
    protected void onDestroy() {
        try {
            if (null != wakeLock && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without reference counting, a single release undoes any number of acquires from repeated
        // resumes.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
            // Any failure from release is printed and ignored, so stopping always goes on.
            wakeLock.release();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
