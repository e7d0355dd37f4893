/*
 * Stand-in for the one-key phone sign-in SDK (com.mobile.auth.gatewayauth, a carrier sign-in
 * service that no registry serves), with only the members this app calls. There is no carrier
 * network to ask for the phone's number: the environment check and every token request fail (code
 * 600008), on the main thread, so the app falls back to its SMS sign-in.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PhoneNumberAuthHelper {

    public static final int SERVICE_TYPE_LOGIN = 2;
    private static final String UNAVAILABLE = "{\"code\":\"600008\",\"msg\":\"本机号码认证不可用\"}";
    private static final PhoneNumberAuthHelper INSTANCE = new PhoneNumberAuthHelper();

    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        INSTANCE.listener = listener;
        return INSTANCE;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    /** The app's key of the service; there is no service to show it to. */
    public void setAuthSDKInfo(String secret) {
    }

    public void checkEnvAvailable() {
        fail();
    }

    public void checkEnvAvailable(int serviceType) {
        fail();
    }

    public void getLoginToken(Context context, int timeoutMs) {
        fail();
    }

    /** Settings of the carrier's sign-in page, which never shows. */
    public void closeAuthPageReturnBack(boolean returnBack) {
    }

    public void keepAuthPageLandscapeFullSreen(boolean fullScreen) {
    }

    public void keepAllPageHideNavigationBar() {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    private void fail() {
        TokenResultListener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(() -> current.onTokenFailed(UNAVAILABLE));
        }
    }
}
