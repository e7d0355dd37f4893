/*
 * Callback interface with eight events: preparation, start, progress, stop, pause, a loaded
 * PaperPointBean, raw byte chunks with their size, and errors.
 */
package com.zaltator.secondary.listener;

import com.zaltator.secondary.model.bean.PaperPointBean;

public interface PointListener2 {
    void onPrepared();

    void onPointStart();

    void onPointProgress(long progress, int total);

    void onPointStop();

    void onPointPause();

    void onPointLoaded(PaperPointBean paperPointBean);

    void onPointData(byte[] bytes, int size);

    void onPointError(String error);
}
