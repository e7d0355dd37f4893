/*
 * Stand-in for OkGo 3 (see com.lzy.okgo.OkGo): a cookie store that survives restarts, kept in the
 * app's SharedPreferences file "okgo_cookie" (one entry per cookie: its URL and Set-Cookie text).
 */
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class DBCookieStore implements CookieStore {

    private final SharedPreferences preferences;

    public DBCookieStore(Context context) {
        preferences = context.getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE);
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                editor.remove(key(cookie));
            } else {
                editor.putString(key(cookie), url + "\n" + cookie);
            }
        }
        editor.commit();
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        // Unlike OkGo's store, which looks up the cookies saved under the request's host, this
        // scans every entry and keeps those that okhttp's Cookie.matches accepts for the URL,
        // which checks domain, path and the secure flag.
        for (Cookie cookie : getAllCookie()) {
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<Cookie> getAllCookie() {
        List<Cookie> result = new ArrayList<>();
        for (Map.Entry<String, ?> e : preferences.getAll().entrySet()) {
            String[] parts = String.valueOf(e.getValue()).split("\n", 2);
            HttpUrl url = parts.length == 2 ? HttpUrl.parse(parts[0]) : null;
            Cookie cookie = url == null ? null : Cookie.parse(url, parts[1]);
            if (cookie != null && cookie.expiresAt() >= System.currentTimeMillis()) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized boolean removeAllCookie() {
        return preferences.edit().clear().commit();
    }
}
