/*
 * Click handler for the top bar's right view: it sends the navigation bar type it was created with
 * back to the web view's toggleAppNavigationbar, and does nothing while the web view is null.
 */
package com.zaltator.secondary.ui;

import android.view.View;

import com.zaltator.secondary.listener.OnViolentClickListener;

class NavRightClickListener extends OnViolentClickListener {

    final WebCallback callback;
    final int type;

    NavRightClickListener(WebCallback callback, int type) {
        super();
        this.callback = callback;
        this.type = type;
    }

    @Override
    public void onClick(View v, String info) {
        if (callback.activity.webView != null) {
            callback.activity.webView.toggleAppNavigationbar(type);
        }
    }
}
