/*
 * Stand-in for the iFlytek MSC SDK's SpeechUtility (the vendor's SDK is served by no registry).
 * It keeps the parameters given at start-up; SpeechEvaluator sends its audio to their server_url.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechUtility {

    private static SpeechUtility utility;

    private final Map<String, String> params = new HashMap<>();

    private SpeechUtility(String params) {
        for (String pair : params.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                this.params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    /** Parses "key=value,key=value" (appid, server_url). */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }

    static synchronized SpeechUtility get() {
        return utility;
    }

    String param(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }
}
