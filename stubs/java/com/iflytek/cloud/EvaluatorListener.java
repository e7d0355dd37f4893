/*
 * Stand-in for the iFlytek MSC SDK's EvaluatorListener: the callbacks of one evaluation session.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface EvaluatorListener {

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onError(SpeechError error);

    void onResult(EvaluatorResult result, boolean isLast);

    void onVolumeChanged(int volume, byte[] data);

    /** 20001: "session_id"; 20002: "downloadkey" (the audio); 20003: "resultkey" (the result XML). */
    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
