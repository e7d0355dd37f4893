/*
 * Stand-in for the Aliyun push SDK (see com.alibaba.sdk.android.push.noonesdk.PushServiceFactory):
 * the screen a phone maker's push channel opens for a notification; it hands the notification's
 * extras title, summary and extraMap (JSON) to the app.
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSysNoticeOpened(getIntent().getStringExtra("title"), getIntent().getStringExtra("summary"),
                MessageReceiver.map(getIntent().getStringExtra("extraMap")));
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
