/*
 * Same referral-code step as PayInstructionsActivity, but it leads to PaymentOrderProActivity and
 * shows the validity period from the "showtime" extra. The price it forwards is taken from the
 * "noVipFee" extra. The leading-zero watcher, the keyboard-driven background swap, the
 * Source-specific ids and the finish after launching all behave as in that screen.
 */
package com.dalnoro.learnremit.view.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

public class PayInstructionsProActivity extends BaseActivity {

    TextView tvPay;
    TextView tvCancel;
    TextView tv_day;
    TextView tv_recommend_code;
    private RelativeLayout accelerate;
    private EditText et_recommend_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so it applies from the first layout. With
        // ADJUST_PAN the window pans to keep the focused field visible instead of resizing, which
        // the keyboard-height check below still detects through the visible frame.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_pay_instructions_pro);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.iv_logo));
        //设置状态栏字体颜色
        StatusCompatibilityUtil.darkMode(this, true);

        // Captured as finals for use inside the click lambda and listeners.
        final String Source = getIntent().getStringExtra("Source");
        final String studyType = getIntent().getStringExtra("studyType");
        getIntent().getStringExtra("price");
        final String showtime = getIntent().getStringExtra("showtime");
        final String noVipFee = getIntent().getStringExtra("noVipFee");


        tvPay = findViewById(R.id.tv_pay);
        tvCancel = findViewById(R.id.tv_cancel);
        tv_recommend_code = findViewById(R.id.tv_recommend_code);
        et_recommend_code = findViewById(R.id.et_recommend_code);
        accelerate = findViewById(R.id.accelerate);
        et_recommend_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A first character of '0' wipes the field and flags an error; the re-entry this
                // triggers sees empty text and stops.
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


        final View rootView = findViewById(R.id.root_layout);
        // Treats the keyboard as open when the hidden part of the root exceeds 15% of its height.
        // For example, 450px hidden out of 2400 is above 360, so the background image is shown.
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
        tv_day = findViewById(R.id.tv_day);
        // String concatenation prints "null" here when the showtime extra is absent.
        tv_day.setText("有效时长： "+showtime +" 天");
        tvPay.setOnClickListener(v -> {
            Bundle mBundle = new Bundle();
            String ftfdId;
            // Source "7" forwards ftfdJcId with gradeId, and "8" forwards ftfdSjId; other values
            // add neither.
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
            // The "price" key carries noVipFee, not the "price" extra this screen received.
            mBundle.putString("price", noVipFee);//价格
            mBundle.putString("clickType", "1");//点击状态
            mBundle.putString("Source", Source);
            mBundle.putString("referralCode", et_recommend_code.getText().toString());
            Intent intent = new Intent();
            intent.putExtras(mBundle);
            // Opens the Pro payment screen with the bundle, then finishes so that back from
            // payment does not return here.
            readyGo(PaymentOrderProActivity.class, mBundle);
            finish();

        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


}
