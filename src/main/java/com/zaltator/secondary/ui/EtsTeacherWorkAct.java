/*
 * Hosts a teacher web page in an OfficialWebView, loading the URL passed in the launching intent
 * and finishing at once when that URL is empty. A duck loading animation covers the page while it
 * loads. A main-frame error swaps in a fail layout, and tapping that layout reloads the failed
 * URL. The page's file inputs are served by an image picker started with request code 110, whose
 * result comes back through onActivityResult as a file Uri. WebCallback receives page events and
 * writes to the package-visible views, while the shared loadError flag decides whether back
 * navigates inside the page or closes the activity.
 */
package com.zaltator.secondary.ui;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.listener.ActionListener;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.PermissionChecker2;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.StatusBarUtils;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.utils.FileUtils2;
import com.zaltator.secondary.widget.webview.OfficialWebView;

import java.io.File;

public class EtsTeacherWorkAct extends BaseActivity {

    /**
     * Package-visible so WebCallback and NavRightClickListener can reach the web view directly.
     */
    OfficialWebView webView;

    /**
     * Top bar views are package-visible because WebCallback changes their text, color, visibility
     * and icons from page callbacks.
     */
    FrameLayout topBarLayout;
    ImageView backButton;
    TextView titleView;
    TextView rightIconView;

    /**
     * Set only by a main-frame error and cleared before every new load. While it is true,
     * onPageFinished leaves the fail layout showing and exitPage finishes instead of going back in
     * the page.
     */
    boolean loadError = false;
    private String webUrl;
    /**
     * URL of the last failed main-frame load, reloaded when the fail layout is tapped; stays empty
     * until the first error.
     */
    private String errorUrl = "";

    //支持网页中<input type="file"的功能
    private ValueCallback<Uri[]> fileCallbackArray;
    /**
     * fileCallbackArray holds the page's pending chooser callback from onShowFileChooser until
     * onActivityResult answers it. Every path there answers it once and then nulls it.
     */
    private ValueCallback<Uri> fileCallbackSingle;

    /**
     * Built at field initialisation with this activity, but only attached to the web view in
     * initViews.
     */
    private final ActionListener webListener = new WebCallback(this);

    /**
     * Must run after setContentView because it looks views up. The loading and fail helpers are
     * initialised first since the next lines set their images and text.
     */
    public void initViews() {

        initDuckLoadingViews();
        initLoadFailViews();
        duckLoadingImage.setImageResource(R.drawable.animation_load_duck_teacher);
        loadFailImage.setImageResource(R.mipmap.ic_load_duck_fail_teacher);
        loadFailTipTwo.setText(getString(R.string.str_load_fail_tip2_teacher));

        topBarLayout = findViewById(R.id.layout_topbar);
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        rightIconView = findViewById(R.id.tv_topbar_right_icon);
        webView = (OfficialWebView) findViewById(R.id.web);

        // Clients and listener are attached before loadWebUrl runs, so the first load already
        // reports finish and error events.
        webView.setWebViewClient(viewClient);

        webView.setWebChromeClient(chromeClient);

        webView.setOfficialWebListener(webListener);

        loadFailLayout.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String info) {
                loadFailLayout.setEnabled(false);
                // The retry runs only when the helper does not report a missing network. loadError
                // is cleared before reloading so that the reload's onPageFinished can hide the
                // fail layout.
                if (!ToastUtils2.toastIfNetworkUnavailable()) {
                    loadError = false;
                    showDuckLoading();
                    webView.loadUrl(errorUrl);
                }
                loadFailLayout.setEnabled(true);
            }
        });

        backButton.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String info) {
                exitPage();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 110: image chooser request started from onShowFileChooser
        if (requestCode != 110)
            return;
        try {
            if (fileCallbackArray == null) {
                return;
            }

            // A cancelled picker or a missing intent gives null here, and the page is then
            // answered with null.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

            if (result == null) {
                fileCallbackArray.onReceiveValue(null);
                fileCallbackArray = null;
                return;
            }

            FileLogUtils.debug(logTag, "onActivityResult" + result.toString());

            String needParseUrl = FileUtils2.getPath(this, result);
            if (TextUtils.isEmpty(needParseUrl)) {
                fileCallbackArray.onReceiveValue(null);
                fileCallbackArray = null;
                return;
            }

            Uri callbackUri = Uri.fromFile(new File(needParseUrl));
            FileLogUtils.debug(logTag, "onActivityResult after parser uri:" + callbackUri.toString());
            fileCallbackArray.onReceiveValue(new Uri[]{callbackUri});
            fileCallbackArray = null;
            fileCallbackSingle = null;
        } catch (Exception e) {
            // Even on an exception the pending callback is answered with null, so the page's file
            // input is not left waiting.
            FileLogUtils.debug(logTag, "onActivityResult: " + e);
            if (fileCallbackArray != null) {
                fileCallbackArray.onReceiveValue(null);
                fileCallbackArray = null;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_ets_teacher_work);

        int colorTopBar = ContextCompat.getColor(this, R.color.top_bar_background_teacher);
        StatusBarUtils.getInstance().setStatusBarColor(this, colorTopBar);

        // The URL is read before the check below. A missing or empty extra finishes the activity
        // before any view or web client is set up.
        readWebUrl();

        logMessage("mWebUrl = " + webUrl);

        if (StorageHelper.isEmpty(webUrl)) {
            finish();
            return;
        }

        initViews();

        loadWebUrl();
    }

    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            FileLogUtils.debug(logTag, "onConsoleMessage: " + "msg = " + consoleMessage.message() + ",sourceId = " + consoleMessage.sourceId() + ",lineNumber = " + consoleMessage.lineNumber());
            return super.onConsoleMessage(consoleMessage);
        }

        // Returning false, when a storage permission request was just made, tells the WebView this
        // call did not keep the callback.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            try {

                if (PermissionChecker2.getInstance().requestStorageIfDenied(getActivity())) {
                    return false;
                }

                // An older pending callback is answered with null before it is replaced, so no
                // earlier request stays unanswered.
                if (fileCallbackArray != null) {
                    fileCallbackArray.onReceiveValue(null);
                }

                FileLogUtils.debug(logTag, "file chooser params：" + fileChooserParams.toString());
                fileCallbackArray = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");// 点击默认到相册
                // The result arrives in onActivityResult under request code 110, which must match
                // the check there.
                startActivityForResult(Intent.createChooser(i,
                        "File Chooser"), 110);

            } catch (Exception e) {
                FileLogUtils.debug(logTag, "openFileChooser" + e);
            }
            // True tells the WebView the callback was kept and will be answered later.
            return true;
        }

    };

    WebViewClient viewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            FileLogUtils.debug(logTag, "onPageFinished loadError = " + loadError + " , url = " + url);

            if (!loadError) {
                hideLoadFailLayout();
                hideDuckLoadingDelayed(0, 0, null);
            }
        }

        // android6.0以上调用这个方法回调错误的界面
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // Only a main-frame failure switches to the fail layout; failing subresources such as
            // images are ignored.
            if (request.isForMainFrame()) {
                // 生成错误页面
                loadError = true;
                showLoadFailLayout();
                hideDuckLoadingDelayed(0, 0, null);

                errorUrl = request.getUrl().toString();
            }
        }

        // android6.0以下调用这个方法回调错误的界面
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On Android 6.0 and above the request-based overload handles errors, so this one acts
            // only on older releases and the same failure is not handled twice.
            super.onReceivedError(view, errorCode, description, failingUrl);

            // 判断当前版本是否大于6.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            } else {
                loadError = true;
                showLoadFailLayout();
                hideDuckLoadingDelayed(0, 0, null);

                errorUrl = failingUrl;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            FileLogUtils.debug(logTag, "onReceivedSslError");
            // The base WebViewClient implementation cancels the load on an SSL error.
            super.onReceivedSslError(view, handler, error);
        }
    };

    @Override
    public void exitPage() {

        if (loadError) {
            finish();
        } else {
            logMessage("hasGoBackUrl");
            webView.checkBackUrlMethod();
        }

    }

    /**
     * Shows the loading animation and clears loadError before loading, so onPageFinished will hide
     * the animation.
     */
    public void loadWebUrl() {
        showDuckLoading();
        loadError = false;
        webView.loadUrl(webUrl);
    }

    /**
     * Yields null when the "webUrl" extra is absent; the empty check in onCreate handles that
     * case.
     */
    public void readWebUrl() {
        webUrl = getIntent().getStringExtra("webUrl");
    }
}
