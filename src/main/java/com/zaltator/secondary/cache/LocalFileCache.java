/*
 * Image cache source that decodes bitmaps directly from local files, sampled down toward the
 * maxWidth and maxHeight given at construction. It stores nothing, so putBitmap has no effect. It
 * starts disabled with priority 100.
 */
package com.zaltator.secondary.cache;

import android.graphics.Bitmap;

import com.zaltator.secondary.utils.BitmapUtils;
import com.zaltator.secondary.utils.LogUtils;

import java.io.File;

public class LocalFileCache extends AbstractImageCache {
    private final int maxWidth;
    private final int maxHeight;
    private final Bitmap.Config config;

    public LocalFileCache(Bitmap.Config config, int maxWidth, int maxHeight) {
        super();
        super.enabled = false;
        this.config = config;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.priority = 100;
    }

    @Override
    public Bitmap getBitmap(String url) {
        // Removes the first #W<digits>#H<digits>file:/ match, so #W200#H100file:/data/a.jpg
        // becomes data/a.jpg. A missing file or a decode exception yields null.
        String path = url.replaceFirst("#W[0-9]*#H[0-9]*file:/", "");
        try {
            File file = new File(path);
            if (file.exists()) {
                return BitmapUtils.decodeSampledBitmap(file, maxWidth, maxHeight, config);
            }
        } catch (Exception e) {
            LogUtils.logError("LocalFileCache", "getBitmap[" + url + "]", e);
        }
        return null;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
    }

}
