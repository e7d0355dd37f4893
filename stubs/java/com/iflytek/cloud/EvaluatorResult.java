/*
 * Stand-in for the iFlytek MSC SDK's EvaluatorResult: the result XML of an evaluation.
 */
package com.iflytek.cloud;

public class EvaluatorResult {

    private final String result;

    EvaluatorResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
