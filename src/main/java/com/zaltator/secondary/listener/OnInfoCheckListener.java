/*
 * Callback reporting a check outcome: success with no data, or an error carrying two strings.
 */
package com.zaltator.secondary.listener;

public interface OnInfoCheckListener {

    public void onResultSuccess();

    public void onResultError(String s, String errorMsg);
}
