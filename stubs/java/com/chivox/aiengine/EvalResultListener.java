/* Stand-in for the chivox speech-evaluation engine (see com.chivox.aiengine.Engine). */
package com.chivox.aiengine;

public interface EvalResultListener {

    void onSoundIntensity(String sessionId, EvalResult result);

    void onOther(String sessionId, EvalResult result);

    void onVad(String sessionId, EvalResult result);

    void onError(String sessionId, EvalResult result);

    void onEvalResult(String sessionId, EvalResult result);

    void onBinResult(String sessionId, EvalResult result);
}
