/* Stand-in for OkGo 3 (see com.lzy.okgo.OkGo): a GET request; its fields go into the query. */
package com.lzy.okgo.request;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;

import java.util.Map;

import okhttp3.HttpUrl;

@SuppressWarnings("rawtypes")
public class GetRequest<T> extends Request<T> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public GetRequest params(String key, String value, boolean... isReplace) {
        // isReplace goes on to Request, which ignores it: a repeated key is always replaced, while
        // OkGo appends when it is false.
        super.params(key, value, isReplace);
        return this;
    }

    @Override
    public GetRequest params(String key, int value, boolean... isReplace) {
        super.params(key, value, isReplace);
        return this;
    }

    @Override
    public GetRequest params(HttpParams httpParams) {
        super.params(httpParams);
        return this;
    }

    @Override
    public GetRequest tag(Object tag) {
        super.tag(tag);
        return this;
    }

    @Override
    protected okhttp3.Request buildRequest() {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        return new okhttp3.Request.Builder().url(builder.build()).tag(tag).get().build();
    }
}
