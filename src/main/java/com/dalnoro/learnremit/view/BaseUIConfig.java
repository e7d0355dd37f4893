package com.dalnoro.learnremit.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * UI配置类 of the one-key sign-in: the carrier's authorisation page is drawn by the sign-in SDK;
 * the app only chooses its look (type from the launch extra "theme", -1 or 0 for the standard
 * full-screen page) and keeps the screen upright while it shows.
 */
public class BaseUIConfig {

    private final int uiType;
    private final Activity activity;
    private final PhoneNumberAuthHelper authHelper;

    private BaseUIConfig(int uiType, Activity activity, PhoneNumberAuthHelper authHelper) {
        this.uiType = uiType;
        this.activity = activity;
        this.authHelper = authHelper;
    }

    public static BaseUIConfig init(int uiType, Activity activity, PhoneNumberAuthHelper authHelper) {
        return new BaseUIConfig(uiType, activity, authHelper);
    }

    public void configAuthPage() {
        if (authHelper != null && uiType <= 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
