/*
 * Takes a purchase described by launch extras, shows its price, asks the server to create an order
 * for the chosen payment channel, hands that order to the WeChat or Alipay SDK and then opens the
 * screen that fits the purchase. The "Source" extra, read in onCreate, is the key every later step
 * switches on: it picks which extras are kept, which order endpoint the buy button calls and what
 * jumIntent does afterwards. Order callbacks store status and shtId in fields that jumIntent reads
 * later, so jumIntent depends on the matching order call having succeeded first. Alipay results
 * come back through a worker thread and mHandler, while WeChat completion reaches jumIntent only
 * through the broadcast receiver registered in onCreate and removed in onDestroy. A card route
 * opens CardPaymentProActivity for a result and closes this screen when it answers with result
 * code 2.
 */
package com.dalnoro.learnremit.view.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.activities.bean.AliBean;
import com.dalnoro.learnremit.view.activities.bean.AuthResult;
import com.dalnoro.learnremit.view.activities.bean.PayBean;
import com.dalnoro.learnremit.view.activities.bean.PayResult;
import com.dalnoro.learnremit.view.bean.ActDetailInfoBean;
import com.dalnoro.learnremit.view.mine.PersonalReviewsActivity;
import com.dalnoro.learnremit.view.mine.UploadShtActivity;
import com.dalnoro.learnremit.view.prompt.ExamSelectActivity;
import com.dalnoro.learnremit.view.prompt.PatternSelectActivity;
import com.dalnoro.learnremit.view.prompt.StudyRecordActivity;
import com.dalnoro.learnremit.view.prompt.UnitSelectActivity;
import com.dalnoro.learnremit.weigth.CustomAlertDialog;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.dalnoro.learnremit.weigth.ali.OrderInfoUtil2_0;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Relies on BaseActivity helpers (readyGo, showTextToastShort, showLoadingDialog,
 * dismissLoadingDialog) for navigation, toasts and the loading dialog.
 */
public class PaymentOrderProActivity extends BaseActivity {
    private TextView tvMoney;
    private Button btnBuyReview;
    private CheckBox cbAli;
    private CheckBox cbWx;
    /**
     * 整任务比傲赛事订单信息
     */
    private String fee;
    /**
     * Activity id, kept only for sources 2, 3 and 4; sent as actId to their order endpoints and,
     * after payment, to getActDetail or PersonalReviewsActivity.
     */
    private String actId;
    private EditText et_recommend_code;
    private ImageView ivBack;
    /**
     * Read from the "tagId" extra for sources 1 and 4 and sent as techTagId with their order
     * requests.
     */
    private String techTagId;
    /**
     * Holds "1" to "8"; the value picks the extras kept in onCreate, the order method run by the
     * buy button and the branch taken in jumIntent.
     */
    private String source;//类型
    /**
     * Set only by the two source-1 order callbacks and passed to UploadShtActivity by jumIntent.
     */
    private String shtId;
    /**
     * 成功状态
     */
    private String status;
    /**
     * Created and registered with ConstantUtils.APP_ID in onCreate; wxpay sends every WeChat
     * payment request through it.
     */
    private IWXAPI wxapi;
    /**
     * Last response parsed by getActDetail; its success, status, message and channelIsShow decide
     * the next screen.
     */
    private ActDetailInfoBean detailInfoBean;
    /**
     * Card-payment row, made visible only for source 5; tapping it opens CardPaymentProActivity.
     */
    private LinearLayout llWxCard;
    private ImageView iv_card;
    private String money;
    /**
     * Read from the "id" extra for source 6 and sent as ftfdProdId by both source-6 order methods.
     */
    private String vipId;
    /**
     * Kept for source 7; sent to the order endpoint and also forwarded when iv_card opens the card
     * screen.
     */
    private String ftfdJcId;
    /**
     * Read from the "gradeId" extra for source 7 and sent as grade, both to the order endpoint and
     * to the card screen.
     */
    private String grade;
    private ImageView iv_ftfd;
    private FrameLayout fl_layout;
    private TextView tv_title;
    /**
     * Read for every source but sent only by ftfdByWxApi and FtfdJcByWxApi, that is with WeChat
     * orders for sources 6 and 7.
     */
    private String referralCode;
    /**
     * Read for source 8 only and sent by FtfdExamByWxApi.
     */
    private String ftfdSjId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_payment_order_pro);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        //微信支付
        wxapi = WXAPIFactory.createWXAPI(this, ConstantUtils.APP_ID, false);
        // Registering before any request is built lets wxpay call sendReq without further setup.
        wxapi.registerApp(ConstantUtils.APP_ID);
        //广播接受支付状态
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ConstantUtils.SendMessage);
        // Registered before any order can be placed, so a completion broadcast cannot arrive ahead
        // of the receiver; onDestroy removes it again.
        registerReceiver(mRefreshBroadcastReceiver, mIntentFilter);
        // Must run before the extras block below, which writes into tvMoney, llWxCard, iv_ftfd,
        // fl_layout, tv_title and ivBack.
        initViews();
        iv_card = findViewById(R.id.iv_card);
        // The lambda reads source, ftfdJcId and grade at tap time, after onCreate has filled them;
        // the last two are null unless source is "7". Request code 1 is shared with llWxCard, so
        // onActivityResult treats both card launches the same way.
        iv_card.setOnClickListener(v -> {
            Intent intent = new Intent(PaymentOrderProActivity.this, CardPaymentProActivity.class);
            intent.putExtra("Source", source);
            intent.putExtra("ftfdJcId", ftfdJcId);
            intent.putExtra("gradeId", grade);
            startActivityForResult(intent, 1);
        });
        // Only a launch with extras sets source; each source value keeps a different subset of
        // extras and shows either "fee" or "price".
        if (getIntent().getExtras() != null) {
            source = getIntent().getStringExtra("Source");
            referralCode = getIntent().getStringExtra("referralCode");

            Log.e("adasdadada","onCreate: "+referralCode);
            // Sources 1 to 4 show the "fee" extra; 1 and 4 also keep tagId, and 2, 3 and 4 keep
            // actId.
            if (source.equals("1")) {
                fee = getIntent().getStringExtra("fee");
                techTagId = getIntent().getStringExtra("tagId");
                tvMoney.setText(fee);
            } else if (source.equals("2")) {
                actId = getIntent().getStringExtra("actId");
                fee = getIntent().getStringExtra("fee");
                tvMoney.setText(fee);
            } else if (source.equals("3")) {
                actId = getIntent().getStringExtra("actId");
                fee = getIntent().getStringExtra("fee");
                tvMoney.setText(fee);
            } else if (source.equals("4")) {
                techTagId = getIntent().getStringExtra("tagId");
                actId = getIntent().getStringExtra("actId");
                fee = getIntent().getStringExtra("fee");
                tvMoney.setText(fee);
            } else if (source.equals("5")) {
                llWxCard.setVisibility(View.VISIBLE);
                String price = getIntent().getStringExtra("price");
                tvMoney.setText(price);
            } else if (source.equals("6")) {
                vipId = getIntent().getStringExtra("id");
                String price = getIntent().getStringExtra("price");
                tvMoney.setText(price);
            } else if (source.equals("7")) {
                // For example, Source "7" with ftfdJcId "a", gradeId "b" and price "9.9" stores a
                // and b in ftfdJcId and grade, shows 9.9, and then takes the dark-themed branch
                // below.
                ftfdJcId = getIntent().getStringExtra("ftfdJcId");
                grade = getIntent().getStringExtra("gradeId");
                String price = getIntent().getStringExtra("price");
                tvMoney.setText(price);
            }else if (source.equals("8")) {
                ftfdSjId = getIntent().getStringExtra("ftfdSjId");
                String price = getIntent().getStringExtra("price");
                tvMoney.setText(price);
            }

            // Sources 6, 7 and 8 share one look: background image, the iv_ftfd image, white title
            // text, transparent title bar and a white back arrow; every other source gets a plain
            // white page with a black title.
            if (source.equals("6")||source.equals("7")||source.equals("8")){
                iv_ftfd.setVisibility(View.VISIBLE);
                fl_layout.setBackgroundResource(R.drawable.bg_second_page);
                tv_title.setTextColor(Color.parseColor("#ffffff"));
                findViewById(R.id.ll_title_bg).setBackgroundColor(getResources().getColor(R.color.transparent));
                ivBack.setImageDrawable(getResources().getDrawable(R.mipmap.ic_back_white));
            }else {
                iv_ftfd.setVisibility(View.GONE);
                fl_layout.setBackgroundColor(getResources().getColor(R.color.white));
                findViewById(R.id.ll_title_bg).setBackgroundColor(getResources().getColor(R.color.white));
                tv_title.setTextColor(Color.parseColor("#000000"));
                ivBack.setBackgroundResource(R.mipmap.ic_back);
                ivBack.setImageDrawable(getResources().getDrawable(R.mipmap.ic_back));
            }
        }

    }

    // 支付完跳转
    private void jumIntent() {
        // Runs after payment, from mHandler when the Alipay status is "9000" and from
        // mRefreshBroadcastReceiver. Sources 2 and 3 fetch details before navigating, 4 and 1 open
        // the next screen with status plus actId or shtId, 5 broadcasts KDPaySuccess, 6 shows the
        // success dialog, and 7 and 8 just close.
        if (source.equals("3") || source.equals("2")) {
            getActDetail(actId);
        } else if (source.equals("4")) {
            // status here is the value cmtWorksByWxApi or cmtWorksByAli stored from the order
            // response.
            Bundle bundle = new Bundle();
            bundle.putString("actId", actId);
            bundle.putString("status", status);
            readyGo(PersonalReviewsActivity.class, bundle);
            finish();
        } else if (source.equals("1")) {
            // shtId and status come from the cmtService order callbacks; if those did not run,
            // both are still null here.
            Bundle bundle = new Bundle();
            bundle.putString("shtId", shtId);
            bundle.putString("status", status);
            readyGo(UploadShtActivity.class, bundle);
            finish();
        } else if (source.equals("5")) {
            // Source 5 opens no screen of its own; it tells listeners elsewhere through the
            // KDPaySuccess action, then closes.
            Intent intent = new Intent();
            intent.setAction(ConstantUtils.KDPaySuccess);
            sendBroadcast(intent);
            finish();
        } else if (source.equals("6")) {
            // Does not finish here; paySuccess06 closes the screen once any control of the dialog
            // is used.
            showPaySuccess();
        }else if (source.equals("7")) {
            finish();
        }else if (source.equals("8")) {
            finish();
        }

    }

    /*
    获取赛事详情  跳转页面
     */
    private void getActDetail(String actId) {
        // Sends the session id, read from SharedPreferences with "" as the default, together with
        // the activity id; the response decides which screen replaces this one.
        OkGo.<String>post(ConstantUtils.GetActDetail)// 请求方式和请求url
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.sessionId, "")))
                .params("id", actId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        detailInfoBean = JSON.parseObject(response.body(), ActDetailInfoBean.class);
                        // Success is compared as the text "true", not as a boolean.
                        if ("true".equals(detailInfoBean.getSuccess())) {
                            // A channelIsShow of "1" leads to WechatDisplayActivity with type
                            // WxIntentType_03; any other value leads to
                            // ImportActivitiesPageActivity. Both paths finish this screen.
                            if (detailInfoBean.getData().getChannelIsShow().equals("1")) {
                                // 类型 03
                                Bundle bundle = new Bundle();
                                bundle.putString("actId", actId);
                                bundle.putString("type", ConstantUtils.WxIntentType_03);
                                Intent intent = new Intent(PaymentOrderProActivity.this, WechatDisplayActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("actId", actId);
                                readyGo(ImportActivitiesPageActivity.class, bundle);
                                finish();
                            }
                        } else {
                            // Success "false" with status "44" logs the user out: every activity
                            // tracked by ActivityCollector is closed, all stored preferences are
                            // cleared and LoginActivity is started.
                            if (detailInfoBean.getSuccess().equals("false") && detailInfoBean.getStatus().equals("44")) {
                                ActivityCollector.finishAll();
                                showTextToastShort(PaymentOrderProActivity.this, "您的账号在其他设备登录，请重新登录");
                                Context context = getApplicationContext();//返回一个Context
                                Intent intent = new Intent(context, LoginActivity.class);//跳转登录界面
                                // FLAG_ACTIVITY_NEW_TASK is needed because the launch goes through
                                // the application context, not an Activity, after all activities
                                // have been finished.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                SharedPreferencesUtils.clear(getApplicationContext());
                                getApplication().startActivity(intent);
                            } else {
                                // Any other failure just shows the server's message and leaves
                                // this screen open.
                                Toast.makeText(PaymentOrderProActivity.this, detailInfoBean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        // A network failure only shows a toast; the payment already went through,
                        // but no navigation happens.
                        dismissLoadingDialog();
                        Toast.makeText(PaymentOrderProActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();

                    }
                });
    }

    private void initViews() {
        // Binds views and installs listeners only; it reads no extras, so every listener reads
        // source and the id fields at tap time, after onCreate has set them.
        btnBuyReview = findViewById(R.id.btn_buy_reviews);
        btnBuyReview.setClickable(true);
        iv_ftfd = findViewById(R.id.iv_ftfd);
        fl_layout = findViewById(R.id.fl_layout);
        tvMoney = (TextView) findViewById(R.id.tv_moneys);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("支付订单");
        et_recommend_code = (EditText) findViewById(R.id.et_recommend_code);
        cbWx = (CheckBox) findViewById(R.id.cb_wx);
        cbAli = (CheckBox) findViewById(R.id.cb_ali);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        llWxCard = (LinearLayout) findViewById(R.id.ll_wx_card);
        ivBack.setOnClickListener(v -> {
            finish();
        });
        // Keeps the two boxes paired from the Alipay side: checking Alipay unchecks WeChat and
        // unchecking it checks WeChat. WeChat has no listener, so checking it does not uncheck
        // Alipay.
        cbAli.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbWx.setChecked(false);
            } else {
                cbWx.setChecked(true);
            }
        });
        btnBuyReview.setOnClickListener(v -> {
            // The button is marked not clickable and greyed before the request goes out, so
            // further taps do nothing while the order is in progress.
            btnBuyReview.setClickable(false);
            btnBuyReview.setBackgroundResource(R.drawable.bg_buy_reviews_hui);
            // WeChat is tested first, so if both boxes are checked the WeChat branch runs. The
            // WeChat chain covers sources 1 to 8, while the Alipay chain below stops at 6.
            if (cbWx.isChecked()) {
                if (source.equals("1")) {//退款  技术档案
                    cmtServiceByWxApi();
                } else if (source.equals("2")) {//报名  整任务
                    userPromByWxApi(actId);
                } else if (source.equals("3")) {// 参加实战
                    signupByWxApi(actId);
                } else if (source.equals("4")) {//  赛事作品
                    cmtWorksByWxApi(actId);
                } else if (source.equals("5")) { //轻证照
                    QzlByWxApi();
                } else if (source.equals("6")) { //凡天非地会员购买
                    ftfdByWxApi();
                }else if (source.equals("7")) { //凡天非地会员精准练习
                    FtfdJcByWxApi();
                }else if (source.equals("8")) { //凡天非地会员考试
                    FtfdExamByWxApi();
                }
            } else if (cbAli.isChecked()) {
                if (source.equals("1")) {//退款  技术档案
                    cmtServiceByAliPay();
                } else if (source.equals("2")) {//报名  整任务
                    userPromByAliApi(actId);
                } else if (source.equals("3")) {// 参加实战
                    signupByAliApi(actId);
                } else if (source.equals("4")) {//  赛事作品
                    cmtWorksByAli(actId);
                } else if (source.equals("5")) { //轻证照
                    QzlByAliApi();
                } else if (source.equals("6")) { //凡天非地会员购买
                    ftfdByAliApi();
                }
            }
        });
        // Unlike iv_card, this passes only Source; request code 1 routes its result through
        // onActivityResult.
        llWxCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PaymentOrderProActivity.this, CardPaymentProActivity.class);
                intent.putExtra("Source", source);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * 凡天非地会员考试-微信支付
     */
    private void FtfdExamByWxApi() {
        // Creates the source-8 WeChat order from ftfdSjId. Every order request in this class sends
        // sourceType "2". On success, status is stored and the whole response goes to wxpay.
        OkGo.<String>post(ConstantUtils.appFtfdSjByWxApi)
                .params("ftfdSjId",ftfdSjId)
                .params("sourceType", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        PayBean wxBean = JSON.parseObject(response.body(), PayBean.class);
                        // PayBean's success is a string compared with "true", while the Alipay
                        // callbacks use AliBean's boolean isSuccess.
                        if (wxBean.getSuccess().equals("true")) {
                            status = wxBean.getData().getStatus();
                            wxpay(wxBean);
                        } else {
                            showTextToastShort(PaymentOrderProActivity.this, wxBean.getMessage());

                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        // On failure no order exists, so nothing is handed to the SDK and
                        // jumIntent is not reached.
                        showTextToastShort(PaymentOrderProActivity.this, "网络请求失败");
                    }
                });
    }

    /**
     * 凡天非地会员精准练习-微信支付
     */
    private void FtfdJcByWxApi() {
        // Source-7 WeChat order: sends ftfdJcId, grade and the referral code read in onCreate,
        // then stores status and starts wxpay.
        OkGo.<String>post(ConstantUtils.appFtfdJcByWxApi)
                .params("ftfdJcId",ftfdJcId)
                .params("grade",grade)
                .params("sourceType", "2")
                .params("referralCode", referralCode)

                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        PayBean wxBean = JSON.parseObject(response.body(), PayBean.class);
                        if (wxBean.getSuccess().equals("true")) {
                            status = wxBean.getData().getStatus();
                            wxpay(wxBean);
                        } else {
                            showTextToastShort(PaymentOrderProActivity.this, wxBean.getMessage());

                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(PaymentOrderProActivity.this, "网络请求失败");
                    }
                });
    }

    /**
     * 凡天非地会员-支付宝支付
     */
    private void ftfdByAliApi() {
        // Source-6 Alipay order: vipId goes out as ftfdProdId. No referral code is sent here,
        // unlike ftfdByWxApi.
        OkGo.<String>post(ConstantUtils.FtfdByAliApi)
                .params("ftfdProdId", vipId)
                .params("sourceType", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        AliBean aliBean = JSON.parseObject(response.body(), AliBean.class);
                        if (aliBean.isSuccess()) {
                            // The "" + prefix turns whatever getStatus returns into a String
                            // before it is stored.
                            status = "" + aliBean.getData().getStatus();
                            aliPay(aliBean);
                        } else {
                            showTextToastShort(PaymentOrderProActivity.this, aliBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(PaymentOrderProActivity.this, "网络请求失败");
                    }
                });
    }

    /**
     * 凡天非地会员-微信支付
     */
    private void ftfdByWxApi() {
        // Source-6 WeChat order, sending vipId as ftfdProdId together with referralCode; status is
        // stored, though the source-6 branch of jumIntent does not read it.
        OkGo.<String>post(ConstantUtils.FtfdByWxApi)
                .params("ftfdProdId", vipId)
                .params("sourceType", "2")
                .params("referralCode", referralCode)

                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        PayBean wxBean = JSON.parseObject(response.body(), PayBean.class);
                        if (wxBean.getSuccess().equals("true")) {
                            status = wxBean.getData().getStatus();
                            wxpay(wxBean);
                        } else {
                            showTextToastShort(PaymentOrderProActivity.this, wxBean.getMessage());

                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(PaymentOrderProActivity.this, "网络请求失败");
                    }
                });
    }

    /**
     * 赛事作品--微信支付
     */
    private void cmtWorksByWxApi(String actId) {
        // Source-4 WeChat order built from the techTagId field and the actId parameter; the stored
        // status is later handed to PersonalReviewsActivity.
        OkGo.<String>post(ConstantUtils.CmtWorksByWxApi)
                .params("techTagId", techTagId)
                .params("actId", actId)
                .params("sourceType", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        PayBean wxBean = JSON.parseObject(response.body(), PayBean.class);
                        if (wxBean.getSuccess().equals("true")) {
                            status = wxBean.getData().getStatus();
                            wxpay(wxBean);
                        } else {
                            showTextToastShort(PaymentOrderProActivity.this, wxBean.getMessage());

                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(PaymentOrderProActivity.this, "网络请求失败");
                    }
                });
    }

    /**
     * 赛事作品--支付宝支付
     */
    private void cmtWorksByAli(String actId) {
        // Alipay twin of cmtWorksByWxApi with the same techTagId and actId fields; it stores
        // status the same way.
        OkGo.<String>post(ConstantUtils.CmtWorksByAli)
                .params("techTagId", techTagId)
                .params("actId", actId)
                .params("sourceType", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        AliBean aliBean = JSON.parseObject(response.body(), AliBean.class);
                        if (aliBean.isSuccess()) {
                            status = "" + aliBean.getData().getStatus();
                            aliPay(aliBean);
                        } else {
                            showTextToastShort(PaymentOrderProActivity.this, aliBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(PaymentOrderProActivity.this, "网络请求失败");
                    }
                });
    }

    /**
     * 参加实战--支付宝支付
     */
    private void signupByAliApi(String actId) {
        // The Alipay-side methods toast and show the loading dialog before posting; both callbacks
        // dismiss it.
        showTextToastShort(PaymentOrderProActivity.this, "支付宝支付");
        showLoadingDialog();
        OkGo.<String>post(ConstantUtils.SignupByAliApi)
                .params("actId", actId)
                .params("sourceType", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        AliBean aliBean = JSON.parseObject(response.body(), AliBean.class);
                        if (aliBean.isSuccess()) {
                            // No status is kept here; jumIntent's branch for source 3 needs only
                            // actId.
                            aliPay(aliBean);
                        } else {
                            showTextToastShort(PaymentOrderProActivity.this, aliBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(PaymentOrderProActivity.this, "网络请求失败");
                    }
                });
    }

    /**
     * 参加实战--微信支付
     */
    private void signupByWxApi(String actId) {
        // Source-3 WeChat order sending only actId; status is not stored because getActDetail
        // needs just the id.
        OkGo.<String>post(ConstantUtils.SignupByWxApi)
                .params("actId", actId)
                .params("sourceType", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        PayBean wxBean = JSON.parseObject(response.body(), PayBean.class);
                        if (wxBean.getSuccess().equals("true")) {
                            wxpay(wxBean);
                        } else {
                            showTextToastShort(PaymentOrderProActivity.this, wxBean.getMessage());

                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(PaymentOrderProActivity.this, "网络请求失败");

                    }
                });
    }

    /**
     * 整任务--支付宝支付
     */
    private void userPromByAliApi(String actId) {
        showTextToastShort(PaymentOrderProActivity.this, "支付宝支付");
        showLoadingDialog();
        // Source-2 Alipay order; after payment jumIntent sends source 2 through getActDetail just
        // like source 3.
        OkGo.<String>post(ConstantUtils.UserPromByAliApi)
                .params("actId", actId)
                .params("sourceType", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        AliBean aliBean = JSON.parseObject(response.body(), AliBean.class);
                        if (aliBean.isSuccess()) {
                            aliPay(aliBean);
                        } else {
                            showTextToastShort(PaymentOrderProActivity.this, aliBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(PaymentOrderProActivity.this, "网络请求失败");
                    }
                });
    }

    /**
     * 整任务--微信支付
     */
    private void userPromByWxApi(String actId) {
        // Source-2 WeChat order; the request carries only actId and sourceType.
        OkGo.<String>post(ConstantUtils.UserPromByWxApi)
                .params("actId", actId)
                .params("sourceType", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        PayBean wxBean = JSON.parseObject(response.body(), PayBean.class);
                        if (wxBean.getSuccess().equals("true")) {
                            wxpay(wxBean);
                        } else {
                            showTextToastShort(PaymentOrderProActivity.this, wxBean.getMessage());

                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(PaymentOrderProActivity.this, "网络请求失败");
                    }
                });
    }

    /**
     * 轻证照-支付宝支付
     */
    private void QzlByAliApi() {
        showTextToastShort(PaymentOrderProActivity.this, "支付宝支付");
        showLoadingDialog();
        // Source-5 order needs no id, only sourceType; after payment jumIntent broadcasts
        // KDPaySuccess.
        OkGo.<String>post(ConstantUtils.QzlByAliApi)
                .params("sourceType", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        AliBean aliBean = JSON.parseObject(response.body(), AliBean.class);
                        if (aliBean.isSuccess()) {
                            aliPay(aliBean);
                        } else {
                            showTextToastShort(PaymentOrderProActivity.this, aliBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(PaymentOrderProActivity.this, "网络请求失败");
                    }
                });
    }


    /**
     * 轻证照-微信支付
     */
    private void QzlByWxApi() {
        // WeChat twin of QzlByAliApi with the same single parameter.
        OkGo.<String>post(ConstantUtils.QzlByWxApi)
                .params("sourceType", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        PayBean wxBean = JSON.parseObject(response.body(), PayBean.class);
                        if (wxBean.getSuccess().equals("true")) {
                            wxpay(wxBean);
                        } else {
                            showTextToastShort(PaymentOrderProActivity.this, wxBean.getMessage());

                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(PaymentOrderProActivity.this, "网络请求失败");
                    }
                });
    }


    /**
     * 退款技术档案-微信支付
     */
    private void cmtServiceByWxApi() {
        // Source-1 WeChat order; it must store both shtId and status because jumIntent forwards
        // them to UploadShtActivity.
        OkGo.<String>post(ConstantUtils.CmtServiceByWxApi)
                .params("techTagId", techTagId)
                .params("sourceType", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        PayBean wxBean = JSON.parseObject(response.body(), PayBean.class);
                        if (wxBean.getSuccess().equals("true")) {
                            shtId = wxBean.getData().getShtId();
                            status = wxBean.getData().getStatus();
                            wxpay(wxBean);
                        } else {
                            showTextToastShort(PaymentOrderProActivity.this, wxBean.getMessage());

                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(PaymentOrderProActivity.this, "网络请求失败");
                    }
                });
    }

    //微信支付
    private void wxpay(PayBean wxData) {
        // All seven request fields, the signature included, are copied from the server response;
        // nothing is computed on the device for WeChat.
        PayReq request = new PayReq();
        request.appId = wxData.getData().getAppid();
        request.partnerId = wxData.getData().getPartnerid();
        request.prepayId = wxData.getData().getPrepayid();
        request.packageValue = wxData.getData().getWxPackage();
        request.nonceStr = wxData.getData().getNoncestr();
        request.sign = wxData.getData().getWxSign();
        request.timeStamp = wxData.getData().getTimestamp();
        // Nothing here waits for the outcome; in this class the WeChat path reaches jumIntent only
        // through mRefreshBroadcastReceiver.
        wxapi.sendReq(request);
    }

    /**
     * 退款技术档案-支付宝支付
     */
    private void cmtServiceByAliPay() {
        showTextToastShort(PaymentOrderProActivity.this, "支付宝支付");
        showLoadingDialog();
        // Source-1 Alipay order; like its WeChat twin it stores shtId and status for jumIntent.
        OkGo.<String>post(ConstantUtils.CmtServiceByAliApi)
                .params("techTagId", techTagId)
                .params("sourceType", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        AliBean aliBean = JSON.parseObject(response.body(), AliBean.class);
                        if (aliBean.isSuccess()) {
                            shtId = aliBean.getData().getShtId();
                            status = aliBean.getData().getStatus();
                            aliPay(aliBean);
                        } else {
                            showTextToastShort(PaymentOrderProActivity.this, aliBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 支付宝支付
     */
    private void aliPay(AliBean aliBean) {
        // Combines server-supplied order fields with fixed values for service, payment_type,
        // _input_charset and it_b_pay. A LinkedHashMap keeps keys in insertion order for anything
        // that iterates it.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        params.put("partner", aliBean.getData().getPartner());
        params.put("seller_id", aliBean.getData().getSeller());
        params.put("out_trade_no", aliBean.getData().getOdrNo());
        params.put("subject", aliBean.getData().getSubject());
        params.put("body", aliBean.getData().getBody());
        params.put("total_fee", aliBean.getData().getTotAmount());
        params.put("notify_url", aliBean.getData().getNotifyUrl());
        params.put("service", "mobile.securitypay.pay");
        params.put("payment_type", "1");
        params.put("_input_charset", "utf-8");
        params.put("it_b_pay", "30m");
        appPay(params);
    }

    private void appPay(LinkedHashMap<String, String> params) {
        // 订单
        String sign = OrderInfoUtil2_0.getSign(params, ConstantUtils.AliSign, false);
        // The appended text places the signature and the type RSA each between double quotes,
        // joined by &; with sign "abc" the suffix is "&sign="abc"&sign_type="RSA"" after a leading
        // quote.
        final String orderInfo = OrderInfoUtil2_0.buildOrderParam(params) + "\"&sign=\"" + sign + "\"&sign_type=\"RSA\"";

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PaymentOrderProActivity.this);
                // payV2 blocks until the payment screen returns, so it runs on this worker thread;
                // the result map goes back to mHandler as an SDK_PAY_FLAG message.
                Map<String, String> result = alipay.payV2(orderInfo, false);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        // A new thread is started for every payment attempt; mHandler brings the result back to
        // the main thread.
        payThread.start();
    }

    /**
     * Message codes telling mHandler which result it got; in this class only appPay sends a
     * message, always with SDK_PAY_FLAG.
     */
    public static final int SDK_PAY_FLAG = 1;
    public static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showTextToastShort(PaymentOrderProActivity.this, "支付成功");
                        // jumIntent runs only for status "9000"; any other status shows the
                        // failure toast and leaves the screen open.
                        jumIntent();
                    } else {
                        showTextToastShort(PaymentOrderProActivity.this, "支付失败");
                    }
                    break;
                }
                // Nothing in this class sends SDK_AUTH_FLAG; if it arrived it would only toast and
                // never call jumIntent.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        showTextToastShort(PaymentOrderProActivity.this, "支付成功");
                    } else {
                        // 其他状态值则为授权失败
                        showTextToastShort(PaymentOrderProActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Listens for ConstantUtils.SendMessage only and reads no extras, so every such broadcast is
     * handled as a finished payment and runs jumIntent.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConstantUtils.SendMessage)) {
                jumIntent();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }

    /**
     * 会员支付成功提示框
     */
    private void showPaySuccess() {
        // Builds the source-6 success prompt from layout_prompt_vip, setting its icon, texts and
        // confirm background.
        final CustomAlertDialog dialog = new CustomAlertDialog(this, R.layout.layout_prompt_vip);
        ImageView ivPrompt = (ImageView) dialog.getItemView(R.id.iv_prompt);
        TextView tvContent = (TextView) dialog.getItemView(R.id.tv_content);
        TextView tvConfirm = (TextView) dialog.getItemView(R.id.tv_confirm);
        TextView tvCancel = (TextView) dialog.getItemView(R.id.tv_cancel);
        ImageView ivCancel = (ImageView) dialog.getItemView(R.id.iv_cancel);
        tvConfirm.setBackground(getDrawable(R.drawable.bg_confirm));
        tvCancel.setText("关闭");
        tvConfirm.setText("确定");
        tvContent.setText("充值成功");
        ivPrompt.setImageDrawable(getDrawable(R.mipmap.ic_pay_success));

        // The confirm text, cancel text and close icon each dismiss the dialog and call
        // paySuccess06, so none of these exits skips the follow-up navigation.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                paySuccess06();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                paySuccess06();
            }
        });
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                paySuccess06();
            }
        });

    }


    /**
     * 支付成功跳转
     */
    private void paySuccess06() {
        // The "studyType" extra picks the next step. For "start", the id in "questionBundle"
        // chooses the screen: "3" opens ExamSelectActivity, "2" PatternSelectActivity, "1"
        // UnitSelectActivity; another id opens nothing. The bundle is passed on unchanged.
        if (getIntent().getStringExtra("studyType").equals("start")) {
            Bundle questionBundle = getIntent().getBundleExtra("questionBundle");
            String id = questionBundle.getString("id");
            if ("3".equals(id)) {
                Intent intent = new Intent(PaymentOrderProActivity.this, ExamSelectActivity.class);
                intent.putExtras(questionBundle);
                startActivity(intent);
            } else if ("2".equals(id)) {
                Intent intent = new Intent(PaymentOrderProActivity.this, PatternSelectActivity.class);
                intent.putExtras(questionBundle);
                startActivity(intent);
            } else if ("1".equals(id)) {
                Intent intent = new Intent(PaymentOrderProActivity.this, UnitSelectActivity.class);
                intent.putExtras(questionBundle);
                startActivity(intent);
            }
            finish();
        } else if (getIntent().getStringExtra("studyType").equals("record")) {
            Bundle bundle = getIntent().getBundleExtra("questionBundle");
            Intent intent = new Intent(PaymentOrderProActivity.this, StudyRecordActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // Any other studyType only reports result 1 to the caller, the same code
            // onActivityResult uses.
            setResult(1);
        }
        // Every branch ends here, broadcasting FTFDPaySuccess before the screen closes.
        Intent intent = new Intent();
        intent.setAction(ConstantUtils.FTFDPaySuccess);
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("打印DUEBUG日志 方法 onActivityResult 在", "PaymentOrderProActivity(964)行 ---" + requestCode + "  " + resultCode);
        // Both card launches use request code 1. When CardPaymentProActivity answers with result
        // code 2, this screen reports result 1 to its own caller and closes; any other pair is
        // ignored.
        if (requestCode == 1 && resultCode == 2) {
            setResult(1);
            finish();
        }
    }
}
