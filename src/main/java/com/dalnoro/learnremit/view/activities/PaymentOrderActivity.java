/*
 * Takes payment for one of several order kinds, picked by the "Source" extra, through WeChat Pay
 * or Alipay, and then moves the user on once the payment is confirmed. onCreate reads the ids and
 * price that belong to that source from the launching intent and styles the screen to match. The
 * buy button posts to a backend endpoint chosen by source and pay method, and the parsed response
 * goes either to wxpay, which passes a PayReq to the WeChat SDK, or to aliPay and appPay, which
 * sign the order and run PayTask on a worker thread. Success arrives as the
 * ConstantUtils.SendMessage broadcast or as an Alipay "9000" result posted to mHandler, and both
 * paths call jumIntent. jumIntent depends on source and on the shtId and status saved from the
 * order response, so these fields are state shared across the callbacks.
 */
package com.dalnoro.learnremit.view.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.lzy.okgo.request.PostRequest;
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
 * One screen handles every source. The branches spread over onCreate, the buy click, jumIntent and
 * the Alipay dispatch must all be changed together when a source code is added or removed.
 */
public class PaymentOrderActivity extends BaseActivity {
    private Button btnBuyReview;
    private CheckBox cbWx, cbAli;
    private TextView tvMoney, tv_title;
    private ImageView ivBack,iv_ftfd;
    /**
     * Only the fields that belong to the current source get a value: ids and fee come from intent
     * extras in onCreate, while shtId and status come from the order response. Every other field
     * stays null, and for some sources it is still sent as a request parameter.
     */
    private String fee, source, techTagId, actId, shtId, status, grade, referralCode, ftfdJcId, ftfdSjId;
    private LinearLayout llWxCard;
    private FrameLayout fl_layout;
    /**
     * Used as Message.what values for mHandler. appPay's worker thread posts SDK_PAY_FLAG, and
     * handleMessage also has a branch for SDK_AUTH_FLAG.
     */
    public static final int SDK_PAY_FLAG = 1;
    public static final int SDK_AUTH_FLAG = 2;
    //广播接受者
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //判断广播是否是我们想要监听的
            if (intent.getAction().equals(ConstantUtils.SendMessage)) {
                // registerReceiver is called without a Handler, so onReceive runs on the main
                // thread and jumIntent can start activities and show toasts directly.
                jumIntent();
            }
        }
    };
    /**
     * Created and registered once in onCreate, then reused by every wxpay call for the life of the
     * activity.
     */
    private IWXAPI wxapi;
    /**
     * vipId is set only for source "6" and is sent as ftfdProdId by both ftfd pay calls.
     */
    private String money, vipId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the layout draw under the status bar. The next call pads the title bar so it is
        // not covered, and darkMode switches the status bar icons to the dark style.
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_payment_order);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        // The app id must be registered with the WeChat SDK before wxpay calls sendReq, so this is
        // done before any view can trigger a payment.
        wxapi = WXAPIFactory.createWXAPI(this, ConstantUtils.APP_ID, false);
        wxapi.registerApp(ConstantUtils.APP_ID); // 将该app注册到微信
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstantUtils.SendMessage);
        // The three-argument registerReceiver with a receiver flag exists from API 33.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from inside this app, while older
        // releases use the plain call.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mRefreshBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mRefreshBroadcastReceiver, filter);
        }
        // initViews must run before the extras are read, because the branches below write to
        // tvMoney and llWxCard and change ivBack and fl_layout.
        initViews();
        // With no extras at all, none of this block runs: source stays null, the price is blank
        // and the title keeps its layout styling.
        if (getIntent().getExtras() != null) {
            source = getIntent().getStringExtra("Source");
            referralCode = getIntent().getStringExtra("referralCode");
            Log.i("PaymentOrderActivity", "onCreate: " + referralCode);
            // Each source takes different extras. Sources "1" to "4" read the price from "fee",
            // while "5" to "8" read it from "price". "5" also reveals the card-payment row, which
            // is the only source where llWxCard becomes visible. A source outside "1" to "8" sets
            // no ids and shows no price.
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
                tvMoney.setText(getIntent().getStringExtra("price"));
            } else if (source.equals("6")) {
                vipId = getIntent().getStringExtra("id");
                tvMoney.setText(getIntent().getStringExtra("price"));
            }else if (source.equals("7")) {
                ftfdJcId = getIntent().getStringExtra("ftfdJcId");
                grade=getIntent().getStringExtra("gradeId");
                tvMoney.setText(getIntent().getStringExtra("price"));
            }else if (source.equals("8")) {
                ftfdSjId = getIntent().getStringExtra("ftfdSjId");
                tvMoney.setText(getIntent().getStringExtra("price"));
            }
            // Sources "6", "7" and "8" get the image header, a background drawable, white title
            // text and a white back icon on a transparent title bar. Every other source gets a
            // plain white screen with black text.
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

    /**
     * Runs after a confirmed payment, from either the broadcast or mHandler. Sources "1" and "4"
     * need the status from the order response, and "1" also needs shtId, so the order call must
     * have finished before this runs. Sources "2" and "3" need another network call, while "5",
     * "7" and "8" only close the screen, with "5" broadcasting KDPaySuccess first.
     */
    private void jumIntent() {
        if (source.equals("3") || source.equals("2")) {
            getActDetail(actId);
        } else if (source.equals("4")) {
            Bundle bundle = new Bundle();
            bundle.putString("actId", actId);
            bundle.putString("status", status);
            readyGo(PersonalReviewsActivity.class, bundle);
            finish();
        } else if (source.equals("1")) {
            Bundle bundle = new Bundle();
            bundle.putString("shtId", shtId);
            bundle.putString("status", status);
            readyGo(UploadShtActivity.class, bundle);
            finish();
        } else if (source.equals("5")) {
            Intent intent = new Intent();
            intent.setAction(ConstantUtils.KDPaySuccess);
            sendBroadcast(intent);
            finish();
        } else if (source.equals("6")) {
            // Source "6" does not finish here. The dialog's buttons lead to paySuccess06, and that
            // method finishes the activity.
            showPaySuccess();
        } else if (source.equals("7")) {
            finish();
        }else if (source.equals("8")) {
            finish();
        }
    }

    /**
     * Holds the last parsed detail response so the callback can read it after parsing.
     */
    private ActDetailInfoBean detailInfoBean;

    /**
     * Posts the stored sessionId, which defaults to an empty string when none is saved, along with
     * the activity id. It then opens one of two screens depending on the channelIsShow flag in the
     * response.
     */
    private void getActDetail(String actId) {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.GetActDetail)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.sessionId, "")));
        request.params("id", actId);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                detailInfoBean = JSON.parseObject(response.body(), ActDetailInfoBean.class);
                // The string literal is on the left of equals, so a missing success field falls
                // through to the next branches instead of matching here.
                if ("true".equals(detailInfoBean.getSuccess())) {
                    // When channelIsShow is "1", the user goes to WechatDisplayActivity with type
                    // WxIntentType_03. Any other value opens ImportActivitiesPageActivity. In both
                    // cases this screen finishes.
                    if (detailInfoBean.getData().getChannelIsShow().equals("1")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("actId", actId);
                        bundle.putString("type", ConstantUtils.WxIntentType_03);
                        Intent intent = new Intent(PaymentOrderActivity.this, WechatDisplayActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("actId", actId);
                        readyGo(ImportActivitiesPageActivity.class, bundle);
                        finish();
                    }
                } else if (detailInfoBean.getSuccess().equals("false") && detailInfoBean.getStatus().equals("44")) {
                    ActivityCollector.finishAll();
                    showTextToastShort(PaymentOrderActivity.this, "您的账号在其他设备登录，请重新登录");
                    Context context = getApplicationContext();
                    Intent intent = new Intent(context, LoginActivity.class);
                    // The login screen is started from the application context after every
                    // activity has been finished, and starting an activity from a non-activity
                    // context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SharedPreferencesUtils.clear(getApplicationContext());
                    getApplication().startActivity(intent);
                } else {
                    Toast.makeText(PaymentOrderActivity.this, detailInfoBean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                Toast.makeText(PaymentOrderActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Binds the views and wires up the listeners. Dispatch to the pay methods happens here at
     * click time, using whatever source onCreate has stored.
     */
    private void initViews() {
        btnBuyReview = findViewById(R.id.btn_buy_reviews);
        iv_ftfd=findViewById(R.id.iv_ftfd);
        fl_layout=findViewById(R.id.fl_layout);
        tvMoney = findViewById(R.id.tv_moneys);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("支付订单");
        cbWx = findViewById(R.id.cb_wx);
        cbAli = findViewById(R.id.cb_ali);
        ivBack = findViewById(R.id.iv_back);
        llWxCard = findViewById(R.id.ll_wx_card);
        ivBack.setOnClickListener(view -> finish());
        // Only cbAli has a listener. Toggling it forces cbWx to the opposite state, and that keeps
        // the two boxes exclusive when the choice is made through cbAli. If both are checked, the
        // WeChat branch below wins because it is tested first.
        cbAli.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbWx.setChecked(false);
            } else {
                cbWx.setChecked(true);
            }
        });
        btnBuyReview.setOnClickListener(view -> {
            // The button is made unclickable and greyed before any request is sent, so repeated
            // taps cannot start a second order. Nothing in this class turns it back on.
            btnBuyReview.setClickable(false);
            btnBuyReview.setBackgroundResource(R.drawable.bg_buy_reviews_hui);
            // The WeChat chain covers sources "1" to "8". The Alipay chain below has no branch for
            // "7" or "8", so with Alipay chosen those sources send nothing.
            if (cbWx.isChecked()) {
                if (source.equals("1")) {
                    cmtServiceByWxApi();
                } else if (source.equals("2")) {
                    userPromByWxApi(actId);
                } else if (source.equals("3")) {
                    signupByWxApi(actId);
                } else if (source.equals("4")) {
                    cmtWorksByWxApi(actId);
                } else if (source.equals("5")) {
                    QzlByWxApi();
                } else if (source.equals("6")) {
                    ftfdByWxApi();
                } else if (source.equals("7")) {
                    FtfdJcByWxApi();
                }else if (source.equals("8")) {
                    FtfdExamByWxApi();
                }
            } else if (cbAli.isChecked()) {
                if (source.equals("1")) {
                    cmtServiceByAliPay();
                } else if (source.equals("2")) {
                    userPromByAliApi(actId);
                } else if (source.equals("3")) {
                    signupByAliApi(actId);
                } else if (source.equals("4")) {
                    cmtWorksByAli(actId);
                } else if (source.equals("5")) {
                    QzlByAliApi();
                } else if (source.equals("6")) {
                    ftfdByAliApi();
                }
            }
        });
        // Opens the card payment screen with request code 1 and the current source. Its result is
        // read in onActivityResult.
        llWxCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PaymentOrderActivity.this, CardPaymentActivity.class);
                intent.putExtra("Source", source);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Posts ftfdSjId, sourceType "2" and referralCode. On success it keeps the returned status for
     * jumIntent and hands the signing data to wxpay. A non-"true" success shows the server
     * message.
     */
    private void FtfdExamByWxApi() {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.appFtfdSjByWxApi)
                .params("ftfdSjId", ftfdSjId)
                .params("sourceType", "2")
                .params("referralCode", referralCode);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Logs the raw response body at error level before parsing.
                Log.e("3555555555'", response.body().toString());
                PayBean bean = JSON.parseObject(response.body(), PayBean.class);
                if (bean.getSuccess().equals("true")) {
                    status = bean.getData().getStatus();
                    wxpay(bean);
                } else {
                    showTextToastShort(PaymentOrderActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(PaymentOrderActivity.this, "网络请求失败");
            }

        });
    }

    /**
     * Same flow as the other WeChat orders, with ftfdJcId and the grade read from the "gradeId"
     * extra as the order keys.
     */
    private void FtfdJcByWxApi() {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.appFtfdJcByWxApi)
                .params("ftfdJcId", ftfdJcId)
                .params("grade", grade)
                .params("sourceType", "2");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                PayBean bean = JSON.parseObject(response.body(), PayBean.class);
                if (bean.getSuccess().equals("true")) {
                    status = bean.getData().getStatus();
                    wxpay(bean);
                } else {
                    showTextToastShort(PaymentOrderActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(PaymentOrderActivity.this, "网络请求失败");
            }

        });
    }

    /**
     * Alipay order keyed by vipId as ftfdProdId. On success it stores status and builds the signed
     * Alipay order through aliPay.
     */
    private void ftfdByAliApi() {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.FtfdByAliApi).params("ftfdProdId", vipId)
                .params("sourceType", "2");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                AliBean bean = JSON.parseObject(response.body(), AliBean.class);
                if (bean.isSuccess()) {
                    // Adding "" turns the AliBean status into a String, so a null status is stored
                    // as the text "null".
                    status = bean.getData().getStatus()+"";
                    aliPay(bean);
                } else {
                    showTextToastShort(PaymentOrderActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(PaymentOrderActivity.this, "网络请求失败");
            }

        });
    }

    /**
     * WeChat order keyed by vipId. referralCode is passed through as read in onCreate, even when
     * that extra was absent.
     */
    private void ftfdByWxApi() {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.FtfdByWxApi)
                .params("ftfdProdId", vipId)
                .params("sourceType", "2")
                .params("referralCode", referralCode);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                PayBean bean = JSON.parseObject(response.body(), PayBean.class);
                if (bean.getSuccess().equals("true")) {
                    status = bean.getData().getStatus();
                    wxpay(bean);
                } else {
                    showTextToastShort(PaymentOrderActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(PaymentOrderActivity.this, "网络请求失败");
            }

        });
    }

    /**
     * Sends both techTagId, from the intent, and the given activity id. The returned status is
     * kept because jumIntent passes it to PersonalReviewsActivity for source "4".
     */
    private void cmtWorksByWxApi(String actid) {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.CmtWorksByWxApi)
                .params("techTagId", techTagId)
                .params("actId", actid)
                .params("sourceType", "2");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                PayBean bean = JSON.parseObject(response.body(), PayBean.class);
                if (bean.getSuccess().equals("true")) {
                    status = bean.getData().getStatus();
                    wxpay(bean);
                } else {
                    showTextToastShort(PaymentOrderActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(PaymentOrderActivity.this, "网络请求失败");
            }

        });
    }

    /**
     * Alipay version of cmtWorksByWxApi with the same parameters. The status is converted to a
     * String, as in ftfdByAliApi.
     */
    private void cmtWorksByAli(String actId) {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.CmtWorksByAli)
                .params("techTagId", techTagId)
                .params("actId", actId)
                .params("sourceType", "2");
        request.execute(new StringCallback() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                AliBean bean = JSON.parseObject(response.body(), AliBean.class);
                if (bean.isSuccess()) {
                    status = bean.getData().getStatus()+"";
                    aliPay(bean);
                } else {
                    showTextToastShort(PaymentOrderActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(PaymentOrderActivity.this, "网络请求失败");
            }

        });
    }

    /**
     * Unlike the WeChat calls, the Alipay calls show a toast and the loading dialog before
     * posting. onSuccess and onError both dismiss it.
     */
    private void signupByAliApi(String actId) {
        showTextToastShort(this, "支付宝支付");
        showLoadingDialog();
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.SignupByAliApi)
                .params("actId", actId)
                .params("sourceType", "2");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                AliBean bean = JSON.parseObject(response.body(), AliBean.class);
                // No status or shtId is saved here, because for source "3" jumIntent needs only
                // actId.
                if (bean.isSuccess()) {
                    aliPay(bean);
                } else {
                    showTextToastShort(PaymentOrderActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(PaymentOrderActivity.this, "网络请求失败");
            }

        });
    }

    /**
     * WeChat sign-up order for actId. The result comes back through the SendMessage broadcast, not
     * through this callback.
     */
    private void signupByWxApi(String actId) {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.SignupByWxApi)
                .params("actId", actId)
                .params("sourceType", "2");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                PayBean bean = JSON.parseObject(response.body(), PayBean.class);
                if (bean.getSuccess().equals("true")) {
                    wxpay(bean);
                } else {
                    showTextToastShort(PaymentOrderActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(PaymentOrderActivity.this, "网络请求失败");
            }

        });
    }

    /**
     * Alipay order for source "2". Only actId and sourceType are sent.
     */
    private void userPromByAliApi(String actId) {
        showTextToastShort(this, "支付宝支付");
        showLoadingDialog();
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.UserPromByAliApi)
                .params("actId", actId)
                .params("sourceType", "2");
        request.execute(new StringCallback() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                AliBean bean = JSON.parseObject(response.body(), AliBean.class);
                if (bean.isSuccess()) {
                    aliPay(bean);
                } else {
                    showTextToastShort(PaymentOrderActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(PaymentOrderActivity.this, "网络请求失败");
            }

        });
    }

    /**
     * WeChat order for source "2". As with sign-up, nothing from the response is kept except what
     * wxpay needs.
     */
    private void userPromByWxApi(String actId) {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.UserPromByWxApi)
                .params("actId", actId)
                .params("sourceType", "2");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                PayBean bean = JSON.parseObject(response.body(), PayBean.class);
                if (bean.getSuccess().equals("true")) {
                    wxpay(bean);
                } else {
                    showTextToastShort(PaymentOrderActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(PaymentOrderActivity.this, "网络请求失败");
            }

        });
    }

    /**
     * Alipay order for source "5". Only sourceType is sent, so the server decides what is being
     * bought.
     */
    private void QzlByAliApi() {
        showTextToastShort(this, "支付宝支付");
        showLoadingDialog();
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.QzlByAliApi)
                .params("sourceType", "2");
        request.execute(new StringCallback() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                AliBean bean = JSON.parseObject(response.body(), AliBean.class);
                if (bean.isSuccess()) {
                    aliPay(bean);
                } else {
                    showTextToastShort(PaymentOrderActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(PaymentOrderActivity.this, "网络请求失败");
            }

        });

    }

    /**
     * WeChat order for source "5". After payment, jumIntent broadcasts KDPaySuccess and closes the
     * screen.
     */
    private void QzlByWxApi() {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.QzlByWxApi)
                .params("sourceType", "2");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                PayBean bean = JSON.parseObject(response.body(), PayBean.class);
                if (bean.getSuccess().equals("true")) {
                    wxpay(bean);
                } else {
                    showTextToastShort(PaymentOrderActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(PaymentOrderActivity.this, "网络请求失败");
            }

        });
    }

    /**
     * Saves shtId and status from the response before starting the payment, because jumIntent for
     * source "1" passes both to UploadShtActivity.
     */
    private void cmtServiceByWxApi() {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.CmtServiceByWxApi)
                .params("techTagId", techTagId)
                .params("sourceType", "2");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                PayBean bean = JSON.parseObject(response.body(), PayBean.class);
                if (bean.getSuccess().equals("true")) {
                    shtId = bean.getData().getShtId();
                    status = bean.getData().getStatus();
                    wxpay(bean);
                } else {
                    showTextToastShort(PaymentOrderActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(PaymentOrderActivity.this, "网络请求失败");
            }

        });
    }

    /**
     * Copies the server-prepared, already signed fields into a PayReq and hands it to the WeChat
     * app. The payment outcome is not returned here. This class learns of success only through the
     * SendMessage broadcast.
     */
    private void wxpay(PayBean bean) {
        PayReq request = new PayReq();
        request.appId = bean.getData().getAppid();
        request.partnerId = bean.getData().getPartnerid();
        request.prepayId = bean.getData().getPrepayid();
        request.packageValue = bean.getData().getWxPackage();
        request.nonceStr = bean.getData().getNoncestr();
        request.sign = bean.getData().getWxSign();
        request.timeStamp = bean.getData().getTimestamp();
        wxapi.sendReq(request);
    }

    /**
     * Alipay order for source "1". It saves shtId and status like cmtServiceByWxApi. Its onError
     * dismisses the loading dialog but shows no message.
     */
    private void cmtServiceByAliPay() {
        showTextToastShort(this, "支付宝支付");
        showLoadingDialog();
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.CmtServiceByAliApi)
                .params("techTagId", techTagId)
                .params("sourceType", "2");
        request.execute(new StringCallback() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                AliBean bean = JSON.parseObject(response.body(), AliBean.class);
                if (bean.isSuccess()) {
                    shtId = bean.getData().getShtId();
                    status = bean.getData().getStatus();
                    aliPay(bean);
                } else {
                    showTextToastShort(PaymentOrderActivity.this, bean.getMessage());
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
     * Builds the order parameter map from the server response. LinkedHashMap keeps insertion
     * order, so getSign and buildOrderParam both receive the keys in the order they are put here.
     */
    private void aliPay(AliBean bean) {
        // 订单
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("partner", bean.getData().getPartner());
        params.put("seller_id", bean.getData().getSeller());//收款账号
        params.put("out_trade_no", bean.getData().getOdrNo());//订单号
        params.put("subject", bean.getData().getSubject());//商品标题
        params.put("body", bean.getData().getBody());//商品详情
        params.put("total_fee", bean.getData().getTotAmount());//价格
        params.put("notify_url", bean.getData().getNotifyUrl());
        // These four entries are fixed in the app rather than taken from the response.
        params.put("service", "mobile.securitypay.pay");
        params.put("payment_type", "1");
        params.put("_input_charset", "utf-8");
        params.put("it_b_pay", "30m");
        appPay(params);
    }


    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread. Results posted from appPay's worker thread are therefore handled on the
     * UI thread, where toasts and navigation are allowed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map that PayTask.payV2 returned, and it is cast back to
                    // Map<String, String> unchecked.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showTextToastShort(PaymentOrderActivity.this, "支付成功");
                        // Only the "9000" status moves the user on. Any other status shows the
                        // failure toast and leaves the user on this screen.
                        jumIntent();
                    } else {
                        showTextToastShort(PaymentOrderActivity.this, "支付失败");
                    }
                    break;
                }
                // Requires both resultStatus "9000" and result code "200". This branch only shows
                // a toast and does not call jumIntent.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        showTextToastShort(PaymentOrderActivity.this, "支付成功");
                    } else {
                        // 其他状态值则为授权失败
                        showTextToastShort(PaymentOrderActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Signs the ordered parameters with ConstantUtils.AliSign on the device. With signature S,
     * orderInfo is the buildOrderParam output followed by "&sign=", then S in double quotes, then
     * &sign_type="RSA" in quotes.
     */
    private void appPay(LinkedHashMap<String, String> params) {
        // 本地签名并拼接订单信息
        String sign = OrderInfoUtil2_0.getSign(params, ConstantUtils.AliSign, false);
        final String orderInfo = OrderInfoUtil2_0.buildOrderParam(params) + "\"&sign=\"" + sign + "\"&sign_type=\"RSA\"";
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PaymentOrderActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, false);

                // The blocking result cannot touch views from this thread, so it is handed to
                // mHandler as SDK_PAY_FLAG.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        // A new thread is started for each payment attempt, and nothing keeps a reference to it.
        payThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver in onCreate, so this receiver does not outlive the
        // activity.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }

    /**
     * Success dialog for source "6". Confirm, close and the close icon all do the same thing:
     * dismiss the dialog, then call paySuccess06.
     */
    private void showPaySuccess() {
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
        tvConfirm.setOnClickListener(new View.OnClickListener() {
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
     * Chooses the next screen from the "studyType" extra. For "start", the id inside
     * questionBundle picks ExamSelectActivity for "3", PatternSelectActivity for "2" or
     * UnitSelectActivity for "1". For "record" it opens StudyRecordActivity, and for anything else
     * it sets result code 1. Every path then broadcasts FTFDPaySuccess and finishes.
     */
    private void paySuccess06() {
        if ("start".equals(getIntent().getStringExtra("studyType"))) {
            // Both study branches expect the caller to have supplied a "questionBundle" extra and
            // forward it unchanged to the next screen.
            Bundle bundle = this.getIntent().getBundleExtra("questionBundle");
            String id = bundle.getString("id");
            if ("3".equals(id)) {
                Intent intent = new Intent(PaymentOrderActivity.this, ExamSelectActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if ("2".equals(id)) {
                Intent intent = new Intent(PaymentOrderActivity.this, PatternSelectActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if ("1".equals(id)) {
                Intent intent = new Intent(PaymentOrderActivity.this, UnitSelectActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            // finish only marks the activity as finishing, so the broadcast below is still sent
            // afterwards.
            finish();
        } else if ("record".equals(getIntent().getStringExtra("studyType"))) {
            Bundle bundle = this.getIntent().getBundleExtra("questionBundle");
            Intent intent = new Intent(PaymentOrderActivity.this, StudyRecordActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // Returns result code 1 to whichever screen started this one for a result.
            setResult(1);
        }
        Intent intent = new Intent();
        intent.setAction(ConstantUtils.FTFDPaySuccess);
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the card-payment launch. A result code of 2 from it is passed on as
        // result 1, and this screen closes. Any other result leaves the screen open.
        if (requestCode == 1 && resultCode == 2) {
            setResult(1);
            finish();
        }
    }
}
