/*
 * Stand-in for the Aliyun push SDK (see com.alibaba.sdk.android.push.noonesdk.PushServiceFactory):
 * hands a broadcast push to the app's hooks. RECEIVE with a summary is a notification, without one
 * a message (its content in "content").
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extraMap = intent.getStringExtra("extraMap");
        String action = String.valueOf(intent.getAction());
        if (action.endsWith("NOTIFICATION_OPENED")) {
            onNotificationOpened(context, title, summary, extraMap);
        } else if (action.endsWith("NOTIFICATION_REMOVED")) {
            onNotificationRemoved(context, intent.getStringExtra("msgId"));
        } else if (summary != null) {
            onNotification(context, title, summary, map(extraMap));
        } else {
            onMessage(context, new CPushMessage(title, intent.getStringExtra("content")));
        }
    }

    static Map<String, String> map(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json == null ? "{}" : json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            map.put("extraMap", json);
        }
        return map;
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary,
                                               Map<String, String> extraMap, int openType, String openActivity,
                                               String openUrl) {
    }
}
