/*
 * Shows an activity guide image and routes the user onward based on the skipType extra. The detail
 * button opens a course screen at skipUrl. The skip button goes to BuyReviewsActivity when
 * skipType is "1"; otherwise, when actType is true, it requests the activity detail and may open
 * WechatDisplayActivity. The click listeners set in initView read fields that getBundle fills in
 * afterwards, which works because taps only arrive once onCreate has run both. The detail request
 * sends the stored session id, and status "44" logs the user out to the login screen.
 */
package com.dalnoro.learnremit.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.Target;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.bean.ActDetailInfoBean;
import com.dalnoro.learnremit.view.mine.PersonalCourseActivity;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

public class GuidePageActivity extends BaseActivity {
    private TextView tvTitle, tvSkip, tvDetail;
    private ImageView ivGuidePic;

    /**
     * Filled from the intent extras in getBundle; they stay null when the activity starts without
     * extras.
     */
    private String skipUrl, skipType, skipPict, actId;
    /**
     * Read from the intent only when skipType is "2", defaulting to true if that extra is missing;
     * otherwise it stays false, and the WeChat path does nothing.
     */
    private boolean actType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //将activity沉浸式并且白底黑字
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_guide_page);
        //设置状态栏的颜色
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        initView();
        getBundle();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        ivGuidePic = findViewById(R.id.iv_guide_pic);
        tvSkip = findViewById(R.id.tv_skip);
        tvDetail = findViewById(R.id.tv_detail);
        tvTitle.setText("活动说明");

        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        tvDetail.setOnClickListener(view -> {

            Bundle bundle = new Bundle();
            bundle.putString("title", "活动说明详情");
            bundle.putString("xeUrl", skipUrl);
            readyGo(PersonalCourseActivity.class, bundle);
        });
        tvSkip.setOnClickListener(view -> {
            // Only the exact value "1" leads to buying reviews; any other skipType takes the
            // WeChat path.
            if (skipType.equals("1")) {
                buyReview();
            } else {
                weChatDisplay();
            }
        });
    }

    private void getBundle() {
        if (getIntent().getExtras() != null) {
            skipType = getIntent().getStringExtra("skipType");
            skipUrl = getIntent().getStringExtra("skipUrl");
            skipPict = getIntent().getStringExtra("skipPict");
            actId = getIntent().getStringExtra("actId");
            if (skipType.equals("2")) {
                actType = getIntent().getBooleanExtra("actType", true);
            }
        }

        // skipPict is appended to a fixed base URL. The image keeps its original size and is
        // decoded as RGB_565, which uses 2 bytes per pixel instead of ARGB_8888's 4.
        Glide.with(this).load("https://statics.xuedzx.com/zwpgupl/dst" + skipPict)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .format(DecodeFormat.PREFER_RGB_565)
                .placeholder(R.color.white)
                .error(R.color.white).into(ivGuidePic);
    }

    private void buyReview() {

        Bundle bundle = new Bundle();
        bundle.putString("actId", actId);
        readyGo(BuyReviewsActivity.class, bundle);
        // Finishes so that going back from the review purchase does not return here.
        finish();
    }

    /**
     * 微信公众号跳转
     */
    public void weChatDisplay() {
        // When actType is false, a tap on skip has no effect.
        if (actType) {
            getActDetail();
        }
    }

    private void getActDetail() {
        // The loading dialog stays up until the request ends; both callbacks dismiss it.
        showLoadingDialog();
        PostRequest<String> request = OkGo.post(ConstantUtils.GetActDetail)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.sessionId, "")))
                .params("id", actId);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                ActDetailInfoBean bean = JSON.parseObject(response.body(), ActDetailInfoBean.class);
                if ("true".equals(bean.getSuccess())) {
                    // WechatDisplayActivity opens only when channelIsShow is "1", but this screen
                    // finishes on any successful response.
                    if (bean.getData().getChannelIsShow().equals("1")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("actId", actId);
                        bundle.putString("type", ConstantUtils.WxIntentType_03);
                        readyGo(WechatDisplayActivity.class, bundle);
                    }
                    finish();
                } else if (bean.getSuccess().equals("false") && bean.getStatus().equals("44")) {
                    ActivityCollector.finishAll();
                    BaseActivity.showTextToastShort(GuidePageActivity.this, "您的账号在其他设备登录，请重新登录");
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SharedPreferencesUtils.clear(getApplicationContext());
                    getApplication().startActivity(intent);
                } else {
                    Toast.makeText(GuidePageActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                Toast.makeText(GuidePageActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
