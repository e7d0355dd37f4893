/* Stand-in for the Huawei scan kit (see com.huawei.hms.hmsscankit.RemoteView). */
package com.huawei.hms.hmsscankit;

public interface OnLightVisibleCallBack {

    /** Whether the scene is dark enough to offer the torch. */
    void onVisibleChanged(boolean visible);
}
