/*
 * Posts the login request with OkGo and reports the reply to the listener. A JSON body whose
 * "success" field reads "true" is parsed again with fastjson into the bean. Otherwise its
 * "message" field, or the transport exception text, becomes the error.
 */
package com.dalnoro.learnremit.loginxe.model;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.loginxe.contract.LoginXeContract;
import com.dalnoro.learnremit.loginxe.listener.OnLoginXeListener;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.bean.XiaoeBean;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginXeModel implements LoginXeContract.Model {
    @Override
    public void login(final OnLoginXeListener callBack) {
        // Asynchronous: login returns at once and the listener is called later.
        OkGo.<String>post(ConstantUtils.xiaoeLogin).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Stays null when the body is not valid JSON, so the check below adds no second
                // callback after the parse error is reported.
                JSONObject jsonObject = null;
                String message = "";
                try {
                    jsonObject = new JSONObject(response.body());
                    message = jsonObject.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(e.getMessage());
                }

                if (jsonObject != null) {

                    String success = jsonObject.optString("success");
                    // optString yields "true" for a boolean or a string true, so either form
                    // counts as success.
                    if ("true".equals(success)) {
                        XiaoeBean xiaoeBean = JSON.parseObject(response.body(), XiaoeBean.class);
                        callBack.onSuccess(xiaoeBean);
                    } else {
                        callBack.onError(message);

                    }
                }


            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Falls back to an empty message when OkGo supplies no exception.
                callBack.onError(response.getException() != null ? response.getException().getMessage() : "");
            }
        });
    }

}
