/* Stand-in for the XiaoE shop web SDK (see com.xiaoe.shop.webcore.core.XiaoEWeb). */
package com.xiaoe.shop.webcore.core.bridge;

public class JsCallbackResponse {

    private final String responseData;

    public JsCallbackResponse(String responseData) {
        this.responseData = responseData;
    }

    public String getResponseData() {
        return responseData;
    }
}
