/*
 * Base class with five empty hooks, onRangeChanged among them, which subclasses override as
 * needed.
 */
package com.zaltator.secondary.listener;

public class SimpleListener {


    public void onPause() {
    }

    public void onStop() {
    }

    public void onStart() {
    }

    public void onRangeChanged(int start, int end) {
    }

    public void onEnd() {
    }
}
