/*
 * Shows a fee explanation screen with a fixed image and a sign-up button. The button passes the
 * activity id and fee received in the launching intent on to the payment order screen. The back
 * arrow is hidden, and the back key sends the task to the background instead of closing the
 * screen, so sign-up is the way forward from here.
 */
package com.dalnoro.learnremit.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

public class FreeExplainActivity extends BaseActivity {

    private TextView tv_title;
    ImageView imageView;
    TextView tvSignUp;

    /**
     * Both values are copied from the intent extras and stay null when no extras were passed.
     */
    private String fee,actId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_free_explain);
        //设置状态栏的颜色
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("收费说明");
        if (getIntent().getExtras() != null) {
            actId=getIntent().getStringExtra("actId");
            fee=getIntent().getStringExtra("fee");
        }
        imageView=(ImageView) findViewById(R.id.iv_activities_pic);
        Glide.with(FreeExplainActivity.this)
                .load("https://statics.xuedzx.com/zwpgwap/stat/images/appuserprompay.png")
                .placeholder(R.color.white).error(R.color.white)
                .into(imageView);
        //隐藏返回键
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setVisibility(View.GONE);
        tvSignUp = findViewById(R.id.tv_sign_up);
        tvSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("fee", fee);
                bundle.putString("actId", actId);
                // Passes the fee and activity id through unchanged, together with a fixed Source
                // of "2".
                bundle.putString("Source", "2");
                Intent intent1 = new Intent();
                intent1.putExtras(bundle);
                readyGo(PaymentOrderActivity.class,bundle);
                // Finishing here means going back from the payment screen does not return to this
                // page.
                finish();
            }
        });

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Consumes the back key and moves the whole task to the background, so back never
            // finishes this activity.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
