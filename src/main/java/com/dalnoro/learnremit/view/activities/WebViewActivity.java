/*
 * Shows a page in a WebView with JavaScript enabled, under a title bar that the caller can hide.
 * forward packs url, title and fullScreen into the intent that onCreate reads back. The back arrow
 * and the system back key both go through onBackPressed. It steps back through the page history
 * before leaving the screen.
 */
package com.dalnoro.learnremit.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

/**
 * A web page in the app under its title (Mine's report page).
 */
public class WebViewActivity extends BaseActivity {

    /** Opens url under title; fullScreen hides the title bar. */
    public static void forward(Activity activity, String url, String title, boolean fullScreen) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("fullScreen", fullScreen);
        activity.startActivity(intent);
    }

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_web_view);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        // With fullScreen true the whole title bar is gone, back arrow included, so only the
        // system back key remains.
        if (getIntent().getBooleanExtra("fullScreen", false)) {
            findViewById(R.id.rl_title).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; only on the first page does it close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
