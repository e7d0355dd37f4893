/*
 * Base for a single signed POST call to the API host, whose response type is the subclass's type
 * argument. send builds a one-element JSON array from fillParams plus common fields (system,
 * client version, nonce, token), Base64-encodes it and signs it with an MD5 of channel name,
 * timestamp, encoded body and channel secret. Gson then wraps header and body, and the result is
 * queued on a shared Volley queue. In the reply, the first array object is checked for code "0"
 * and its body string is parsed into T for the callback. Three codes post a ReLoginEvent instead,
 * and every other failure goes to notifyError.
 */
package com.zaltator.secondary.request;

import android.content.Context;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.bean.VolleyRequestBody;
import com.zaltator.secondary.model.bean.VolleyRequestHead;
import com.zaltator.secondary.model.event.ReLoginEvent;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.ChannelConfig;
import com.zaltator.secondary.utils.Md5Utils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.VersionUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must name a concrete class, as in extends BaseRequest<SomeResponse>, because
 * getResponseClass reads that argument by reflection.
 */
public abstract class BaseRequest<T extends BaseRespone> implements Response.Listener<JSONArray>, Response.ErrorListener {


    public String tag = "";
    protected JSONObject params;
    private ResultListener callback;
    protected Context context;

    /**
     * Set when a request is queued; getRequestInfo logs the milliseconds elapsed since then.
     */
    private long lastRequestTime;
    /**
     * Static, so all requests share one Volley queue, created with the context of the first
     * request that sends.
     */
    private static RequestQueue requestQueue;
    private String nonce = "";

    protected BaseRequest(Context context) {
        this.context = context;
        params = new JSONObject();
        initTag();
    }


    private void sendRequest(String jsonRequestString, String falseParamsJson, String newNonce ) {
        String baseUrl = getBaseUrl();

        String requestMethodName = getMethodName();
        // The query string is the bare nonce, so method getList with nonce 17000000000000427 gives
        // apiHost/getList?17000000000000427.
        String requestUrl =  baseUrl + "/" + requestMethodName+"?"+newNonce;

        // Mask the session token before the body is written to the log file
        String token = getToken();
        // Skipped for a null or empty token, since replacing an empty string would insert ***
        // between every character.
        String loggedBody = (token == null || token.isEmpty()) ? falseParamsJson : falseParamsJson.replace(token, "***");
        FileLogUtils.debug(tag, "sendPostRequest url = " +requestUrl + " , body = "+ loggedBody);

        // This object is both the success and the error listener, so the outcome arrives in
        // onResponse or onErrorResponse below.
        ArrayJsonRequest jsonObjectRequest = new ArrayJsonRequest(ArrayJsonRequest.Method.POST, requestUrl, jsonRequestString, BaseRequest.this,
                BaseRequest.this);
        jsonObjectRequest.setTag("ETSBaseRequest");

        applyRetryPolicy(jsonObjectRequest);
        getRequestQueue().add(jsonObjectRequest);

        lastRequestTime = System.currentTimeMillis();
    }

        private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    private String getRequestInfo(){

        String newNonce = " requestUrl = " + getMethodName() +""+ nonce;
        long spaceTime = (System.currentTimeMillis() - lastRequestTime);
        return newNonce + " ,spaceTime = " +spaceTime+" ";
    }

    private String generateNonce() {
        // Current milliseconds followed by four random digits, so 1700000000000 and 0427 give
        // 17000000000000427; kept in the field for the URL and the logs.
        String currentMillis = System.currentTimeMillis()+"";
        String randomDigits = StorageHelper.randomDigits(4);
        nonce = currentMillis + randomDigits;
        return  nonce;

    }

    private String getBaseUrl() {
        return SystemConstant.apiHost;
    }

    private void initTag() {
        try {
            String name = getContext().getClass().getName();
            // Uses the context's simple class name, so com.example.MainActivity gives
            // MainActivity; a null context falls into the catch and uses BaseRequest.
            tag = name.substring(name.lastIndexOf(".") + 1);
        } catch (Exception e) {
            tag = "BaseRequest";
        }
    }

    protected Context getContext() {
        return context;
    }

    protected abstract String getMethodName();

    protected abstract void fillParams() throws JSONException;

    protected String getParamsJson() {
        return params.toString();
    }

    public String getToken() {
        return AppPrefsUtils.getToken();
    }

    public void send() {
        // Offline, the callback gets empty code, message and data, and no body or nonce is built.
        if (!NetworkUtils.isNetworkConnected()) {
            notifyError("", "", "");
            return;
        }

        try {
            String requestBody = buildBody();

            String falseParamsJson = requestBody;

            // The signature covers this exact string, including the line breaks that
            // Base64.DEFAULT inserts.
            String encodeParamsJson = new String(Base64.encode(falseParamsJson.getBytes(), Base64.DEFAULT));
            long timestamp = System.currentTimeMillis();
            String channelName = ChannelConfig.INSTANCE.getClientName();
            String channelSecret = ChannelConfig.INSTANCE.getClientSecret();
            // Fields are joined without separators in this fixed order before hashing, and the
            // header carries the same timestamp.
            String sign = channelName + timestamp + encodeParamsJson + channelSecret;
            sign = Md5Utils.md5Text(sign);

            VolleyRequestHead requestHead = new VolleyRequestHead("1.0",sign,channelName,""+timestamp);
            VolleyRequestBody volleyRequestBody = new VolleyRequestBody(requestHead,encodeParamsJson);

            Gson gson = new Gson();
            String jsonRequestString = gson.toJson(volleyRequestBody);

            // nonce holds the value generateNonce stored during buildBody, so the URL and the body
            // carry the same one.
            sendRequest(jsonRequestString,falseParamsJson,nonce);
        } catch (Exception e) {
            FileLogUtils.logWithStack(tag, "sendPostRequest Exception = ", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String stackTrace = getStackTrace(error);
        FileLogUtils.debug(tag, "onErrorResponse ["+stackTrace+"]");
        // Every Volley error, timeouts and parse errors included, reaches the callback with empty
        // code, message and data.
        notifyError("", "", "");
    }

    protected void putParam(String key, Object value) throws JSONException {
        params.put(key, value);
    }

    private String buildBody() {
        try {
            fillParams();
            // The common fields are put after fillParams, so they overwrite any subclass keys with
            // the same names.
            params.put("system", "2");
            params.put("global_client_version", VersionUtils.getVersionLabel());
            params.put("nonce", generateNonce());
            params.put("token", getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For method getList and params {"a":1} this gives [{"method":"getList",
        // "params":{"a":1}}].
        String body = "[{\"method\":\"";
        body += getMethodName() + "\", ";
        body += "\"params\":" + getParamsJson();
        body += "}]";
        return body;
    }

    private Class<?> getResponseClass() {
        Type type = getClass().getGenericSuperclass();
        // The cast holds only when the direct superclass is the parameterized BaseRequest;
        // otherwise it throws inside onResponse and is reported as an empty error.
        ParameterizedType parameterizedType = (ParameterizedType) type;
        Type resultType = parameterizedType.getActualTypeArguments()[0];
        return (Class<?>) resultType;
    }

    private void applyRetryPolicy(ArrayJsonRequest jsonObjectRequest) {
        int timeout = 15000;
        // Starts with a 15 s timeout and Volley's default retry count, and a backoff multiplier of
        // 1 grows each retry's timeout by the current one (15 s, then 30 s).
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1));
    }

    @Override
    public void onResponse(JSONArray response) {
        FileLogUtils.debug(tag, "onResponse1 [" + getRequestInfo() + "]");

        if(response == null){
            notifyError("", "", "");
            return;
        }

        FileLogUtils.verbose(tag, "onResponse2 [" + getRequestInfo() + "]" + response.toString());
        String errorCode = null;
        String errorMessage = null;

        try {
            // Only the first element is read; an empty array throws and ends in the generic error
            // below.
            JSONObject jsonObject = response.getJSONObject(0);
            // A missing code or msg makes getString throw, which is reported as an empty error.
            errorCode = jsonObject.getString("code");
            errorMessage = jsonObject.getString("msg");
            if ("0".equals(errorCode)) {
                {
                    String bodyStr = jsonObject.getString("body");
                    T responseBean = (T) JsonUtils.fromJson(bodyStr,getResponseClass());
                    // If JsonUtils returns null instead of a T, the callback gets an empty error.
                    if(responseBean != null){
                        notifySuccess(responseBean);
                    }else{
                        notifyError("", "", "");
                    }
                }
            } else {
                String errorData = null;
                try {
                    if (jsonObject.has("body")) {
                        errorData = jsonObject.getString("body");
                    } else {
                        errorData = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorData = "";
                }

                // These three codes post a ReLoginEvent on the default EventBus, and the callback
                // then gets neither success nor error.
                if ("20004".equals(errorCode)||"40012".equals(errorCode)||"50003".equals(errorCode)) {
                    EventBus.getDefault().post(new ReLoginEvent());
                } else
                    notifyError(errorCode, errorMessage, errorData);
            }
        } catch (Exception e) {
            FileLogUtils.logWithStack(tag, "Exception: ", e);
            notifyError("", "", "");
        }
    }


    public void setCallback(ResultListener callback) {
        this.callback = callback;
    }

    private void notifySuccess(T responseData) {
        if (this.callback != null) {
            FileLogUtils.debug(tag, "[" + getRequestInfo() + "]  notifySuccess");

            this.callback.onSuccess(responseData);
        }
    }

    private void notifyError(String errorCode, String errorMessage, String errorData) {
        if (this.callback != null) {
            FileLogUtils.debug(tag, "[" + getRequestInfo() + "]  notifyError errorCode = " + errorCode + " , errorMessage = " + errorMessage + " , errorData = " + errorData);
            // On each failure both hooks are called, onError first and then onErrorData.
            this.callback.onError(errorCode, errorMessage);
            this.callback.onErrorData(errorCode, errorMessage, errorData);
        }

    }

    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        Throwable cause = throwable;
        // Walks the whole cause chain; any UnknownHostException yields an empty string, so lookup
        // failures are logged without a stack trace.
        while (cause != null) {
            if ((cause instanceof UnknownHostException)) {
                return "";
            }
            cause = cause.getCause();
        }

        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return result.toString();
    }


    private class ArrayJsonRequest extends JsonRequest<JSONArray> {

        private ArrayJsonRequest(int method, String url,  String jsonRequest,
                                 Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
            super(method, url, jsonRequest, listener,errorListener);
        }


        @Override
        protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
            try {
                FileLogUtils.debug(tag, "parseNetworkResponse ["+getRequestInfo()+"]");
                // Decoded as UTF-8 whatever the headers say; text that is not a JSON array becomes
                // a ParseError and reaches onErrorResponse.
                String jsonString = new String(response.data,"UTF-8");

                return Response.success( new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

}
