/* Stand-in for the XiaoE shop web SDK (see com.xiaoe.shop.webcore.core.XiaoEWeb): the shop's sign-in token. */
package com.xiaoe.shop.webcore.core;

public class XEToken {

    final String tokenKey;
    final String tokenValue;

    public XEToken(String tokenKey, String tokenValue) {
        this.tokenKey = tokenKey;
        this.tokenValue = tokenValue;
    }
}
