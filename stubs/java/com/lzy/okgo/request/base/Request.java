/*
 * Stand-in for OkGo 3 (see com.lzy.okgo.OkGo): a request being built. GetRequest and PostRequest
 * return their own raw type from every builder method, so that chains on OkGo.post(url) (whose type
 * argument nothing names) keep their type and take any callback.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Request<T> {

    protected final String url;
    protected final HttpParams params = new HttpParams();
    protected Object tag;

    protected Request(String url) {
        this.url = url;
    }

    public Request params(String key, String value, boolean... isReplace) {
        params.put(key, value);
        return this;
    }

    public Request params(String key, int value, boolean... isReplace) {
        params.put(key, value);
        return this;
    }

    public Request params(HttpParams httpParams) {
        params.put(httpParams);
        return this;
    }

    public Request tag(Object tag) {
        this.tag = tag;
        return this;
    }

    protected abstract okhttp3.Request buildRequest();

    /**
     * Sends the request; the callback gets a 2xx reply in onSuccess, anything else in onError. A
     * call cancelled by its tag calls back neither.
     */
    public void execute(Callback callback) {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        client.newCall(buildRequest()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                deliver(callback, new Response(null, -1, e), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try (okhttp3.Response r = response) {
                    Object body = callback.convertResponse(r);
                    deliver(callback, new Response(body, r.code(), null), r.isSuccessful());
                } catch (Throwable e) {
                    deliver(callback, new Response(null, response.code(), e), false);
                }
            }
        });
    }

    private static void deliver(Callback callback, Response response, boolean success) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (success) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
        });
    }
}
