/*
 * Posts to the version endpoint with no parameters and parses the body twice. org.json reads the
 * success flag, then fastjson maps the whole body onto UpDateBean. Only onSuccess is overridden
 * here, so the listener is called only when a response body arrives.
 */
package com.dalnoro.learnremit.updateApp;

import com.alibaba.fastjson.JSON;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to the appVersion endpoint and reports the newest version, or the server's message.
 */
public class UpdateAppModel implements UpdateAppContract.Model {

    @Override
    public void update(UpdateAppContract.OnUpdateAppListener callBack) {
        OkGo.post(ConstantUtils.appVersion).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    // A body that is not JSON is only printed, and the listener gets neither
                    // callback.
                    e.printStackTrace();
                    return;
                }
                // optString turns both a JSON true and the string "true" into "true". Any other
                // value sends the server's message, which is "" when absent.
                if ("true".equals(jsonObject.optString("success"))) {
                    callBack.onSuccess(JSON.parseObject(response.body(), UpDateBean.class));
                } else {
                    callBack.onError(jsonObject.optString("message"));
                }
            }
        });
    }
}
