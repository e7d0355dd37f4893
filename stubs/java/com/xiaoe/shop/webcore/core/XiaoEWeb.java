/*
 * Stand-in for the XiaoE shop web SDK (com.xiaoe.shop.webcore, a vendor SDK of a hosted shop
 * service that no registry serves), with only the members this app calls: a plain WebView added
 * to the given parent that loads the given URL, with a thin progress bar in the given colour. The
 * signed-in user's token is kept as a cookie of the loaded URL's site (sync) until syncNot; the page's
 * title reaches the bridge listener as type 4. A page that asks for a file first asks the app's
 * permission notice for storage, then opens the system's file chooser, whose answer comes back
 * through onActivityResult.
 */
package com.xiaoe.shop.webcore.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.xiaoe.shop.webcore.core.bridge.JsBridgeListener;
import com.xiaoe.shop.webcore.core.bridge.JsCallbackResponse;
import com.xiaoe.shop.webcore.core.utils.XiaoEWebExtensions;

import java.util.Collections;

public class XiaoEWeb {

    private static final int FILE_CHOOSER = 0x5845;
    private static final String STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private final Activity activity;
    private final WebView webView;
    private JsBridgeListener jsBridgeListener;
    private ValueCallback<Uri[]> chosenFiles;
    private XEToken token;
    private String url;

    public enum WebViewType {
        X5
    }

    /** The shop's app and client ids are the vendor service's; the plain WebView needs none. */
    public static void init(Context context, String appId, String clientId, WebViewType type) {
    }

    /** The vendor SDK's device-information calls: the stand-in makes none. */
    public static void disableSensitiveApi() {
    }

    public static void isOpenLog(boolean open) {
        WebView.setWebContentsDebuggingEnabled(open);
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {

        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private Integer indicatorColor;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** The vendor's error and loading pages: the WebView shows the platform's. */
        public Builder useDefaultUI() {
            return this;
        }

        public Builder useDefaultTopIndicator(int color) {
            this.indicatorColor = color;
            return this;
        }

        public XiaoEWeb buildWeb() {
            return new XiaoEWeb(this);
        }
    }

    private XiaoEWeb(Builder builder) {
        activity = builder.activity;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        builder.parent.addView(webView, builder.layoutParams);
        ProgressBar indicator = builder.indicatorColor == null ? null
                : new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        if (indicator != null) {
            indicator.setProgressTintList(ColorStateList.valueOf(builder.indicatorColor));
            builder.parent.addView(indicator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (3 * activity.getResources().getDisplayMetrics().density)));
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (indicator != null) {
                    indicator.setProgress(progress);
                    indicator.setVisibility(progress < 100 ? ProgressBar.VISIBLE : ProgressBar.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (jsBridgeListener != null) {
                    jsBridgeListener.onJsInteract(4, new JsCallbackResponse(title));
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                chosenFiles = callback;
                XiaoEWebExtensions.PermissionNotice notice = XiaoEWebExtensions.getInstance().getPermissionNotice();
                XiaoEWebExtensions.PermissionNoticeCallback answer = new XiaoEWebExtensions.PermissionNoticeCallback() {
                    @Override
                    public void onConfirm() {
                        activity.startActivityForResult(params.createIntent(), FILE_CHOOSER);
                    }

                    @Override
                    public void onCancel() {
                        onActivityResult(FILE_CHOOSER, Activity.RESULT_CANCELED, null);
                    }
                };
                if (notice == null) {
                    answer.onConfirm();
                } else {
                    notice.noticePermission(Collections.singletonList(STORAGE), answer);
                }
                return true;
            }
        });
    }

    public XiaoEWeb loadUrl(String url) {
        this.url = url;
        webView.loadUrl(url);
        return this;
    }

    /** Keeps the user's shop token as a cookie of the page's site and reloads the page with it. */
    public void sync(XEToken token) {
        this.token = token;
        if (url != null) {
            CookieManager.getInstance().setCookie(url, token.tokenKey + "=" + token.tokenValue);
            webView.reload();
        }
    }

    /** Forgets the user's token (signed out). */
    public void syncNot() {
        if (token != null && url != null) {
            CookieManager.getInstance().setCookie(url, token.tokenKey + "=; Max-Age=0");
        }
        token = null;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void handlerBack() {
        webView.goBack();
    }

    public void setJsBridgeListener(JsBridgeListener listener) {
        this.jsBridgeListener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER && chosenFiles != null) {
            chosenFiles.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            chosenFiles = null;
        }
    }
}
