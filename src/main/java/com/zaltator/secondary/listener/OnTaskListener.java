/*
 * Single-method callback interface with no arguments, invoked through onComplete.
 */
package com.zaltator.secondary.listener;

public interface OnTaskListener {

    /**
     * 任务结束
     */
    void onComplete();
}
