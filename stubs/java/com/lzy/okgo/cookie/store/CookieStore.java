/* Stand-in for OkGo 3 (see com.lzy.okgo.OkGo): where the cookie jar keeps its cookies. */
package com.lzy.okgo.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    void saveCookie(HttpUrl url, List<Cookie> cookies);

    /** The unexpired cookies that go with a request to this URL. */
    List<Cookie> loadCookie(HttpUrl url);

    List<Cookie> getAllCookie();

    boolean removeAllCookie();
}
