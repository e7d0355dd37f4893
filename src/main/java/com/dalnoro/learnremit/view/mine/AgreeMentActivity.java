/*
 * Displays the user agreement page from a fixed web address in a WebView, with an agree button
 * that just closes the screen. initView sets the WebView up for fit-to-width, uncached,
 * non-zoomable display. It also hides the back icon and keeps every link click inside the same
 * WebView. onKeyDown lets the hardware back key walk the WebView history before the activity is
 * left.
 */
package com.dalnoro.learnremit.view.mine;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

public class AgreeMentActivity extends BaseActivity {

    private WebView webview;
    private TextView tvAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_agreement);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(AgreeMentActivity.this, true);
        initView();
        initClick();
    }


    private void initClick() {
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        tvAgree = findViewById(R.id.tv_agree);
        ImageView im = this.findViewById(R.id.iv_back);
        webview = findViewById(R.id.webview);
        WebSettings websettings = webview.getSettings();

        websettings.setUseWideViewPort(false);
        websettings.setSupportZoom(false);
        websettings.setNeedInitialFocus(true);
        websettings.setBuiltInZoomControls(false);
        websettings.setLoadWithOverviewMode(true);
        websettings.setLoadsImagesAutomatically(true);
        // With LOAD_NO_CACHE the page is fetched from the network on each open instead of from a
        // stored copy.
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The mixed-content setter exists from API 21, and the strict comparison applies
        // MIXED_CONTENT_ALWAYS_ALLOW on API 22 and above, so http resources can load inside the
        // https page.
        if (Build.VERSION.SDK_INT > 21) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webview.getSettings().setBlockNetworkImage(false);
        webview.loadUrl("https://m.protocol-site.example/protocol");
        // With the icon hidden, its click handler below runs only if the icon is shown again; the
        // agree button is the visible way out.
        im.setVisibility(View.GONE);
        im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AgreeMentActivity.this.webview.canGoBack()) {
                    AgreeMentActivity.this.webview.goBack();
                } else {
                    AgreeMentActivity.this.finish();
                }

            }
        });
        ((TextView) this.findViewById(R.id.tv_title)).setText("用户协议");
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loading the URL here and returning true keeps links in this WebView, which also
                // builds the history that goBack and onKeyDown walk through.
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through earlier pages; only with no history left does the default
        // handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
