/*
 * Reuses UploadVoiceActivity's record-and-submit flow and only replaces the two requests it sends.
 * The file goes to the review-order upload endpoint with wsType 2. The submission posts the works
 * JSON together with the stored session id and the shtId extra.
 */
package com.dalnoro.learnremit.view.mine;

import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.activities.UploadVoiceActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONObject;

/**
 * 上传音频: a recording sent for a review order (extra shtId), recorded and submitted like an
 * activity's voice work.
 */
public class UploadShtVoiceActivity extends UploadVoiceActivity {

    @Override
    protected PostRequest<String> uploadRequest() {
        return OkGo.<String>post(ConstantUtils.UpLoadShtIdFile).params("wsType", 2);
    }

    @Override
    protected PostRequest<String> submitRequest(JSONObject works) {
        // String.valueOf turns a missing shtId extra into the text "null" instead of leaving the
        // parameter out; the session id falls back to "" when none is stored.
        return OkGo.<String>post(ConstantUtils.appUpWsSnapshot)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.sessionId, "")))
                .params("upWorksJson", works.toString())
                .params("shtId", String.valueOf(getIntent().getStringExtra("shtId")));
    }
}
