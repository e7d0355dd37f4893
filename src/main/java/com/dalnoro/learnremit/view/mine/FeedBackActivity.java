/*
 * Shows a form with a content field and a contact field. On submit it trims both, rejects empty
 * content with a toast, and otherwise posts them with OkGo. The loading dialog is dismissed on
 * both success and error. A parsed reply's message is toasted, and the screen closes only when its
 * success field reads "true".
 */
package com.dalnoro.learnremit.view.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈: the user's problem or suggestion (and how to reach them) sent to the server.
 */
public class FeedBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_feed_back);
        // Must follow setContentView because it looks up rl_title in the inflated layout.
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        ((TextView) findViewById(R.id.tv_title)).setText("意见反馈");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        EditText etContent = findViewById(R.id.et_content);
        EditText etContact = findViewById(R.id.et_contact);
        findViewById(R.id.tv_submit).setOnClickListener(v -> {
            // The text is trimmed before the check, so input of only spaces counts as empty and is
            // not sent.
            String content = etContent.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                showTextToastShort(this, "请填写反馈内容");
                return;
            }
            // Contact is optional and may be sent as an empty string.
            send(content, etContact.getText().toString().trim());
        });
    }

    private void send(String content, String contact) {
        showLoadingDialog();
        OkGo.<String>post(ConstantUtils.appFeedBack).params("content", content).params("contact", contact)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        try {
                            JSONObject json = new JSONObject(response.body());
                            showTextToastShort(FeedBackActivity.this, json.optString("message"));
                            // Compares the text of success; optString turns a JSON boolean true
                            // into "true", so that also matches. On any other value the form stays
                            // open for another try.
                            if ("true".equals(json.optString("success"))) {
                                finish();
                            }
                        } catch (JSONException e) {
                            // The dialog was already dismissed before parsing, so a body that is
                            // not JSON still closes it and only shows this toast.
                            showTextToastShort(FeedBackActivity.this, "提交失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(FeedBackActivity.this, "网络请求失败");
                    }
                });
    }
}
