/*
 * Shows a fixed privacy-policy web page in a WebView under a title bar, after making the status
 * bar immersive with dark icons. Links opened inside the page stay in the same WebView. Both the
 * on-screen back arrow and the hardware back key step back through that WebView history before
 * leaving the activity.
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

public class PrivacyPolicyActivity extends BaseActivity {
    private ImageView ivBack;
    private TextView tvTitle;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_privacy_policy);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode( this,true);
        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        webview = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        //设置获得焦点
        webSettings.setNeedInitialFocus(true);
        webSettings.setBuiltInZoomControls(false);//设置内置的缩放控件
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        //加载网络图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // This runs only above API 21, so API 21 itself keeps the default mixed-content mode. It
        // lets plain-http resources load inside the https page.
        if (Build.VERSION.SDK_INT > 21) {//解决https,http混合资源问题
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //设置允许加载网络图片
        webview.getSettings().setBlockNetworkImage(false);
        // The page is requested before the WebViewClient below is attached; links followed later
        // go through that client.
        webview.loadUrl("https://m.app-site.example/protectPolicy");
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow mirrors onKeyDown: it steps back in page history first and closes
                // the activity only when there is no history left.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            }
        });
        tvTitle.setText("隐私政策");
        webview.setWebViewClient(new WebViewClient() {

            // Loading every link into this same view and returning true keeps navigation inside
            // the WebView instead of handing the URL to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when the WebView has history. Every other key, and back on
        // the first page, goes to the default handling, which closes the activity for back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
