/*
 * Callback interface that reports a new width and height as two integers.
 */
package com.zaltator.secondary.listener;

public interface SizeChangeListener {

    void onSizeChanged(int width, int height);
}
