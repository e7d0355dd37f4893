/*
 * Accepts a payment only when both card fields are non-empty after trimming, then posts them with
 * the Source extra to the card payment endpoint. The textbook extras are added only when ftfdJcId
 * is present. A "true" success flag leads to a toast, the package-scoped broadcast, result 2 and
 * finishing. Otherwise the server's message or a fixed text is shown and the screen stays open for
 * another try.
 */
package com.dalnoro.learnremit.view.activities;

import android.content.Intent;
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
import com.lzy.okgo.request.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡支付: pays an order (extra Source, and ftfdJcId/gradeId for a textbook) with a prepaid study
 * card's number and password. Paid: result 2 for the payment screen, and the broadcast the
 * practice screens wait for (KDPaySuccess for Source 5, FTFDPaySuccess for the others).
 */
public class CardPaymentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_card_payment);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        ((TextView) findViewById(R.id.tv_title)).setText("卡支付");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        EditText etCardNo = findViewById(R.id.et_card_no);
        EditText etCardPwd = findViewById(R.id.et_card_pwd);
        findViewById(R.id.tv_pay).setOnClickListener(v -> {
            // The trimmed values are the ones sent, so spaces around the card number or password
            // never reach the server.
            String cardNo = etCardNo.getText().toString().trim();
            String cardPwd = etCardPwd.getText().toString().trim();
            if (TextUtils.isEmpty(cardNo) || TextUtils.isEmpty(cardPwd)) {
                showTextToastShort(this, "请输入卡号和密码");
                return;
            }
            pay(cardNo, cardPwd);
        });
    }

    private void pay(String cardNo, String cardPwd) {
        // Read when paying. A missing Source is null here, and the broadcast choice below treats
        // null like any value other than "5".
        String source = getIntent().getStringExtra("Source");
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.cardPay).params("cardNo", cardNo)
                .params("cardPwd", cardPwd).params("source", source);
        // gradeId is sent only together with ftfdJcId. String.valueOf turns a missing gradeId into
        // the text "null".
        if (getIntent().getStringExtra("ftfdJcId") != null) {
            request.params("ftfdJcId", getIntent().getStringExtra("ftfdJcId"))
                    .params("gradeId", String.valueOf(getIntent().getStringExtra("gradeId")));
        }
        // Both callback paths below dismiss this dialog, which the user cannot cancel.
        showLoadingDialog();
        request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        try {
                            JSONObject json = new JSONObject(response.body());
                            // A missing or false flag counts as a failure and shows the message,
                            // which is "" when the message is absent.
                            if (!"true".equals(json.optString("success"))) {
                                showTextToastShort(CardPaymentActivity.this, json.optString("message"));
                                return;
                            }
                        } catch (JSONException e) {
                            showTextToastShort(CardPaymentActivity.this, "支付失败");
                            return;
                        }
                        showTextToastShort(CardPaymentActivity.this, "支付成功");
                        // Example: Source "5" sends KDPaySuccess, while "1" or a missing Source
                        // sends FTFDPaySuccess.
                        Intent paid = new Intent("5".equals(source) ? ConstantUtils.KDPaySuccess : ConstantUtils.FTFDPaySuccess);
                        // With the package set, only receivers inside this app get the broadcast.
                        paid.setPackage(getPackageName());
                        sendBroadcast(paid);
                        // 2 is a custom code, distinct from RESULT_OK (-1) and RESULT_CANCELED
                        // (0), so the caller can tell that a card payment succeeded.
                        setResult(2);
                        finish();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // After a network failure the fields keep their input, so the user can try
                        // again.
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(CardPaymentActivity.this, "网络请求失败");
                    }
                });
    }
}
