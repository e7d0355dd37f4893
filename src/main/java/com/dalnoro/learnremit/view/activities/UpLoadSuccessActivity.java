/*
 * Shows a fixed success screen with a title, a back icon and a button leading to the main screen.
 * onCreate makes the status bar immersive, inflates the layout, pads the title bar and enables
 * dark status-bar mode, then initTitle wires the views.
 */
package com.dalnoro.learnremit.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoro.learnremit.MainActivity;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

public class UpLoadSuccessActivity extends BaseActivity {

    Button btnReturnActList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //监听手机的状态栏并做全透明的改变
        StatusCompatibilityUtil.immersive(this);
        // The layout must be set before the padding step below, because findViewById returns null
        // for rl_title until the content view exists.
        setContentView(R.layout.activity_upload_success);
        //通过代码动态设置Padding
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        initTitle();
    }

    private void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        btnReturnActList = (Button)findViewById(R.id.btn_return_act);
        btnReturnActList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回首页
                ActivityCollector.finishAll();
                // Starts the main screen after the collector's finishAll call, with the intent
                // built on the application context.
                Intent i = new Intent(getApplication(),MainActivity.class);
                //设置启动模式
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            }
        });


        // The back icon only closes this screen, leaving earlier screens in place.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                返回上一页
                finish();
            }
        });
        tvTitle.setText("操作成功");
    }
}
