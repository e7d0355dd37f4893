/*
 * Verifies the user's current phone number before letting them bind a new one. A slider check in a
 * WebView passes its result to SlideJsInterface, which fills the afs_* fields. Tapping get-code
 * requires that session id and sends it with the current number to request an SMS code, starting a
 * 60-second TimeCount whose end clears the session and reloads the slider. Typing a code updates
 * the code field and the button colour; tapping bind posts number and code, and on success opens
 * BindPhoneActivity in CHANGEPHONE mode. The screen closes when a ChangeBindSuccess broadcast
 * arrives.
 */
package com.dalnoro.learnremit.view.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.dalnoro.learnremit.weigth.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeBindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText tvCode;
    private TextView tvTitle, tvPhone, tvGetCode;
    private ImageView ivBack;
    private Button btnBind;
    /**
     * Trimmed text of tvCode, refreshed by getBtnState on every edit; it is null until the first
     * edit, which TextUtils.isEmpty treats as empty.
     */
    private String code;
    /**
     * Created in onCreate and cancelled in onDestroy so that no tick touches views after the
     * activity is gone.
     */
    private TimeCount time;
    /**
     * Current bound number from the "tel" extra set by BindSettingActivity; it is sent both when
     * requesting the code and when verifying it.
     */
    private String tel;
    WebView wb_slide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_change_bind_phone);
        initView();
        initWebView();

        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);

        tvTitle.setText("更换手机号");

        // 60000 ms counted in 1000 ms steps; onTick shows the whole seconds left, for example
        // 45300 ms shows "45s".
        time = new TimeCount(60000, 1000);

        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(ConstantUtils.ChangeBindSuccess);
        // 注册BroadcastReceiver
        registerReceiver(mRefreshBroadcastReceiver, localIntentFilter,
                Context.RECEIVER_NOT_EXPORTED);
    }

    private void initView() {
        tvPhone = findViewById(R.id.tv_phone);
        tvGetCode = findViewById(R.id.tv_get_code);
        tvCode = findViewById(R.id.tv_code);
        btnBind = findViewById(R.id.btn_bind);
        wb_slide = findViewById(R.id.webview);

        btnBind.setOnClickListener(this);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);

        // Read here so the masked current number is visible as soon as the screen opens.
        tel = getIntent().getStringExtra("tel");
        tvPhone.setText(StringUtils.changPhoneNumber(tel));

        tvCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only this callback is used: each keystroke recomputes code and the button
                // colour.
                getBtnState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Light blue for an empty code and solid blue otherwise; whitespace-only input counts as empty
     * because of trim.
     */
    private void getBtnState() {
        code = tvCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            btnBind.setBackgroundColor(Color.parseColor("#8abbff"));
        } else {
            btnBind.setBackgroundColor(Color.parseColor("#1677FF"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_bind:
                if (TextUtils.isEmpty(code)) {
                    showTextToastShort(this, "验证码不能为空");
                    return;
                }
                changeBindPhone();
                break;
            case R.id.tv_get_code:
                // An empty afs_csessionid means the slider has not reported a pass since it last
                // loaded, so no SMS request is sent.
                if (afs_csessionid.isEmpty()) {
                    showTextToastShort(this, "请先滑动滑块");
                    return;
                }
                tvCode.requestFocus();
                getCode();
                break;
        }
    }

    /**
     * 更换绑定的手机号
     */
    private void changeBindPhone() {
        // Sends the current number with bindType "1" so the server checks the code against it;
        // success leads on to entering the new number.
        String verify = tvCode.getText().toString();
        String sessionId = String.valueOf(SharedPreferencesUtils.get(ChangeBindPhoneActivity.this, ConstantUtils.sessionId, ""));

        showLoadingDialog();
        OkGo.<String>post(ConstantUtils.MobileBindUpd)
                .params("mobile", tel)
                .params("validateCode", verify)
                .params("sessionId", sessionId)
                .params("sourceType", "11")
                .params("bindType", "1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = null;
                        String msg = "";
                        try {
                            jsonObject = new JSONObject(response.body());
                            msg = jsonObject.optString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject != null && "true".equals(jsonObject.optString("success"))) {
                            dismissLoadingDialog();
                            // This screen stays open until ChangeBindSuccess arrives.
                            Intent intent = new Intent(ChangeBindPhoneActivity.this, BindPhoneActivity.class);
                            Bundle bundle2 = new Bundle();
                            bundle2.putInt("type", BindSettingActivity.CHANGEPHONE);
                            intent.putExtras(bundle2);
                            startActivityForResult(intent, 1);
                        } else {
                            dismissLoadingDialog();
                            showTextToastShort(ChangeBindPhoneActivity.this, msg);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(ChangeBindPhoneActivity.this, "网络请求失败");
                    }
                });
    }


    private void initWebView() {
        wb_slide.getSettings().setUseWideViewPort(true);
        wb_slide.getSettings().setLoadWithOverviewMode(true);
        // 不使用缓存
        wb_slide.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Every link the slider page follows is loaded inside this WebView instead of leaving the
        // app.
        wb_slide.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wb_slide.getSettings().setJavaScriptEnabled(true);
        // The slider page calls testInterface.getSlideData with its result; JavaScript is enabled
        // on the line before so the bridge can be reached.
        wb_slide.addJavascriptInterface(new SlideJsInterface(), "testInterface");
        wb_slide.loadUrl(ConstantUtils.slideUrl);
    }

    /**
     * Slider results written by SlideJsInterface and forwarded unchanged by getCode; they start
     * empty, so the check in onClick blocks a request before the first slide.
     */
    private String afs_appkey = "", afs_csessionid = "", afs_sig = "", afs_token = "", afs_scene = "";

    /**
     * Input that cannot be parsed as JSON leaves the previous values in place, and missing keys
     * become empty strings through optString.
     */
    public class SlideJsInterface {

        // 一定要加@JavascriptInterface注解才能被JS调用
        @JavascriptInterface
        public void getSlideData(String json) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject == null) {
                return;
            }
            afs_appkey = jsonObject.optString("afs_appkey");
            afs_csessionid = jsonObject.optString("afs_csessionid");
            afs_sig = jsonObject.optString("afs_sig");
            afs_token = jsonObject.optString("afs_token");
            afs_scene = jsonObject.optString("afs_scene");
            Log.e("操作错误日志打印信息 == log", afs_csessionid + "");
            System.out.println(json);
        }
    }

    /**
     * 获取验证码接口
     */
    private void getCode() {
        // On success the countdown starts and keeps tvGetCode unclickable until it finishes; a
        // failed reply only shows a toast, so the user can retry with the same slider result.
        OkGo.<String>post(ConstantUtils.getCode)
                .params("username", tel)
                .params("afs_appkey", afs_appkey)
                .params("afs_csessionid", afs_csessionid)
                .params("afs_sig", afs_sig)
                .params("afs_token", afs_token)
                .params("afs_scene", afs_scene)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i("asdsadasdasdasdas", response.body());

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (jsonObject != null) {
                            if ("true".equals(jsonObject.optString("success"))) {
                                time.start();
                                showTextToastShort(ChangeBindPhoneActivity.this, "验证码发送成功");
                            } else {
                                showTextToastShort(ChangeBindPhoneActivity.this, "验证码发送失败");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(ChangeBindPhoneActivity.this, "网络错误，请检查网络连接", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    class TimeCount extends CountDownTimer {           //内部类，用于倒计时，参数设为毫秒

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling the button on each tick keeps it unclickable for the whole countdown.
            tvGetCode.setClickable(false);
            tvGetCode.setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            tvGetCode.setText("重新获取验证码");
            tvGetCode.setClickable(true);
            // Clearing the session id and reloading the slider forces a fresh slide before the
            // next code request.
            afs_csessionid = "";
            wb_slide.reload();
        }
    }

    /**
     * Closes this screen when ChangeBindSuccess arrives, which marks the end of the flow started
     * from changeBindPhone.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConstantUtils.ChangeBindSuccess)) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the receiver and cancelling the timer keep both the broadcast and onTick
        // or onFinish from reaching a destroyed activity.
        unregisterReceiver(mRefreshBroadcastReceiver);
        time.cancel();
    }
}
