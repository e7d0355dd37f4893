/*
 * Stand-in for OkGo 3 (see com.lzy.okgo.OkGo): a POST request; its fields go in a form body, or a
 * multipart body when asked or when it carries files.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@SuppressWarnings("rawtypes")
public class PostRequest<T> extends Request<T> {

    private boolean multipart;

    public PostRequest(String url) {
        super(url);
    }

    @Override
    public PostRequest params(String key, String value, boolean... isReplace) {
        // As in GetRequest, Request ignores isReplace, so a repeated key always replaces the
        // earlier value.
        super.params(key, value, isReplace);
        return this;
    }

    @Override
    public PostRequest params(String key, int value, boolean... isReplace) {
        super.params(key, value, isReplace);
        return this;
    }

    @Override
    public PostRequest params(HttpParams httpParams) {
        super.params(httpParams);
        return this;
    }

    @Override
    public PostRequest tag(Object tag) {
        super.tag(tag);
        return this;
    }

    public PostRequest isMultipart(boolean isMultipart) {
        multipart = isMultipart;
        return this;
    }

    @Override
    protected okhttp3.Request buildRequest() {
        RequestBody body;
        if (multipart || !params.fileParamsMap.isEmpty()) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
                builder.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, File> e : params.fileParamsMap.entrySet()) {
                // Every file part is sent as application/octet-stream, whereas OkGo guesses the
                // content type from the file name.
                builder.addFormDataPart(e.getKey(), e.getValue().getName(),
                        RequestBody.create(e.getValue(), MediaType.parse("application/octet-stream")));
            }
            body = builder.build();
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
                builder.add(e.getKey(), e.getValue());
            }
            body = builder.build();
        }
        return new okhttp3.Request.Builder().url(url).tag(tag).post(body).build();
    }
}
