/*
 * Shows one activity's detail picture and leads the user into signing up for it. On creation the
 * activity id from the intent is posted to the detail endpoint. Its response fills the group id
 * and name lists and the fee and type strings, which every sign-up path copies into the bundle for
 * the registration screen. Tapping the sign-up button first posts a profile check, and only its
 * success moves the user on: straight to registration when there is one group, or through a popup
 * list of groups when there are several. Failed responses either toast the server message, offer a
 * profile update dialog, or, on status "44", close all activities, clear stored preferences and
 * open the login screen.
 */
package com.dalnoro.learnremit.view.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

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
import com.dalnoro.learnremit.view.activities.ChooseUserTypeActivity;
import com.dalnoro.learnremit.view.activities.PersonalInformationActivity;
import com.dalnoro.learnremit.view.activities.RegisterActivitiesActivity;
import com.dalnoro.learnremit.view.activities.adapter.PopListAdapter;
import com.dalnoro.learnremit.view.activities.bean.GradBean;
import com.dalnoro.learnremit.view.bean.ActDetailInfoBean;
import com.dalnoro.learnremit.weigth.AnimUtil;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    TextView tvSignUp;
    private TextView tv_title;
    /**
     * Read from the intent extra "actId"; sent as "id" in the detail request and forwarded to the
     * registration screen.
     */
    private String actId;
    /**
     * These four strings are copied from the detail response when it succeeds and stay null until
     * then.
     */
    private String isNew;
    private String actType;
    private String signCharge;
    private String fee;
    ImageView imageView;
    /**
     * Null until the detail response is parsed. The single-group branch of checkUserInfo tests it,
     * while onItemClick and signUp dereference it directly and so depend on the groups having been
     * loaded first.
     */
    private ActDetailInfoBean detailInfoBean;
    private static final int GROUP_TYPE_MULTI = 0x01;
    private static final int GROUP_TYPE_SIGNGLE = 0x02;
    private PopupWindow popupWindow;
    /**
     * Window alpha last applied by the dimming animation, between 0.5 and 1.
     */
    private float bgAlpha = 1f;
    /**
     * True while the window is dimmed or fading toward 0.5. Each toggleBright call flips it, so
     * calls must come in pairs (popup opened, popup dismissed) for the window to end at full
     * alpha.
     */
    private boolean bright = false;
    private String sourceType;
    /**
     * Rows for the group popup, rebuilt from GroupId and GroupName each time show creates the
     * popup.
     */
    List<GradBean> list = new ArrayList<>();
    /**
     * Group ids and names are parallel by index: entry i of one belongs with entry i of the other.
     * Both start empty and are replaced by fixed-size lists split from comma-separated response
     * fields; show and onItemClick index GroupId with positions taken from GroupName, so both need
     * the same length. Example: "3,7" and "A,B" give the groups (3, A) and (7, B).
     */
    private List<String> GroupId = new ArrayList<>();
    private List<String> GroupName = new ArrayList<>();

    /**
     * Group index read by signUp type 1.
     */
    private int selectPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_activities_detail);

        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(),findViewById(R.id.rl_title));
        // 状态栏暗色模式
        StatusCompatibilityUtil.darkMode(this, true);


        actId = getIntent().getStringExtra("actId");

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("活动详情");

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvSignUp = findViewById(R.id.tv_sign_up);
        imageView = findViewById(R.id.iv_activities_pic);

        getActDetail();

        // The button always runs the profile check first; navigation only happens inside that
        // request's success callback.
        tvSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUserInfo(2);

            }
        });


    }

    private void checkUserInfo(int type) {
        showLoadingDialog();

        // Sent with no parameters, and the body is read as raw JSON rather than as a bean. If the
        // body fails to parse, jsonObject stays null and the callback only dismisses the loader.
        OkGo.post(ConstantUtils.checkUserInfo).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                // 基本资料提交状态
                String status = "";
                // 基本资料接口返回json消息
                String message = "";


                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.body());
                    message = jsonObject.optString("message");
                    status = jsonObject.optString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonObject != null) {


                    if ("true".equals(jsonObject.optString("success"))) {

                        // Several groups: the user picks one from the popup. The toggleBright here
                        // dims the window, and the popup's dismiss listener restores it.
                        if (GroupName.size()>1){
                            show(tvSignUp);
                            toggleBright();

                        }else if (!GroupName.isEmpty() && detailInfoBean != null) {
                            // Exactly one group goes straight to registration with index 0; a name
                            // field without a comma also lands here, since split then returns one
                            // element. If no groups are loaded yet or the bean is null, the tap
                            // does nothing.
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("GroupName",GroupName.get(0));
                            bundle1.putString("GroupId",GroupId.get(0));
                            bundle1.putString("actId",actId);
                            bundle1.putString("fee",fee);
                            bundle1.putString("isNew",isNew);
                            bundle1.putString("actType",actType);
                            bundle1.putString("signCharge",signCharge);
                            bundle1.putString("signupFeeIntroduce",detailInfoBean.getData().getSignupFeeIntroduce());
                            bundle1.putString("teachMobIsShow",detailInfoBean.getData().getTeachMobIsShow());

                            readyGo(RegisterActivitiesActivity.class, bundle1);
                            finish();
                        }


                    } else {
                        // Starting from the application context rather than an activity requires
                        // FLAG_ACTIVITY_NEW_TASK, and all activities are finished first so login
                        // opens on its own.
                        if (status.equals("44")) {
                            ActivityCollector.finishAll();
                            showTextToastShort(getApplicationContext(), "您的账号在其他设备登录，请重新登录");
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SharedPreferencesUtils.clear(getApplicationContext());
                            getApplicationContext().startActivity(intent);
                        } else if (status.equals("10") || status.equals("20")) {
                            // Statuses "10" and "20" open the update dialog; any other failure
                            // only toasts the server message.
                            showWarningDialog(status, "请更新您的个人资料", type);

                        } else {
                            showTextToastShort(ActivitiesDetailActivity.this, message);
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(ActivitiesDetailActivity.this, "网络请求失败");
            }
        });
    }

    /**
     * Builds the same bundle as the click paths. Type 1 takes the group at selectPos and closes
     * the popup; type 2 takes the first group; any other type does nothing. Both call get on the
     * group lists, so groups must be loaded or an IndexOutOfBoundsException is thrown.
     */
    private void signUp(int type) {
        if (type == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("GroupName", GroupName.get(selectPos));
            bundle.putString("GroupId", GroupId.get(selectPos));
            bundle.putString("actId" , actId);
            bundle.putString("fee" , fee);
            bundle.putString("isNew", isNew);
            bundle.putString("actType", actType);
            bundle.putString("signCharge", signCharge);
            bundle.putString("signupFeeIntroduce",detailInfoBean.getData().getSignupFeeIntroduce());
            bundle.putString("teachMobIsShow",detailInfoBean.getData().getTeachMobIsShow());

            readyGo(RegisterActivitiesActivity.class, bundle);
            popupWindow.dismiss();
            finish();

        } else if (type == 2) {
            Bundle bundle = new Bundle();
            bundle.putString("GroupName", GroupName.get(0));
            bundle.putString("GroupId", GroupId.get(0));

            bundle.putString("actId" , actId);
            bundle.putString("fee" , fee);
            bundle.putString("isNew", isNew);
            bundle.putString("actType", actType);
            bundle.putString("signCharge", signCharge);
            bundle.putString("signupFeeIntroduce",detailInfoBean.getData().getSignupFeeIntroduce());
            bundle.putString("teachMobIsShow",detailInfoBean.getData().getTeachMobIsShow());
            readyGo(RegisterActivitiesActivity.class, bundle);
            finish();

        }

    }

    /**
     * The confirm button opens ChooseUserTypeActivity for "10" or PersonalInformationActivity for
     * "20", passing the status as "commitIs". The dialog closes after either tap, and this screen
     * stays open beneath it.
     */
    private void showWarningDialog(String status, String message, int type) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_update_info, null);
        // A transparent window background lets only the inflated layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setView(view);
        dialog.show();

        // These lookups come after show() because AlertDialog installs the view set with setView
        // only while it is being shown; looking them up earlier would return null.
        TextView tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);

        tv_content.setText(message);
        tv_confirm.setText("去更新");

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status.equals("10")) {
                    Intent intent = new Intent(ActivitiesDetailActivity.this, ChooseUserTypeActivity.class);
                    intent.putExtra("commitIs", status);
                    startActivity(intent);

                } else if (status.equals("20")) {
                    Intent intent = new Intent(ActivitiesDetailActivity.this, PersonalInformationActivity.class);
                    intent.putExtra("commitIs", status);
                    startActivity(intent);
                }

                dialog.dismiss();
            }
        });
    }


    private void getActDetail() {
        showLoadingDialog();
        PostRequest postRequest = OkGo.post(ConstantUtils.GetActDetail);
        // Session id comes from shared preferences, defaulting to "" when none is stored.
        postRequest.params("sessionId", String.valueOf(SharedPreferencesUtils.get(ActivitiesDetailActivity.this, ConstantUtils.sessionId, "")));
        postRequest.params("id", actId);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                detailInfoBean = JSON.parseObject(response.body(), ActDetailInfoBean.class);
                // success is compared as the string "true", not as a boolean.
                if ("true".equals(detailInfoBean.getSuccess())) {

                    // Each split yields a fixed-size list backed by the array, so these lists
                    // cannot be added to or removed from later.
                    GroupId = Arrays.asList(detailInfoBean.getData().getGroupClassify().split(","));
                    GroupName = Arrays.asList(detailInfoBean.getData().getGroupClassifyName().split(","));
                    isNew = detailInfoBean.getData().getIsNew();
                    actType = detailInfoBean.getData().getActType();
                    fee = detailInfoBean.getData().getSignupFee();
                    signCharge = detailInfoBean.getData().getSignupCharge();

                    // Loads at the image's original size. RGB_565 uses 2 bytes per pixel instead
                    // of 4, which halves memory for a large picture. White shows while loading and
                    // on error.
                    Glide.with(ActivitiesDetailActivity.this)
                            .load("https://statics.example/zwpgupl/dst" + detailInfoBean.getData().getExplainPict())
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .placeholder(R.color.white)
                            .error(R.color.white)
                            .into(imageView);

                } else {
                    // Status "44" triggers the same logout path used by checkUserInfo.
                    if(detailInfoBean.getSuccess().equals("false")&&detailInfoBean.getStatus().equals("44")){
                        ActivityCollector.finishAll();
                        showTextToastShort(ActivitiesDetailActivity.this,"您的账号在其他设备登录，请重新登录");
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SharedPreferencesUtils.clear(getApplicationContext());
                        getApplication().startActivity(intent);
                    }else{

                        Toast.makeText(ActivitiesDetailActivity.this, detailInfoBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                Toast.makeText(ActivitiesDetailActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Returns early while a popup is already showing, so repeated taps don't stack popups. Rows
     * are taken from the group lists as they are at the moment of the call.
     */
    public void show(View v) {
        if (popupWindow != null && popupWindow.isShowing()) return;

        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_pop_windows, null);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        ListView listView = layout.findViewById(R.id.listView);

        // Cleared first so reopening the popup doesn't duplicate rows.
        list.clear();
        for (int i = 0; i < GroupName.size(); i++) {

            list.add(new GradBean(GroupId.get(i) + "", GroupName.get(i)));
        }

        PopListAdapter mAdapter = new PopListAdapter(this, list);
        listView.setAdapter(mAdapter);
        // Row taps go to this activity's onItemClick.
        listView.setOnItemClickListener(this);


        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.Popupwindow);
        // 获取按钮在屏幕上的位置
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);


        // Every dismissal (cancel button, row tap or any other close) runs toggleBright again,
        // undoing the dimming started in checkUserInfo.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                toggleBright();
            }
        });
        layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


    }

    /**
     * Position maps straight to the same index in GroupName and GroupId, because show built the
     * rows in that order. The popup is dismissed before finish, so the dismiss listener's restore
     * animation still starts.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("GroupName", GroupName.get(position));
        bundle.putString("GroupId", GroupId.get(position));
            bundle.putString("actId", actId);
            bundle.putString("fee", fee);
        bundle.putString("isNew", isNew);
        bundle.putString("actType", actType);
        bundle.putString("signCharge", signCharge);
        bundle.putString("signupFeeIntroduce",detailInfoBean.getData().getSignupFeeIntroduce());
        bundle.putString("teachMobIsShow",detailInfoBean.getData().getTeachMobIsShow());


        readyGo(RegisterActivitiesActivity.class, bundle);

        popupWindow.dismiss();
        finish();

    }

    /**
     * The animator always runs from 0.5 to 1 over 350 ms, and only the mapping in progress sets
     * the direction. Example: at progress 0.8 the window alpha is 1.5 − 0.8 = 0.7 while dimming,
     * and 0.8 while restoring.
     */
    private void toggleBright() {
        // The direction is taken and the state flipped when the animation starts, so a toggle
        // that comes before the previous animation ends still runs the other way.
        final boolean wasBright = bright;
        bright = !bright;
        AnimUtil animUtil = new AnimUtil();
        //三个参数分别为：起始值 结束值 时长，那么整个动画回调过来的值就是从0.5f--1f的
        animUtil.setValueAnimator(0.5f, 1f, 350);
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {
                bgAlpha = wasBright ? progress : (1.5f - progress);//未变暗时从1渐变到0.5，变暗时从0.5渐变回1
                backgroundAlpha(bgAlpha);
            }
        });
        animUtil.startAnimator();
    }

    /**
     * Writes the alpha into the activity window's layout attributes and reapplies them. It is
     * called on every animation frame, and FLAG_DIM_BEHIND is added each time.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
