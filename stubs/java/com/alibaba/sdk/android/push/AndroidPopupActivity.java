/*
 * Stand-in for the Aliyun push SDK (see com.alibaba.sdk.android.push.noonesdk.PushServiceFactory):
 * the screen a phone maker's push channel opens for a notification; it hands the notification's
 * extras title, summary and extraMap (JSON) to the app. It opens in the app's process, which may be new
 * (push not started yet), so the SDK's context is the app's own.
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import anet.channel.util.Utils;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.context = getApplicationContext();
        onSysNoticeOpened(getIntent().getStringExtra("title"), getIntent().getStringExtra("summary"),
                MessageReceiver.map(getIntent().getStringExtra("extraMap")));
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
