/*
 * Loads remote images into ImageView instances through one lazily created instance that wraps a
 * Volley ImageLoader with a CompositeImageCache. loadImage tags each view with its URL, and both
 * callbacks touch the view only while that tag still matches.
 */
package com.zaltator.secondary.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zaltator.secondary.R;
import com.zaltator.secondary.cache.CompositeImageCache;

public class ImageLoaderUtils {
    private ImageLoader imageLoader;
    private static ImageLoaderUtils instance = null;
    private int defaultImageResId = R.mipmap.pictures_no;

    private ImageLoaderUtils() {

        RequestQueue requestQueue = Volley.newRequestQueue(ToastUtils2.getAppContext());

        imageLoader = new ImageLoader(requestQueue, new CompositeImageCache());
    }

    /**
     * The second null check inside the class lock stops two callers racing on first use from each
     * building an instance.
     */
    public static ImageLoaderUtils getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderUtils.class) {
                if (instance == null) {
                    instance = new ImageLoaderUtils();
                }
            }
        }

        return instance;
    }

    public void loadImage(final String url, final ImageView imageView, final int defaultImageResId) {
        // A reused view, such as a recycled list row, gets a new tag when it is asked for another
        // image, so a late callback for the old URL leaves it alone.
        imageView.setTag(url);
        imageLoader.get(url, new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logError("ImageLoaderUtils", "loadImage [" + url + "]", error);
                if (TextUtils.equals(url, (String) imageView.getTag())) {
                    imageView.setImageResource(defaultImageResId);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                try {
                    if (TextUtils.equals(url, (String) imageView.getTag())) {
                        imageView.setImageBitmap(response.getBitmap());
                    }
                } catch (Exception e) {
                    LogUtils.logError("ImageLoaderUtils", "loadImage [" + url + "]", e);
                    if (TextUtils.equals(url, (String) imageView.getTag())) {
                        imageView.setImageResource(defaultImageResId);
                    }
                }

            }
        }, imageView.getWidth(), imageView.getHeight());
    }

}
