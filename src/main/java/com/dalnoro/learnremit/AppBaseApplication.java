package com.dalnoro.learnremit;

import android.app.Application;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;

import java.util.concurrent.TimeUnit;

import io.realm.Realm;

import okhttp3.OkHttpClient;

/**
 * The app: sets up the HTTP client, whose cookie jar carries the server session of every call.
 */
public class AppBaseApplication extends Application {

    private static AppBaseApplication instance;

    public static AppBaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new CookieJarImpl(new DBCookieStore(this)))
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        OkGo.getInstance().init(this).setOkHttpClient(client);
        Realm.init(this);
    }

    /**
     * 初始化第三方SDK: called once the user has signed in.
     */
    public void initThirdSDK() {
    }
}
