/* Stand-in for the one-key phone sign-in SDK (see com.mobile.auth.gatewayauth.PhoneNumberAuthHelper). */
package com.mobile.auth.gatewayauth;

public class PnsReporter {

    /** The SDK's own log: the stand-in writes none either way. */
    public void setLoggerEnable(boolean enable) {
    }
}
