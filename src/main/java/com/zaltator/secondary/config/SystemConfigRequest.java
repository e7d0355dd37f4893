/*
 * Builds the "system/config" request, which asks for a fixed list of configuration keys sent
 * together as one JSON array under the "keyword" parameter.
 */
package com.zaltator.secondary.config;

import android.content.Context;

import com.zaltator.secondary.model.bean.SystemConfigBean;
import com.zaltator.secondary.request.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;

public class SystemConfigRequest extends BaseRequest<SystemConfigBean> {

    public SystemConfigRequest(Context context) {
        super(context);
    }

    /**
     * Creates a new array on every call, keeping the listed order; a key the client needs must be
     * added here before it is requested.
     */
    private JSONArray buildKeywordArray() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("mobile_accept_reject_score");
        jsonArray.put("homework_show_rank");
        jsonArray.put("homework_rank_rate");
        jsonArray.put("show_standard_score");
        jsonArray.put("mobile_support_mock_homework");
        jsonArray.put("mobile_res_score_des");
        jsonArray.put("aicloud_audio_compress_type");
        jsonArray.put("android_ai_cloud_channel");
        return jsonArray;
    }

    @Override
    public void fillParams() throws JSONException {
        putParam("keyword", buildKeywordArray());
    }

    @Override
    public String getMethodName() {
        return "system/config";
    }

}
