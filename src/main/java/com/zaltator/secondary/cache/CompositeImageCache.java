/*
 * Chains several image caches into one: a lookup tries each in priority order and copies a hit
 * into the caches that missed before it, while a store goes to every cache whose filter allows it.
 * The constructor installs a memory cache and a local file cache. pendingCaches is scratch state
 * kept on the instance, filled and cleared within each lookup.
 */
package com.zaltator.secondary.cache;

import android.graphics.Bitmap;

import com.zaltator.secondary.utils.ScreenUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CompositeImageCache extends AbstractImageCache {

    private List<AbstractImageCache> caches = new ArrayList<>();

    /**
     * 用来记录未命中的缓存实例，将反查到的图片缓存至其中
     */
    private List<AbstractImageCache> pendingCaches = new ArrayList<>();
    private Map<String, AbstractImageCache> cacheMap = new HashMap<>();

    public CompositeImageCache() {
        //优先从内存缓存中获取,然后本地文件缓存中获取,最后从网络上获取Bitmap
        addCache(new MemoryBitmapCache());
        addCache(new LocalFileCache(Bitmap.Config.RGB_565, ScreenUtils2.dpToPx(100.0F), ScreenUtils2.dpToPx(100.0F)));
    }

    /**
     * 添加缓存实例
     *
     * @param cache 需要添加的缓存实例
     */
    public void addCache(AbstractImageCache cache) {
        // The map is keyed by simple class name, so a second cache of the same class replaces the
        // map entry while the list keeps both.
        cacheMap.put(cache.getClass().getSimpleName(), cache);
        caches.add(cache);
        // Re-sorting after each add keeps higher priority values first, which is the order
        // getBitmap tries them in.
        Collections.sort(caches, new Comparator<AbstractImageCache>() {
            @Override
            public int compare(AbstractImageCache o1, AbstractImageCache o2) {
                return o1.priority > o2.priority ? -1 : 1;
            }
        });
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        pendingCaches.clear();
        Iterator<AbstractImageCache> iterator = caches.iterator();
        while(iterator.hasNext()){
            AbstractImageCache cache = iterator.next();
            bitmap = cache.getBitmap(url);
            if (bitmap != null) {
                backfill(url, bitmap);
                break;
            }
            // Only caches tried before the hit are recorded, so with caches A then B a hit in B
            // backfills A; if every cache misses, null is returned.
            pendingCaches.add(cache);
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        for (AbstractImageCache cache : caches) {
            if (!cache.filter.shouldSkip()) {
                cache.putBitmap(url, bitmap);
            }
        }
    }

    /**
     * 将图片回填到未命中的缓存实例
     *
     * @param url    下载图片时使用的url链接
     * @param bitmap 需要回填的图片
     */
    private void backfill(String url, Bitmap bitmap) {
        for (AbstractImageCache cache : pendingCaches) {
            if (!cache.filter.shouldSkip()) {
                cache.putBitmap(url, bitmap);
            }
        }
        pendingCaches.clear();
    }

}
