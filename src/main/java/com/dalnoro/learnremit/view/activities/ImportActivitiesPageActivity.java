/*
 * Shows one activity's home page, loaded by the activity id passed in the launching intent. On
 * creation it posts that id for the activity detail and stores the parsed result in fields. It
 * also sets the background, the visibility of the buttons and the group lists from that result. It
 * then asks for the user's record in the activity, which can move the user to a fee screen and
 * close this one. Later button taps read those fields, so their outcome depends on what the two
 * responses have already filled in.
 */
package com.dalnoro.learnremit.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.xiaoe.shop.webcore.core.XEToken;
import com.xiaoe.shop.webcore.core.XiaoEWeb;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.mvp.contract.LoginXeContract;
import com.dalnoro.learnremit.mvp.model.LoginXeModel;
import com.dalnoro.learnremit.mvp.presenter.LoginXePresenter;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.activities.bean.ActUserInfo;
import com.dalnoro.learnremit.view.bean.ActDetailInfoBean;
import com.dalnoro.learnremit.view.bean.XiaoeBean;
import com.dalnoro.learnremit.view.mine.PersonalCourseActivity;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LoginXeContract.View so that the presenter built in onCreate can report the result of
 * presenter.xelogin() through loginSuccess or loginError.
 */
public class ImportActivitiesPageActivity extends BaseActivity implements View.OnClickListener, LoginXeContract.View {
    private ImageView ivBg, ivUploadWork, ivChangeInfo, ivBuyReviews, ivRelatedCourse, ivReturnHome;
    private TextView tv_title;
    /**
     * Filled only by a successful detail response; until then they are null and are passed on as
     * null.
     */
    private String actId, actType, status, signCharge, GroupName;
    private ActDetailInfoBean detailInfoBean;
    private ActUserInfo actUserInfo;
    private LoginXePresenter presenter;
    private XiaoEWeb xiaoEWeb;
    /**
     * Starts as "1" and is overwritten by the detail response's commentIsShow value.
     */
    private String isShowComment = "1";
    /**
     * GroupNameList and GroupIdList are parallel by index, both split on commas from the detail
     * data; after that they are fixed-size lists from Arrays.asList.
     */
    private List<String> GroupNameList = new ArrayList<>();
    private List<String> GroupIdList = new ArrayList<>();
    private String isNew;
    private View picClick;
    /**
     * An empty value makes the banner tap do nothing; the detail response replaces it with the
     * picture link.
     */
    private String PicUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_activities_main_page);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.layout_title));
        StatusCompatibilityUtil.darkMode(this, true);
        presenter = new LoginXePresenter(new LoginXeModel(), this);
        // Without extras no request is sent, so detailInfoBean and actUserInfo stay null and the
        // null checks in onClick return early.
        if (getIntent().getExtras() != null) {
            actId = getIntent().getStringExtra("actId");
            // The loading dialog is dismissed in either callback of the detail request, and again
            // in the callbacks of getActUser.
            showLoadingDialog();
            getActDetail(actId);
        }
        // The view fields are assigned after the request starts; its callback is delivered later
        // on the main thread, by which time ivRelatedCourse and ivBuyReviews are set.
        initView();
        initClick();
    }

    private void initView() {
        ivBg = findViewById(R.id.iv_bg);
        tv_title = findViewById(R.id.tv_title);
        ivUploadWork = findViewById(R.id.iv_upload_work);
        ivChangeInfo = findViewById(R.id.iv_change_info);
        ivBuyReviews = findViewById(R.id.iv_buy_reviews);
        ivReturnHome = findViewById(R.id.iv_return_home);
        ivRelatedCourse = findViewById(R.id.iv_related_course);
        picClick = findViewById(R.id.picClick);
        picClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picture link in the course web page only once the detail response has
                // stored a non-empty link.
                if (!TextUtils.isEmpty(PicUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "");
                    bundle.putString("xeUrl", PicUrl);
                    readyGo(PersonalCourseActivity.class, bundle);
                }
            }
        });

        tv_title.setText("活动主页");

    }

    /**
     * Posts the session id from shared preferences and the activity id, then applies the parsed
     * ActDetailInfoBean to the page and chains into getActUser on success.
     */
    private void getActDetail(final String actId) {
        OkGo.<String>post(ConstantUtils.GetActDetail)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.sessionId, "")))
                .params("id", actId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        detailInfoBean = JSON.parseObject(response.body(), ActDetailInfoBean.class);
                        // success arrives as a string, so only the exact text "true" counts as
                        // success.
                        if ("true".equals(detailInfoBean.getSuccess())) {
                            // For example, names "A,B" with ids "1,2" give GroupNameList [A, B]
                            // and GroupIdList [1, 2], later matched by position in onClick.
                            GroupNameList = Arrays.asList(detailInfoBean.getData().getGroupClassifyName().split(","));
                            GroupIdList = Arrays.asList(detailInfoBean.getData().getGroupClassify().split(","));
                            // INVISIBLE hides the related-course button but keeps its space in the
                            // layout.
                            if (detailInfoBean.getData().getXeUrl().equals("")) {
                                ivRelatedCourse.setVisibility(View.INVISIBLE);
                            }
                            isNew = detailInfoBean.getData().getIsNew();
                            actType = detailInfoBean.getData().getActType();
                            signCharge = detailInfoBean.getData().getSignupCharge();
                            status = detailInfoBean.getData().getStatus();
                            isShowComment = detailInfoBean.getData().getCommentIsShow();
                            // Only "0" hides the buy-reviews button; any other value, including
                            // null, shows it.
                            if ("0".equals(isShowComment)) {
                                ivBuyReviews.setVisibility(View.GONE);
                            } else {
                                ivBuyReviews.setVisibility(View.VISIBLE);
                            }
                            //设置活动背景
                            if (!TextUtils.isEmpty(detailInfoBean.getData().getAppActPict())) {
                                Glide.with(ImportActivitiesPageActivity.this)
                                        .load("https://statics.example/zwpgupl/dst" + detailInfoBean.getData().getAppActPict())
                                        .error(R.mipmap.ic_activities_page_bg)
                                        .placeholder(R.mipmap.ic_activities_page_bg)
                                        .centerCrop()
                                        .into(ivBg);
                            }

                            PicUrl = detailInfoBean.getData().getAppActPictUrl();

                            // The user record is requested only after the detail has loaded, so
                            // actUserInfo is never filled when the detail request fails.
                            getActUser(actId);
                        } else if (detailInfoBean.getSuccess().equals("false") && detailInfoBean.getStatus().equals("44")) {
                            ActivityCollector.finishAll();
                            showTextToastShort(ImportActivitiesPageActivity.this, "您的账号在其他设备登录，请重新登录");
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            // The intent is started from the application context, not an Activity,
                            // which needs FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SharedPreferencesUtils.clear(getApplicationContext());
                            getApplication().startActivity(intent);
                        } else {
                            // Any other failure shows the server's message as it is.
                            Toast.makeText(ImportActivitiesPageActivity.this, detailInfoBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network failure leaves every field as it was, so later taps see null
                        // or default values.
                        super.onError(response);
                        dismissLoadingDialog();
                        Toast.makeText(ImportActivitiesPageActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * All buttons share this class's onClick and are told apart by view id.
     */
    private void initClick() {
        ivChangeInfo.setOnClickListener(this);
        ivUploadWork.setOnClickListener(this);
        ivBuyReviews.setOnClickListener(this);
        ivRelatedCourse.setOnClickListener(this);
        ivReturnHome.setOnClickListener(this);
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    /**
     * Posts the session id and activity id and keeps the parsed ActUserInfo, which the change-info
     * button needs.
     */
    private void getActUser(String actId) {
        OkGo.<String>post(ConstantUtils.GetActUser)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.sessionId, "")))
                .params("actId", actId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        actUserInfo = JSON.parseObject(response.body(), ActUserInfo.class);
                        if ("true".equals(actUserInfo.getSuccess())) {
                            // A fee above 0 with pay status "0" replaces this page with
                            // FreeExplainActivity; for example, fee 30 and status "0" redirects,
                            // while fee 0 stays here.
                            if (actUserInfo.getData().getFee() > 0 && actUserInfo.getData().getFeePayStatus().equals("0")) {//跳免费活动说明页面
                                Bundle bundle = new Bundle();
                                bundle.putString("fee", actUserInfo.getData().getFee() + "");
                                bundle.putString("actId", actUserInfo.getData().getActInfoId() + "");
                                // Source "2" is passed along with the fee and the activity id from
                                // the user record.
                                bundle.putString("Source", "2");
                                Intent intent = new Intent(ImportActivitiesPageActivity.this, FreeExplainActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {

                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(ImportActivitiesPageActivity.this, "网络请求失败");
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_upload_work:
                // actId is passed even when no extras were given, in which case it is null.
                Intent intent = new Intent(ImportActivitiesPageActivity.this, UploadProductActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("actId", actId);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.iv_change_info:
                // Editing is allowed only while status is "1"; any other value, including null
                // before the detail loads, shows a toast and stops.
                if (!"1".equals(status)) {
                    showTextToastShort(ImportActivitiesPageActivity.this, "此活动未开始或者已经结束,信息不能修改");
                    return;
                }
                if (actUserInfo == null || actUserInfo.getData() == null) {
                    return;
                }
                // Finds the user's group id in GroupIdList and takes the name at the same index;
                // with ids [1, 2], names [A, B] and user group "2", GroupName becomes "B". With no
                // match GroupName keeps its earlier value, at first null.
                for (int i = 0; i < GroupIdList.size(); i++) {
                    if (GroupIdList.get(i).equals(actUserInfo.getData().getGroupClassify())) {
                        GroupName = GroupNameList.get(i);
                        break;
                    }
                }
                Intent intent1 = new Intent(ImportActivitiesPageActivity.this, RegisterActivitiesActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("GroupName", GroupName);
                bundle1.putString("GroupId", actUserInfo.getData().getGroupClassify());
                bundle1.putString("actId", actId);
                bundle1.putString("isNew", isNew);
                bundle1.putString("actType", actType);
                bundle1.putString("signCharge", signCharge);
                // The numeric fee is turned into a string by appending "", since the receiving
                // screen reads strings from the bundle.
                bundle1.putString("fee", detailInfoBean.getData().getSignupFee() + "");
                bundle1.putString("signupFeeIntroduce", detailInfoBean.getData().getSignupFeeIntroduce());
                bundle1.putString("teachMobIsShow", detailInfoBean.getData().getTeachMobIsShow());
                intent1.putExtras(bundle1);
                startActivity(intent1);
                break;
            case R.id.iv_buy_reviews:
                // Buying reviews is decided by the server, so the tap only sends a request.
                canBuyReview(actId);
                break;
            case R.id.iv_related_course:
                if (detailInfoBean == null || detailInfoBean.getData() == null) {
                    return;
                }
                if (detailInfoBean.getData().getXeUrl().equals("")) {
                    showTextToastShort(ImportActivitiesPageActivity.this, "无相关课程");
                    return;
                }
                // A stored token key means an earlier login succeeded, so the course page opens at
                // once; otherwise the presenter logs in and loginSuccess opens it.
                if (!TextUtils.isEmpty((CharSequence) SharedPreferencesUtils.get(ImportActivitiesPageActivity.this, ConstantUtils.token_key, ""))) {
                    Intent intent2 = new Intent(ImportActivitiesPageActivity.this, PersonalCourseActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("title", "相关课程");
                    bundle2.putString("xeUrl", detailInfoBean.getData().getXeUrl());
                    intent2.putExtras(bundle2);
                    startActivity(intent2);
                } else {
                    presenter.xelogin();
                }
                break;
            case R.id.iv_return_home:
                // The broadcast with action ConstantUtils.JumpAct is sent before finishing, for
                // whatever receiver listens for it.
                Intent intent3 = new Intent();
                intent3.setAction(ConstantUtils.JumpAct);
                sendBroadcast(intent3);
                finish();
                break;
        }
    }

    /**
     * Posts only the activity id, with no session id, and opens BuyReviewsActivity when the
     * response's data.upAll is true.
     */
    private void canBuyReview(String actId) {
        OkGo.<String>post(ConstantUtils.appIsUpAllType)
                .params("actId", actId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject obj = null;
                        String message = "";
                        try {
                            obj = new JSONObject(response.body());
                            // The message is read before success is checked, so the same server
                            // text is shown whether success is false or upAll is false.
                            message = obj.optString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // When the body is not valid JSON, obj stays null and nothing is shown to
                        // the user.
                        if (obj != null) {
                            if ("true".equals(obj.optString("success"))) {
                                if (obj.optJSONObject("data").optBoolean("upAll")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("actId", actId);
                                    readyGo(BuyReviewsActivity.class, bundle);
                                } else {
                                    showTextToastShort(ImportActivitiesPageActivity.this, message);
                                }
                            } else {
                                showTextToastShort(ImportActivitiesPageActivity.this, message);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Only calls the base class; xiaoEWeb is not released here.
        super.onDestroy();
    }

    @Override
    public void loginSuccess(XiaoeBean result) {
        // Builds a XiaoEWeb view filling web_layout, loads ConstantUtils.xiaoeMain, stores the
        // login tokens, syncs them into the web view and then opens the related course page.
        RelativeLayout container = findViewById(R.id.web_layout);
        xiaoEWeb = XiaoEWeb.with(this)
                .setWebParent(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultUI()
                .useDefaultTopIndicator(getResources().getColor(R.color.colorPrimaryDark))
                .buildWeb()
                .loadUrl(ConstantUtils.xiaoeMain);
        // The tokens are saved first because the XEToken below is read back from shared
        // preferences, and the stored token key lets later taps skip logging in.
        SharedPreferencesUtils.put(this, ConstantUtils.token_value, result.getData().getToken_value());
        SharedPreferencesUtils.put(this, ConstantUtils.token_key, result.getData().getToken_key());
        //相关课程
        XEToken token = new XEToken(String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.token_key, "")), String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.token_value, "")));
        // Syncing gives the web view the stored token key and value before the course page is
        // opened.
        xiaoEWeb.sync(token);
        Intent intent2 = new Intent(ImportActivitiesPageActivity.this, PersonalCourseActivity.class);
        Bundle bundle2 = new Bundle();
        bundle2.putString("title", "相关课程");
        // Reads xeUrl from detailInfoBean, which onClick checked before calling
        // presenter.xelogin().
        bundle2.putString("xeUrl", detailInfoBean.getData().getXeUrl());
        intent2.putExtras(bundle2);
        startActivity(intent2);
    }

    /**
     * Left empty, so a failed login gives the user no message and the course page does not open.
     */
    @Override
    public void loginError(String errorMessage) {

    }
}
