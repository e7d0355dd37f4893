/*
 * Main-thread UI helpers. Toasts are created and shown on the main thread through runOnMainThread,
 * and each new one cancels the previous one through the shared currentToast. The app Context and
 * main Handler come from the EtsManager singleton, so that singleton must be set up before any of
 * these helpers run. Also covers layout inflation, dp-to-px conversion, string lookup and a
 * top-activity check.
 */
package com.zaltator.secondary.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltator.secondary.R;

public class ToastUtils2 {
    /**
     * Written only inside runOnMainThread actions, so it is only touched from the main thread.
     */
    private static Toast currentToast = null;

    public static Handler getMainHandler() {
        return EtsManager.getInstance().getMainHandler();
    }

    public static void showLongToast(String msg){
        ToastUtils2.runOnMainThread(() -> {
            try {
                // A blank message does nothing and leaves any current toast showing.
                if(StorageHelper.isEmpty(msg)) {
                    return;
                }
                // Cancelling first stops rapid calls from queuing toasts one after another.
                if (currentToast != null) {
                    currentToast.cancel();
                }
                currentToast = ToastUtils.makeToast(ToastUtils2.getAppContext(), msg, Toast.LENGTH_LONG);
                if (currentToast != null) {
                    currentToast.show();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        });
    }

    public static void showShortToast(String msg){
        ToastUtils2.runOnMainThread(() -> {
            try {
                if(StorageHelper.isEmpty(msg)) {
                    return;
                }
                if (currentToast != null) {
                    currentToast.cancel();
                }
                currentToast = ToastUtils.makeToast(ToastUtils2.getAppContext(), msg, Toast.LENGTH_SHORT);
                if (currentToast != null) {
                    currentToast.show();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        });
    }

    public static void showShortResToast(int resId){
        ToastUtils2.showShortToast(getString(resId));
    }

    public static void showResFileMissing(){
        showShortResToast(R.string.str_res_file_not_exist);
    }

    public static void showAudioUrlMissing(){
        showShortResToast(R.string.str_audio_url_not_exist);
    }

    public static void showPackError(){
        showShortResToast(R.string.str_pack_error_tip);
    }

    public static void showCompressing(){
        showShortToast("压缩包处理中");
    }

    public static void showDownloading(){
        showShortToast("正在下载");
    }

    public static void showServerFileMissing(){
        showShortToast("服务端文件不存在");
    }

    // 无网络时提示，返回 true 表示无网络
    public static boolean toastIfNetworkUnavailable(){
        if (NetworkUtils.isNetworkConnected()) {
            return false;
        }
        showShortToast("网络异常，请检查！");
        return true;
    }

    /**
     * Runs inline on the main thread, so the action finishes before this returns; otherwise it is
     * posted and runs later.
     */
    public static void runOnMainThread(Runnable action) {
        if (isMainThread()) {
            action.run();
        }else{
            getMainHandler().post(action);
        }
    }

    private static boolean isMainThread(){
        return Looper.getMainLooper().getThread().getId()    == Thread.currentThread().getId();
    }

    public static Context getAppContext() {
        return EtsManager.getInstance().getContext();
    }

    /**
     * 创建View
     */
    public static View inflateRoot(int resId) {
        return inflateInto(resId, null);
    }

    public static View inflateInto(int resId, ViewGroup view) {
        return View.inflate(getAppContext(), resId, view);
    }

    /**
     * attachToRoot false: the parent only supplies layout params and the inflated view is returned
     * unattached. inflateInto with a non-null parent attaches the view and returns the parent
     * instead.
     */
    public static View inflateLayoutInto(int resId, ViewGroup view) {
        return LayoutInflater.from(getAppContext()).inflate(resId, view, false);
    }


    public static View inflateStandalone(int resId) {
        return View.inflate(getAppContext(), resId, null);
    }

    public static float getDensity() {
        DisplayMetrics dm = getAppContext().getResources().getDisplayMetrics();
        return dm.density;// 像素点密度
    }

    // 获取string资源
    public static String getString(int resId) {
        return getAppContext().getResources().getString(resId);
    }

    public static int dpToPx(float dpValue) {
        // Adding 0.5 before truncating rounds to nearest: density 2.75 and 10 dp give 27.5 + 0.5 =
        // 28.
        return (int) (ToastUtils2.getDensity() * dpValue + 0.5);
    }

    public static boolean isTopActivity(Activity activity) {
        if (activity == null) {
            return false;
        } else {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ComponentName cn = null;
            try {
                // The first entry of getRunningTasks is taken as the foreground task; any
                // exception, such as an empty list, leaves cn null and returns false.
                cn = ((ActivityManager.RunningTaskInfo) am.getRunningTasks(2).get(0)).topActivity;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cn != null && activity.getClass().getName().equals(cn.getClassName());
        }
    }

}
