/*
 * Performs the login as an asynchronous OkGo POST and reports exactly one outcome to the listener
 * for each response. A reply counts as success only when its "success" field reads "true", and
 * then the whole body is parsed into a XiaoeBean. Unparseable JSON, a non-true success flag and
 * transport failures all end in onError, each with its own message source.
 */
package com.dalnoro.learnremit.mvp.model;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.mvp.contract.LoginXeContract;
import com.dalnoro.learnremit.mvp.listener.OnLoginXeListener;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.bean.XiaoeBean;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginXeModel implements LoginXeContract.Model
{

    @Override
    public void login(OnLoginXeListener callBack)
    {
        //登陆小鹅
        OkGo.post(ConstantUtils.xiaoeLogin).execute(new StringCallback()
        {
            @Override
            public void onSuccess(Response<String> response)
            {
                // If the body is not JSON, this stays null and the error callback fires.
                JSONObject jsonObject = null;
                String message = "";
                try
                {
                    jsonObject = new JSONObject(response.body());
                    // The server's message is read up front so it can be passed to onError when
                    // success is not "true".
                    message = jsonObject.optString("message");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    callBack.onError(e.getMessage());
                }

                if (jsonObject != null)
                {
                    // optString turns a boolean true into "true", so {"success":true} passes;
                    // false or a missing key ("") goes to onError with the message.
                    String success = jsonObject.optString("success");
                    if ("true".equals(success))
                    {
                        // The body is parsed a second time, this time by fastjson into the bean.
                        XiaoeBean bean = JSON.parseObject(response.body(), XiaoeBean.class);
                        callBack.onSuccess(bean);
                    }
                    else
                    {
                        callBack.onError(message);
                    }
                }

            }

            @Override
            public void onError(Response<String> response)
            {
                // Network errors are passed on to callBack.
                super.onError(response);
                Throwable error = response.getException();
                // A response without an exception reports an empty message rather than null.
                callBack.onError(error != null ? error.getMessage() : "");
            }
        });
    }
}
