package com.zaltator.secondary.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.copyright.CopyRightHelper;
import com.zaltator.secondary.listener.Placeholder;
import com.zaltator.secondary.model.event.ReLoginEvent;
import com.zaltator.secondary.model.user.UserLoginInfo;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.ToastUtils2;

import de.greenrobot.event.EventBus;

public class BaseSimpleAct extends Activity {
    /**
     * Set by initLogTag in onCreate; used as the tag of every log call here.
     */
    protected String logTag = "";
    private boolean logFlushEnabled = true;
    private CopyRightHelper copyRightHelper;

    /**
     * Set only when the animation was not running, so repeated show calls keep the first start
     * time.
     */
    protected long duckLoadingStartTime;

    protected LinearLayout duckLoadingLayout;
    protected ImageView duckLoadingImage;
    protected TextView duckLoadingTip;
    /**
     * Taken from the overlay image on the first showDuckLoading call and reused.
     */
    protected AnimationDrawable duckAnimation;

    public UserLoginInfo getUserLoginInfo() {
        return AppPrefsUtils.getUserLoginInfo();
    }

    public Context getContext(){
        return this;
    }

    public void hideDuckLoading() {
        hideDuckLoadingWithCallback(0, null);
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
     * Simple name of the runtime class, with "BaseSimpleAct" used when that comes out empty.
     */
    public void initLogTag() {
        String tag = "";
        try {
            tag = getClass().getName();
            tag = tag.substring(tag.lastIndexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StorageHelper.isEmpty(tag)) {
            logTag = "BaseSimpleAct";
        } else {
            logTag = tag;
        }
    }

    /**
     * Runs on the main thread. The empty click listener makes the overlay take taps meant for
     * views below, and the image must hold an AnimationDrawable.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileLogUtils.debug(logTag, "onActivityResult  requestCode = " + requestCode + " , resultCode = " + resultCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag is set before the first log line so it carries the subclass name.
        initLogTag();
        FileLogUtils.debug(logTag, "onCreate");

        copyRightHelper = new CopyRightHelper(this, 14);
        // Registration needs the onEventMainThread method below; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        try {
            copyRightHelper.release();
        } catch (Exception e) {
            e.printStackTrace();
            FileLogUtils.debug(logTag, "mCopyRight onDestroy Exception");
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread. It shows the tip if the event asks for one, logs the user out
     * and then finishes this screen.
     */
    public void onEventMainThread(ReLoginEvent reLoginEvent) {
        synchronized (this) {
            if (reLoginEvent.isShowTip()) {
                ToastUtils2.showShortResToast(R.string.str_token_invalid);
            }
            UserLoginInfo userLoginInfo = getUserLoginInfo();
            userLoginInfo.logout();
        }
        finish();
    }

    /**
     * Posts to the main thread and hides the overlay and animation only if they were set up.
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

}
