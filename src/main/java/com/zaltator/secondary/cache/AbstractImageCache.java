/*
 * Base for caches chained by CompositeImageCache, carrying a sort priority and a filter that can
 * block writes.
 */
package com.zaltator.secondary.cache;

import com.android.volley.toolbox.ImageLoader;

public abstract class AbstractImageCache implements ImageLoader.ImageCache {
    
    protected boolean enabled = true;
    protected int priority = 1;//优先级
    
    /**
     * The default filter never skips, so writes reach this cache unless a subclass replaces it.
     */
    public Filter filter = new Filter() {
        @Override
        public boolean shouldSkip() {
            return false;
        }
    };
    
    protected interface Filter {
        boolean shouldSkip();
    }
}
