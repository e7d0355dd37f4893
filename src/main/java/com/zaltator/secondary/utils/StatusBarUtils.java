/*
 * Sets the status bar's color and icon contrast for an Activity's window. The light and dark
 * methods use the platform light-status-bar flag on API 23 and above. Below that they try two
 * vendor-specific reflection hooks in turn and change the color only when one succeeds.
 * setStatusBarOverlayColor and setTranslucentStatusBar instead let content sit under the bar; the
 * former adds a colored view sized by getStatusBarHeight.
 */
package com.zaltator.secondary.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏工具类
 */
public class StatusBarUtils {

    /**
     * Lazily created by getInstance; the class keeps no other state.
     */
    public static StatusBarUtils instance;

    public static StatusBarUtils getInstance() {
        if (null == instance) {
            instance = new StatusBarUtils();
        }
        return instance;
    }

    /**
     * 将状态栏色值白色显示，图标颜色自动黑色
     *
     * @param act
     */
    public void setLightStatusBar(Activity act) {
        // setSystemUiVisibility replaces all current visibility flags with just the light-bar
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            act.getWindow().setStatusBarColor(Color.WHITE);
            act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // If neither vendor hook succeeds, the bar is left unchanged rather than turned white
            // while its icons stay light.
            if (setMiuiLightStatusBar(act.getWindow(), true)) {
                act.getWindow().setStatusBarColor(Color.WHITE);
            } else if (setMeizuLightStatusBar(act.getWindow(), true)) {
                act.getWindow().setStatusBarColor(Color.WHITE);
            }
        }
    }

    /**
     * 设置状态栏背景，并设置反色
     *
     * @param act
     */
    public void setStatusBarColor(final Activity act, int color) {
        // Exceptions are printed and swallowed, so callers never see a failure.
        try {
            act.getWindow().setStatusBarColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置状态栏背景，浸染显示
     *
     * @param context
     * @param color
     */
    public void setStatusBarOverlayColor(Activity context, int color) {
        try {
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Any second child of the content frame is recolored as the bar view, so repeated
            // calls reuse the view added by the first call instead of stacking new ones; every
            // exception is silently ignored.
            ViewGroup contentFrameLayout = (ViewGroup) context.findViewById(android.R.id.content);
            if (contentFrameLayout.getChildCount() > 1) {
                contentFrameLayout.getChildAt(1).setBackgroundColor(color);
            } else {
                View statusBarView = new View(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(context));
                statusBarView.setLayoutParams(lp);
                statusBarView.setBackgroundColor(color);
                contentFrameLayout.addView(statusBarView);
            }

        } catch (Exception e) {
        }
    }

    /**
     * 将状态栏色值深色显示，图标颜色自动白色
     *
     * @param act
     */
    public void clearLightStatusBar(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Clearing visibility to 0 also removes the layout flags set by
            // setTranslucentStatusBar.
            act.getWindow().setStatusBarColor(0xFF43CB75);
            act.getWindow().getDecorView().setSystemUiVisibility(0x00000000);
        } else {
            if (setMiuiLightStatusBar(act.getWindow(), false)) {
                act.getWindow().setStatusBarColor(0xFF43CB75);
            } else if (setMeizuLightStatusBar(act.getWindow(), false)) {
                act.getWindow().setStatusBarColor(0xFF43CB75);
            }
        }
    }

    /**
     * 透明显示
     *
     * @param act
     */
    public void setTranslucentStatusBar(Activity act) {
        Window window = act.getWindow();
        // 先清除 透明flag，再显示透明
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        // OR-ing keeps the existing visibility flags while letting content extend under the
        // transparent bar.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        systemUiVisibility |= flags;
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 设置小米手机状态栏色值
     *
     * @param window
     * @param dark
     * @return
     */
    @SuppressWarnings("rawtypes")
    private boolean setMiuiLightStatusBar(Window window, boolean dark) {
        // Calls the vendor window's setExtraFlags(value, mask) by reflection: the flag as value
        // turns dark icons on, 0 turns them off. Any failed lookup returns false, the normal
        // result on other devices.
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkModeFlag = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                        .getInt(layoutParamsClass);
                Class[] method = new Class[]{int.class, int.class};
                Method extraFlagField = clazz.getMethod("setExtraFlags",
                        method);
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 设置魅族手机状态栏色值
     *
     * @param window
     * @param dark
     * @return
     */
    private boolean setMeizuLightStatusBar(Window window, boolean dark) {
        // Toggles a vendor-added bit in the window's layout params by reflection; returns false
        // when those fields don't exist.
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit is a static field, read with null, while the flags belong to this
                // window's params, which only take effect once reapplied through setAttributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // Finds the platform's status_bar_height dimension by name; a missing resource or any
            // exception yields 0, which makes the overlay view zero-height.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
