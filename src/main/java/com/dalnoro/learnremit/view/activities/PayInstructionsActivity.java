/*
 * Collects an optional referral code before payment and hands it on to PaymentOrderActivity. It
 * also forwards Source, studyType and price taken from the launching intent. A text watcher
 * rejects codes that start with 0. A layout listener swaps a background image in while the soft
 * keyboard is judged open. Pay builds the bundle, including ids chosen by Source, and closes this
 * screen; cancel only closes it.
 */
package com.dalnoro.learnremit.view.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

public class PayInstructionsActivity extends BaseActivity {

    TextView tvPay;
    TextView tvCancel;
    TextView tv_day;
    TextView tv_recommend_code;
    private EditText et_recommend_code;
    private RelativeLayout accelerate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_pay_instructions);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.iv_logo));
        //设置状态栏字体颜色
        StatusCompatibilityUtil.darkMode(this, true);

        // The extras are read once into finals so the anonymous listeners below can use them.
        final String Source = getIntent().getStringExtra("Source");
        final String studyType = getIntent().getStringExtra("studyType");
        final String price = getIntent().getStringExtra("price");
        tv_recommend_code = findViewById(R.id.tv_recommend_code);
        et_recommend_code = findViewById(R.id.et_recommend_code);

        et_recommend_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A leading zero clears the whole field and shows an error, so "0" or "012" ends
                // up empty while "105" is kept. Clearing fires the watcher again with an empty
                // text, which fails the length check, so it does not loop.
                if (s.length() > 0 && s.charAt(0) == '0') {
                    et_recommend_code.setText("");
                    et_recommend_code.setError("第一位不能为0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (!text.isEmpty()) {
                    try {
                        Integer.parseInt(text);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        });


        accelerate = findViewById(R.id.accelerate);
        final View rootView = findViewById(R.id.root_layout);
        // Runs on every layout pass. The keyboard height is estimated as root height minus the
        // visible frame's bottom. With a 2000px root, a bottom of 1200 gives 800, which is above
        // the 300px threshold (15%), so the image is set. A bottom of 1950 gives 50, so the
        // background is cleared with resource 0.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;
                if (keypadHeight > screenHeight * 0.15) {
                    accelerate.setBackgroundResource(R.drawable.background_image);

                } else {
                    accelerate.setBackgroundResource(0);
                }
            }
        });
        tvPay = findViewById(R.id.tv_pay);
        tvCancel = findViewById(R.id.tv_cancel);
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                String ftfdId;
                // Source "7" forwards ftfdJcId and gradeId, and "8" forwards ftfdSjId. Any other
                // Source forwards neither, and ftfdId is then never assigned or used.
                if ("7".equals(Source)) {
                    ftfdId = getIntent().getStringExtra("ftfdJcId");
                    String gradeId = getIntent().getStringExtra("gradeId");
                    mBundle.putString("ftfdJcId", ftfdId);
                    mBundle.putString("gradeId", gradeId);
                } else if ("8".equals(Source)) {
                    ftfdId = getIntent().getStringExtra("ftfdSjId");
                    mBundle.putString("ftfdSjId", ftfdId);
                }

                mBundle.putString("studyType", studyType);
                mBundle.putString("price", price);//价格
                mBundle.putString("clickType", "1");//点击状态
                mBundle.putString("Source", Source);
                // The code is sent as typed, so an untouched field sends an empty string as
                // referralCode.
                mBundle.putString("referralCode", et_recommend_code.getText().toString());
                Intent intent = new Intent();
                intent.putExtras(mBundle);
                readyGo(PaymentOrderActivity.class, mBundle);
                // Finishing here means backing out of the payment screen skips this page.
                finish();

            }
        });


        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
