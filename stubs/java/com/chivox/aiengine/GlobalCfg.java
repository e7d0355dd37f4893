/* Stand-in for the chivox speech-evaluation engine (see com.chivox.aiengine.Engine): process-wide settings. */
package com.chivox.aiengine;

public class GlobalCfg {

    /** Whether logs go up to the vendor: the stand-in sends nothing anywhere either way. */
    public static void setLogUpEnable(boolean enable) {
    }
}
