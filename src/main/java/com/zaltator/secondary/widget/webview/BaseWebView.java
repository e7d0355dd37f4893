/*
 * Base for the app's WebViews: it sets up a JavaScript-enabled, file-reading WebView, offers
 * helpers to load local HTML files and to run or inject JavaScript, and exposes the "commInteract"
 * bridge. loadUrl is the funnel for every script call and drops everything once destroy has raised
 * the destroyed flag. baseFile is the root against which page-relative image paths are resolved
 * for existence checks and image viewers.
 */
package com.zaltator.secondary.widget.webview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltator.secondary.ui.common.BigImgAct;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StorageHelper;

import java.io.File;

public abstract class BaseWebView extends WebView {
    /**
     * Absolute path of the page's root directory; it is null until setmBaseFile is called.
     */
    protected String baseFile;
    private ImgPathListener imgPathCallback;
    protected String encoding = "utf-8";
    protected String logTag = "";
    public boolean destroyed = false;

    public interface ImgPathListener {
        void onImgPathsCollected(String paths, boolean allExist);
    }

    public BaseWebView(Context context) {
        this(context, null);
    }

    public BaseWebView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BaseWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // The WebView is created on the application context rather than the passed one, so the
        // view keeps no reference to an Activity context.
        super(context.getApplicationContext(), attributeSet, defStyleAttr);
        initWebView();
        initLogTag();
    }

    protected void initWebView() {
        this.destroyed = false;
        WebSettings settings = getSettings();
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName(this.encoding);
        // 2 is WebSettings.LOAD_NO_CACHE, so the cache is not used when loading. The background
        // color 0 below is fully transparent.
        settings.setCacheMode(2);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setBackgroundColor(0);
        setScrollBarStyle(0);
        setHorizontalScrollBarEnabled(false);
        WebSettings.TextSize textSize = WebSettings.TextSize.NORMAL;
        getSettings().setTextSize(textSize);
        setInitialScale(100);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
        // Registered here so that every subclass page can reach getAllImgPath as
        // window.commInteract.
        addJavascriptInterface(new CommInteractBridge(), "commInteract");
    }

    @Override
    public void destroy() {
        // The flag is raised first so loadUrl calls racing with teardown are dropped. The view is
        // detached from its parent before WebView.destroy runs.
        this.destroyed = true;
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup != null) {
            viewGroup.removeView(this);
        }
        removeAllViews();
        super.destroy();
    }

    @Override
    public void loadUrl(final String str) {
        // The flag is checked when loadUrl is called, not when the queued runnable later runs.
        if (this.destroyed) {
            return;
        }
        ToastUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BaseWebView.super.loadUrl(str);
            }
        });
    }

    public void setmBaseFile(File file) {
        this.baseFile = file.getAbsolutePath();
    }

    // Uses the simple class name as the log tag
    public void initLogTag() {
        String str = "";
        try {
            str = getClass().getName();
            str = str.substring(str.lastIndexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StorageHelper.isEmpty(str)) {
            this.logTag = "BaseWebView";
        } else {
            this.logTag = str;
        }
    }

    public void loadHtmlFile(File file) {
        loadHtmlFileForced(file, true);
    }

    public void loadHtmlFileForced(File file, boolean forced) {
        if (file != null && file.exists()) {
            String str = "file://" + file.getAbsolutePath();
            String originalUrl = getOriginalUrl();
            if (forced || originalUrl == null || !originalUrl.equals(str)) {
                loadUrl(str);
                return;
            }
            return;
        }
        FileLogUtils.debug(this.logTag, "loadHtmlFile path = " + (file == null ? "null" : file.getAbsolutePath()));
    }

    public void callJs(String function, String args) {
        // Queued with View.post, after which loadUrl queues once more, so the script runs after
        // the current UI work.
        final String script = "javascript:" + function + "(" + args + ");";
        post(new Runnable() {
            @Override
            public void run() {
                BaseWebView.this.loadUrl(script);
            }
        });
    }

    // Injects a script definition, then calls the named function with the given arguments
    protected void runScriptAndCall(final String script, final String function, String args) {
        // A null args becomes an empty argument list.
        final String callArgs = args == null ? "" : args;
        ToastUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Order matters: the first load defines the function and the second calls it by
                // name.
                BaseWebView.this.loadUrl("javascript:" + script);
                BaseWebView.this.loadUrl("javascript:" + function + "(" + callArgs + ");");
            }
        });
    }

    public void collectImgPaths(ImgPathListener imgPathListener) {
        this.imgPathCallback = imgPathListener;
        // The injected script walks every img element and keeps each src after its last "../", so
        // "../../material/a.png" becomes "material/a.png". It joins them with trailing commas and
        // passes the string to window.commInteract.getAllImgPath, which reports to the stored
        // listener.
        runScriptAndCall("function getAllImgPath() {  var allImgPath = '';  $('img').each(function (index){     var imgPath = $(this).attr('src') ;     var index = imgPath.lastIndexOf('../') + 3;     allImgPath = allImgPath + imgPath.substr(index)+',' ;  });   window.commInteract.getAllImgPath(allImgPath) ;}", "getAllImgPath", "");
    }

    public void openBigImage(final String str) {
        ToastUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ToastUtils2.getAppContext(), BigImgAct.class);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("big_img_path", str);
                ToastUtils2.getAppContext().startActivity(intent);
            }
        });
    }

    public class CommInteractBridge {
        public CommInteractBridge() {
        }

        // Reports whether every referenced material image exists locally
        @JavascriptInterface
        public void getAllImgPath(String str) {
            // String.split drops the trailing empty piece left by the final comma. Only paths
            // starting with "material" are checked under baseFile, and the loop stops at the first
            // missing one. The listener gets the unsplit string.
            if (!StorageHelper.isEmpty(str) && BaseWebView.this.imgPathCallback != null) {
                boolean allExist = true;
                for (String path : str.split(",")) {
                    if (path.startsWith("material") && !new File(BaseWebView.this.baseFile, path).exists()) {
                        allExist = false;
                        break;
                    }
                }
                BaseWebView.this.imgPathCallback.onImgPathsCollected(str, allExist);
            }
        }
    }
}
