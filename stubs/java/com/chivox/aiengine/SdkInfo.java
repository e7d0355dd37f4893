/* Stand-in for the chivox speech-evaluation engine (see com.chivox.aiengine.Engine): its version. */
package com.chivox.aiengine;

public class SdkInfo {

    private static final SdkInfo INSTANCE = new SdkInfo();

    public final String version = "stand-in 1.0";
    public final String commonSdkVersion = "stand-in 1.0";

    public static SdkInfo singleton() {
        return INSTANCE;
    }
}
