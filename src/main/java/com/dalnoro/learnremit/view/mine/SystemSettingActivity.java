/*
 * Shows the system settings screen: it applies the immersive status bar, pads the title bar below
 * it, passes false to the dark-mode helper, sets the title text and makes the back arrow finish
 * the activity.
 */
package com.dalnoro.learnremit.view.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

public class SystemSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_sys_setting);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(),findViewById(R.id.rl_title));
        // The other screens in this package pass true here; this one passes false.
        StatusCompatibilityUtil.darkMode(this, false);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("系统设置");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
