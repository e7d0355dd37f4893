/*
 * Shows an about page whose HTML body comes from the server and is rendered in a WebView. onCreate
 * sets up the immersive title bar, the title text and a back button that closes the screen, then
 * calls getData. getData posts to the about-us endpoint. When the JSON reply's success field is
 * the string true, it loads data.content behind a small image-resizing script. Otherwise it shows
 * the server message, and a parse or network failure shows a fixed toast.
 */
package com.dalnoro.learnremit.view.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutOurActivity extends BaseActivity {

    private TextView tvTitle;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_about_our);

        // The title bar is padded only after setContentView, because findViewById can find
        // rl_title only once the layout is inflated.
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(AboutOurActivity.this, true);

        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("关于我们");
        webview = findViewById(R.id.tv_content);
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getData();
    }

    private void getData() {
        OkGo.post(ConstantUtils.aboutus).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // json stays null when the body is not valid JSON, so the null check below skips
                // all further handling and only the parse-failure toast appears.
                JSONObject json = null;
                String message = "";
                try {
                    json = new JSONObject(response.body());
                    message = json.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    showTextToastShort(AboutOurActivity.this, "数据解析失败");
                }
                if (json != null) {
                    String code = json.optString("success");
                    if ("true".equals(code)) {
                        JSONObject jsonObject = json.optJSONObject("data");
                        // JavaScript must be on before loading, or the prepended onload script
                        // would never run.
                        webview.getSettings().setJavaScriptEnabled(true);
                        String JAVASCRIPT_FORMAT = "<script type='text/javascript'> window.onload ="
                                + " function(){var $img = document.getElementsByTagName('img');for(var p in  $img){$img[p].style.maxWidth"
                                + " = '100%'; $img[p].style.height ='auto'}}" + "</script>";

                        // The script goes before the server HTML, so on page load every img gets
                        // max-width 100% and auto height and scales down to the WebView width.
                        webview.loadDataWithBaseURL(null, JAVASCRIPT_FORMAT+jsonObject.optString("content"),"text/html", "UTF-8", null);
                    } else {
                        showTextToastShort(AboutOurActivity.this, message);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                showTextToastShort(AboutOurActivity.this, "网络请求失败");
            }
        });
    }
}
