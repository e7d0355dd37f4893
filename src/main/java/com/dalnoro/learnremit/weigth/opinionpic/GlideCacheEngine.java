package com.dalnoro.learnremit.weigth.opinionpic;

import com.luck.picture.lib.engine.CacheResourcesEngine;

/**
 * The picture selector's cache of remote images, which Glide keeps.
 */
public class GlideCacheEngine implements CacheResourcesEngine {

    private static final GlideCacheEngine INSTANCE = new GlideCacheEngine();

    public static GlideCacheEngine createCacheEngine() {
        return INSTANCE;
    }
}
