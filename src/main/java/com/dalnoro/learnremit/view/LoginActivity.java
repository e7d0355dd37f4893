/*
 * Signs a user in by one of several routes and, once a session exists, loads the profile and opens
 * the main screen. SMS login needs a slider check in an embedded WebView, whose script returns its
 * afs_* values through a JavaScript bridge; those values unlock the code request and are sent with
 * it, then a form token is fetched and the code is posted. One-tap login goes through the phone
 * number auth SDK, and WeChat login sends an auth request whose code arrives here as a broadcast.
 * A launch with a params extra or a saved user name replays saved credentials instead. Each route
 * that succeeds, except a WeChat account with no bound phone, saves a session id and a login type
 * in preferences and then runs getMyInfo, which saves the profile, starts third-party SDKs and
 * hands off through checkInputUrl. The agreement checkbox gates the buttons, and confirming the
 * consent prompt also sets up WeChat, the XiaoEWeb SDK and the slider page.
 */
package com.dalnoro.learnremit.view;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.CookieStore;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.model.Response;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaoe.shop.webcore.core.XiaoEWeb;
import com.dalnoro.learnremit.AppBaseApplication;
import com.dalnoro.learnremit.MainActivity;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.AppUtil;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.util.onKeyDownUtil;
import com.dalnoro.learnremit.view.bean.PublicBean;
import com.dalnoro.learnremit.view.bean.UserInfoBean;
import com.dalnoro.learnremit.view.bean.WxLoginBean;
import com.dalnoro.learnremit.view.mine.AgreeMentActivity;
import com.dalnoro.learnremit.view.mine.BindPhoneActivity;
import com.dalnoro.learnremit.view.mine.PrivacyPolicyActivity;
import com.dalnoro.learnremit.weigth.StringUtils;

import java.util.List;
import java.util.Objects;

import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    /**
     * Request code passed to requestPermissions by showPromptPermissions;
     * onRequestPermissionsResult acts only when a result carries this same value.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 111;
    TextView bt_login_onkey;
    LinearLayout loginPhone, loginWx;
    CheckBox checkBox;
    private String mobile;
    private TextView tvAgree;
    EditText etMobile, etCode;
    Button btnGetCode;
    WebView wb_slide;
    private boolean isSlideSucceed = false;
    /**
     * Sixty-second resend countdown, built in initView and started only after the server accepts a
     * code request; onDestroy cancels it.
     */
    private TimeCount time;
    /**
     * Slider results written by SlideJsInterface from the slider page's JSON and sent unchanged by
     * getCode. An empty afs_csessionid means no slide has been completed since the page last
     * loaded, and TimeCount.onFinish empties it again, so each new code request needs a fresh
     * slide.
     */
    private String afs_appkey = "", afs_csessionid = "", afs_sig = "", afs_token = "", afs_scene = "";
    String type;
    private boolean isAuto = false;
    /**
     * Created by registerWx before it is read; the WeChat branch of onClick calls registerWx
     * first, so WxApi is set by the time isWXAppInstalled runs.
     */
    private IWXAPI WxApi;
    public static CookieStore myCookieStore;
    /**
     * Private preference file "dalnoro", read and written directly for the login type, the one-tap
     * token and the first-login flag. The editor is created once in onCreate and reused, and each
     * commit writes whatever puts are pending on it.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    /**
     * Order matters here. Cookies are cleared and the preference fields set before anything reads
     * them, views are bound before initClick wires them, and the WeChat receiver is registered
     * before any login could need it. After that, at most one of jztLogin or secondLogin starts, a
     * first run gets the consent prompt, and one-tap login may start on its own.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Empties the database-backed OkGo cookie store, so the requests below begin with no
        // stored cookies.
        clearCookie();
        Intent intent1 = getIntent();
        sp = this.getSharedPreferences("dalnoro", Context.MODE_PRIVATE);
        editor = sp.edit();
        // A link opened with the view action carries its parameters in the data URI; only a query
        // that mentions questionsId is kept, in the shared ConstantUtils.query.
        if (Intent.ACTION_VIEW.equals(intent1.getAction())) {
            Uri uri = intent1.getData();
            if (uri != null) {
                String s = uri.getQuery();

                if (s != null && s.contains("questionsId")) {
                    ConstantUtils.query = s;
                }
            }
        } else {
            // Other launches carry xeUrl as a string extra, which the intent-scheme form writes as
            // S.xeUrl=value; so the value starts 8 characters after the match (the length of
            // "S.xeUrl=") and ends at the next semicolon. Example: "...;S.xeUrl=id%3D5;end" yields
            // "id%3D5", and the replace turns it into "id=5". Only %3D is decoded; any other
            // escaped character stays as it is.
            String uri = intent1.toUri(Intent.URI_INTENT_SCHEME);
            int startIndex = uri.indexOf("S.xeUrl=") + 8;
            int endIndex = uri.indexOf(";", startIndex);
            String rawPayload = uri.substring(startIndex, endIndex);
            String payload = rawPayload.replace("%3D", "=");
            // The test runs on the whole intent string, not only on the extracted value.
            if (uri.contains("questionsId")) {
                ConstantUtils.query = payload;
            }
        }
        initView();
        initClick();
        // A non-empty saved user name, written by storageUserInfo after a completed login, is what
        // starts the automatic secondLogin below.
        String userName = String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.userName, ""));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConstantUtils.WxLoginSuccess);
        // Registered before any login starts so that a WeChat result can reach wXLogin; onDestroy
        // unregisters it.
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        // A params extra takes priority over saved credentials. jztLogin ends in secondLogin
        // itself, so only one login chain starts.
        if (getIntent().getStringExtra("params") != null) {
            jztLogin();
        } else if (!TextUtils.isEmpty(userName)) {
            secondLogin();
        }
        // SharedPreferencesUtils holds the first-run flag, with "1" as the default. The prompt's
        // confirm button writes "0" both there and in sp, because initView and the block below
        // read sp's copy.
        if ("1".equals(SharedPreferencesUtils.get(this, ConstantUtils.isFirstLogin, "1"))) {
            showPrompt();
        }
        if (("1").equals(sp.getString(ConstantUtils.logintype, "1"))) {
            if (sp.getString(ConstantUtils.loginToken, "") == "") {
                if (sp.getString(ConstantUtils.isFirstLogin, "") != "") {
                    //一键登录
                    mUIType = getIntent().getIntExtra("theme", -1);
                    sdkInit("zgmwQ4OhyfuxXW3t7VfralwOUnMMimORBC5CSx+Ly48U585op+0USKhUiLAdbSYjdB/FPokxdfhC566v725FJ+XiIvehZhEZVNdbHP6By3/enjWedpySW0OzH27VcUF0onupHnySr1DhRPWtOYuNeiQAc+6kvOUoC12L/La84MXkbYsCTQTF93qeb0uWbn+GIQ7L/Ie+hdyNXzDlBCHwN9AIE5JJ9tVmrRH4OAE7qF5wfZLGvTZQohd/nzhXeK30jpJ8r45QgJ1kqSveNUyBYbl0GsbH65DeENPswViHaUzABQuXQm5JMB==");
                    // BaseUIConfig.init receives the helper that sdkInit has just assigned, so
                    // these two calls must stay in this order.
                    mUIConfig = BaseUIConfig.init(mUIType, LoginActivity.this, mPhoneNumberAuthHelper);
                    onKeyLogin();
                }
            }
        }
    }

    /**
     * Starts the XiaoEWeb SDK with the app and client ids from ConstantUtils and the X5 web view
     * type. disableSensitiveApi runs before init on every call, whichever path led here.
     */
    private void initXEWeb() {
        XiaoEWeb.disableSensitiveApi();
        XiaoEWeb.init(this, ConstantUtils.XeAPP_ID, ConstantUtils.XeCLIENT_ID, XiaoEWeb.WebViewType.X5);
        // 调试模式下设置log开关，release时可以关闭日志
        XiaoEWeb.isOpenLog(AppUtil.isDebug(this));
    }

    /**
     * Chooses how the XiaoEWeb SDK is started from the phone-state permission. If it is granted,
     * the SDK starts at once. If the system offers no rationale, the answer saved under
     * ConstantUtils.getPermission decides, and having no saved answer leads to the explanation
     * dialog. A rationale case starts the SDK directly.
     */
    private void getPermissions() {
        //检查权限
        int checkSelfPermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                // An empty saved answer means the dialog was never answered.
                // onRequestPermissionsResult saves "1" on grant and "2" otherwise, while
                // cancelling the dialog saves nothing, so the dialog returns on the next check.
                if (TextUtils.isEmpty((String) SharedPreferencesUtils.get(this, ConstantUtils.getPermission, ""))) {
                    showPromptPermissions(Manifest.permission.READ_PHONE_STATE);
                } else {
                    if (((String) SharedPreferencesUtils.get(this, ConstantUtils.getPermission, "")).equals("1")) {
                        initXEWeb();
                    } else {
                        XiaoEWeb.disableSensitiveApi();
                        initXEWeb();
                    }
                }
            } else {
                XiaoEWeb.disableSensitiveApi();
                initXEWeb();
            }
        } else {
            initXEWeb();
        }
    }

    /**
     * The dialog cannot be dismissed with back or by touching outside it, so one of its two
     * buttons always decides. Cancel starts the SDK without asking; the other button opens the
     * system request, whose answer arrives in onRequestPermissionsResult.
     */
    private void showPromptPermissions(String permissions) {
        AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).create();
        View layout = View.inflate(LoginActivity.this, R.layout.dialog_prompt_permissions, null);
        // A transparent window background, so only the inflated layout's own shape shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setView(layout);
        dialog.setCancelable(false);
        dialog.show();
        layout.findViewById(R.id.cancel).setOnClickListener(v -> {
            dialog.dismiss();
            XiaoEWeb.disableSensitiveApi();
            initXEWeb();
        });

        layout.findViewById(R.id.tv_vip).setOnClickListener(v -> {
            dialog.dismiss();
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        });
    }

    /**
     * Handles only MY_PERMISSIONS_REQUEST_READ_PHONE_STATE. An empty grant array, which the
     * platform delivers when a request is interrupted, counts as a denial. Either way the SDK is
     * started and the answer is saved, so getPermissions will not show the dialog again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initXEWeb();
                    SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.getPermission, "1");
                } else {
                    XiaoEWeb.disableSensitiveApi();
                    initXEWeb();
                    SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.getPermission, "2");
                }
                break;
        }
    }

    /**
     * Silent login with the mobile number and password saved by earlier logins. On success it
     * saves the session id, sets login type "2" and continues to getMyInfo; a refused login shows
     * the server message.
     */
    private void secondLogin() {
        showLoadingDialog();
        String mobile = String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.mobile, ""));
        String password = String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.passWord, ""));
        OkGo.<String>post(ConstantUtils.SecondLogin).params("mobile", mobile).params("password", password).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                JSONObject obj = null;
                String message = "";
                try {
                    obj = new JSONObject(response.body());
                    message = obj.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply that is not JSON leaves obj null and ends the flow with no message, and
                // the loading dialog has already been closed above.
                if (obj != null) {
                    if ("true".equals(obj.optString("success"))) {
                        SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.sessionId, obj.optString("sessionId"));
                        // Login type "2" marks a password, code or WeChat login.
                        // getResultWithToken writes "1" instead, and onCreate reads that value
                        // before starting one-tap login on its own.
                        editor.putString(ConstantUtils.logintype, "2");
                        editor.commit();
                        getMyInfo();
                    } else {
                        showTextToastShort(LoginActivity.this, message);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
            }
        });

    }

    /**
     * Fetches a form token and saves it under "token", which login() sends as _token. With islogin
     * true, it also opens the loading dialog and starts the SMS login.
     */
    private void getToken(boolean islogin) {
        OkGo.<String>post(ConstantUtils.getToken).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // fastjson maps the reply onto PublicBean; only a success value of "true" saves
                // the token or continues, and any other reply does nothing visible.
                PublicBean publicBean = JSON.parseObject(response.body(), PublicBean.class);
                if (publicBean.getSuccess().equals("true")) {
                    // login() reads the stored token as soon as it is called, which is before the
                    // put below. It therefore sends the token already stored at that moment, such
                    // as the one saved after a code was sent.
                    if (islogin) {
                        showLoadingDialog();
                        login();
                    }
                    SharedPreferencesUtils.put(LoginActivity.this, "token", publicBean.getToken());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                showTextToastShort(LoginActivity.this, "网络请求失败");
            }
        });
    }

    /**
     * Wires the three buttons to onClick, turns the agreement line into two tappable links, and
     * reopens the consent prompt when the user ticks the box.
     */
    private void initClick() {
        btnGetCode.setOnClickListener(this);
        loginPhone.setOnClickListener(this);
        loginWx.setOnClickListener(this);
        // This text is 26 characters long. Indices 13 to 18 hold 《用户协议》 and indices 20 to 25 hold
        // 《隐私协议》, so the end-exclusive ranges 13–19 and 20–length below cover exactly the two
        // titles, and editing the text means moving these offsets. The flag 0x11 is
        // Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
        SpannableString spanableInfo = new SpannableString("点击登录/注册代表你已同意《用户协议》和《隐私协议》");
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {   //重写点击事件
                Bundle bundle = new Bundle();
                readyGo(AgreeMentActivity.class, bundle);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Uses the theme's link color and removes the underline, so the link reads as
                // plain colored text.
                ds.setColor(ds.linkColor);//设置为链接颜色
                ds.setUnderlineText(false);
            }

        }, 13, 19, 0x11);
//设置颜色
        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#1677FF")), 13, 19, 0x11);
//同样方法添加第二个点击文字
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {   //重写点击事件
                Bundle bundle = new Bundle();
                readyGo(PrivacyPolicyActivity.class, bundle);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);//设置为链接颜色
                ds.setUnderlineText(false);
            }

        }, 20, spanableInfo.length(), 0x11);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#1677FF")), 20, spanableInfo.length(), 0x11);
        tvAgree.setText(spanableInfo);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpans; without it the
        // two links would not respond.
        tvAgree.setMovementMethod(LinkMovementMethod.getInstance());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed() is true only when the user taps the box, so the setChecked(true) in
                // the prompt's confirm button does not reopen the prompt. Unticking the box never
                // shows it.
                if (isChecked && buttonView.isPressed()) {
                    showPrompt();
                }
            }
        });
    }

    /**
     * Consent prompt, shown on first run and whenever the user ticks the box. Confirming ticks the
     * box, records consent in both preference stores and starts WeChat, the XiaoEWeb SDK and the
     * slider page; cancelling unticks the box. The dialog stays cancelable, so back or a touch
     * outside closes it and leaves the box as it is.
     */
    private void showPrompt() {
        AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).create();
        View layout = View.inflate(LoginActivity.this, R.layout.dialog_prompt, null);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setView(layout);
        dialog.show();
        // Looked up through the dialog after show(), when the inflated layout has been installed
        // in its window.
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView tv_vip = (TextView) dialog.findViewById(R.id.tv_vip);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        // The offsets 12–18 and 19–25 below index into the text of the layout's tv_content, so
        // they must track that string.
        SpannableString spanableInfo = new SpannableString(tv_content.getText().toString());
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {   //重写点击事件
                Bundle bundle = new Bundle();
                readyGo(AgreeMentActivity.class, bundle);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);//设置为链接颜色
                ds.setUnderlineText(false);
            }

        }, 12, 18, 0x11);
//设置颜色
        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#1677FF")), 12, 18, 0x11);
//同样方法添加第二个点击文字
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {   //重写点击事件
                Bundle bundle = new Bundle();
                readyGo(PrivacyPolicyActivity.class, bundle);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);//设置为链接颜色
                ds.setUnderlineText(false);
            }

        }, 19, 25, 0x11);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#1677FF")), 19, 25, 0x11);
        tv_content.setText(spanableInfo);
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        // This replaces the scrolling method set just before it. Because LinkMovementMethod is a
        // subclass of ScrollingMovementMethod, the text stays scrollable while its links become
        // tappable.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.setChecked(false);
                dialog.dismiss();
            }
        });
        tv_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.setChecked(true);
                dialog.dismiss();
                registerWx();
                // Written to both stores because onCreate reads this flag through
                // SharedPreferencesUtils for the prompt, and through sp for initView and one-tap
                // login.
                SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.isFirstLogin, "0");
                sp.edit().putString(ConstantUtils.isFirstLogin, "0").commit();
                initXEWeb();
                // Loads the slider page now that consent exists, so a code request can be
                // unlocked.
                initWebView();
                // isclick stays 3 unless the phone or WeChat button was tapped, so with no number
                // typed, confirming goes straight on into one-tap login.
                if (isclick == 3 && TextUtils.isEmpty(etMobile.getText().toString().trim())) {
                    onKeyLogin();
                }
            }
        });
    }

    private void initView() {
        tvAgree = (TextView) findViewById(R.id.agreement_tv);
        etMobile = (EditText) findViewById(R.id.mobile_et);
        etCode = (EditText) findViewById(R.id.code_et);
        loginPhone = (LinearLayout) findViewById(R.id.login_phone);
        loginWx = (LinearLayout) findViewById(R.id.login_wx);
        btnGetCode = (Button) findViewById(R.id.get_code_bt);
        checkBox = (CheckBox) findViewById(R.id.cb_agree);
        wb_slide = (WebView) findViewById(R.id.webview);
        bt_login_onkey = (TextView) findViewById(R.id.bt_login_onkey);
        bt_login_onkey.setOnClickListener(this);
        // 60000 ms in total with a tick every 1000 ms: a 60-second countdown on the code button.
        time = new TimeCount(60000, 1000);
        if (Objects.requireNonNull(sp.getString(ConstantUtils.isFirstLogin, "")) != "") {
            initWebView();
        }
    }

    /**
     * The OkHttp client behind OkGo's singleton, shared by every OkGo request made here.
     */
    public static OkHttpClient getClient() {
        return OkGo.getInstance().getOkHttpClient();
    }

    /**
     * Assumes OkGo's client was built with a CookieJarImpl; any other cookie jar makes this cast
     * throw ClassCastException.
     */
    public static CookieStore getCookie(Context context) {
        CookieJarImpl cookieJar = (CookieJarImpl) getClient().cookieJar();
        return cookieJar.getCookieStore();
    }

    /**
     * Joins every stored cookie as name=value pairs separated by "; ". For example, cookies a=1
     * and b=2 give "a=1; b=2", and an empty store gives an empty string. Domain, path and expiry
     * are dropped.
     */
    public static String getCookieStr(CookieStore cookieStore) {
        StringBuilder sb = new StringBuilder();
        List<Cookie> cookies = cookieStore.getAllCookie();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            if (i > 0) {
                sb.append("; ");
            }
            sb.append(cookie.name()).append("=").append(cookie.value());
        }
        return sb.toString();
    }

    /**
     * Splits a cookie string into a header list whose names are the cookie names. "a=1; b=x=y" is
     * split on semicolons, each piece is trimmed and split at its first "=", which gives a:1 and
     * b:x=y. A piece with no "=" is skipped, and null or empty input yields no headers.
     */
    public static Headers headersFromCookies(String cookies) {
        Headers.Builder builder = new Headers.Builder();
        if (!TextUtils.isEmpty(cookies)) {
            String[] array = cookies.split(";");
            for (String s : array) {
                String[] pair = s.trim().split("=", 2);
                if (pair.length == 2) {
                    builder.add(pair[0], pair[1]);
                }
            }
        }
        return builder.build();
    }

    /**
     * Does nothing when url cannot be parsed, since HttpUrl.parse then returns null; otherwise it
     * hands the cookies that Cookie.parseAll reads from those headers to the OkGo store for that
     * url.
     */
    public static void syncCookie(Context context, String url, String cookies) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl != null) {
            getCookie(context).saveCookie(httpUrl, Cookie.parseAll(httpUrl, headersFromCookies(cookies)));
        }
    }

    /**
     * Prepares the slider WebView and loads ConstantUtils.slideUrl. The page reports a finished
     * slide by calling testInterface.getSlideData with a JSON string.
     */
    private void initWebView() {
        wb_slide.getSettings().setUseWideViewPort(true);
        wb_slide.getSettings().setLoadWithOverviewMode(true);
        // No cache, so every load, including the reload in TimeCount.onFinish, fetches a fresh
        // slider.
        wb_slide.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wb_slide.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wb_slide.getSettings().setJavaScriptEnabled(true);
        // Added before loadUrl because an interface becomes visible only to pages loaded after it
        // is added; the page script reaches it under the name testInterface.
        wb_slide.addJavascriptInterface(new SlideJsInterface(), "testInterface");
        wb_slide.loadUrl(ConstantUtils.slideUrl);
    }

    /**
     * The last login route chosen: 1 for phone and code, 2 for WeChat, 3 for one-tap. 3 is also
     * the starting value, and showPrompt reads this field to decide whether to continue into
     * one-tap login.
     */
    int isclick = 3;

    /**
     * Shared click handler for the one-tap, get-code, phone-login and WeChat views; the typed
     * number is read once, for all of the branches.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        mobile = etMobile.getText().toString().trim();
        switch (id) {
            case R.id.bt_login_onkey:
                isclick = 3;
                if (!checkBox.isChecked()) {
                    showTextToastShort(this, "请阅读用户协议并勾选同意按钮");
                    return;
                }
                // Repeated taps are filtered by onKeyDownUtil.isClickAllowed(), here and in the
                // get-code branch.
                if (onKeyDownUtil.isClickAllowed()) {
                    onKeyLogin();
                }
                break;
            case R.id.get_code_bt://验证码
                if (onKeyDownUtil.isClickAllowed()) {
                    if (TextUtils.isEmpty(mobile)) {
                        showTextToastShort(this, "手机号不能为空");
                        return;
                    } else if (!StringUtils.isMobileNO(mobile) || mobile.length() > 11) {
                        showTextToastShort(this, "手机号格式不正确");
                    } else {
                        // Requires a completed slide: afs_csessionid is filled by SlideJsInterface
                        // and cleared when the countdown ends.
                        if (afs_csessionid.isEmpty()) {
                            showTextToastShort(this, "请先滑动滑块");
                            return;
                        }
                        etCode.requestFocus();
                        // Disabled before the request so that a second tap cannot send another
                        // one. getCode re-enables it on failure, and TimeCount does so after 60
                        // seconds.
                        btnGetCode.setClickable(false);
                        getCode();
                    }
                }
                break;
            case R.id.login_phone://登录
                isclick = 1;
                if (TextUtils.isEmpty(mobile)) {
                    showTextToastShort(this, "请填写手机号码");
                    return;
                } else if (TextUtils.isEmpty(etCode.getText().toString())) {
                    showTextToastShort(this, "请填写验证码");
                    return;
                } else if (!checkBox.isChecked()) {
                    showTextToastShort(this, "请阅读用户协议并勾选同意按钮");
                    return;
                }
                // Phone login first fetches a fresh form token; getToken(true) then calls login().
                getToken(true);
                break;
            case R.id.login_wx://微信登录
                isclick = 2;
                if (!checkBox.isChecked()) {
                    showTextToastShort(this, "请阅读用户协议并勾选同意按钮");
                    return;
                }
                // Creates WxApi before the install check below reads it.
                registerWx();
                if (!WxApi.isWXAppInstalled()) {
                    Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The current time is used as the state value. The receiver registered in onCreate
                // passes the code from a WxLoginSuccess broadcast on to wXLogin.
                req.state = String.valueOf(System.currentTimeMillis());
                WxApi.sendReq(req);
                break;
        }
    }

    /**
     * Starts one-tap login. sdkInit runs again to prepare the helper, the auth page configuration
     * is built with style 0, and a token is then requested. sdkInit has to come first, because
     * BaseUIConfig.init and oneKeyLogin both use the helper it assigns.
     */
    private void onKeyLogin() {
        //一键登录
        sdkInit("zgmwQ4OhyfuxXW3t7VfralwOUnMMimORBC5CSx+Ly48U585op+0USKhUiLAdbSYjdB/FPokxdfhC566v725FJ+XiIvehZhEZVNdbHP6By3/enjWedpySW0OzH27VcUF0onupHnySr1DhRPWtOYuNeiQAc+6kvOUoC12L/La84MXkbYsCTQTF93qeb0uWbn+GIQ7L/Ie+hdyNXzDlBCHwN9AIE5JJ9tVmrRH4OAE7qF5wfZLGvTZQohd/nzhXeK30jpJ8r45QgJ1kqSveNUyBYbl0GsbH65DeENPswViHaUzABQuXQm5JMB==");
        mUIConfig = BaseUIConfig.init(0, LoginActivity.this, mPhoneNumberAuthHelper);
        oneKeyLogin();
    }

    /**
     * Fetches the helper singleton again, runs the environment check, applies the auth page
     * settings and asks for a token with a timeout of 5000. The listener that handles the result
     * is the one getLoginToken installs.
     */
    private void oneKeyLogin() {
        //获取一键登录的单例对象，一键登录相关接口都通过这个对象调用
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(getApplicationContext(), mTokenResultListener);
        //检测当前的网络环境是否支持认证
        mPhoneNumberAuthHelper.checkEnvAvailable();
        mPhoneNumberAuthHelper.closeAuthPageReturnBack(true);
        mUIConfig.configAuthPage();
        mPhoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true);
        mPhoneNumberAuthHelper.keepAllPageHideNavigationBar();
        mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true);
        getLoginToken(5000);
    }


    /**
     * Creates the WeChat API object for ConstantUtils.APP_ID and registers the app. It runs again
     * on every WeChat tap and every consent, each time replacing WxApi.
     */
    private void registerWx() {
        WxApi = WXAPIFactory.createWXAPI(this, ConstantUtils.APP_ID);
        WxApi.registerApp(ConstantUtils.APP_ID);
    }

    /**
     * 清除Cookie
     */
    private void clearCookie() {
        DBCookieStore dbCookieStore = new DBCookieStore(this);
        dbCookieStore.removeAllCookie();
    }

    /**
     * 微信登录
     */
    private void wXLogin(String code) {
        // Exchanges the WeChat authorization code for a session, with source type 11. An account
        // whose data.mobBind is "0" is sent to BindPhoneActivity with its session id and type 0,
        // and this screen stays open. Any other account has its session and password saved, login
        // type set to "2", and goes on to getMyInfo.
        OkGo.<String>get(ConstantUtils.wxLoginAuthorize)
                .params("appid", ConstantUtils.APP_ID)
                .params("secret", ConstantUtils.APP_Secret)
                .params("code", code)
                .params("sourceType", "11")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String message = obj != null ? obj.optString("message") : "";
                        // The server message is shown for every reply, success included.
                        showTextToastShort(LoginActivity.this, message);
                        if (obj != null) {
                            if ("true".equals(obj.optString("success"))) {
                                WxLoginBean wxLoginBean = JSON.parseObject(response.body(), WxLoginBean.class);
                                if ("0".equals(wxLoginBean.getData().getMobBind())) {
                                    Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 0);
                                    bundle.putString("sessionId", wxLoginBean.getSessionId());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else {
                                    SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.sessionId, wxLoginBean.getSessionId());
                                    SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.passWord, wxLoginBean.getData().getPassword());
                                    editor.putString(ConstantUtils.logintype, "2");
                                    editor.commit();
                                    getMyInfo();
                                }
                            } else {
                                showTextToastShort(LoginActivity.this, message);
                            }
                        }
                    }
                });
    }

    /**
     * Handles a launch with a params extra. It reads auth_code from that JSON and trades it at
     * ConstantUtils.jztAuth for a session plus a mobile number and password, which it saves. It
     * then runs secondLogin, which logs in again with those saved values. An empty auth_code only
     * closes the loading dialog, and each failed reply or network error closes it with a message.
     */
    private void jztLogin() {
        showLoadingDialog();
        String params1 = getIntent().getStringExtra("params");
        JSONObject obj = null;
        try {
            obj = new JSONObject(params1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String authCode = obj.optString("auth_code");
        if (!TextUtils.isEmpty(authCode)) {
            OkGo.<String>post(ConstantUtils.jztAuth).params("auth_code", authCode).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    JSONObject obj2 = null;
                    String message = "";
                    try {
                        obj2 = new JSONObject(response.body());
                        message = obj2.optString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (obj2 != null) {
                        if ("true".equals(obj2.optString("success"))) {
                            SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.sessionId, obj2.optString("sessionId"));
                            String mobile = obj2.optJSONObject("data").optString("mobile");
                            String passwd = obj2.optJSONObject("data").optString("passwd");
                            SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.mobile, mobile);//记录手机号码
                            SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.passWord, passwd);//记录密码
                            secondLogin();
                        } else {
                            dismissLoadingDialog();
                            showTextToastShort(LoginActivity.this, message);
                        }
                    } else {
                        dismissLoadingDialog();
                        showTextToastShort(LoginActivity.this, message);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    dismissLoadingDialog();
                    Toast.makeText(LoginActivity.this, "网络错误，请检查网络连接", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * SMS login. It posts the number captured by onClick, the typed code, the stored form token
     * (the text "String" when none is stored) and source type 3. On success, the session id and
     * the returned password are saved for later secondLogin runs and getMyInfo continues. The
     * loading dialog opened by getToken stays up until getMyInfo closes it.
     */
    private void login() {
        String code = etCode.getText().toString();
        String token = String.valueOf(SharedPreferencesUtils.get(LoginActivity.this, "token", "String"));
        OkGo.<String>post(ConstantUtils.firstLogin).params("username", mobile)
                .params("validate", code)
                .params("_token", token)
                .params("sourceType", "3")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject obj = null;
                        String message = "";
                        try {
                            obj = new JSONObject(response.body());
                            message = obj.optString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (obj != null) {
                            if ("true".equals(obj.optString("success"))) {
                                UserInfoBean userInfoBean = JSON.parseObject(response.body(), UserInfoBean.class);
                                SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.sessionId, userInfoBean.getSessionId());
                                SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.passWord, userInfoBean.getData().getPasswd());
                                editor.putString(ConstantUtils.logintype, "2");
                                editor.commit();
                                getMyInfo();
                            } else {
                                dismissLoadingDialog();
                                showTextToastShort(LoginActivity.this, message);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(LoginActivity.this, "网络请求失败");
                    }
                });
    }

    /**
     * Saves the profile fields from getMyInfo. The user name saved here is what onCreate checks on
     * the next launch to start secondLogin automatically.
     */
    private void storageUserInfo(String userName, String name, String id, String usrRole, String mobile) {
        SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.userName, userName);//记录登录名
        SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.Name, name);//记录昵称
        SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.UId, id);//记录用户ID
        SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.UsrRole, usrRole);//记录角色
        SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.mobile, mobile);//记录手机号码
    }

    /**
     * Final step of the login chains. It reads the data object from the reply, saves it through
     * storageUserInfo, asks the application to start its third-party SDKs, and leaves through
     * checkInputUrl, which opens the main screen and finishes this one. A refused reply or a
     * network error closes the dialog and shows a message.
     */
    private void getMyInfo() {
        OkGo.<String>post(ConstantUtils.myInfo).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject obj = null;
                String message = "";
                try {
                    obj = new JSONObject(response.body());
                    message = obj.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (obj != null) {
                    if ("true".equals(obj.optString("success"))) {
                        JSONObject obj2 = obj.optJSONObject("data");
                        dismissLoadingDialog();
                        storageUserInfo(obj2.optString("username"), obj2.optString("name"), obj2.optString("id"),
                                obj2.optString("usrRole"), obj2.optString("mobile"));
                        // 初始化第三方SDK
                        AppBaseApplication.getInstance().initThirdSDK();
                        checkInputUrl();
                    } else {
                        dismissLoadingDialog();
                        showTextToastShort(LoginActivity.this, message);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(LoginActivity.this, "网络请求失败");
            }
        });
    }

    /**
     * Signed in: opens the main screen with what the launch (a push's link, extras xeUrl and
     * title) asks for - type "listenread" for the listening course, else type "xeUrl" (an address
     * opens in the course page, a query page/clickBtn names a tab) - and closes this screen.
     */
    private void checkInputUrl() {
        Bundle bundle = new Bundle();
        String xeUrl = getIntent().getStringExtra("xeUrl");
        if (!TextUtils.isEmpty(xeUrl)) {
            // urlSplit gives the query values of xeUrl; only a type of listenread changes the
            // destination, and a missing or empty xeUrl sends an empty bundle.
            if ("listenread".equals(StringUtils.urlSplit(xeUrl).get("type"))) {
                bundle.putString("type", "listenread");
            } else {
                bundle.putString("type", "xeUrl");
                bundle.putString("title", getIntent().getStringExtra("title"));
                bundle.putString("xeUrl", xeUrl);
            }
        }
        readyGo(MainActivity.class, bundle);
        finish();
    }

    //获取验证码
    private void getCode() {
        // Asks the server to send a code to the number, passing the five slider values unchanged.
        // On success the countdown starts and getToken(false) stores a form token ahead of login.
        // A refusal, a reply that is not JSON and a network error each re-enable the button.
        OkGo.<String>post(ConstantUtils.getCode).params("username", mobile)
                .params("afs_appkey", this.afs_appkey)
                .params("afs_csessionid", this.afs_csessionid)
                .params("afs_sig", this.afs_sig)
                .params("afs_token", this.afs_token)
                .params("afs_scene", this.afs_scene)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("asdasdadasdasd", response.body());
                        JSONObject obj = null;
                        String message = "";
                        try {
                            obj = new JSONObject(response.body());
                            message = obj.optString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (obj != null) {
                            if ("true".equals(obj.optString("success"))) {
                                time.start();
                                getToken(false);
                            } else {
                                btnGetCode.setClickable(true);
                                showTextToastShort(LoginActivity.this, "验证码发送失败，请稍后再试");
                            }
                        } else {
                            btnGetCode.setClickable(true);
                            showTextToastShort(LoginActivity.this, message);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        btnGetCode.setClickable(true);
                        Toast.makeText(LoginActivity.this, "网络错误，请检查网络连接", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Countdown for the code button. Each tick keeps the button disabled and shows the whole
     * seconds left, and the finish re-enables it.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            btnGetCode.setText("重新获取验证码");
            // Clearing the session id and reloading the slider page means the next code request
            // needs a new slide.
            afs_csessionid = "";
            wb_slide.reload();
            btnGetCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            btnGetCode.setClickable(false);
            // Integer division drops the fraction, so 59500 ms left shows as "59s".
            btnGetCode.setText(millisUntilFinished / 1000 + "s");
        }
    }

    public class SlideJsInterface {
        @JavascriptInterface
        public void getSlideData(String str) {
            isSlideSucceed = true;
            JSONObject obj = null;
            try {
                obj = new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LoginActivity.this.afs_appkey = obj.optString("afs_appkey");
            LoginActivity.this.afs_csessionid = obj.optString("afs_csessionid");
            LoginActivity.this.afs_sig = obj.optString("afs_sig");
            LoginActivity.this.afs_token = obj.optString("afs_token");
            LoginActivity.this.afs_scene = obj.optString("afs_scene");
            Log.e("操作错误日志打印信息 == log", afs_csessionid + "");
            System.out.println(str);
        }
    }

    /**
     * Auth page configuration built by BaseUIConfig.init. onKeyLogin rebuilds it, and
     * getLoginToken applies it before each token request.
     */
    private BaseUIConfig mUIConfig;//UI配置类
    /**
     * Spinner dialog that showLoadingDialog(String) creates on first use and then reuses;
     * onDestroy drops it.
     */
    private ProgressDialog mProgressDialog;
    private int mUIType;
    private boolean sdkAvailable = true; // SDK是否可用
    /**
     * Set by sdkInit and fetched again in oneKeyLogin. Each token listener detaches its auth
     * listener once it has handled a result.
     */
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;//一键登录实例对象
    /**
     * mCheckListener receives the environment check started by sdkInit; mTokenResultListener
     * receives the token request made by getLoginToken.
     */
    private TokenResultListener mTokenResultListener, mCheckListener;//SDK获取token回调
    /**
     * The most recent token from a one-tap success, passed to getResultWithToken.
     */
    private String token;//一键登录获取的token

    /**
     * Undoes onCreate's receiver registration and cancels the countdown, so onFinish cannot touch
     * the views once the screen is gone. The SDK helper and listeners are released from this
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRefreshBroadcastReceiver);
        time.cancel();
        mPhoneNumberAuthHelper = null;
        mProgressDialog = null;
        mCheckListener = null;
        mTokenResultListener = null;
    }

    /**
     * Passes the code from a WxLoginSuccess broadcast to wXLogin; the filter registered in
     * onCreate holds only that action.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConstantUtils.WxLoginSuccess)) {
                String code = intent.getStringExtra("code");
                wXLogin(code);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when a result for request code 2016 carries a code extra; other
        // request codes, and results without a code, are ignored.
        if (requestCode == 2016) {
            String code = data.getStringExtra("code");
            if (code != null) {
                finish();
            }
        }
    }

    //一键登录
    public void sdkInit(String secret) {
        // Listener for the environment check started below. A failure sets sdkAvailable to false.
        mCheckListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                try {
                    Log.i(TAG, "checkEnvAvailable：" + s);
                    final TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("600024".equals(tokenRet.getCode())) {
                        accelerateLoginPage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                sdkAvailable = false;
                Log.e(TAG, "checkEnvAvailable：" + s);
            }
        };
        // getInstance receives mCheckListener; the SDK info is then set and the check for the
        // login service type starts, and its result comes back to that listener.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mCheckListener);
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
        mPhoneNumberAuthHelper.setAuthSDKInfo(secret);//这里填在控制台申请的密钥信息，必设！
        mPhoneNumberAuthHelper.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN);
    }

    public void accelerateLoginPage(int timeout) {
    }

    //显示loading对话框
    public void showLoadingDialog(String message) {
        // Only the first call builds the dialog; later calls reuse it and replace its message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    //隐藏loading对话框
    public void hideLoadingDialog() {
        // Safe to call with no dialog, so a call before the first show, or after onDestroy has
        // cleared the field, does nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    //获取授权页
    public void getLoginToken(int timeOut) {
        // Reapplies the page configuration, installs a fresh result listener and asks the SDK for
        // a token with the given timeout.
        mUIConfig.configAuthPage();
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                hideLoadingDialog();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("600001".equals(tokenRet.getCode())) {
                        Log.i(TAG, "唤起授权页成功1：" + s);
                    }
                    // 获取到本次token时用其登录
                    if ("600000".equals(tokenRet.getCode())) {
                        Log.i(TAG, "获取token成功");
                        LoginActivity.this.token = tokenRet.getToken();
                        getResultWithToken(LoginActivity.this.token);
                        mPhoneNumberAuthHelper.setAuthListener(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                Log.e(TAG, "获取token失败：" + s);
                hideLoadingDialog();
                mPhoneNumberAuthHelper.hideLoginLoading();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    Log.e("zzzzzzzzzzzzzzzz", "" + tokenRet.getCode());
                    // Every failure except code 700000 shows a toast that includes the code. All
                    // failures close the auth page and detach the listener, leaving the other
                    // login routes on screen.
                    if (!"700000".equals(tokenRet.getCode())) {
                        Toast.makeText(getApplicationContext(), "一键登录失败切换到其他登录方式 errorCode" + tokenRet.getCode(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                mPhoneNumberAuthHelper.quitLoginPage();
                mPhoneNumberAuthHelper.setAuthListener(null);
            }
        };
        mPhoneNumberAuthHelper.setAuthListener(mTokenResultListener);
        mPhoneNumberAuthHelper.getLoginToken(this, timeOut);
    }

    //获取授权根据token
    public void getResultWithToken(final String token) {
        // Trades a one-tap token for a session at ConstantUtils.oneKeyLogin. On success it saves
        // the session id, mobile number and password, sets login type "1", and stores the token in
        // both preference stores before getMyInfo.
        showLoadingDialog();
        OkGo.<String>post(ConstantUtils.oneKeyLogin).params("token", token)
                .params("source", "android")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        hideLoadingDialog();
                        JSONObject obj = null;
                        String message = "";
                        try {
                            obj = new JSONObject(response.body());
                            message = obj.optString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (obj != null) {
                            if ("true".equals(obj.optString("success"))) {
                                SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.sessionId, obj.optString("sessionId"));
                                String mobile = obj.optJSONObject("data").optString("mobile");
                                String passwd = obj.optJSONObject("data").optString("passwd");
                                SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.mobile, mobile);//记录手机号码
                                SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.passWord, passwd);//记录密码
                                // onCreate reads login type "1" and the stored loginToken from sp
                                // before it starts one-tap login on its own.
                                editor.putString(ConstantUtils.logintype, "1");
                                editor.commit();
                                SharedPreferencesUtils.put(LoginActivity.this, ConstantUtils.loginToken, token);
                                editor.putString(ConstantUtils.loginToken, token);
                                editor.commit();
                                getMyInfo();
                            } else {
                                dismissLoadingDialog();
                                showTextToastShort(LoginActivity.this, message);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideLoadingDialog();
                        // Both dialog helpers are closed: hideLoadingDialog handles
                        // mProgressDialog, while dismissLoadingDialog belongs to the inherited
                        // pair.
                        dismissLoadingDialog();
                    }
                });
        // Runs as soon as the request is queued, not after its reply. OkGo's execute is
        // asynchronous, so the auth page closes while the login is still in flight.
        mPhoneNumberAuthHelper.quitLoginPage();
    }

    /**
     * Token listener that holds the activity through an explicit field. It repeats the handling of
     * the listener built in getLoginToken, except that its failure toast leaves out the error
     * code.
     */
    static class LoginTokenListener implements TokenResultListener {
        final LoginActivity loginActivity;

        LoginTokenListener(LoginActivity loginActivity) {
            this.loginActivity = loginActivity;
        }

        public void onTokenSuccess(String s) {
            this.loginActivity.hideLoadingDialog();
            try {
                TokenRet tokenRet = TokenRet.fromJson(s);
                if ("600001".equals(tokenRet.getCode())) {
                    Log.i(LoginActivity.TAG, "唤起授权页成功1：" + s);
                }
                if ("600000".equals(tokenRet.getCode())) {
                    Log.i(LoginActivity.TAG, "获取token成功：" + s);
                    this.loginActivity.token = tokenRet.getToken();
                    this.loginActivity.getResultWithToken(this.loginActivity.token);
                    this.loginActivity.mPhoneNumberAuthHelper.setAuthListener(null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void onTokenFailed(String str) {
            Log.e(LoginActivity.TAG, "获取token失败：" + str);
            this.loginActivity.hideLoadingDialog();
            this.loginActivity.mPhoneNumberAuthHelper.hideLoginLoading();
            try {
                if (!"700000".equals(TokenRet.fromJson(str).getCode())) {
                    Toast.makeText(this.loginActivity.getApplicationContext(), "一键登录失败切换到其他登录方式", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.loginActivity.mPhoneNumberAuthHelper.quitLoginPage();
            this.loginActivity.mPhoneNumberAuthHelper.setAuthListener(null);
        }
    }
}
