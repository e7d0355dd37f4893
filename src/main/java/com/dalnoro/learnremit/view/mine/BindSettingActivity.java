/*
 * Shows which phone number and WeChat account the signed-in user has bound, and starts the screens
 * or requests that change them. onCreate wires the views, registers the WeChat SDK and a receiver,
 * then calls getMyInfo. getMyInfo's reply sets every icon, label and button visibility and stores
 * the mobile number in SharedPreferences. Binding WeChat goes out through WxApi.sendReq; the
 * authorization code comes back as a WxLoginSuccess broadcast that triggers wXLogin. Unbinding
 * goes through removeWxBind, and both paths end by calling getMyInfo again. A ChangeBindSuccess
 * broadcast also re-runs getMyInfo.
 */
package com.dalnoro.learnremit.view.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.dalnoro.learnremit.weigth.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定设置页面
 */
public class BindSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_bind_phone;
    private ImageView iv_bind_wx;
    private ImageView iv_bind;
    private TextView tv_bind_phone;
    private ImageView iv_change_bind_phone;
    private ImageView iv_remove_bind_wx;
    private ImageView iv_bind_wx_ic;
    private TextView tv_bind_wx;
    private ImageView iv_change_bind_wx;
    /**
     * Cached mobile number, seeded in onCreate and reread after getMyInfo stores the server value,
     * then passed to ChangeBindPhoneActivity under the "tel" extra.
     */
    String tel;
    /**
     * 1 when a phone number is bound, 0 otherwise; it starts at 1 and is recomputed only in
     * getMyInfo's success path.
     */
    private int bindPhoneFlag = 1;

    /**
     * Values for the "type" extra read by BindPhoneActivity. ChangeBindPhoneActivity passes
     * CHANGEPHONE.
     */
    public static final int BINDPHONE = 0;
    public static final int CHANGEPHONE = 1;

    /**
     * WeChat SDK handle, created and registered with APP_ID in onCreate; it is used to check that
     * the client is installed and to send the auth request.
     */
    private IWXAPI WxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_bind_setting);

        initView();

        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);

        tv_title.setText("绑定设置");

        // Seeds tel from the last stored value so it is usable before the network reply arrives.
        tel = String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.mobile, ""));

        WxApi = WXAPIFactory.createWXAPI(this, ConstantUtils.APP_ID);
        WxApi.registerApp(ConstantUtils.APP_ID);

        // Both actions are registered here and unregistered in onDestroy, so the receiver lives as
        // long as the activity; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(ConstantUtils.WxLoginSuccess);
        localIntentFilter.addAction(ConstantUtils.ChangeBindSuccess);
        // 注册BroadcastReceiver
        registerReceiver(mRefreshBroadcastReceiver, localIntentFilter,
                Context.RECEIVER_NOT_EXPORTED);

        getMyInfo();

        // getMyInfo is asynchronous, so this branch runs before its reply and sees the initial
        // value 1; the phone row is drawn as bound until the response redraws it.
        if (bindPhoneFlag == 1) {
            iv_bind.setImageResource(R.mipmap.ic_bind_phone_sel);

            iv_bind_phone.setVisibility(View.GONE);
            iv_change_bind_phone.setVisibility(View.VISIBLE);
        } else {
            iv_bind.setImageResource(R.mipmap.ic_bind_phone);

            iv_bind_phone.setVisibility(View.VISIBLE);
            iv_change_bind_phone.setVisibility(View.GONE);
        }
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);

        iv_bind_phone = findViewById(R.id.iv_bind_phone);
        iv_bind_wx = findViewById(R.id.iv_bind_wx);
        iv_bind = findViewById(R.id.iv_bind);

        tv_bind_phone = findViewById(R.id.tv_bind_phone);
        iv_change_bind_phone = findViewById(R.id.iv_change_bind_phone);

        iv_bind_wx_ic = findViewById(R.id.iv_bind_wx_ic);
        tv_bind_wx = findViewById(R.id.tv_bind_wx);
        iv_change_bind_wx = findViewById(R.id.iv_change_bind_wx);
        iv_remove_bind_wx = findViewById(R.id.iv_remove_bind_wx);

        iv_remove_bind_wx.setOnClickListener(this);

        iv_bind_phone.setOnClickListener(this);
        iv_change_bind_wx.setOnClickListener(this);
        iv_change_bind_phone.setOnClickListener(this);
        iv_bind_wx.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    /**
     * 获取个人信息接口
     */
    private void getMyInfo() {
        showLoadingDialog();
        OkGo.<String>post(ConstantUtils.myInfo)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        JSONObject jsonObject = null;
                        String msg = "";
                        try {
                            jsonObject = new JSONObject(response.body());
                            msg = jsonObject.optString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject != null) {
                            // The reply is expected to look like {"success":...,"data":{...}};
                            // optString turns a boolean true into "true", so either a JSON string
                            // or a boolean passes this check.
                            if ("true".equals(jsonObject.optString("success"))) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                // optString gives the text "null" for a JSON null unionid, which
                                // is treated as no WeChat account; any other value shows the
                                // nickname and the remove and change buttons.
                                if (!"null".equals(data.optString("unionid"))) {
                                    iv_bind_wx_ic.setImageResource(R.mipmap.ic_bind_wx_sel);
                                    tv_bind_wx.setText(data.optString("wxNickName"));

                                    iv_bind_wx.setVisibility(View.GONE);
                                    iv_remove_bind_wx.setVisibility(View.VISIBLE);
                                    iv_change_bind_wx.setVisibility(View.VISIBLE);
                                } else {
                                    iv_bind_wx_ic.setImageResource(R.mipmap.ic_bind_wx);
                                    tv_bind_wx.setText("绑定微信后可使用微信进行登录");

                                    iv_bind_wx.setVisibility(View.VISIBLE);
                                    iv_remove_bind_wx.setVisibility(View.GONE);
                                    iv_change_bind_wx.setVisibility(View.GONE);
                                }
                                // The server's mobile is written back first and then reread, so
                                // tel and the stored value stay in step; an empty string or the
                                // text "null" means no phone is bound and sets the flag to 0.
                                SharedPreferencesUtils.put(BindSettingActivity.this, ConstantUtils.mobile,
                                        data.optString("mobile"));
                                tel = String.valueOf(SharedPreferencesUtils.get(BindSettingActivity.this, ConstantUtils.mobile, ""));
                                bindPhoneFlag = (tel.isEmpty() || "null".equals(tel)) ? 0 : 1;

                                if (bindPhoneFlag == 1) {
                                    tv_bind_phone.setText("+86  " + StringUtils.changPhoneNumber(tel));
                                    iv_bind.setImageResource(R.mipmap.ic_bind_phone_sel);
                                    iv_bind_phone.setVisibility(View.GONE);
                                    iv_change_bind_phone.setVisibility(View.VISIBLE);
                                } else {
                                    tv_bind_phone.setText("请绑定手机号");
                                    iv_bind.setImageResource(R.mipmap.ic_bind_phone);
                                    iv_bind_phone.setVisibility(View.VISIBLE);
                                    iv_change_bind_phone.setVisibility(View.GONE);
                                }
                            } else {
                                // When success is not "true", the server's message is shown and
                                // the views keep their previous state.
                                showTextToastShort(BindSettingActivity.this, msg);
                            }
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(BindSettingActivity.this, "网络请求失败");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_bind_phone:
                Intent intent1 = new Intent(this, BindPhoneActivity.class);
                Bundle bundle2 = new Bundle();
                // BINDPHONE tells BindPhoneActivity this is a first bind rather than a change.
                bundle2.putInt("type", BINDPHONE);
                intent1.putExtras(bundle2);
                // onActivityResult adds nothing to the superclass call, so returning from here
                // does not by itself refresh this screen.
                startActivityForResult(intent1, 1);
                break;
            case R.id.iv_change_bind_phone:
                Intent intent = new Intent(this, ChangeBindPhoneActivity.class);
                Bundle bundle1 = new Bundle();
                // ChangeBindPhoneActivity verifies the current number, so it receives tel rather
                // than reading it again.
                bundle1.putString("tel", tel);
                intent.putExtras(bundle1);
                startActivityForResult(intent, 2);
                break;
            case R.id.iv_bind_wx:
                // Without the WeChat client there is nothing to hand the request to, so the user
                // is told and no request is sent.
                if (!WxApi.isWXAppInstalled()) {
                    Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo asks for profile access; state is the current time in
                // milliseconds, which WeChat returns unchanged with its response.
                req.scope = "snsapi_userinfo";
                req.state = String.valueOf(System.currentTimeMillis());
                WxApi.sendReq(req);
                break;
            case R.id.iv_change_bind_wx:
                // Changing WeChat first asks for confirmation in showPrompt, then sends the same
                // auth request as a new bind.
                showPrompt();
                break;
            case R.id.iv_remove_bind_wx:
                removeWxBind();
                break;

        }
    }

    /**
     * 解绑微信接口
     */
    private void removeWxBind() {
        showLoadingDialog();
        // Only the session id identifies the account. On success, getMyInfo reloads the page,
        // which shows the loading dialog again and switches the WeChat row to its unbound state.
        OkGo.<String>get(ConstantUtils.appWxUnbind)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.sessionId, "")))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject != null) {
                            String msg = jsonObject.optString("message");
                            if ("true".equals(jsonObject.optString("success"))) {
                                getMyInfo();
                            } else {
                                showTextToastShort(BindSettingActivity.this, msg);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(BindSettingActivity.this, "网络请求失败");
                    }
                });
    }

    /**
     * 绑定微信接口
     *
     * @param code 微信授权返回的code
     */
    private void wXLogin(String code) {
        // Sends the one-time authorization code, the app credentials and the session id to the
        // server, which performs the binding.
        String appid = ConstantUtils.APP_ID;
        String secret = ConstantUtils.APP_Secret;

        OkGo.<String>get(ConstantUtils.wxBindAuthorize)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.sessionId, "")))
                .params("appid", appid)
                .params("secret", secret)
                .params("code", code)
                .params("sourceType", "11")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The server's message is shown whether the bind succeeded or not. On
                        // success, getMyInfo takes over and dismisses the loading dialog when its
                        // own reply arrives; on failure the dialog is dismissed here.
                        String msg = jsonObject != null ? jsonObject.optString("message") : "";
                        showTextToastShort(BindSettingActivity.this, msg);
                        if (jsonObject != null) {
                            if ("true".equals(jsonObject.optString("success"))) {
                                getMyInfo();
                            } else {
                                dismissLoadingDialog();
                            }
                        }
                    }
                });
    }

    /**
     * 更换微信的提示框
     */
    private void showPrompt() {
        // The dialog is shown before findViewById because an AlertDialog installs its content view
        // only when shown; a transparent ColorDrawable lets the custom layout draw its own
        // background.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_remove_wx, null);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setView(view);
        dialog.show();

        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView tv_confirm = dialog.findViewById(R.id.tv_confirm);

        cancel.setOnClickListener((view1) -> {
            dialog.dismiss();
        });
        tv_confirm.setOnClickListener((view1) -> {
            dialog.dismiss();

            // Confirm closes the dialog first, then repeats the same install check and auth
            // request as the bind button.
            if (!WxApi.isWXAppInstalled()) {
                Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                return;
            }
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = String.valueOf(System.currentTimeMillis());
            WxApi.sendReq(req);
        });
    }

    /**
     * Adds nothing to the superclass call; this screen refreshes after other screens through
     * mRefreshBroadcastReceiver instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * WxLoginSuccess carries the WeChat authorization code in the "code" extra and starts the
     * server-side bind; ChangeBindSuccess just reloads the account info.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConstantUtils.WxLoginSuccess)) {
                String code = intent.getStringExtra("code");
                wXLogin(code);
            } else if (action.equals(ConstantUtils.ChangeBindSuccess)) {
                getMyInfo();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // activity and its callbacks would reach a destroyed screen.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }
}
