/* Stand-in for the Aliyun push SDK's network library (see com.alibaba.sdk.android.push.noonesdk.PushServiceFactory). */
package anet.channel.util;

import android.content.Context;

public class Utils {

    /** The application, set when push starts. */
    public static Context context;
}
