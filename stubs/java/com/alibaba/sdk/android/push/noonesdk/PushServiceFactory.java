/*
 * Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push, a push service that no registry
 * serves), with only the members this app calls. There is no push server: registering fails, and
 * messages reach the app only when the host broadcasts them to its MessageReceiver (action
 * com.alibaba.sdk.android.push.RECEIVE, or com.alibaba.push2.action.NOTIFICATION_OPENED /
 * NOTIFICATION_REMOVED, with the extras title, summary, extraMap (JSON) and msgId), or opens an
 * AndroidPopupActivity with the extras title, summary and extraMap.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

import anet.channel.util.Utils;

public class PushServiceFactory {

    private static final CloudPushService SERVICE = new CloudPushService();

    public static void init(Context context) {
        Utils.context = context.getApplicationContext();
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
