/*
 * Receives OfficialWebView events for EtsTeacherWorkAct and applies them to that activity's
 * package-visible views, its web navigation and the user's login info. Most view changes are
 * wrapped in ToastUtils2.runOnMainThread; onRefresh calls the activity's hide methods directly.
 * onResultReceived builds the right-hand top bar view (icon, background, padding, text and color)
 * from page data, and attaches a NavRightClickListener that reports clicks back to the web view.
 */
package com.zaltator.secondary.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.ActionListener;
import com.zaltator.secondary.model.event.ReLoginEvent;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.ToastUtils2;

import de.greenrobot.event.EventBus;

class WebCallback extends ActionListener {

    /**
     * Fields such as webView, loadError and the top bar views are read straight from this
     * reference.
     */
    final EtsTeacherWorkAct activity;

    WebCallback(EtsTeacherWorkAct activity) {
        this.activity = activity;
    }

    @Override
    public void onToggle(boolean isLeft) {

        if (isLeft && activity.webView != null && !activity.loadError) {
            activity.logMessage("backUpUrl");
            activity.webView.clearGoBackUrl();
        } else {
            if (activity.webView != null) {
                activity.logMessage("backHistory");
                activity.webView.historyGoBack();
            }
        }

    }

    @Override
    public void onTextChanged(final String info) {

        ToastUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                activity.titleView.setText(info);
            }
        });

    }

    @Override
    public void onCancel() {
        activity.finish();
    }

    @Override
    public void onConfirm() {

        activity.logMessage("exitLogin");

        ToastUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ReLoginEvent());
            }
        });

    }

    @Override
    public void onError(String info) {
        FileLogUtils.debug(activity.logTag, "saveToken");
        activity.getUserLoginInfo().setToken(info);
    }

    @Override
    public void onIndexChanged(final int type) {
        ToastUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                activity.topBarLayout.setBackgroundColor(type);
            }
        });
    }

    @Override
    public void onLoadMore() {

        ToastUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                activity.backButton.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onRefresh() {

        FileLogUtils.debug(activity.logTag, "loadFinished");

        activity.hideLoadFailLayout();
        activity.hideDuckLoadingDelayed(0, 0, null);

    }

    @Override
    public void onFinish() {

        ToastUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                activity.rightIconView.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onOpen() {

        ToastUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                activity.backButton.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onResultReceived(final int type, final boolean isLeft,
                                 final String info, final String color, final int padding) {

        FileLogUtils.debug(activity.logTag, "setNavigationbar type = " + type + " , left = " + isLeft
                + " , text = " + info + " , textColor = " + color + " , padding = " + padding);

        ToastUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // The icon bounds are 16 by 16 dp, converted to pixels when the drawable is sized
                // below.
                float iconWidth = 16.0F;
                float iconHeight = 16.0F;
                int picId = -1;
                boolean hasIcon = true;

                // navigation bar types: 2 create class, 3 choose grade, 4 wait read, 5 has read
                switch (type) {
                    case 2:
                        picId = R.mipmap.ic_create_class;
                        break;
                    case 3:
                        picId = R.mipmap.ic_choose_grade;
                        break;
                    case 4:
                        picId = R.mipmap.ic_wait_read;
                        break;
                    case 5:
                        picId = R.mipmap.ic_has_read;
                        break;
                    default:
                        hasIcon = false;
                        break;
                }

                if (hasIcon) {
                    Drawable drawable = activity.getResources().getDrawable(picId);
                    drawable.setBounds(0, 0, ScreenUtils2.dpToPx(iconWidth), ScreenUtils2.dpToPx(iconHeight));
                    if (isLeft) {
                        activity.rightIconView.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        activity.rightIconView.setCompoundDrawables(null, null, drawable, null);
                    }
                    activity.rightIconView.setCompoundDrawablePadding(ScreenUtils2.dpToPx(padding));

                } else {
                    activity.rightIconView.setCompoundDrawables(null, null, null, null);
                    activity.rightIconView.setCompoundDrawablePadding(0);
                }

                // Types 4 and 5 get a rounded background with uneven side padding. For example,
                // type 4 uses 1 dp on the left and 6 dp on the right, while type 5 mirrors this
                // with 6 and 1.
                if (type == 4) {
                    activity.rightIconView.setBackgroundResource(R.drawable.shape_solid_ffffff_12);
                    activity.rightIconView.setPadding(ScreenUtils2.dpToPx(1.0F), ScreenUtils2.dpToPx(3.0F),
                            ScreenUtils2.dpToPx(6.0F), ScreenUtils2.dpToPx(3.0F));
                } else if (type == 5) {
                    activity.rightIconView.setBackgroundResource(R.drawable.shape_stroke_4dffffff_12);
                    activity.rightIconView.setPadding(ScreenUtils2.dpToPx(6.0F), ScreenUtils2.dpToPx(3.0F),
                            ScreenUtils2.dpToPx(1.0F), ScreenUtils2.dpToPx(3.0F));
                } else {
                    activity.rightIconView.setBackground(null);
                    activity.rightIconView.setPadding(0, 0, 0, 0);
                }

                activity.rightIconView.setText(info);

                // An unparseable color string is logged and leaves the earlier text color in
                // place.
                try {
                    activity.rightIconView.setTextColor(Color.parseColor(color));
                } catch (Exception e) {
                    e.printStackTrace();
                    FileLogUtils.debug(activity.logTag, "setNavigationbar setTextColor textColor = " + color);
                }

                activity.rightIconView.setVisibility(View.VISIBLE);

                // A new listener replaces the old one on each call, so a click always reports the
                // latest type.
                activity.rightIconView.setOnClickListener(new NavRightClickListener(WebCallback.this, type));

            }
        });

    }
}
