/*
 * In-memory LRU bitmap cache keyed by the MD5 of each URL and sized as a fraction of the maximum
 * heap. The no-argument constructor uses one eighth of the heap and takes the highest possible
 * priority.
 */
package com.zaltator.secondary.cache;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.zaltator.secondary.utils.Md5Utils;

public class MemoryBitmapCache extends AbstractImageCache {

    protected LruCache<String, Bitmap> memoryCache;

    public MemoryBitmapCache() {
        this(0.125f);
        this.priority = Integer.MAX_VALUE;
    }
    @Override
    public Bitmap getBitmap(String url) {
        return memoryCache.get(Md5Utils.md5Text(url));
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // While enabled is false, writes are skipped, but getBitmap still reads whatever the cache
        // already holds.
        if (enabled) {
            memoryCache.put(Md5Utils.md5Text(url), bitmap);
        }
    }

    public MemoryBitmapCache(float percent) {
        int memClass = (int) Runtime.getRuntime().maxMemory();
        // The budget comes from heap bytes, and sizeOf counts bytes too, so a 100×200 ARGB_8888
        // bitmap costs 80000.
        final int cacheSize = (int) (percent * memClass);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }
}
