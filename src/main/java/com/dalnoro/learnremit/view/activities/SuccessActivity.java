/*
 * Shows the result screen after a phone number change, with the number passed under the "tel"
 * extra. Both the title bar back icon and the hardware back key go through success. That method
 * broadcasts ConstantUtils.ChangeBindSuccess and then finishes, so receivers learn of the change
 * whichever way the user leaves.
 */
package com.dalnoro.learnremit.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

public class SuccessActivity extends BaseActivity {

    private TextView tvPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_upload_success);
        // Must run before initTitle, which writes into tvPrompt.
        initView();
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        initTitle();
    }

    private void initView() {
        tvPrompt = findViewById(R.id.tv_prompt);
    }

    private void initTitle() {
        TextView tvTitle = findViewById(R.id.tv_title);
        ImageView ivBack = findViewById(R.id.iv_back);
        String tel = getIntent().getStringExtra("tel");
        // Without the extra, the prompt keeps its layout text.
        if (tel!=null){
            tvPrompt.setText("当前绑定手机号为"+tel);
        }

        ivBack.setOnClickListener(v -> {
            success();

        });
        tvTitle.setText("更换成功");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            success();
            // Returning true consumes the key, so the default back handling doesn't run and
            // success stays the only way out.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void success() {

        Intent intent = new Intent();
        // An implicit broadcast carrying only an action, received by receivers registered for this
        // action string.
        intent.setAction(ConstantUtils.ChangeBindSuccess);
        sendBroadcast(intent);

        finish();
    }
}
