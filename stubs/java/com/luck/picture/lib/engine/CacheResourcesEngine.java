/*
 * Stand-in for PictureSelector 2.x (see com.luck.picture.lib.PictureSelector): the cache of remote
 * images. The stand-in's gallery lists local files only, so it asks nothing of it.
 */
package com.luck.picture.lib.engine;

public interface CacheResourcesEngine {
}
