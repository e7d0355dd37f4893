/*
 * Builds the "mine" tab: it fills the profile header from stored preferences, wires each menu row
 * to its screen, and embeds a XiaoEWeb view that starts loading at creation. Server calls are OkGo
 * POSTs whose JSON replies carry the string fields success, status and message. A failure reply
 * with status "44" clears all preferences and sends the user to login. Logout runs logoutXiaoe
 * first when a token key is stored, then always the app logout. Two badge counts are fetched at
 * creation, after their screens return and when the tab is shown again; each reply broadcasts a
 * total that reads the other badge's current visibility.
 */
package com.dalnoro.learnremit.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.xiaoe.shop.webcore.core.XEToken;
import com.xiaoe.shop.webcore.core.XiaoEWeb;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.base.BaseFragment;
import com.dalnoro.learnremit.mvp.contract.LoginXeContract;
import com.dalnoro.learnremit.mvp.model.LoginXeModel;
import com.dalnoro.learnremit.mvp.presenter.LoginXePresenter;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.activities.ChooseUserTypeActivity;
import com.dalnoro.learnremit.view.activities.PersonalInformationActivity;
import com.dalnoro.learnremit.view.activities.ScanKitActivity;
import com.dalnoro.learnremit.view.activities.WebViewActivity;
import com.dalnoro.learnremit.view.bean.XiaoeBean;
import com.dalnoro.learnremit.view.mine.AboutOurActivity;
import com.dalnoro.learnremit.view.mine.BindSettingActivity;
import com.dalnoro.learnremit.view.mine.FeedBackActivity;
import com.dalnoro.learnremit.view.mine.GuideWorkActivity;
import com.dalnoro.learnremit.view.mine.ListenerOrderActivity;
import com.dalnoro.learnremit.view.mine.MyMessageActivity;
import com.dalnoro.learnremit.view.mine.PersonalCourseActivity;
import com.dalnoro.learnremit.view.mine.PersonalOrderActivity;
import com.dalnoro.learnremit.view.mine.PersonalProductActivity;
import com.dalnoro.learnremit.view.mine.PersonalReviewsActivity;
import com.dalnoro.learnremit.view.mine.PrivacyPolicyActivity;
import com.dalnoro.learnremit.view.mine.QuestionActivity;
import com.dalnoro.learnremit.view.mine.SystemSettingActivity;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the LoginXeContract view, so the presenter reports the result of xelogin() back
 * through loginSuccess or loginError.
 */
public class MineFragment extends BaseFragment implements LoginXeContract.View {
    TextView tvUserName;
    ImageView iVQuestion;
    //我的作品
    LinearLayout llMyWork;
    //我的点评
    LinearLayout llMyReviews;
    //预约订单
    LinearLayout llMyOrder;
    //著录列表
    LinearLayout llSchoolRoll;
    //关于我们
    LinearLayout llAboutOur;
    //隐私政策
    LinearLayout llPrivacyPolicy;
    //我的课程
    LinearLayout llCourse;
    //扫一扫
    LinearLayout llScan;
    //退出登录
    LinearLayout llLogOut;
    //意见反馈
    LinearLayout llFeedBack;
    /**
     * Created in initView and used only by the course row, when no token key is stored.
     */
    LoginXePresenter presenter;
    /**
     * Built once in initView. logoutXiaoe clears its session with syncNot and loginSuccess pushes
     * fresh tokens into it with sync, so both rely on initView having run first.
     */
    private XiaoEWeb xiaoEWeb;
    private TextView tvUserId;
    private TextView tvUserPhone;
    //注销账号
    LinearLayout llLogoutOppo;
    LinearLayout llListen;
    //课件举报
    LinearLayout llReport;
    //绑定设置
    private ImageView ivBindSetting;
    // 指导作被
    private TextView tvGuideWorkCount;
    //消息中心
    private TextView tvMsgCount;

    /**
     * Runs the immersive status-bar setup on the host activity as a side effect each time the
     * layout id is requested.
     */
    @Override
    protected int getLayoutId() {
        //设置状态栏颜色
        StatusCompatibilityUtil.immersive(getActivity());
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView() {
        // Adjusts the title bar for the immersive status bar requested in getLayoutId.
        StatusCompatibilityUtil.setPaddingSmart(getContext().getApplicationContext(), bindViewId(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(getActivity(), true);
        RelativeLayout layout = bindViewId(R.id.web_layout);
        // The presenter must exist before the course row can be tapped, because that listener
        // falls back to presenter.xelogin().
        presenter = new LoginXePresenter(new LoginXeModel(), this);
        // Fills web_layout with a full-size web view and starts loading ConstantUtils.xiaoeMain at
        // once; the instance is kept for later token sync and logout.
        xiaoEWeb = XiaoEWeb.with(getActivity())
                .setWebParent(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultUI()
                .useDefaultTopIndicator(getResources().getColor(R.color.colorPrimaryDark))
                .buildWeb()
                .loadUrl(ConstantUtils.xiaoeMain);

        llMyWork = bindViewId(R.id.ll_my_work);
        llMyReviews = bindViewId(R.id.ll_my_reviews);
        llMyOrder = bindViewId(R.id.ll_my_order);
        llSchoolRoll = bindViewId(R.id.ll_scholl_roll);
        llAboutOur = bindViewId(R.id.ll_about_our);
        llCourse = bindViewId(R.id.ll_course);
        iVQuestion = bindViewId(R.id.iv_question);
        tvUserName = bindViewId(R.id.tv_user_name);
        ivBindSetting = bindViewId(R.id.iv_bind_setting);

        llScan = bindViewId(R.id.ll_scan);
        tvUserId = bindViewId(R.id.tv_user_id);
        tvUserPhone = bindViewId(R.id.tv_user_phone);
        llLogOut = bindViewId(R.id.ll_logout);
        llFeedBack = bindViewId(R.id.ll_feed_back);
        llPrivacyPolicy = bindViewId(R.id.ll_privacy_policy);
        llLogoutOppo = bindViewId(R.id.ll_logout_oppo);
        llListen = bindViewId(R.id.ll_listen);
        llReport = bindViewId(R.id.ll_report);

        // Header text comes from preferences with "" defaults, so a missing name shows blank and a
        // missing ID or phone shows just its label.
        tvUserName.setText(String.valueOf(SharedPreferencesUtils.get(getActivity(), ConstantUtils.Name, "")));
        tvUserId.setText("ID：" + SharedPreferencesUtils.get(getActivity(), ConstantUtils.userName, ""));
        tvUserPhone.setText("手机：" + SharedPreferencesUtils.get(getActivity(), ConstantUtils.mobile, ""));
        // This row and the logout row open the same dialog and differ only in the prompt text;
        // confirm runs the same logout chain for both.
        llLogoutOppo.setOnClickListener(view -> showPrompt("确定注销账号并退出登录？"));

        llPrivacyPolicy.setOnClickListener(view -> startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class)));

        llReport.setOnClickListener(view -> WebViewActivity.forward(getActivity(),
                "https://m.app.example/usr/info/report?url=jubao", "举报", false));

        llMyWork.setOnClickListener(view -> startActivity(new Intent(getActivity(), PersonalProductActivity.class)));

        llMyReviews.setOnClickListener(view -> startActivity(new Intent(getActivity(), PersonalReviewsActivity.class)));

        llMyOrder.setOnClickListener(view -> startActivity(new Intent(getActivity(), PersonalOrderActivity.class)));

        llListen.setOnClickListener(view -> startActivity(new Intent(getActivity(), ListenerOrderActivity.class)));

        // The loading dialog shown here is dismissed by either callback of checkUserInformation.
        llSchoolRoll.setOnClickListener(view -> {
            showLoadingDialog();
            checkUserInformation();
        });
        llScan.setOnClickListener(view -> startActivity(new Intent(getActivity(), ScanKitActivity.class)));
        iVQuestion.setOnClickListener(view -> startActivity(new Intent(getActivity(), QuestionActivity.class)));

        llFeedBack.setOnClickListener(view -> startActivity(new Intent(getActivity(), FeedBackActivity.class)));

        llAboutOur.setOnClickListener(view -> startActivity(new Intent(getActivity(), AboutOurActivity.class)));

        llLogOut.setOnClickListener(view -> showPrompt("确定退出登录？"));

        // A non-empty stored token key is taken as an existing XiaoE login, so the course page
        // opens directly. Otherwise xelogin() runs, and loginSuccess opens the same page once the
        // tokens arrive.
        llCourse.setOnClickListener(view -> {
            if (!TextUtils.isEmpty((CharSequence) SharedPreferencesUtils.get(getActivity(), ConstantUtils.token_key, ""))) {
                Intent intent = new Intent(getActivity(), PersonalCourseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "我的课程");
                bundle.putString("xeUrl", ConstantUtils.xiaoeMyCourse);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                presenter.xelogin();
            }
        });

        // 绑定设置
        ivBindSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BindSettingActivity.class);
                // Request codes 1, 2 and 3 tell onActivityResult what to refresh when these
                // screens return. The system-settings row uses plain startActivity and triggers no
                // refresh.
                startActivityForResult(intent, 1);
            }
        });

        // 我的指导作被
        bindViewId(R.id.ll_guide_work).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GuideWorkActivity.class);
                startActivityForResult(intent, 2);
            }
        });

        // 我的消息
        bindViewId(R.id.ll_my_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyMessageActivity.class);
                startActivityForResult(intent, 3);
            }
        });

        // 系统设置
        bindViewId(R.id.ll_sys_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SystemSettingActivity.class);
                startActivity(intent);
            }
        });

        // The badge views are bound before the two count requests start, because their callbacks
        // both change and read these views' visibility.
        tvGuideWorkCount = bindViewId(R.id.tv_guide_work_count);
        tvMsgCount = bindViewId(R.id.tv_msg_count);
        getGuideWorkCount();
        getMsgCount();
    }


    /**
     * 检查著录信息
     */
    private void checkUserInformation() {
        // Posts with no parameters and routes by the reply. Success "true" or status "20" opens
        // PersonalInformationActivity with commitIs "20". Status "10" opens ChooseUserTypeActivity
        // with commitIs "10". Any other failure status toasts the server message.
        OkGo.<String>post(ConstantUtils.checkUserInfo)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> stringResponse) {
                        dismissLoadingDialog();
                        try {
                            String body = stringResponse.body();
                            JSONObject jsonObject = new JSONObject(body);
                            String success = jsonObject.optString("success");
                            String status = jsonObject.optString("status");
                            String message = jsonObject.optString("message");
                            // If success is neither "true" nor "false" (for example absent, so
                            // optString gives ""), the loading dialog closes and nothing else
                            // happens.
                            if (success.equals("true")) {
                                Intent intent = new Intent(getActivity(), PersonalInformationActivity.class);
                                intent.putExtra("commitIs", "20");
                                startActivity(intent);
                            } else if (success.equals("false")) {
                                if (status.equals("44")) {
                                    // Closes every activity held by ActivityCollector, shows the
                                    // other-device toast, wipes all stored preferences, then
                                    // starts login as a new task.
                                    ActivityCollector.finishAll();
                                    BaseActivity.showTextToastShort(getActivity(), "您的账号在其他设备登录，请重新登录");
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    SharedPreferencesUtils.clear(getActivity());
                                    getActivity().startActivity(intent);
                                } else if (status.equals("10")) {
                                    Intent intent = new Intent(getActivity(), ChooseUserTypeActivity.class);
                                    intent.putExtra("commitIs", "10");
                                    startActivity(intent);
                                } else if (status.equals("20")) {
                                    Intent intent = new Intent(getActivity(), PersonalInformationActivity.class);
                                    intent.putExtra("commitIs", "20");
                                    startActivity(intent);
                                } else {
//                                    其他情况,直接进行提示
                                    BaseActivity.showTextToastShort(getActivity(), message);
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON lands here and shows a parse-failure
                            // toast; the loading dialog was already dismissed above.
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "数据解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A failed request also dismisses the loading dialog, so it does not stay
                        // on screen.
                        dismissLoadingDialog();
                        Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 显示消息
     *
     * @param message
     */
    private void showPrompt(String message) {
        // Builds a one-off dialog from dialog_logout with a transparent window background, so the
        // default dialog colour does not show behind the layout.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View view = View.inflate(getActivity(), R.layout.dialog_logout, null);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setView(view);
        dialog.show();

        // The cancel, confirm and content views are looked up after show(), once the dialog has
        // installed the inflated layout.
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView tv_confirm = dialog.findViewById(R.id.tv_confirm);
        TextView tv_content = dialog.findViewById(R.id.tv_content);
        tv_content.setText(message);

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With a stored token key, logoutXiaoe runs and then chains into logout(); without
                // one, only the app logout runs. The dialog closes right away, before either
                // request answers.
                if (!TextUtils.isEmpty((CharSequence) SharedPreferencesUtils.get(getActivity(), ConstantUtils.token_key, ""))) {
                    logoutXiaoe();
                } else {
                    logout();
                }
                dialog.dismiss();
            }
        });
    }

    private void logout() {
        // Ends the app session by posting the stored sessionId ("" when none is stored). A reply
        // that fails to parse leaves jsonObject null, so no toast or navigation follows.
        OkGo.<String>post(ConstantUtils.appLogout).params("sessionId", String.valueOf(SharedPreferencesUtils.get(getActivity(), ConstantUtils.sessionId, ""))).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                JSONObject jsonObject = null;
                String message = "";
                try {
                    jsonObject = new JSONObject(stringResponse.body());
                    message = jsonObject.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null != jsonObject) {
                    // On success, or on status "44" with success "false", all preferences are
                    // wiped, login opens and the host activity finishes; status "44" also shows
                    // the other-device toast first.
                    if ("true".equals(jsonObject.optString("success"))) {
                        SharedPreferencesUtils.clear(getActivity());
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    } else if (jsonObject.optString("status").equals("44") && jsonObject.optString("success").equals("false")) {
                        BaseActivity.showTextToastShort(getActivity(), "您的账号在其他设备登录，请重新登录");
                        SharedPreferencesUtils.clear(getActivity());
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    } else {
                        // Any other reply shows the server message, which is "" when that field is
                        // absent.
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void logoutXiaoe() {
        // Posts the stored token value and always continues with logout(). That happens after a
        // success reply, a failure reply, a body that does not parse, or a request error.
        OkGo.<String>post(ConstantUtils.xiaoeLogout).params("token", String.valueOf(SharedPreferencesUtils.get(getActivity(), ConstantUtils.token_value, ""))).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                JSONObject jsonObject = null;
                String message = "";
                try {
                    jsonObject = new JSONObject(stringResponse.body());
                    message = jsonObject.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null != jsonObject) {
                    if ("true".equals(jsonObject.optString("success"))) {
                        // Clears the web view's synced login only when the server reports success;
                        // a failure reply just shows its message before the app logout.
                        xiaoEWeb.syncNot();
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
                logout();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
                logout();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void loginSuccess(XiaoeBean bean) {
        // Stores both tokens and then reads them back to build the XEToken, so the web view
        // receives exactly what is now persisted; String.valueOf turns a missing value into "".
        SharedPreferencesUtils.put(getActivity(), ConstantUtils.token_value, bean.getData()
                .getToken_value());
        SharedPreferencesUtils.put(getActivity(), ConstantUtils.token_key, bean.getData().getToken_key());

        XEToken userInfo = new XEToken(String.valueOf(SharedPreferencesUtils.
                get(getActivity(), ConstantUtils.token_key, "")),
                String.valueOf(SharedPreferencesUtils.get(getActivity(), ConstantUtils.token_value, "")));
        xiaoEWeb.sync(userInfo);
        // Opens the course page with the same title and URL as the course row's direct path.
        Intent intent = new Intent(getActivity(), PersonalCourseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", "我的课程");
        bundle.putString("xeUrl", ConstantUtils.xiaoeMyCourse);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void loginError(String message) {
        BaseActivity.showTextToastShort(getActivity(), message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes by request code whatever the resultCode is: 1 rereads the stored phone number,
        // 2 and 3 refetch their badge counts, and other codes are ignored.
        if (requestCode == 1) {
            // 绑定设置
            tvUserPhone.setText("手机：" + SharedPreferencesUtils.get(getActivity(), ConstantUtils.mobile, ""));
        } else if (requestCode == 2) {
            // 我的指导作被
            getGuideWorkCount();
        } else if (requestCode == 3) {
            // 消息
            getMsgCount();
        }
    }

    /**
     * 简介获取我的指导作被条数
     */
    private void getGuideWorkCount() {
        // Fetches the guide-work count. The data field is read as an int, which is 0 when absent
        // or not numeric, and only a value above 0 shows tvGuideWorkCount. Replies without success
        // "true" and unparsable bodies change nothing.
        OkGo.<String>post(ConstantUtils.guideWorkMsg).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null != jsonObject) {
                    if ("true".equals(jsonObject.optString("success"))) {
                        // 获取当前消息个数
                        int msgCount = jsonObject.optInt("data");
                        // Example: data 3 with the message badge visible shows this badge and
                        // broadcasts MsgCount 3 + 1 = 4. Data 0 with the message badge hidden
                        // hides this badge and broadcasts 0.
                        if (jsonObject.optInt("data") > 0) {
                            tvGuideWorkCount.setVisibility(View.VISIBLE);
                        } else {
                            tvGuideWorkCount.setVisibility(View.GONE);
                        }
                        // 发送广播刷新底部导航栏消息
                        Intent intent = new Intent();       //创建Intent对象
                        // the tab's badge shows while either count is above 0
                        intent.putExtra("MsgCount", msgCount + (tvMsgCount.getVisibility() == View.VISIBLE ? 1 : 0));
                        // The other badge's visibility is read when this reply arrives, so
                        // whichever of the two replies lands last sends the total the receiver
                        // ends with.
                        intent.setAction(ConstantUtils.ChangeBargeNotice);
                        getActivity().sendBroadcast(intent);    //发送广播
                    }
                }
            }
        });
    }

    /**
     * 简介获取我的消息条数
     */
    private void getMsgCount() {
        // Mirrors getGuideWorkCount for the message badge: data above 0 shows tvMsgCount, and the
        // broadcast adds 1 when the guide-work badge is visible.
        OkGo.<String>post(ConstantUtils.msgNoticeCount).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null != jsonObject) {
                    if ("true".equals(jsonObject.optString("success"))) {
                        // 获取当前消息个数
                        int msgCount = jsonObject.optInt("data");
                        if (msgCount > 0) {
                            tvMsgCount.setVisibility(View.VISIBLE);
                        } else {
                            tvMsgCount.setVisibility(View.GONE);
                        }
                        // 发送广播刷新底部导航栏消息
                        Intent intent = new Intent();           //创建Intent对象
                        // Example: data 2 with the guide-work badge hidden sends MsgCount 2; data
                        // 0 with it visible sends 1.
                        intent.putExtra("MsgCount", msgCount + (tvGuideWorkCount.getVisibility() == View.VISIBLE ? 1 : 0));
                        intent.setAction(ConstantUtils.ChangeBargeNotice);
                        getActivity().sendBroadcast(intent);    //发送广播
                    }
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // 刷新当前消息数
            getMsgCount();
            getGuideWorkCount();
        }
    }
}
