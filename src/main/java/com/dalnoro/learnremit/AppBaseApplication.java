/*
 * Creates the process-wide instance and the shared HTTP client when the app starts, and leaves the
 * course shop and push SDKs until after sign-in. onCreate stores the instance, builds an OkHttp
 * client whose cookies persist in a database store, and hands it to OkGo. It then initialises
 * Realm and the fonts. initThirdSDK is a separate step that other code must call, and it only logs
 * the outcome of push registration.
 */
package com.dalnoro.learnremit;

import android.app.Application;
import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.TextTypeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.xiaoe.shop.webcore.core.XiaoEWeb;

import java.util.concurrent.TimeUnit;

import io.realm.Realm;

import okhttp3.OkHttpClient;

/**
 * The app: sets up the HTTP client, whose cookie jar carries the server session of every call.
 */
public class AppBaseApplication extends Application {

    private static final String TAG = "AppBaseApplication";
    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static AppBaseApplication instance;

    public static AppBaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Cookies are kept in a DBCookieStore, so the server session survives a process restart.
        // Connecting gives up after 15 seconds, and reading or writing after 30.
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new CookieJarImpl(new DBCookieStore(this)))
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // OkGo requests made before this line would not go through the client built above or its
        // cookie jar.
        OkGo.getInstance().init(this).setOkHttpClient(client);
        // Realm.init has to run before any Realm instance is opened.
        Realm.init(this);
        // loads the two asset fonts that TextTypeUtil.setDroidText applies
        new TextTypeUtil(this);
    }

    /**
     * 初始化第三方SDK: called once the user has signed in.
     */
    public void initThirdSDK() {
        XiaoEWeb.init(this, ConstantUtils.XeAPP_ID, ConstantUtils.XeCLIENT_ID, XiaoEWeb.WebViewType.X5);
        PushServiceFactory.init(this);
        // Registration is asynchronous and its result is only logged, so a failure leaves push
        // unregistered and nothing here tries again.
        PushServiceFactory.getCloudPushService().register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "push registered: " + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.w(TAG, "push not registered: " + errorCode + " " + errorMessage);
            }
        });
    }
}
