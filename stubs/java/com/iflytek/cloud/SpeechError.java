/*
 * Stand-in for the iFlytek MSC SDK's SpeechError: an engine error code and its description.
 */
package com.iflytek.cloud;

public class SpeechError {

    private final int code;
    private final String description;

    SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return description;
    }
}
