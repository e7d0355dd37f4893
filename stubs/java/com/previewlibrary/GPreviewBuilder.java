/*
 * Stand-in for ZoomPreviewPicture's GPreviewBuilder (com.previewlibrary, not served by any
 * registry): a small working replacement with only the members this app calls. start() shows the
 * images full screen (PreviewDialog), loaded by Glide, from the given one on, without the zoom
 * animation from the thumbnail.
 */
package com.previewlibrary;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

public class GPreviewBuilder {

    public enum IndicatorType {
        Dot, Number
    }

    private final Activity activity;
    private final List<String> urls = new ArrayList<>();
    private int currentIndex;
    private IndicatorType type = IndicatorType.Dot;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public GPreviewBuilder setData(List<? extends IThumbViewInfo> data) {
        urls.clear();
        for (IThumbViewInfo info : data) {
            urls.add(info.getUrl());
        }
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type) {
        this.type = type;
        return this;
    }

    public void start() {
        new PreviewDialog(activity, urls, currentIndex, type == IndicatorType.Number,
                (url, view) -> Glide.with(activity).load(url).into(view)).show();
    }
}
