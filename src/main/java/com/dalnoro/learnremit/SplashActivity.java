/*
 * Shows a fullscreen splash for one second. It then opens the main screen if the stored
 * "skip_login" flag is true, or the login screen if not, and finishes so that back does not return
 * to it.
 */
package com.dalnoro.learnremit;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;

public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        initData();
    }

    private void initData() {
        goToMain();

    }
    private void goToMain() {
        // Read once, before the delay. Its default false sends a user with no stored flag to
        // login.
        final boolean isGuide = (boolean) (SharedPreferencesUtils.get(SplashActivity.this, "skip_login", false));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isGuide) {
                    readyGo(MainActivity.class);
                } else {
                    readyGo(LoginActivity.class);
                }
                finish();
            }
        }, 1000);
    }
}
