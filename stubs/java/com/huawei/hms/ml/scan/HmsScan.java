/* Stand-in for the Huawei scan kit (see com.huawei.hms.hmsscankit.RemoteView): one decoded code. */
package com.huawei.hms.ml.scan;

public class HmsScan {

    /** Any format the decoder knows. */
    public static final int ALL_SCAN_TYPE = 0;

    public final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
