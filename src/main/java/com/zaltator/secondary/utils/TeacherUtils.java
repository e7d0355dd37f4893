/*
 * Logs a teacher in. loginTeacher wipes local data and non-preserved settings and reads uid and
 * session_id from a JSON string; checkLoginInfo posts them as a form to SystemConstant.loginXdhUrl
 * through the shared OkHttp client. A response with code 0 and parseable data stores the returned
 * token and reports success. Other responses clear the stored token and report an error, while a
 * network failure reports "170002" without touching the token. The request is queued with enqueue,
 * so the listener is called on an OkHttp worker thread rather than the caller's.
 */
package com.zaltator.secondary.utils;

import android.text.TextUtils;

import com.zaltator.secondary.download.HttpClientHolder;
import com.zaltator.secondary.listener.OnInfoCheckListener;
import com.zaltator.secondary.model.bean.LoginTeacherBean;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师端工具类。
 */
public class TeacherUtils {
    private static TeacherUtils instance = null;

    /**
     * 获取单一实例。
     */
    public static TeacherUtils getInstance() {
        if (null == instance) {
            synchronized (TeacherUtils.class) {
                if (null == instance) {
                    instance = new TeacherUtils();
                }
            }
        }

        return instance;
    }

    /**
     * 教师端登录支持。
     *
     * @param loginInfoString 传参为网络接口请求返回来的数据
     */
    public void loginTeacher(String loginType, String loginInfoString, final OnInfoCheckListener checkListener) {

        // The wipe happens before parsing, so even invalid input clears the previous session's
        // data.
        FileUtils2.deleteRecursively(new File(PathUtils.getDataDir()));
        SettingsStore.clearNonPreserved();

        String uId = null;
        String sId = null;
        try {
            JSONObject requestJson = new JSONObject(loginInfoString);
            // A missing key throws JSONException, which is reported as "-1" and ends the login
            // here.
            uId = requestJson.getString("uid");
            sId = requestJson.getString("session_id");
        } catch (JSONException e) {
            String message = "Illegal JSON string";
            FileLogUtils.logWithStack("EtsTeacherUtils", message, e);
            if (checkListener != null)
                checkListener.onResultError("-1", message);
            return;
        }
        checkLoginInfo(uId, sId,checkListener);
    }

    /**
     * 验证登陆信息。
     */
    private void checkLoginInfo(final String uId, final String sId,
                                final OnInfoCheckListener checkListener) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("uid", uId)
                .add("session_id", sId);

        FormBody formBody = builder.build();
        Request request = new Request.Builder()
                .url(SystemConstant.loginXdhUrl)
                .post(formBody)
                .build();

        // enqueue returns at once; the outcome arrives only through the callbacks below.
        HttpClientHolder.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FileLogUtils.logWithStack("EtsTeacherUtils", "checkLoginInfo IOException", e);
                if (null != checkListener) {
                    checkListener.onResultError("170002", "访问服务器发生错误");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Stays 0 if parsing fails before the code is read, so a broken body is reported
                // as code "0" with the fallback message.
                int code = 0;
                String strMsg = "";
                try {
                    // The body is read once into a string; a missing body becomes "", which the
                    // JSONObject constructor rejects.
                    String responseData = response.body() != null ? response.body().string() : null;
                    responseData = responseData != null ? responseData : "";
                    FileLogUtils.debug("EtsTeacherUtils", "checkLoginInfo onResponse " + responseData);
                    JSONObject newJson = new JSONObject(responseData);
                    code = newJson.getInt("code");

                    // Success needs both code 0 and a non-null LoginTeacherBean; code 0 with
                    // unparseable data falls through to the error path as code "0".
                    if (code == 0) {
                        String data = newJson.getString("data");
                        LoginTeacherBean teacherInfo
                                = (LoginTeacherBean) JsonUtils.fromJson(data, LoginTeacherBean.class);
                        if (null != teacherInfo) {
                            // 存储返回的 token
                            (AppPrefsUtils.getUserLoginInfo())
                                    .setToken(teacherInfo.getToken());

                            if (null != checkListener) {
                                checkListener.onResultSuccess();
                            }

                            return;
                        }
                    }

                    // msg is optional; for example {"code":1,"msg":"x"} ends as onResultError("1",
                    // "x").
                    if (newJson.has("msg")) {
                        strMsg = newJson.getString("msg");
                    }
                } catch (Exception e) {
                    FileLogUtils.logWithStack("EtsTeacherUtils", "checkLoginInfo Exception", e);
                    e.printStackTrace();

                    strMsg = "";
                }

                (AppPrefsUtils.getUserLoginInfo()).setToken("");

                if (null != checkListener) {
                    // An empty message is replaced with a fixed text before reporting.
                    strMsg = TextUtils.isEmpty(strMsg) ? "访问服务器数据异常" : strMsg;
                    checkListener.onResultError(code + "", strMsg);
                }
            }
        });
    }

}
