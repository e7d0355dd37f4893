/*
 * Creates toasts and, on API 24 and 25 only, wraps the Toast's internal handler so exceptions
 * thrown while it dispatches messages are caught and printed instead of propagating. The static
 * block looks up the private mTN and mHandler fields once by reflection; replaceHandler then swaps
 * that handler for a SafeHandler that forwards handleMessage to the original.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastUtils {

    private static boolean isLegacyToast() {
        int sdk = Build.VERSION.SDK_INT;
        // sdk > 23 && sdk <= 25 selects exactly API 24 and 25.
        return sdk > 23 && sdk <= 25;
    }

    private static Field toastTnField;
    private static Field toastHandlerField;

    static {
        if (isLegacyToast()) {
            try {
                toastTnField = Toast.class.getDeclaredField("mTN");
                toastTnField.setAccessible(true);
                final Class<?> tnClass = toastTnField.getType();
                toastHandlerField = tnClass.getDeclaredField("mHandler");
                toastHandlerField.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void hookToast(Toast t) {
        // API 24-25 上替换 Toast 内部的 Handler，吞掉分发消息时抛出的异常
        if (isLegacyToast()) {
            replaceHandler(t);
        }
    }

    private static void replaceHandler(Toast t) {
        try {
            // If the static lookup failed the fields are null and this throws; the catch absorbs
            // it and the toast is returned unwrapped.
            final Object tn = toastTnField.get(t);
            final Handler h = (Handler) toastHandlerField.get(tn);
            toastHandlerField.set(tn, new SafeHandler(h));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * date is passed to makeText as the duration; null is returned when makeText throws.
     */
    public static Toast makeToast(Context ctx, String txt, int date) {
        Toast tt = null;
        try {
            tt = Toast.makeText(ctx, txt, date);
            hookToast(tt);
            return tt;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static class SafeHandler extends Handler {

        private Handler target;

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // super.dispatchMessage ends in handleMessage, which forwards to the wrapped
                // handler, so that handler's exceptions are caught here.
                super.dispatchMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private SafeHandler(Handler target) {
            this.target = target;
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }

    }

}
