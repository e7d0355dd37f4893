package com.dalnoro.learnremit.view.activities.bean;

import java.util.Map;

/**
 * The result of an Alipay payment (PayTask.payV2): resultStatus "9000" means paid; result is the
 * signed reply to check.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
