/*
 * Shows a WeChat channel QR code and introduction for an activity, with two ways out. On start it
 * reads actId and type from the Intent and requests the channel details, adding a stored
 * actChannelId when type is WxIntentType_04. A successful response replaces actId and actChannelId
 * with the server's values, which the later actions use. The skip action goes by type to the
 * import page, the buy-reviews page or just closes; the contact action opens a WeChat mini program
 * with both ids in its path. Requests tagged with this activity are cancelled in onDestroy.
 */
package com.dalnoro.learnremit.view.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatDisplayActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvSkip;
    private ImageView mIvContact;
    private TextView mTvInstroduce;
    private TextView mTvContactMe;
    String actId;
    String type;
    /**
     * Read from preferences for type 04, then set from the channel response's id; tominiApp uses
     * whatever value it holds at the moment of the tap.
     */
    private String actChannelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_display);
        initView();
        getInfo();

    }

    private void getInfo() {
        // type must be present, because getWxCode and onClick both call equals on it.
        actId = getIntent().getStringExtra("actId");
        type = getIntent().getStringExtra("type");
        getWxCode(actId);
    }

    private void getWxCode(String actId) {
        showLoadingDialog();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ConstantUtils.appGetChannel + "?");
        stringBuilder.append("&actId=").append(actId);
        //WxIntentType_04 时需要再传一个actChannelId
        if (type.equals(ConstantUtils.WxIntentType_04)){
            try {
                // The preference stored under the actId key holds a JSON object, and its
                // actChannelId is used only when that object's own actId matches. A malformed
                // entry is caught here and leaves actChannelId unchanged.
                JSONObject jsonObject = new JSONObject(SharedPreferencesUtils.get(this, actId, "").toString());
                if (jsonObject.optString("actId").equals(actId)){
                    actChannelId = jsonObject.optString("actChannelId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            stringBuilder.append("&actChannelId=").append(actChannelId);
        }
        // Tagged with this activity so that onDestroy can cancel the request if the screen closes
        // before the reply arrives.
        OkGo.get(stringBuilder.toString())
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        JSONObject jsonObject = null;
                        String message = "";
                        try {
                            jsonObject = new JSONObject(response.body());
                            message = jsonObject.optString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject != null) {
                            if ("true".equals(jsonObject.optString("success"))) {
                                JSONObject obj = jsonObject.optJSONObject("data");
                                // The QR image path from the response is appended to a fixed
                                // static-file base and loaded into the contact image.
                                String channelQrcode = obj.optString("channelQrcode");
                                Glide.with(WechatDisplayActivity.this)
                                        .load("https://statics.app.example/zwpgupl/dst" + channelQrcode)
                                        .into(mIvContact);
                                mTvInstroduce.setText(obj.optString("channelContent"));
                                // From here on the server's actInfoId and channel id replace the
                                // values passed in, so skip and contact use them.
                                WechatDisplayActivity.this.actId = obj.optString("actInfoId");
                                actChannelId = obj.optString("id");
                            } else {
                                dismissLoadingDialog();
                                BaseActivity.showTextToastShort(WechatDisplayActivity.this, message);
                            }
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        BaseActivity.showTextToastShort(WechatDisplayActivity.this, "网络请求失败");
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }

    private void initView() {
        mTvSkip = (TextView) findViewById(R.id.tv_skip);
        mIvContact = (ImageView) findViewById(R.id.iv_contact);
        mTvInstroduce = (TextView) findViewById(R.id.tv_instroduce);
        mTvContactMe = (TextView) findViewById(R.id.tv_contact_me);

        mTvSkip.setOnClickListener(this);
        mTvContactMe.setOnClickListener(this);
        //让内容可以滚动
        mTvInstroduce.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_skip:
                // Types 01 and 04 lead to the import page and type 02 to buy-reviews; both pass
                // the current actId. Any other type just closes the screen.
                if (type.equals(ConstantUtils.WxIntentType_01) || type.equals(ConstantUtils.WxIntentType_04)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("actId", actId);
                    readyGo(ImportActivitiesPageActivity.class, bundle);
                    finish();
                } else if (type.equals(ConstantUtils.WxIntentType_02)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("actId", actId);
                    readyGo(BuyReviewsActivity.class, bundle);
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.tv_contact_me:
                tominiApp();
                break;
        }
    }

    private void tominiApp() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, ConstantUtils.APP_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        //体验版和正式版
        String srcUrl = "https://m.app.example";
        // srcUrl is fixed to the very string it is compared with, so the release mini program is
        // the one launched.
        if (TextUtils.equals(srcUrl, "https://m.app.example")) {
            //正式版小程序原始ID
            req.userName = "YOUR_MINI_PROGRAM_ID";
            //正式版
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        } else {
            //体验版小程序原始ID
            req.userName = "YOUR_PREVIEW_MINI_PROGRAM_ID";
            //体验版
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
        }
        // E.g. actId "12" and actChannelId "7" give the path
        // "pages/qyWechat/qyWechat?actId=12&actChannelId=7".
        req.path = "pages/qyWechat/qyWechat?actId=" + actId+"&actChannelId="+actChannelId;
        api.sendReq(req);
    }
}
