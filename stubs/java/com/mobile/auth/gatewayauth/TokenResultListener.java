/* Stand-in for the one-key phone sign-in SDK (see com.mobile.auth.gatewayauth.PhoneNumberAuthHelper). */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String json);

    void onTokenFailed(String json);
}
