/*
 * Builds and shows the app's dialogs: permission prompts, tip and confirm boxes, a homework remark
 * card, a difficulty explanation, a multi-dimension explanation, a material-loading prompt, and a
 * loading dialog that is returned unshown. Most public helpers go through showConfigurableDialog
 * into showDialogInternal, which fills layout_ok_cancel_dialog with a title, a message and one or
 * two buttons. The static field dialog is one slot shared by showDialogInternal,
 * showWorkRemarkDialog and showMultiDimensionDialog, and while it is showing, new requests through
 * them are dropped. showCommonTipDialog uses its own slot, tipDialog, and
 * showDifficultyRateExplainDialog keeps a local dialog, so neither is blocked by the shared slot.
 */
package com.zaltator.secondary.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.ui.EtsMainStudentAct;
import com.zaltator.secondary.widget.CircleImageView;

public class DialogUtils {
    /**
     * Used only by showCommonTipDialog, and each call dismisses what it holds before replacing it.
     */
    private static Dialog tipDialog = null;
    /**
     * Shared slot for showDialogInternal, showWorkRemarkDialog and showMultiDimensionDialog; it
     * keeps a reference to the last dialog, and so to the Context it was built with.
     */
    private static Dialog dialog = null;

    public static void showLockedTipDialog(Context context) {
        // Posted to the main thread. A tip dialog ignores the back key and outside touches and has
        // no cancel button, so OK, which returns to EtsMainStudentAct (closing the screens above it), is
        // the only way out.
        ToastUtils2.runOnMainThread(() -> showTipDialog(context, "未解锁的内容无法评分", context.getString(R.string.str_know), v -> context.startActivity(new Intent(context, EtsMainStudentAct.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))));
    }

    // 显示打开摄像头权限弹窗
    public static void showCameraPermissionDialog(Context context) {
        // Runs on the calling thread, unlike showRecordPermissionDialog, which posts to the main
        // thread; OK dismisses the prompt and then opens the app settings, and cancel only
        // dismisses.
        showOkCancelDialog(context, null, context.getString(R.string.str_permission_camera_title), context.getString(R.string.str_permission_open),
                context.getString(R.string.str_permission_refuse), new OnViolentClickListener() {
                    @Override
                    public void onClick(View v, String from) {
                        PermissionChecker2.getInstance().openAppSettings(context);
                    }
                });
    }

    // 显示打开录音权限弹窗
    public static void showRecordPermissionDialog(Context context) {
        // Same prompt as the camera and storage ones, but posted to the main thread, with
        // ContextClickListener supplying the open-settings action.
        ToastUtils2.runOnMainThread(() -> showOkCancelDialog(context, null, context.getString(R.string.str_permission_record_title),
                context.getString(R.string.str_permission_open), context.getString(R.string.str_permission_refuse), new ContextClickListener(context)));
    }

    // 显示打开文件存储权限弹窗
    public static void showStoragePermissionDialog(Context context) {
        // Same flow as the camera prompt: it runs on the caller's thread, and OK opens the app
        // settings after the dialog closes.
        showOkCancelDialog(context, null, context.getString(R.string.str_permission_storage_title), context.getString(R.string.str_permission_open),
                context.getString(R.string.str_permission_refuse), new OnViolentClickListener() {
                    @Override
                    public void onClick(View v, String from) {
                        PermissionChecker2.getInstance().openAppSettings(context);
                    }
                });
    }

    // 显示作业过期提示弹窗
    public static void showExpiredWorkDialog(Context context) {
        // Same exit path as showLockedTipDialog; only the message differs.
        ToastUtils2.runOnMainThread(() -> showTipDialog(context, "当前作业已过期或失效，无法继续练习。", context.getString(R.string.str_know), v -> context.startActivity(new Intent(context, EtsMainStudentAct.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))));
    }

    // 显示作业备注提示弹窗
    public static void showWorkRemarkDialog(final Context context, String remarkContent, String avatarUrl) {
        try {
            FileLogUtils.debug("DialogUtils", "showWorkRemarkDialog begin");
            // Because it shares the slot with showDialogInternal and showMultiDimensionDialog, a
            // remark request made while any of them is showing is logged and dropped.
            if (dialog != null && dialog.isShowing()) {
                FileLogUtils.debug("DialogUtils", "showWorkRemarkDialog return");
                return;
            }
            // Besides the close icon, the back key and outside touches also close this card.
            dialog = new Dialog(context, R.style.Dialog);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            View layout = inflateLayout(R.layout.layout_work_remark);
            dialog.setContentView(layout);
            // The window is sized after show(): centered, decor padding cleared so the 300dp width
            // goes wholly to the layout, and height wrapping the content.
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            if (null != dialogWindow) {
                dialogWindow.setGravity(Gravity.CENTER);
                View rootView = dialogWindow.getDecorView();
                rootView.setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = ScreenUtils2.dpToPx(300);
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
            }
            final ImageView ivClose = (ImageView) layout.findViewById(R.id.iv_close);
            CircleImageView ivHead = (CircleImageView) layout.findViewById(R.id.iv_header);
            TextView tvRemarkContent = (TextView) layout.findViewById(R.id.tv_remark_content);
            tvRemarkContent.setText(remarkContent);
            // Lets the remark text scroll within its TextView when it is longer than the view can
            // show.
            tvRemarkContent.setMovementMethod(new ScrollingMovementMethod());

            // ic_work_remark_header_default is passed to loadAvatar with the URL as the default
            // image resource.
            ivHead.loadAvatar(avatarUrl, R.mipmap.ic_work_remark_header_default);

            ivClose.setOnClickListener(v -> {
                dismissDialog(dialog);
            });
        } catch (Exception e) {
            FileLogUtils.debug("DialogUtils", "showWorkRemarkDialog,Exception: " + e);
            e.printStackTrace();
        }
    }


    /**
     * Builds the loading dialog but does not show it, so the caller must call show() and later
     * dismiss it. isCenter picks a 220dp box with an 85dp animation centered on screen; otherwise
     * the dialog is bottom-anchored at full real width.
     */
    public static Dialog createLoadingDialog(Activity activity, String loadingText, int styleRes, boolean isCenter) {
        View view = inflateLayout(R.layout.layout_load_duck);

        LinearLayout llView = (LinearLayout) view.findViewById(R.id.layout_duck_loading);
        ImageView ivDuck = (ImageView) view.findViewById(R.id.iv_load_duck);
        TextView tvDuckTip = (TextView) view.findViewById(R.id.tv_load_duck_tip);

        // Transparent base; in the centered case this background is then replaced with
        // ic_load_duck_bg_no_text.
        llView.setBackgroundColor(Color.TRANSPARENT);

        llView.setVisibility(View.VISIBLE);
        // Next, the image's drawable is cast to AnimationDrawable and started, so iv_load_duck in
        // layout_load_duck must carry an animation-list drawable or the cast throws
        // ClassCastException.
        tvDuckTip.setText(loadingText);

        ((AnimationDrawable) ivDuck.getDrawable()).start();

        Dialog dialog = new Dialog(activity, styleRes);
        // The title feature must be requested before setContentView, because Window.requestFeature
        // fails once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isCenter) {
            dialog.setContentView(view);
            // Outside touches are turned off only for the centered variant, and setCancelable is
            // left at the Dialog default for both variants.
            dialog.setCanceledOnTouchOutside(false);

            llView.setBackground(ContextCompat.getDrawable(activity, R.mipmap.ic_load_duck_bg_no_text));

            // Sizes are written into the existing LayoutParams objects, which the views read at
            // their first layout after show().
            ViewGroup.LayoutParams layoutParams = ivDuck.getLayoutParams();
            layoutParams.width = ScreenUtils2.dpToPx(85);
            layoutParams.height = ScreenUtils2.dpToPx(85);

            layoutParams = llView.getLayoutParams();
            layoutParams.width = ScreenUtils2.dpToPx(220);
            layoutParams.height = ScreenUtils2.dpToPx(220);
        } else {
            // 全屏 不含bottombar
            int dialogWidth = ScreenUtils2.getRealScreenWidth();
            // Example: a 1080x2340px real screen at density 3 with a 66px status bar gives 1080px
            // wide and 2340 - 135 - 66 = 2139px tall.
            int dialogHeight = ScreenUtils2.getRealScreenHeight() - ScreenUtils2.dpToPx(45) - ScreenUtils2.getStatusBarHeight(activity);
            dialog.setContentView(view, new LinearLayout.LayoutParams(dialogWidth, dialogHeight));
        }

        Window window = dialog.getWindow();
        if (window != null) {
            if (isCenter) {
                window.setGravity(Gravity.CENTER);
            } else {
                window.setGravity(Gravity.BOTTOM);
            }

            // Removes the dimmed backdrop, so the screen behind stays fully visible around the
            // loading content.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return dialog;
    }

    /**
     * 显示难度说明弹窗
     */
    public static void showDifficultyRateExplainDialog(final Context context) {
        FileLogUtils.debug("DialogUtils", "showDifficultyRateExplainDialog begin");
        // This is a local Dialog, not the shared slot, so it can appear while another dialog from
        // this class is showing and never blocks later ones.
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setCancelable(true);
        View layout = inflateLayout(R.layout.dlg_difficulty_rate_explain);
        dialog.setContentView(layout);
        try {
            // If show() throws, the method returns before sizing the window or wiring the close
            // button.
            dialog.show();
        } catch (Exception e) {
            FileLogUtils.debug("DialogUtils", "showDifficultyRateExplainDialog Exception");
            e.printStackTrace();
            return;
        }

        int screenWidth = ScreenUtils2.getScreenWidth();
        // Width is screen width minus 48dp, capped at 320dp: a 360dp-wide screen keeps 360 - 48 =
        // 312dp, while a 411dp screen's 363dp is cut to 320dp.
        int dialogWidth = screenWidth - ScreenUtils2.dpToPx(48);
        dialogWidth = Math.min(dialogWidth, ScreenUtils2.dpToPx(320));

        Window dialogWindow = dialog.getWindow();
        try {
            if (null != dialogWindow) {
                dialogWindow.setGravity(Gravity.CENTER);

                View rootView = dialogWindow.getDecorView();
                rootView.setPadding(0, 0, 0, 0);

                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = dialogWidth;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
            }

            // The close area dismisses through dismissDialog, and the back key also cancels
            // because setCancelable(true) was set.
            RelativeLayout layoutClose = (RelativeLayout) layout.findViewById(R.id.layout_close);
            layoutClose.setOnClickListener(v -> {
                dismissDialog(dialog);
            });
        } catch (Exception e) {
            e.printStackTrace();
            FileLogUtils.debug("DialogUtils", "showDifficultyRateExplainDialog setGravity Exception ");
        }
    }

    public static void showMessageDialog(Context context, String message, String confirmText) {
        // The back key and outside touches close it, and there is no cancel button; OK only
        // dismisses, since no callback is passed.
        showConfigurableDialog(context, null, message, confirmText, "", true, true, false, null, null);
    }

    /*
    显示试题文件损坏弹窗
     */
    public static void showBrokenPaperDialog(Context context, View.OnClickListener clickListener) {
	    // Neither the back key nor an outside touch closes it; the single button dismisses the
	    // dialog and then runs clickListener.
	    ToastUtils2.runOnMainThread(() -> showTipDialog(context, "该试题文件损坏，无法正常做题。\n请重新下载该试题。", "清理试题", clickListener));
    }

    /*
    显示用户点击按钮的回调
     */
    public static void showTipDialog(Context context,
                                     String message,
                                     String confirmText,
                                     View.OnClickListener okClick) {
        // Flags false, false, false: the back key and outside touches do nothing and the cancel
        // button is hidden, and okClick runs after the dialog is dismissed.
        showConfigurableDialog(context, null, message, confirmText, "", false, false, false, okClick, null);
    }

    /*
    显示用户点击确定和取消按钮回调
     */
    public static void showOkCancelDialog(Context context,
                                          String title,
                                          String message,
                                          String okText,
                                          String cancelText,
                                          View.OnClickListener okClick) {
        // Flags true, true, true: the back key and outside touches cancel the dialog, and the
        // cancel button shows cancelText and only dismisses, since no dismissClick is passed.
        showConfigurableDialog(context, title, message, okText, cancelText, true, true, true, okClick, null);
    }

    public static void showSingleButtonDialog(Context context,
                                              String message,
                                              String okText,
                                              String unusedCancelText,
                                              View.OnClickListener okClick,
                                              View.OnClickListener dismissClick) {
        // Flags false, false, true: the back key and outside touches are ignored, yet the cancel
        // button is shown with unusedCancelText and runs dismissClick after dismissing.
        showConfigurableDialog(context, null, message, okText, unusedCancelText, false, false, true, okClick, dismissClick);
    }

    public static void showConfirmDialog(Context context,
                                         String title,
                                         String message,
                                         String okText,
                                         String dismissText,
                                         View.OnClickListener okClick,
                                         View.OnClickListener dismissClick) {
        // Same flags as showOkCancelDialog plus dismissClick, which runs only when the cancel
        // button closes the dialog, not on a back-key or outside-touch cancel.
        showConfigurableDialog(context, title, message, okText, dismissText, true, true, true, okClick, dismissClick);
    }

    /*
    内部方法
    showTipDialog
    showOkCancelDialog
    */
    private static void showConfigurableDialog(Context context,
                                               String title,
                                               String message,
                                               String okText,
                                               String cancelText,
                                               boolean useWideMargin,
                                               boolean autoDismiss,
                                               boolean showCancel,
                                               View.OnClickListener okClick,
                                               View.OnClickListener dismissClick) {
        // Flags pass through by position with showClose fixed at false, so with this as the only
        // caller, the close area of showDialogInternal is always invisible and its handler does
        // nothing.
        showDialogInternal(context, title, message, okText, cancelText, useWideMargin, autoDismiss, showCancel, false, okClick, dismissClick);
    }

    /**
     * Accepts null and skips dialogs that are not showing; an exception from dismiss() is printed
     * and swallowed, so click handlers continue to their callbacks.
     */
    private static void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showDialogInternal(Context context,
                                           String titleArg,
                                           String messageArg,
                                           String okText,
                                           String cancelText,
                                           boolean useWideMargin,
                                           boolean cancelable,
                                           boolean isCustomButtonTag,
                                           boolean showClose,
                                           View.OnClickListener okClick,
                                           View.OnClickListener dismissClick) {
        FileLogUtils.debug("DialogUtils", "showDialog begin");
        // A request made while the slot's dialog is showing is dropped, not queued, so its
        // callbacks never run.
        if (dialog != null && dialog.isShowing()) {
            FileLogUtils.debug("DialogUtils", "showDialog return");
            return;
        }
        dialog = new Dialog(context, R.style.Dialog);
        // useWideMargin decides back-key cancelling and cancelable decides outside-touch
        // cancelling; isCustomButtonTag decides whether the cancel button shows.
        dialog.setCancelable(useWideMargin);
        dialog.setCanceledOnTouchOutside(cancelable);
        View layout = inflateLayout(R.layout.layout_ok_cancel_dialog);
        // A null or empty title falls back to str_tip, so the title view is always visible with
        // text.
        String realTitle = TextUtils.isEmpty(titleArg) ? context.getString(R.string.str_tip) : titleArg;
        TextView mTitle = (TextView) layout.findViewById(R.id.title);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(realTitle);
        dialog.setContentView(layout);
        try {
            // If show() throws, the slot still holds an unshown dialog, whose isShowing() is
            // false, so it does not block later calls.
            dialog.show();
        } catch (Exception e) {
            FileLogUtils.debug("DialogUtils", "showDialog Exception");
            e.printStackTrace();
            return;
        }

        TextView mMessage = (TextView) layout.findViewById(R.id.message);
        TextView mPositiveButton = (TextView) layout.findViewById(R.id.btn_ok);
        TextView mNegativeButton = (TextView) layout.findViewById(R.id.btn_cancel);
        RelativeLayout layoutClose = (RelativeLayout) layout.findViewById(R.id.layout_close);
        layoutClose.setVisibility(showClose ? View.VISIBLE : View.INVISIBLE);
        Window dialogWindow = dialog.getWindow();
        try {
            if (null != dialogWindow) {
                dialogWindow.setGravity(Gravity.CENTER);
                View rootView = dialogWindow.getDecorView();
                rootView.setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // Width is screen width minus 40dp; for example, 1080px at density 3 gives 1080 -
                // 120 = 960px.
                lp.width = ScreenUtils2.getScreenWidth() - ToastUtils2.dpToPx(40);
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileLogUtils.debug("DialogUtils", "showDialog Exception window");
        }

        mMessage.setText(messageArg);
        mPositiveButton.setText(okText);
        mNegativeButton.setText(cancelText);
        mMessage.setMovementMethod(new ScrollingMovementMethod());
        // Dismisses first, so isShowing() is already false when okClick opens another dialog
        // through this class; the lambda dismisses whatever the dialog field holds at click time.
        mPositiveButton.setOnClickListener(v -> {
            dismissDialog(dialog);
            if (okClick != null) {
                okClick.onClick(v);
            }
        });
        mNegativeButton.setOnClickListener(v -> {
            dismissDialog(dialog);
            if (dismissClick != null) {
                dismissClick.onClick(v);
            }
        });
        // Dismisses only when showClose was true.
        layoutClose.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String from) {
                if (showClose) {
                    dismissDialog(dialog);
                }
            }
        });

        // With isCustomButtonTag false, the cancel button and its divider v2 are removed, and OK
        // gets the dialog_bottom_btn_color background.
        if (!isCustomButtonTag) {
            mNegativeButton.setVisibility(View.GONE);
            layout.findViewById(R.id.v2).setVisibility(View.GONE);
            mPositiveButton.setBackgroundResource(R.drawable.dialog_bottom_btn_color);
        }
    }

    /**
     * 是否在使用移动网络时下载 dialog
     *
     * @param fileSize   文件大小 单位字节
     * @param okListener 监听器
     */
    public static void showDownloadDialog(Context context, int fileSize, View.OnClickListener okListener) {
        // Converts bytes to megabytes with a floor of 0.01: 5,242,880 bytes gives 5.0, 1,000 bytes
        // gives about 0.00095, which is raised to 0.01, and zero or negative sizes also end at
        // 0.01.
        float fileSizeMB = 0;
        if (fileSize > 0) {
            fileSizeMB = fileSize / (1024f * 1024f);
        }
        if (fileSizeMB < 0.01f) {
            fileSizeMB = 0.01f;
        }

        // OK runs okListener after dismissing, and cancel only dismisses.
        showOkCancelDialog(context, null, context.getString(R.string.str_dlg_download_no_wifi, StorageHelper.formatScore(fileSizeMB)),
                context.getString(R.string.str_download), context.getString(R.string.str_cancel), okListener);
    }

    /*
    用户点击退出
     */
    public static void showExitDialog(Context context,
                                      boolean isExitPractice,
                                      View.OnClickListener okListener) {
        // isExitPractice picks the message: true says progress will be saved, false says the
        // record will not be kept.
        String message = isExitPractice ? "是否退出练习？\n退出后将保存练习进度" : "中途退出，记录将不保留";
        showOkCancelDialog(context, null, message,
                context.getString(R.string.str_exit), context.getString(R.string.str_cancel), okListener);
    }

    /**
     * 显示多维度释义弹出框
     */
    public static void showMultiDimensionDialog(Context context, boolean canShowStandardScore) {
        FileLogUtils.debug("DialogUtils", "showMultiDialog begin");
        // Shares the slot, so this is skipped while another slot dialog is showing.
        if (dialog != null && dialog.isShowing()) {
            FileLogUtils.debug("DialogUtils", "showMultiDialog return");
            return;
        }
        dialog = new Dialog(context, R.style.Dialog);
        // Neither the back key nor an outside touch closes it, so tv_know is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View layout = inflateLayout(R.layout.layout_multi_dimension_paraphrase);
        dialog.setContentView(layout);
        try {
            dialog.show();
        } catch (Exception e) {
            // This failure is logged without a stack trace, unlike the other show() failures in
            // this class.
            FileLogUtils.debug("DialogUtils", "showMultiDialog Exception");
            return;
        }
        TextView knowTV = (TextView) layout.findViewById(R.id.tv_know);
        knowTV.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String from) {
                dismissDialog(dialog);
            }
        });
        TextView standardView = (TextView) layout.findViewById(R.id.tv_standard);
        // The standard-score line needs both the caller's flag and the AppPrefsUtils setting; if
        // either is false, GONE hides it and removes its space.
        if (canShowStandardScore && AppPrefsUtils.isShowStandardScore()) {
            standardView.setVisibility(View.VISIBLE);
        } else {
            standardView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载布局
     *
     * @param resId 资源
     * @return 布局
     */
    private static View inflateLayout(int resId) {
        // Delegates to ToastUtils2.inflateStandalone, which gets no Context from the caller.
        return ToastUtils2.inflateStandalone(resId);
    }

    // 显示公用提示弹窗
    public static void showCommonTipDialog(Context context, View.OnClickListener ok, View.OnClickListener cancel) {
        FileLogUtils.debug("DialogUtils", "showCommonTipDialog begin");
        // Dismisses any earlier tip dialog before replacing it, so repeated calls leave one tip at
        // a time; it ignores the shared slot, so it can appear over a dialog held there.
        dismissDialog(tipDialog);
        tipDialog = new Dialog(context, R.style.Dialog);
        // Neither the back key nor an outside touch closes it, so only the two buttons do.
        tipDialog.setCancelable(false);
        tipDialog.setCanceledOnTouchOutside(false);
        View layout = inflateLayout(R.layout.layout_ok_cancel_dialog);
        String realTitle = context.getString(R.string.str_tip);
        TextView mTitle = (TextView) layout.findViewById(R.id.title);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(realTitle);
        tipDialog.setContentView(layout);

        try {
            tipDialog.show();
        } catch (Exception e) {
            FileLogUtils.debug("DialogUtils", "showCommonTipDialog Exception");
            e.printStackTrace();
            return;
        }

        TextView mMessage = (TextView) layout.findViewById(R.id.message);
        TextView mPositiveButton = (TextView) layout.findViewById(R.id.btn_ok);
        TextView mNegativeButton = (TextView) layout.findViewById(R.id.btn_cancel);
        RelativeLayout layoutClose = (RelativeLayout) layout.findViewById(R.id.layout_close);
        // The close area is hidden and gets no listener here; the cancel button stays visible
        // because nothing hides it.
        layoutClose.setVisibility(View.INVISIBLE);
        Window dialogWindow = tipDialog.getWindow();
        // Same sizing as showDialogInternal: centered, screen width minus 40dp, and height
        // wrapping the content.
        if (null != dialogWindow) {
            dialogWindow.setGravity(Gravity.CENTER);
            View rootView = dialogWindow.getDecorView();
            rootView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ScreenUtils2.getScreenWidth() - ToastUtils2.dpToPx(40);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }

        // The message and button labels are fixed here rather than taken from parameters.
        mMessage.setText("为保证正常练习，请加载素材文件");
        mPositiveButton.setText("马上加载");
        mNegativeButton.setText("取消");
        mMessage.setMovementMethod(new ScrollingMovementMethod());
        // Both buttons log, dismiss tipDialog and then run their optional callback, so a callback
        // may call showCommonTipDialog again.
        mPositiveButton.setOnClickListener(v -> {
            FileLogUtils.debug("DialogUtils", "showCommonTipDialog ok");
            dismissDialog(tipDialog);
            if (ok != null) {
                ok.onClick(v);
            }
        });
        mNegativeButton.setOnClickListener(v -> {
            FileLogUtils.debug("DialogUtils", "showCommonTipDialog cancel");
            dismissDialog(tipDialog);
            if (cancel != null) {
                cancel.onClick(v);
            }
        });
    }
}
