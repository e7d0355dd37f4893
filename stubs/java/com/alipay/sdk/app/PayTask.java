/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk, a payment service that no registry serves),
 * with only the members this app calls. No payment can be made: every order is answered as not
 * paid (resultStatus 6001, the user left the payment).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Runs on the caller's (worker) thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }
}
