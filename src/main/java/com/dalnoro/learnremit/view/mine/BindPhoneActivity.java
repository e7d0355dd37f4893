/*
 * Lets a user either bind a phone number to a session passed in the intent or change the bound
 * number, using an SMS code gated by a slider check shown in a WebView. The slider page calls back
 * through a JavaScript interface that stores its verification fields. Tapping get-code first
 * checks the number with the server, then requests the code with those fields, starts a 60-second
 * countdown and fetches a token. The bind button sends phone and code to one of two endpoints,
 * chosen by the intent's type extra.
 */
package com.dalnoro.learnremit.view.mine;

import android.content.SharedPreferences;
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

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.dalnoro.learnremit.MainActivity;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.activities.SuccessActivity;
import com.dalnoro.learnremit.view.bean.PublicBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.dalnoro.learnremit.weigth.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private EditText tvPhone;
    private TextView tvGetCode;
    private EditText tvCode;
    private Button btnBind;
    private String phone;
    private String code;
    WebView wb_slide;
    /**
     * Read from the intent in initView and compared with BindSettingActivity.BINDPHONE to pick the
     * title, the button text and which endpoint onClick calls.
     */
    private int type = 0; //0 绑定手机号  1 更换手机号

    /**
     * These five fields are filled by SlideJsInterface; an empty afs_csessionid counts as slider
     * not passed, and the countdown's onFinish clears it again.
     */
    private String afs_appkey = "";
    private String afs_csessionid = "";
    private String afs_sig = "";
    private String afs_token = "";
    private String afs_scene = "";
    private boolean isAuto = false;
    /**
     * Private preferences file used by getToken to store the login token; the editor is created
     * once in onCreate and reused for each write.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_bind_phone);
        sp = getSharedPreferences("dalnoro", MODE_PRIVATE);
        editor = sp.edit();
        initView();
        initWebView();
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(BindPhoneActivity.this, true);
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvPhone = findViewById(R.id.tv_phone);
        tvGetCode = findViewById(R.id.tv_get_code);
        tvCode = findViewById(R.id.tv_code);
        btnBind = findViewById(R.id.btn_bind);
        wb_slide = findViewById(R.id.webview);
        btnBind.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        // 60000 ms with 1000 ms ticks makes the get-code label count down from about 60s; it is
        // built here so onDestroy has a timer to cancel.
        time = new TimeCount(1000 * 60, 1000);//构造CountDownTimer对象
        type = getIntent().getIntExtra("type", 0);

        if (type == BindSettingActivity.BINDPHONE) {
            btnBind.setText("绑定手机号");
            tvTitle.setText("绑定手机号");
            tvPhone.setHint("手机号");
        } else {
            btnBind.setText("确认更换手机号");
            tvPhone.setHint("新手机号");
            tvTitle.setText("更换手机号");
        }

        // Both watchers rerun getBtnState on every edit of either field, which keeps the colours
        // and the cached phone and code fields current.
        tvPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getBtnState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getBtnState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 获取按钮状态
     */
    private void getBtnState() {
        // Besides colouring, this caches the trimmed phone and code; onClick takes code from here,
        // so it holds whatever was last typed.
        phone = tvPhone.getText().toString().trim();
        code = tvCode.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            // Only the colour changes: grey means no phone yet, but the link stays clickable and
            // onClick repeats the empty check.
            tvGetCode.setTextColor(Color.parseColor("#999999"));
        } else {
            tvGetCode.setTextColor(Color.parseColor("#1677FF"));
        }
        // The button turns full blue only when both fields are non-empty; it is never disabled, so
        // onClick checks again.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(phone)) {
            btnBind.setBackgroundColor(Color.parseColor("#8abbff"));
        } else {
            btnBind.setBackgroundColor(Color.parseColor("#1677FF"));
        }
    }

    //倒计时
    TimeCount time;

    @Override
    public void onClick(View v) {
        // Phone is re-read on each click, while code comes from the last getBtnState run.
        phone = tvPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_get_code:
                if (TextUtils.isEmpty(phone)) {
                    showTextToastShort(BindPhoneActivity.this, "手机号不能为空");
                    return;
                }
                // The length cap rejects a number longer than 11 characters even when isMobileNO
                // returns true.
                if (!StringUtils.isMobileNO(phone) || phone.length() > 11) {
                    showTextToastShort(BindPhoneActivity.this, "手机号格式不正确");
                    return;
                }
                tvCode.requestFocus();
                checkPhone(phone);
                break;
            case R.id.btn_bind:
                if (TextUtils.isEmpty(phone)) {
                    showTextToastShort(BindPhoneActivity.this, "手机号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    showTextToastShort(BindPhoneActivity.this, "验证码不能为空");
                    return;
                }
                // Binding uses the session id passed in the intent, while changing reads the
                // stored session id inside changeBindPhone.
                if (type == BindSettingActivity.BINDPHONE) {
                    String sessionId = getIntent().getStringExtra("sessionId");
                    wxBindPhoneLogin(sessionId);
                } else {
                    changeBindPhone();
                }
                break;
        }
    }

    private void checkPhone(String phone) {
        // The server checks the number first; the SMS is requested only when this reply has
        // success true and the slider has been passed.
        PostRequest<String> request = OkGo.post(ConstantUtils.appCheckMobile);
        request.params("mobile", phone, new boolean[0]);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = null;
                String message = "";
                try {
                    json = new JSONObject(response.body());
                    message = json.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json != null) {
                    String code = json.optString("success");
                    if ("true".equals(code)) {
                        // The session id is empty until the slider reports success and is cleared
                        // again when the countdown ends, so each new code needs a new slide.
                        if (afs_csessionid.isEmpty()) {
                            showTextToastShort(BindPhoneActivity.this, "请先滑动滑块");
                            return;
                        }
                        getCode();
                    } else {
                        showTextToastShort(BindPhoneActivity.this, message);
                    }
                } else {
                    showTextToastShort(BindPhoneActivity.this, message);
                }
            }

            @Override
            public void onError(Response<String> response) {
                Toast.makeText(BindPhoneActivity.this, "网络错误，请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void changeBindPhone() {
        // String.valueOf turns the stored value into text; with the "" default, a missing entry
        // sends an empty session id.
        String sessionId = String.valueOf(
                SharedPreferencesUtils.get(BindPhoneActivity.this, ConstantUtils.sessionId, ""));
        // The untrimmed text is sent here, while the empty check in onClick used the trimmed copy.
        String code = tvCode.getText().toString();
        showLoadingDialog();
        PostRequest<String> request = OkGo.post(ConstantUtils.MobileBindUpd);
        request.params("mobile", phone, new boolean[0]);
        request.params("validateCode", code, new boolean[0]);
        request.params("sessionId", sessionId, new boolean[0]);
        // bindType 2 is sent only on this change path; wxBindPhoneLogin sends the same other
        // fields without it.
        request.params("sourceType", "11", new boolean[0]);
        request.params("bindType", "2", new boolean[0]);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = null;
                String message = "";
                try {
                    json = new JSONObject(response.body());
                    message = json.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A body that fails to parse yields "" and falls into the failure branch, which
                // toasts the still-empty message.
                String code = json != null ? json.optString("success") : "";
                if ("true".equals(code)) {
                    dismissLoadingDialog();
                    showTextToastShort(BindPhoneActivity.this, message);
                    Bundle b = new Bundle();
                    // The new number goes to SuccessActivity under the key tel, and finish removes
                    // this form so back does not return to it.
                    b.putString("tel", tvPhone.getText().toString().trim());
                    readyGo(SuccessActivity.class, b);
                    finish();
                } else {
                    dismissLoadingDialog();
                    showTextToastShort(BindPhoneActivity.this, message);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(BindPhoneActivity.this, "网络请求失败");
            }
        });
    }

    private void wxBindPhoneLogin(String sessionId) {
        String code = tvCode.getText().toString();
        showLoadingDialog();
        PostRequest<String> request = OkGo.post(ConstantUtils.MobileBind);
        request.params("mobile", phone, new boolean[0]);
        request.params("validateCode", code, new boolean[0]);
        request.params("sessionId", sessionId, new boolean[0]);
        request.params("sourceType", "11", new boolean[0]);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = null;
                String message = "";
                try {
                    json = new JSONObject(response.body());
                    message = json.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json != null) {
                    String status = json.optString("success");
                    if ("true".equals(status)) {
                        JSONObject jsonObject = json.optJSONObject("data");
                        // On success, the id, username, name, passwd and mobile from data are
                        // saved to preferences before the main screen opens.
                        SharedPreferencesUtils.put(BindPhoneActivity.this, ConstantUtils.sessionId,
                                jsonObject.optString("id"));
                        SharedPreferencesUtils.put(BindPhoneActivity.this, ConstantUtils.userName,
                                jsonObject.optString("username"));
                        SharedPreferencesUtils.put(BindPhoneActivity.this, ConstantUtils.Name,
                                jsonObject.optString("name"));
                        SharedPreferencesUtils.put(BindPhoneActivity.this, ConstantUtils.passWord,
                                jsonObject.optString("passwd"));
                        SharedPreferencesUtils.put(BindPhoneActivity.this, ConstantUtils.mobile,
                                jsonObject.optString("mobile"));
                        // readyGo starts MainActivity first, then ActivityCollector.finishAll
                        // closes the existing stack.
                        readyGo(MainActivity.class);
                        ActivityCollector.finishAll();
                    } else {
                        dismissLoadingDialog();
                        showTextToastShort(BindPhoneActivity.this, message);
                    }
                } else {
                    dismissLoadingDialog();
                    showTextToastShort(BindPhoneActivity.this, "网络请求失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(BindPhoneActivity.this, "网络请求失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks that would otherwise keep writing to tvGetCode after the
        // activity is destroyed.
        time.cancel();
        super.onDestroy();
    }

    //只有一个倒计时类
    class TimeCount extends CountDownTimer {
        /**
         * Countdown that locks the get-code link while it runs, shows the seconds left, and on
         * finish unlocks it and resets the slider.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {//计时过程
            // Making the link unclickable while the count runs stops repeat code requests until
            // onFinish makes it clickable again.
            tvGetCode.setClickable(false);//防止重复点击
            // l is the remaining milliseconds, so integer division shows 59500 as 59s.
            tvGetCode.setText(l / 1000 + "s");
        }

        @Override
        public void onFinish() {//计时完毕时触发
            tvGetCode.setText("重新获取验证码");
            tvGetCode.setClickable(true);//重新获得点击
            // Clearing the slider session and reloading the slider page forces a fresh slide,
            // because checkPhone refuses to request a code while the id is empty.
            afs_csessionid = "";
            //android 重置webview
            wb_slide.reload();
        }
    }

    private void initWebView() {
        // Wide viewport plus overview mode fits the slider page to the view width, and no caching
        // makes each reload fetch a fresh slider.
        wb_slide.getSettings().setUseWideViewPort(true);
        wb_slide.getSettings().setLoadWithOverviewMode(true);
        wb_slide.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wb_slide.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wb_slide.getSettings().setJavaScriptEnabled(true);
        // Exposes SlideJsInterface to page scripts as testInterface; its getSlideData is the only
        // place the afs_ fields get filled.
        wb_slide.addJavascriptInterface(new SlideJsInterface(), "testInterface");
        wb_slide.loadUrl(ConstantUtils.slideUrl);
    }

    public class SlideJsInterface {
        /**
         * WebView calls JavascriptInterface methods on a background thread, so these fields are
         * written off the main thread and read later by checkPhone and getCode.
         */
        @JavascriptInterface
        public void getSlideData(String msg) {
            JSONObject json = null;
            try {
                json = new JSONObject(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // optString turns a missing key into an empty string, so a reply without
            // afs_csessionid leaves the slider counted as not passed.
            afs_appkey = json.optString("afs_appkey");
            afs_csessionid = json.optString("afs_csessionid");
            afs_sig = json.optString("afs_sig");
            afs_token = json.optString("afs_token");
            afs_scene = json.optString("afs_scene");
            Log.e("操作错误日志打印信息 == log", afs_csessionid + "");
            System.out.println(msg);
        }
    }

    private void getCode() {
        PostRequest<String> request = OkGo.post(ConstantUtils.getCode);
        // The phone goes as username together with all five slider fields in one chained request
        // to the code endpoint.
        request.params("username", phone, new boolean[0]).params("afs_appkey", afs_appkey, new boolean[0]).params(
                "afs_csessionid", afs_csessionid, new boolean[0]).params("afs_sig", afs_sig, new boolean[0]).params(
                "afs_token", afs_token, new boolean[0]).params("afs_scene", afs_scene, new boolean[0]);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = null;
                try {
                    json = new JSONObject(response.body());
                    json.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json != null) {
                    String code = json.optString("success");
                    if ("true".equals(code)) {
                        // The countdown starts only after the server accepts the send, so a failed
                        // send leaves the link clickable.
                        time.start();
                        // A token is fetched after each successful send and stored by getToken.
                        getToken();
                    } else {
                        showTextToastShort(BindPhoneActivity.this, "验证码发送失败，请稍后再试");
                    }
                }

            }

            @Override
            public void onError(Response<String> response) {
                Toast.makeText(BindPhoneActivity.this, "网络错误，请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getToken() {
        OkGo.post(ConstantUtils.getToken).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // fastjson maps the reply onto PublicBean, and success is compared as the
                        // string true, like the org.json replies elsewhere.
                        PublicBean bean = JSON.parseObject(response.body(), PublicBean.class);
                        if (bean.getSuccess().equals("true")) {
                            // The token is kept twice: under the key token through
                            // SharedPreferencesUtils and under loginToken in this activity's own
                            // preferences file.
                            SharedPreferencesUtils.put(BindPhoneActivity.this, "token", bean.getToken());
                            editor.putString(ConstantUtils.loginToken, bean.getToken());
                            // commit writes synchronously and returns only after the save, unlike
                            // apply.
                            editor.commit();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        showTextToastShort(BindPhoneActivity.this, "网络请求失败");
                    }
                });
    }
}
