/*
 * Splash screen that shows its layout with a translucent status bar and at once starts a student
 * login through EtsManager. Whether the login fails or succeeds, the listener logs the outcome and
 * closes the splash.
 */
package com.zaltator.secondary.ui.main;

import android.os.Bundle;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnInfoCheckListener;
import com.zaltator.secondary.utils.EtsManager;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StatusBarUtils;

public class SplashScreenActivity extends BaseSimpleAct {
    /**
     * Both outcomes end in finish, so the splash never stays open after the login answers.
     */
    private final OnInfoCheckListener infoCheckListener = new OnInfoCheckListener() {
        @Override
        public void onResultError(String param1, String param2) {
            // The two error strings come from EtsManager and are logged as they are.
            FileLogUtils.debug(logTag, "onResultError " + param1 + " , " + param2);
            finish();
        }

        @Override
        public void onResultSuccess() {
            FileLogUtils.debug(logTag, "onResultSuccess");
            finish();
        }
    };

    /**
     * Passes the fixed client id and key literals, this screen and the listener to EtsManager.
     */
    public void loginStudent2() {
        String clientId = "YOUR_CLIENT_ID";
        String clientKey = "YOUR_CLIENT_KEY";
        EtsManager.getInstance().loginStudent(this, clientId, clientKey, infoCheckListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash_screen);
        StatusBarUtils.getInstance().setTranslucentStatusBar(this);
        // Called after the layout and status bar are set, so the splash shows while the login
        // runs.
        loginStudent2();
    }

}
