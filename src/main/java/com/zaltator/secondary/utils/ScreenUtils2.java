/*
 * Reads display sizes in pixels from the window manager of the application context that
 * ToastUtils2 supplies, converts dp to px, and looks up the status bar height. The plain getters
 * use getMetrics, which can exclude system decorations such as the navigation bar, while the Real
 * variants use getRealMetrics for the full physical display.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils2 {

    public static int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static String getScreenSize() {
        // Height comes first, so a portrait 1080 by 1920 display gives "1920x1080".
        return getScreenHeight() + "x" + getScreenWidth();
    }

    public static int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    private static WindowManager getWindowManager() {
        return (WindowManager) ToastUtils2.getAppContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static int getRealScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static int getRealScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 2.625 gives 26.25 plus
        // 0.5, so 26.
        return (int) ((dp * ToastUtils2.getDensity()) + 0.5f);
    }

    /**
     * Returns 0 when the platform dimen is not found or the lookup throws.
     */
    public static int getStatusBarHeight(Context context) {
        try {
            int identifier = context.getResources().getIdentifier("status_bar_height", "dimen",
                    "android");
            if (identifier > 0) {
                return context.getResources().getDimensionPixelSize(identifier);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
