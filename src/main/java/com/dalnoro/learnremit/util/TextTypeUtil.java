package com.dalnoro.learnremit.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class TextTypeUtil {
    /**
     * Both fields stay null until an instance is created, and each new instance reloads both fonts
     * from assets.
     */
    public static Typeface robotoTypeface;
    public static Typeface droidTypeface;

    public TextTypeUtil(Context context) {
        robotoTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium-12.ttf");
        droidTypeface = Typeface.createFromAsset(context.getAssets(), "Droid-Sans-Fallback-Regular-2.ttf");
    }

    /**
     * 将TextView 设置为Roboto 字体
     *
     * @param v the view; only a TextView is changed
     */
    public void setRobotoText(View v) {
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setTypeface(robotoTypeface);
        }
    }

    /**
     * 将TextView 设置为Droid 字体
     *
     * @param v the view; only a TextView is changed
     */
    public static void setDroidText(View v) {
        // This is static but uses the font loaded by the constructor, so an instance must be
        // created first.
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setTypeface(droidTypeface);
        }
    }

}
