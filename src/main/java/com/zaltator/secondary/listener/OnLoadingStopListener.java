package com.zaltator.secondary.listener;

/**
 * The callback handed to BaseFragment2.stopLoadingWithCallback.
 */
public interface OnLoadingStopListener {
}
