/*
 * Empty implementation of all eight PointListener2 methods, so a subclass overrides only the point
 * events it handles and silently ignores the rest, including progress, raw data and errors.
 */
package com.zaltator.secondary.listener;

import com.zaltator.secondary.model.bean.PaperPointBean;

public class PointListener implements PointListener2 {
    @Override
    public void onPrepared() {

    }

    @Override
    public void onPointStart() {

    }

    @Override
    public void onPointProgress(long progress, int total) {

    }

    @Override
    public void onPointStop() {

    }

    @Override
    public void onPointPause() {

    }

    @Override
    public void onPointLoaded(PaperPointBean paperPointBean) {

    }

    @Override
    public void onPointData(byte[] bytes, int size) {

    }

    @Override
    public void onPointError(String error) {

    }
}
