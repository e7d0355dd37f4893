/* Stand-in for the chivox speech-evaluation engine (see com.chivox.aiengine.Engine): a call's outcome, 0 for success. */
package com.chivox.aiengine;

public class RetValue {

    public final int errId;
    public final String error;

    RetValue(int errId, String error) {
        this.errId = errId;
        this.error = error;
    }
}
