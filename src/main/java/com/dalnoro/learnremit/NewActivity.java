package com.dalnoro.learnremit;

import android.os.Bundle;
import android.widget.TextView;

import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.view.prompt.RegionSelectionActivity;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

/**
 * 首次扫码: a scanned practice code whose lookup has no data yet (the user has not chosen a
 * textbook). It leads to the region, grade and textbook choice; back returns to the home page.
 */
public class NewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_new);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        ((TextView) findViewById(R.id.tv_title)).setText("扫码练习");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_go).setOnClickListener(v -> {
            readyGo(RegionSelectionActivity.class);
            finish();
        });
    }
}
