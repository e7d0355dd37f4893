/* Stand-in for the XiaoE shop web SDK (see com.xiaoe.shop.webcore.core.XiaoEWeb). */
package com.xiaoe.shop.webcore.core.bridge;

public interface JsBridgeListener {

    /** What the page tells the app; type 4 is the page's title. */
    void onJsInteract(int type, JsCallbackResponse response);
}
