/* Stand-in for the Aliyun push SDK (see com.alibaba.sdk.android.push.noonesdk.PushServiceFactory). */
package com.alibaba.sdk.android.push;

import android.content.Context;

public class CloudPushService {

    /** There is no push server to register this device with. */
    public void register(Context context, CommonCallback callback) {
        callback.onFailed("offline", "no push server");
    }
}
