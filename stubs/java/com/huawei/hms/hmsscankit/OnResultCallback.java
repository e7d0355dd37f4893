/* Stand-in for the Huawei scan kit (see com.huawei.hms.hmsscankit.RemoteView). */
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {

    void onResult(HmsScan[] result);
}
