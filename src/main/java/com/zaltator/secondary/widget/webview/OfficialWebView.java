/*
 * A WebView set up for a page that talks to the app in both directions. Script calls land on one
 * JsBridge, and every bridge method is forwarded to a single ActionListener. The public helpers
 * push calls back into the page, either through loadUrl with javascript: URLs or through callJs.
 * Each bridge method checks the listener for null, so page calls that arrive before
 * setOfficialWebListener have no effect. Settings and the bridge are applied once, at
 * construction, through initWebSettings.
 */
package com.zaltator.secondary.widget.webview;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.zaltator.secondary.listener.ActionListener;
import com.zaltator.secondary.utils.SystemConstant;

/**
 * 官方网页webView, 通过JS接口与网页交互.
 */

public class OfficialWebView extends BaseWebView {

    private ActionListener listener;

    public void setOfficialWebListener(ActionListener listener) {
        this.listener = listener;
    }

    public OfficialWebView(Context context) {
        this(context, null);
    }

    public OfficialWebView(Context context, AttributeSet attrs) {
        // Looks up the framework's webViewStyle attribute by name to use as the default style.
        // getIdentifier returns 0 when the name is not found, and that means no default style
        // attribute is applied.
        this(context, attrs, Resources.getSystem().getIdentifier("webViewStyle", "attr", "android"));
    }

    public OfficialWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebSettings();
    }

    public void initWebSettings() {

        WebSettings webSettings = getSettings();

        // Replaces the whole default user agent instead of appending to it, so the page sees only
        // the app and device fields that getUserAgentStr builds.
        webSettings.setUserAgentString(getUserAgentStr());
        // 启用 localStorage 支持.
        webSettings.setDomStorageEnabled(true);
        // 启用应用缓存.
        webSettings.setAppCacheMaxSize(5*1024*1024);
        // The size set above is 5*1024*1024, which is 5 MiB. The cache lives under
        // SystemConstant.storageDir, and file access is enabled alongside it.
        webSettings.setAppCachePath(SystemConstant.storageDir);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // One bridge object is exposed as both window.webInteraction and window.webInteract, so
        // page script may use either name. checkBackUrlMethod relies on the webInteract name.
        JsBridge jsBridge = new JsBridge();

        // 加入暴露在JS中的Java对象, 建立JS与Java通信的桥梁.
        addJavascriptInterface(jsBridge, "webInteraction");
        addJavascriptInterface(jsBridge, "webInteract");

        // 禁用长按事件, 禁止本地对长按事件的默认处理.
        setOnLongClickListener(view -> true);

    }

    /**
     *  带有应用版本和设备信息的userAgent.
     */
    public static String getUserAgentStr() {
        // Rebuilt on each call. A fixed app prefix is followed by Build.MANUFACTURER and
        // Build.MODEL joined with '_', then the OS release after a '|' separator.
        return "ets100.android.app|version==52|versionName==4.11.5|device=" + Build.MANUFACTURER + "_" +
               Build.MODEL + "|system=" + Build.VERSION.RELEASE;
    }

    /**
     *  执行网页的history.go(-1).
     */
    public void historyGoBack() {
        // Runs history.go(-1) inside the page through a javascript: URL. The method returns
        // without waiting for the script to run.
        loadUrl("javascript:window.history.go(-1)");
    }

    /**
     * 调用网页的goBackUrl方法.
     */
    public void clearGoBackUrl() {
        callJs("goBackUrl", "");
    }

    /**
     * 检查网页是否定义了goBackUrl方法, 通过hasBackUrlMethod回调结果.
     */
    public void checkBackUrlMethod() {
        // Nothing is returned here. The script answers later by calling
        // window.webInteract.hasBackUrlMethod, which passes true or false on to the listener's
        // onToggle.
        loadUrl("javascript:if(typeof goBackUrl == \"function\"){" +
                "  window.webInteract.hasBackUrlMethod(true);" +
                "} else {" +
                "  window.webInteract.hasBackUrlMethod(false); }");
    }

    /**
     * 设置允许接收弹窗.
     * @param isAllow true时传1(允许接收), 否则传0.
     */
    public void setAppMessagePermission(boolean isAllow) {

        final String str;
        if (isAllow) {
            str = "1";
        } else {
            str = "0";
        }

        // The flag goes to the page as a bare 1 or 0, not a quoted string. setMsgAction, by
        // contrast, quotes its text.
        callJs("setAppMessagePermission", str);

    }

    /**
     * 设置弹窗内容.
     */
    public void setMsgAction(String result) {
        // The text is escaped and wrapped in single quotes so it reaches the page as one JS string
        // literal. Null becomes the empty literal ''.
        callJs("appMessageHandler", ("'" + escapeJsString(result) + "'"));
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    public void toggleAppNavigationbar(int isShowRight) {
        // The int is sent as a quoted string, so 1 arrives as '1'.
        callJs("toggleAppNavigationbar", ("'" + isShowRight + "'"));
    }

    public class JsBridge {

        @JavascriptInterface
        public void closeWebView() {
            if (listener != null) {
                listener.onCancel();
            }
        }

        @JavascriptInterface
        public void exitLogin() {
            if (listener != null) {
                listener.onConfirm();
            }
        }

        @JavascriptInterface
        public void getAppMessagePermission() {
            if (listener != null) {
                listener.onShow();
            }
        }

        @JavascriptInterface
        public void goAppSetPermission() {
            if (listener != null) {
                listener.onDismiss();
            }
        }

        @JavascriptInterface
        public void goConsultation(String useID,String range) {
            if (listener != null) {
                listener.onMessage(useID,range);
            }
        }

        @JavascriptInterface
        public void hasBackUrlMethod(boolean isShow) {
            if (listener != null) {
                listener.onToggle(isShow);
            }
        }

        @JavascriptInterface
        public void hideBackIcon() {
            if (listener != null) {
                listener.onOpen();
            }
        }

        @JavascriptInterface
        public void hideNavigationbar() {
            if (listener != null) {
                listener.onFinish();
            }
        }

        @JavascriptInterface
        public void loadFinished() {
            if (listener != null) {
                listener.onRefresh();
            }
        }

        @JavascriptInterface
        public void saveToken(String token) {
            if (listener != null) {
                listener.onError(token);
            }
        }

        @JavascriptInterface
        public void sendShare(String url, String title, String content, String imgUrl) {
            if (listener != null) {
                listener.onDetailReceived(url, title, content, imgUrl);
            }
        }

        @JavascriptInterface
        public void setBadgeNumber(int number) {
            if (listener != null) {
                listener.onPageSelected(number);
            }
        }

        @JavascriptInterface
        public void setNavigationbar(int type, boolean hidden, String content, String icon, int style) {
            if (listener != null) {
                listener.onResultReceived(type,hidden,content,icon,style);
            }
        }

        @JavascriptInterface
        public void setTitle(String topTitle) {
            if (listener != null) {
                listener.onTextChanged(topTitle);
            }
        }

        @JavascriptInterface
        public void setTopBarBgColor(int color) {
            if (listener != null) {
                listener.onIndexChanged(color);
            }
        }

        @JavascriptInterface
        public void showBackIcon() {
            if (listener != null) {
                listener.onLoadMore();
            }
        }

    }

}
