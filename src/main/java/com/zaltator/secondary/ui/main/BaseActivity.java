package com.zaltator.secondary.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltator.secondary.R;
import com.zaltator.secondary.copyright.CopyRightHelper;
import com.zaltator.secondary.listener.OnTaskListener;
import com.zaltator.secondary.listener.Placeholder;
import com.zaltator.secondary.model.event.ReLoginEvent;
import com.zaltator.secondary.model.event.WorkUseTimeEvent;
import com.zaltator.secondary.model.user.UserLoginInfo;
import com.zaltator.secondary.ui.learn.work.WorkHistoryAct;
import com.zaltator.secondary.ui.learn.work.WorkReSubmitListAct;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.AudioMuter;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.PermissionChecker2;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.ToastUtils2;

import de.greenrobot.event.EventBus;

public class BaseActivity extends AppCompatActivity {
    /**
     * Filled by initLogTag from onCreate and used as the tag of every FileLogUtils call here; it
     * is empty until then.
     */
    public String logTag = "";
    /**
     * Private and never reassigned in this class, so canFlushLog returns true and onStop flushes
     * the file log on every stop.
     */
    private boolean logFlushEnabled = true;
    private CopyRightHelper copyRightHelper;
    /**
     * Reset by every showLoadingDialog call and read by dismissLoadingDialog to work out the 800
     * ms minimum display time.
     */
    private long loadingShowTime;

    /**
     * Created lazily on the first showLoadingDialog call and reused after that, so the text, theme
     * and cancel flag of that first call stay in effect.
     */
    private Dialog loadingDialog;
    /**
     * Set only when the animation was not already running, so a repeated showDuckLoading call does
     * not restart the 800 ms window.
     */
    protected long duckLoadingStartTime;

    /**
     * Stays null until initPermissionHelper runs, which onRequestPermissionsResult does before
     * using it.
     */
    public PermissionChecker2 permissionHelper;

    protected LinearLayout loadFailLayout;
    protected ImageView loadFailImage;
    protected TextView loadFailTipOne;
    protected TextView loadFailTipTwo;

    protected LinearLayout duckLoadingLayout;
    protected ImageView duckLoadingImage;
    protected TextView duckLoadingTip;

    protected AnimationDrawable duckAnimation;

    /**
     * All top bar views stay null until initTopBar runs; most setters below dereference them
     * without a check.
     */
    protected RelativeLayout topbarContentLayout;
    protected RelativeLayout topbarLeftLayout;
    protected RelativeLayout topbarRightLayout;
    protected RelativeLayout topbarRightSecondLayout;
    protected RelativeLayout topbarRightThirdLayout;
    protected RelativeLayout topbarCenterLayout;
    protected ImageView topbarLeftImage;
    protected ImageView topbarRightImage;
    protected ImageView topbarRightSecondImage;
    protected ImageView topbarRightThirdImage;
    protected TextView topbarTitleText;
    protected TextView topbarLeftText;
    protected TextView topbarRightText;
    protected TextView topbarRightSecondText;
    protected TextView topbarRightThirdText;
    protected View topbarBottomLine;

    /**
     * The text really shown in the title, with "..." when it was shortened; logged on pause and
     * resume.
     */
    private String currentTitle;

    /**
     * Built in onCreate; every message it receives is passed on to onHandleMessage.
     */
    protected Handler uiHandler;

    public void logMessage(String msg) {
        FileLogUtils.debug(logTag, msg);
    }
    public Activity getActivity(){
        return this;
    }

    public Context getContext(){
        return this;
    }

    /**
     * Text and back arrow take turns. A non-empty string hides the arrow image, and null or empty
     * clears the text and shows the arrow again.
     */
    public void setTopbarLeftText(String str) {
        if (str != null && !StorageHelper.isEmpty(str)) {
            topbarLeftText.setText(str);
            topbarLeftText.setVisibility(View.VISIBLE);
            topbarLeftImage.setVisibility(View.GONE);
        } else {
            topbarLeftText.setText("");
            topbarLeftText.setVisibility(View.GONE);
            topbarLeftImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the right text view is switched. The right image keeps its own visibility.
     */
    public void setTopbarRightText(String str) {
        if (str != null && !StorageHelper.isEmpty(str)) {
            topbarRightText.setText(str);
            topbarRightText.setVisibility(View.VISIBLE);
        } else {
            topbarRightText.setText("");
            topbarRightText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns quietly when initTopBar has not run. Line breaks become spaces so the title stays on
     * one line before it is measured.
     */
    public void setTopbarTitle(String title) {
        if (topbarTitleText == null) {
            return;
        }

        if (title == null) {
            title = "";
        }

        // "\r\n" is replaced first, so a Windows line break turns into one space rather than two.
        title = title.replaceAll("\r\n", " ");
        title = title.replaceAll("\r", " ");
        title = title.replaceAll("\n", " ");

        boolean isCut = false;
        TextPaint textPaint = topbarTitleText.getPaint();
        float titleWidth = textPaint.measureText(title);
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) topbarLeftLayout.getLayoutParams();
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) topbarRightLayout.getLayoutParams();
        // Screen width minus both side areas and their horizontal margins. For example, 1080 px
        // minus a 120 px left area and a 120 px right area with zero margins leaves 840 px.
        // Measured widths are 0 until the first layout pass, so a call from onCreate only
        // subtracts the margins.
        float availableWidth = ScreenUtils2.getScreenWidth() - leftParams.leftMargin - leftParams.rightMargin - topbarLeftLayout.getMeasuredWidth() - rightParams.leftMargin - rightParams.rightMargin - topbarRightLayout.getMeasuredWidth();
        if (availableWidth < titleWidth) {
            isCut = true;
        }

        // Shorten the title until it fits between the left and right bar areas
        while (availableWidth < titleWidth) {
            // Each pass removes the last character and measures the rest with the trailing "...".
            title = title.substring(0, title.length() - 1);
            titleWidth = textPaint.measureText(title + "...");
        }

        // isCut is worked out before the loop because the loop changes titleWidth.
        if (isCut) {
            currentTitle = title + "...";
        } else {
            currentTitle = title;
        }
        topbarTitleText.setText(currentTitle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            copyRightHelper.handleKeyEvent(event, true);
        } catch (Exception e) {
            e.printStackTrace();
            FileLogUtils.debug(logTag, "mCopyRight dispatchKeyEvent Exception");
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            copyRightHelper.handleTouchEvent(event, false);
        } catch (Exception e) {
            e.printStackTrace();
            FileLogUtils.debug(logTag, "mCopyRight dispatchTouchEvent Exception");
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Cancelable dialog in the load_wrap_dialog_style theme. A null message picks the default
     * text, but only when the dialog is first created.
     */
    public void showLoading(String loadMessage) {
        showLoadingDialog(loadMessage, R.style.load_wrap_dialog_style, true);
    }

    public void showDefaultLoading() {
        showLoading(null);

    }

    /**
     * Both fail-layout methods post to the main thread and do nothing when initLoadFailViews has
     * not found the layout.
     */
    public void hideLoadFailLayout() {
        ToastUtils2.runOnMainThread(() -> {
            if (loadFailLayout != null) {
                loadFailLayout.setVisibility(View.GONE);
            }
        });
    }

    public void showLoadFailLayout() {
        ToastUtils2.runOnMainThread(() -> {
            if (loadFailLayout != null) {
                loadFailLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs on the main thread. The empty click listener makes the overlay take taps, so views
     * underneath cannot be pressed while it shows. The image's drawable must be an
     * AnimationDrawable.
     */
    public void showDuckLoading() {
        ToastUtils2.runOnMainThread(() -> {
            if (duckLoadingLayout != null) {
                duckLoadingLayout.setVisibility(View.VISIBLE);
                duckLoadingLayout.setOnClickListener(v -> {
                });
                if (duckAnimation == null) {
                    duckAnimation = (AnimationDrawable) duckLoadingImage.getDrawable();
                }
                if (!duckAnimation.isRunning()) {
                    duckLoadingStartTime = System.currentTimeMillis();
                }
                duckAnimation.start();
            }
        });
    }

    /**
     * Hides at once with no tip and no listener.
     */
    public void hideDuckLoading() {
        hideDuckLoadingWithCallback(0, null);
    }

    /**
     * Goes through the delayed path with no extra delay, so only the 800 ms minimum can hold the
     * overlay back.
     */
    public void hideDuckLoadingAfterMinTime() {
        hideDuckLoadingDelayed(0, 0, null);
    }

    /**
     * Used by the back key and by taps on the top bar's left area. The dialog is dismissed after
     * the 800 ms minimum, not at once.
     */
    public void exitPage() {
        finish();
        dismissLoadingDialogAfterMinTime();
    }

    /**
     * Call after setContentView; views missing from the layout come back null.
     */
    public void initLoadFailViews() {
        loadFailLayout = findViewById(R.id.layout_load_duck_fail);
        loadFailImage = findViewById(R.id.iv_load_duck_fail);
        loadFailTipOne = findViewById(R.id.tv_load_duck_fail_tip1);
        loadFailTipTwo = findViewById(R.id.tv_load_duck_fail_tip2);
    }

    /**
     * The layout must contain layout_duck_loading, because it is hidden straight away.
     */
    public void initDuckLoadingViews() {
        duckLoadingLayout = findViewById(R.id.layout_duck_loading);
        duckLoadingImage = findViewById(R.id.iv_load_duck);
        duckLoadingTip = findViewById(R.id.tv_load_duck_tip);
        duckLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Uses the simple name of the runtime class, e.g.
     * "com.zaltator.secondary.ui.main.LightingScreenAct" gives "LightingScreenAct"; falls back to
     * "BaseActivity" when that comes out empty.
     */
    public void initLogTag() {
        String tag = "";
        try {
            // getClass gives the runtime subclass, so each screen logs under its own simple name.
            tag = getClass().getName();
            tag = tag.substring(tag.lastIndexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StorageHelper.isEmpty(tag)) {
            logTag = "BaseActivity";
        } else {
            logTag = tag;
        }
    }

    /**
     * Fetches the shared PermissionChecker2 instance only once.
     */
    public void initPermissionHelper() {
        if (permissionHelper == null) {
            permissionHelper = PermissionChecker2.getInstance();
        }
    }

    public boolean canFlushLog() {
        return logFlushEnabled;
    }

    /**
     * Starts with request code 0; onActivityResult here only logs the result.
     */
    public void openResubmitList() {
        Intent reSubmitIntent = new Intent(this, WorkReSubmitListAct.class);
        startActivityForResult(reSubmitIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs; subclasses override it to act on results.
        FileLogUtils.debug(logTag, "onActivityResult  requestCode = " + requestCode + " , resultCode = " + resultCode);
    }

    @Override
    public void onBackPressed() {
        // Back press takes the same exit path as the top bar's left tap.
        exitPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag is set before the first log line so that line already carries the class name.
        initLogTag();
        FileLogUtils.debug(logTag, "onCreate");
        copyRightHelper = new CopyRightHelper(this, 14);
        // EventBus delivers ReLoginEvent to onEventMainThread below. The matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Slide-in transition for this screen as it opens.
        overridePendingTransition(R.anim.translate_r2l_in, R.anim.translate_r2l_out);

        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onHandleMessage(msg);
            }
        };

        // Audio is unmuted both here and in onDestroy.
        AudioMuter.setMuted(false);
    }

    // Subclasses override this to handle messages sent to uiHandler
    protected void onHandleMessage(Message msg) {
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, so Android does not report a leaked
        // dialog window.
        dismissLoadingDialogNow();
        EventBus.getDefault().unregister(this);
        AudioMuter.setMuted(false);
        try {
            copyRightHelper.release();
        } catch (Exception e) {
            e.printStackTrace();
            FileLogUtils.debug(logTag, "mCopyRight onDestroy Exception");
        }
        super.onDestroy();
    }

    /**
     * Every registered screen gets this event on the main thread. Each one shows the tip if asked,
     * logs the user out and finishes, so all open screens close.
     */
    public void onEventMainThread(ReLoginEvent reLoginEvent) {
        synchronized (BaseActivity.this) {
            if (reLoginEvent.isShowTip()) {
                ToastUtils2.showShortResToast(R.string.str_token_invalid);
            }
            UserLoginInfo userLoginInfo = getUserLoginInfo();
            userLoginInfo.logout();
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FileLogUtils.debug(logTag, "onPause = " + currentTitle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FileLogUtils.debug(logTag, "onRequestPermissionsResult  requestCode==" + requestCode + " , permissions ==" + JsonUtils.toJson(permissions) + " \uff0cgrantResults ==" + JsonUtils.toJson(grantResults));
        initPermissionHelper();
        // Empty arrays, for example from a cancelled request, skip all handling, including the
        // super call.
        if (permissions.length > 0 && grantResults.length > 0) {
            // Only request codes 1, 3, 5, 6 and 7 are checked; any other code goes straight to
            // super.
            if (requestCode == 1 || requestCode == 3 || requestCode == 5 || requestCode == 6 || requestCode == 7) {
                // On special brands checkPermission decides whether a permission failed. Elsewhere
                // a permission fails when it was not granted and hasPermission holds. The loop
                // stops at the first failure and opens the settings for that permission only.
                final boolean isSpecialBrand = permissionHelper.isSpecialBrand();
                for (int i = 0; i < permissions.length; i++) {
                    final String permission = permissions[i];
                    final int grantResult = grantResults[i];
                    FileLogUtils.debug(logTag, "onRequestPermissionsResult permission = " + permission + " , grantResult = " + grantResult);
                    if (isSpecialBrand) {
                        if (!permissionHelper.checkPermission(permission, grantResult)) {
                            FileLogUtils.debug(logTag, "onRequestPermissionsResult showForbidDialog1");
                            permissionHelper.jumpToPermissionSetting(this, permission);
                            break;
                        }
                    } else {
                        if (!permissionHelper.isGranted(grantResult) && permissionHelper.hasPermission(this, permission)) {
                            FileLogUtils.debug(logTag, "onRequestPermissionsResult showForbidDialog2");
                            permissionHelper.jumpToPermissionSetting(this, permission);
                            break;
                        }
                    }
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLogUtils.debug(logTag, "onResume = " + currentTitle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FileLogUtils.debug(logTag, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FileLogUtils.debug(logTag, "onStop");
        // Flushes when the screen leaves the foreground, so buffered log lines reach the file.
        if (canFlushLog()) {
            FileLogUtils.flush();
        }
    }

    /**
     * Opens work history without waiting for a result.
     */
    public void openWorkHistory() {
        Intent historyIntent = new Intent(this, WorkHistoryAct.class);
        startActivity(historyIntent);
    }

    /**
     * Posts to the main thread. It hides the overlay and stops the animation, both only if they
     * exist.
     */
    public void hideDuckLoadingWithCallback(int loadFinishTipId, Placeholder placeholder) {
        ToastUtils2.runOnMainThread(() -> {
            if (duckLoadingLayout != null) {
                duckLoadingLayout.setVisibility(View.GONE);
            }
            if (duckAnimation != null) {
                duckAnimation.stop();
            }

            // A non-null listener is not supported here
            if (placeholder != null) {
                throw null;
            }
        });
    }

    /**
     * An overlay that is missing or not visible is hidden at once. Otherwise the wait is
     * delayMillis plus whatever is left of 800 ms: shown 300 ms ago with delayMillis 0 gives 500
     * ms; shown 1000 ms ago gives 0, which hides at once.
     */
    public void hideDuckLoadingDelayed(int loadFinishTipId, int delayMillis, Placeholder placeholder) {
        if (duckLoadingLayout == null || duckLoadingLayout.getVisibility() != View.VISIBLE) {
            hideDuckLoadingWithCallback(loadFinishTipId, placeholder);
            return;
        }
        // Keep the loading animation visible for at least 800 ms
        long duckShowTime = System.currentTimeMillis() - duckLoadingStartTime;
        long delayTime;
        if (duckShowTime >= 800) {
            delayTime = delayMillis;
        } else {
            delayTime = delayMillis + 800 - duckShowTime;
        }

        if (delayTime == 0) {
            hideDuckLoadingWithCallback(loadFinishTipId, placeholder);
        } else {
            // The delayed hide is posted on the overlay view itself.
            duckLoadingLayout.postDelayed(() -> hideDuckLoadingWithCallback(loadFinishTipId, placeholder), delayTime);
        }
    }

    public void showLoadingDialog(String text, int theme, boolean canCancel) {
        // Reset on every call, even if the dialog is already showing, so the 800 ms minimum counts
        // from the latest call.
        loadingShowTime = System.currentTimeMillis();
        if (loadingDialog == null) {
            if (text == null) {
                text = "玩命加载中";
            }
            loadingDialog = DialogUtils.createLoadingDialog(this, text, theme, canCancel);
        }
        try {
            // Any exception from show is printed and ignored.
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses at once and calls no listener.
     */
    public void dismissLoadingDialogNow() {
        dismissLoadingDialog(false, 0, null);
    }

    /**
     * Keeps the dialog up for what is left of 800 ms since it was last shown.
     */
    public void dismissLoadingDialogAfterMinTime() {
        dismissLoadingDialog(true, 0, null);
    }

    /**
     * Call after setContentView. The title is fitted before the left and right texts are set, so
     * its width check uses the side areas as they were before those texts.
     */
    public void initTopBar(String leftContent, String centerContent, String rightContent) {
        topbarContentLayout = findViewById(R.id.layout_topbar_content);
        topbarLeftLayout = findViewById(R.id.layout_topbar_left);
        topbarRightLayout = findViewById(R.id.layout_topbar_right);
        topbarRightSecondLayout = findViewById(R.id.layout_topbar_right_second);
        topbarRightThirdLayout = findViewById(R.id.layout_topbar_right_third);
        topbarCenterLayout = findViewById(R.id.layout_topbar_center);
        topbarLeftImage = findViewById(R.id.iv_topbar_left);
        topbarRightImage = findViewById(R.id.iv_topbar_right);
        topbarRightSecondImage = findViewById(R.id.iv_topbar_right_second);
        topbarRightThirdImage = findViewById(R.id.iv_topbar_right_third);
        topbarTitleText = findViewById(R.id.tv_topbar_title);
        topbarLeftText = findViewById(R.id.tv_topbar_left);
        topbarRightText = findViewById(R.id.tv_topbar_right);
        topbarRightSecondText = findViewById(R.id.tv_topbar_right_second);
        topbarRightThirdText = findViewById(R.id.tv_topbar_right_third);
        topbarBottomLine = findViewById(R.id.v_topbar_bottom_line);
        // A tap on the left area leaves the screen through exitPage.
        topbarLeftLayout.setOnClickListener(v -> exitPage());
        setTopbarTitle(centerContent);
        setTopbarLeftText(leftContent);
        setTopbarRightText(rightContent);
    }

    /**
     * Left and right margins are given in dp and turned into pixels; top and bottom margins are
     * set to 0.
     */
    public void setTopbarCenterMargins(int left, int right) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topbarCenterLayout.getLayoutParams();
        layoutParams.setMargins(ScreenUtils2.dpToPx(left), 0, ScreenUtils2.dpToPx(right), 0);
        topbarCenterLayout.setLayoutParams(layoutParams);
    }

    /**
     * Changes the title's existing layout params in place, so requestLayout is enough to apply
     * them. Width becomes wrap content with equal dp margins on both sides.
     */
    public void centerTitleWithMargin(int margin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topbarTitleText.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.setMargins(ScreenUtils2.dpToPx(margin), 0, ScreenUtils2.dpToPx(margin), 0);
        topbarTitleText.setGravity(Gravity.CENTER);
        topbarTitleText.requestLayout();
    }

    /**
     * The dark and light bars differ only in background colour. Both do nothing before initTopBar
     * and hide the bottom line.
     */
    public void setDarkTopBar() {
        if (topbarContentLayout == null) {
            return;
        }
        topbarContentLayout.setBackgroundColor(0xff1cb0f6);
        topbarLeftImage.setImageResource(R.mipmap.ic_top_arrow_white_left);
        topbarTitleText.setTextColor(0xffFFFFFF);
        topbarBottomLine.setVisibility(View.GONE);
    }

    public void setLightTopBar() {
        if (topbarContentLayout == null) {
            return;
        }
        topbarContentLayout.setBackgroundColor(0xff15e181);
        topbarLeftImage.setImageResource(R.mipmap.ic_top_arrow_white_left);
        topbarTitleText.setTextColor(0xffFFFFFF);
        topbarBottomLine.setVisibility(View.GONE);
    }

    public void postWorkUseTimeEvent(String workId, int useTime) {
        // A workId that StorageHelper reports empty posts no event.
        if (StorageHelper.isEmpty(workId)) {
            return;
        }
        // Every subscriber registered for WorkUseTimeEvent receives the work id and time.
        EventBus.getDefault().post(new WorkUseTimeEvent(workId, useTime));
    }

    /**
     * When isVerify is false the dialog is dismissed at once, and delayMillis and taskListener are
     * ignored. When it is true the wait is the larger of delayMillis and what is left of 800 ms:
     * shown 300 ms ago with delayMillis 200 gives 500 ms, and with 700 it gives 700. If no dialog
     * is showing, the listener runs at once on the calling thread.
     */
    public void dismissLoadingDialog(boolean isVerify, long delayMillis, final OnTaskListener taskListener) {

        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (!isVerify) {
                loadingDialog.dismiss();
            } else {
                // Keep the dialog visible for at least 800 ms
                long during = System.currentTimeMillis() - loadingShowTime;
                // A 0 ms gap, where show and dismiss happen in the same millisecond, adds no extra
                // wait.
                if (during > 0 && during < 800) {
                    long minWait = 800 - during;
                    if (minWait > delayMillis) {
                        delayMillis = minWait;
                    }
                }
                try {
                    ((ViewGroup) getWindow().getDecorView()).postDelayed(() -> {
                        try {
                            // Checked again because the dialog may have been dismissed during the
                            // wait; the listener then does not run.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                if (taskListener != null) {
                                    taskListener.onComplete();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, delayMillis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (taskListener != null) {
                taskListener.onComplete();
            }
        }
    }

    /**
     * Reads the stored login info fresh from AppPrefsUtils on each call.
     */
    public UserLoginInfo getUserLoginInfo() {
        return AppPrefsUtils.getUserLoginInfo();
    }

}
