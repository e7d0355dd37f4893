/* Stand-in for the chivox speech-evaluation engine (see com.chivox.aiengine.Engine): one answer, as JSON. */
package com.chivox.aiengine;

public class EvalResult {

    private final String text;
    private final String recFilePath;

    EvalResult(String text, String recFilePath) {
        this.text = text;
        this.recFilePath = recFilePath;
    }

    public String text() {
        return text;
    }

    /** The recording of the session, or null when its audio was fed. */
    public String recFilePath() {
        return recFilePath;
    }
}
