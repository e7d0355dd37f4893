/*
 * Shows two image buttons that start server-checked flows. The listener button posts to the
 * ftfdIndex endpoint and routes to region or materials selection. The practice button reads the
 * stored user role, then either runs the checkQzlAuth request or opens PromoteActivity directly.
 * Each request shows a loading dialog, parses the JSON reply and branches on its success and
 * status fields: statuses 10 and 20 open a warning dialog that leads to profile screens, and 44
 * clears preferences, finishes all tracked activities and returns to login. A payment-success
 * broadcast repeats the authorization check, and the host can queue a simulated click that
 * autoClick runs now or on the next onResume.
 */
package com.dalnoro.learnremit.view.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.PromoteActivity;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.base.BaseFragment;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.activities.ChooseUserTypeActivity;
import com.dalnoro.learnremit.view.activities.PayPromptActivity;
import com.dalnoro.learnremit.view.activities.PersonalInformationActivity;
import com.dalnoro.learnremit.view.prompt.MaterialsSelectionActivity;
import com.dalnoro.learnremit.view.prompt.RegionSelectionActivity;
import com.dalnoro.learnremit.view.prompt.TeachListenActivity;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoteFragment extends BaseFragment {

    private ImageView btnPromptPractice, btnPromptListener;
    /**
     * Pending simulated click from the host: "0" stands for the listener button, "1" for the
     * practice button, and an empty string means nothing is pending; autoClick resets it to empty
     * after acting.
     */
    private String clickBtn = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_promote;
    }


    @Override
    protected void initData() {
        // Registers the payment-success receiver on the host activity; onDestroyView unregisters
        // the same instance, so the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConstantUtils.KDPaySuccess);
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
    }


    @Override
    protected void initView() {
        btnPromptPractice = bindViewId(R.id.btn_prompt_practice);
        btnPromptListener = bindViewId(R.id.btn_prompt_listener);

        btnPromptListener.setOnClickListener(view -> {
            getFTFDIndex();
        });

        btnPromptPractice.setOnClickListener(view -> {
            // The role is read from preferences on every click, so a changed role takes effect
            // without rebuilding the view. Role "1" needs a server authorization check first, role
            // "2" opens PromoteActivity with request code 1 at once, and any other value,
            // including the empty default, does nothing.
            if ("1".equals(SharedPreferencesUtils.get(getActivity(), ConstantUtils.UsrRole, ""))) {
                checkQzlAuth();
            } else if ("2".equals(SharedPreferencesUtils.get(getActivity(), ConstantUtils.UsrRole, ""))) {
                startActivityForResult(new Intent(getActivity(), PromoteActivity.class), 1);
            }

        });

    }

    /**
     * Posts to the ftfdIndex endpoint with no parameters and picks the next screen from the reply:
     * on success the data object's district, grade and edition ids go to
     * MaterialsSelectionActivity, and on failure the status field selects the branch.
     */
    private void getFTFDIndex() {
        showLoadingDialog();
        OkGo.post(ConstantUtils.ftfdIndex)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        String message = "";
                        JSONObject object = null;
                        // If the body is not valid JSON, object stays null and message empty, so
                        // nothing happens beyond dismissing the loading dialog.
                        try {
                            object = new JSONObject(response.body());
                            message = object.optString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (object != null) {
                            String success = object.optString("success");
                            // success is compared as a string; optString renders a JSON boolean
                            // true as "true", and a missing key gives an empty string, which falls
                            // into the failure branch.
                            if ("true".equals(success)) {
                                //通过，进行下一步
                                //进入选择材料
                                dismissLoadingDialog();
                                JSONObject jsonObject = object.optJSONObject("data");
                                // A successful reply without a data object only shows the server
                                // message as a toast.
                                if (jsonObject == null) {
                                    BaseActivity.showTextToastShort(getActivity(), message);
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                // opinion is a display label joined from the two names, e.g.
                                // districtName "A" and gradeName "B" give "A-B".
                                bundle.putString("opinion", jsonObject.optString("districtName") + "-" + jsonObject.optString("gradeName"));
                                bundle.putString("areaId", jsonObject.optString("districtId"));
                                bundle.putString("materialsId", jsonObject.optString("editionId"));
                                bundle.putString("gradeId", jsonObject.optString("gradeId"));
                                Intent intent = new Intent(getContext(), MaterialsSelectionActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                String status = object.optString("status");
                                // Statuses 10 and 20 both mean the profile must be updated;
                                // showWarningDialog later uses the exact value to choose the
                                // screen.
                                if ("10".equals(status) || "20".equals(status)) {
                                    showWarningDialog(status, "您的个人资料需要更新，请更新后再进行其他操作");
                                } else if ("30".equals(status)) {
                                    //进行第一次区域地址选择
                                    Intent intent = new Intent(getActivity(), RegionSelectionActivity.class);
                                    startActivity(intent);
                                } else if ("40".equals(status)) {
                                    //进行第二次选择（选择段，年级）
                                    JSONObject jsonObject = object.optJSONObject("data");
                                    Bundle bundle = new Bundle();
                                    // Unlike the success branch, this one passes districtName on
                                    // its own and sends no materialsId, since the edition is still
                                    // to be chosen.
                                    bundle.putString("opinion", jsonObject.optString("districtName") + "-" + jsonObject.optString("gradeName"));
                                    bundle.putString("gradeId", jsonObject.optString("gradeId"));
                                    bundle.putString("districtName", jsonObject.optString("districtName"));
                                    bundle.putString("areaId", jsonObject.optString("districtId"));
                                    Intent intent = new Intent(getActivity(), MaterialsSelectionActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else if ("44".equals(status)) {
                                    // Status 44 signs the user out: all tracked activities are
                                    // finished, stored preferences cleared and LoginActivity
                                    // started with the new-task flag.
                                    ActivityCollector.finishAll();
                                    BaseActivity.showTextToastShort(getActivity(), "您的账号在其他设备登录，请重新登录");
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    SharedPreferencesUtils.clear(getActivity());
                                    getActivity().startActivity(intent);
                                } else if ("15".equals(status)) {
                                    // Status 15 shows the same message twice, in the profile
                                    // dialog and as a toast.
                                    showCustomDialog(message);
                                    BaseActivity.showTextToastShort(getActivity(), message);
                                } else {
                                    BaseActivity.showTextToastShort(getActivity(), message);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // On a network or HTTP failure the loading dialog is closed and a generic
                        // failure toast replaces any server message.
                        dismissLoadingDialog();
                        BaseActivity.showTextToastShort(getActivity(), "网络请求失败");
                    }
                });
    }


    //去个人中心填写资料
    private void showCustomDialog(String message) {
        // Reuses the microphone-setting layout with its message replaced. Confirm opens
        // PersonalInformationActivity with commitIs "20" but leaves the dialog open; cancel only
        // dismisses it.
        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_microphone_setting);

        TextView tvMsg = dialog.findViewById(R.id.tv_message);
        tvMsg.setBackgroundResource(R.drawable.bg_white_radius_18);

        TextView queding = dialog.findViewById(R.id.queding);
        TextView quxiao = dialog.findViewById(R.id.quxiao);


        queding.setOnClickListener(v -> {

            //这里需要去个人信息
            Intent intent = new Intent(getActivity(), PersonalInformationActivity.class);
            intent.putExtra("commitIs", "20");
            startActivity(intent);
        });

        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvMsg.setText(message);

        // The transparent background, full width and centring are applied only on API 26 and
        // later; older versions keep the default dialog window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }

        // The dialog closes only through its cancel button, not through back or an outside touch.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Posts to the checkUserInfo endpoint and opens TeachListenActivity on success; failures are
     * handled by the reply's own status field (44, 10/20 or other), not by the status parameter.
     */
    private void checkUserInfoStatus(String status) {
        showLoadingDialog();
        OkGo.post(ConstantUtils.checkUserInfo)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        String message = "";
                        String code = "";
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response.body());
                            message = object.optString("message");
                            // code is read inside the try, so it stays an empty string if parsing
                            // fails, which keeps the equals calls below from throwing.
                            code = object.optString("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (object != null) {
                            String success = object.optString("success");
                            if ("true".equals(success)) {
                                //通过，进行下一步
                                dismissLoadingDialog();
                                Intent intent = new Intent(getActivity(), TeachListenActivity.class);
                                startActivity(intent);
                            } else {
                                if (code.equals("44")) {
                                    ActivityCollector.finishAll();
                                    BaseActivity.showTextToastShort(getActivity(), "您的账号在其他设备登录，请重新登录");

                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    SharedPreferencesUtils.clear(getActivity());
                                    getActivity().startActivity(intent);
                                } else if (code.equals("10") || code.equals("20")) {
                                    showWarningDialog(code, "请更新您的个人资料");
                                } else {
                                    BaseActivity.showTextToastShort(getActivity(), message);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        BaseActivity.showTextToastShort(getActivity(), "网络请求失败");
                    }
                });
    }

    /**
     * Posts to the checkQzlAuth endpoint and routes a successful reply that has data by status:
     * "1" opens PromoteActivity with the userId, while "0", "2" or "3" open PayPromptActivity with
     * Source "5", the status, the userId and kdProdAmount as the price. Both screens use request
     * code 1, and the payment-success receiver calls this again, so a finished payment moves on
     * once the status becomes "1".
     */
    private void checkQzlAuth() {
        showLoadingDialog();
        OkGo.post(ConstantUtils.checkQzlAuth)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        String message = "";
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response.body());
                            message = object.optString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (object != null) {
                            // optString returns an empty string for a missing status, so the
                            // equals calls in the failure branch cannot throw.
                            String status = object.optString("status");
                            String success = object.optString("success");
                            JSONObject dataObject = object.optJSONObject("data");
                            if ("true".equals(success)) {
                                if (dataObject != null) {
                                    if ("1".equals(status)) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("userId", dataObject.optString("userId"));
                                        Intent intent = new Intent(getActivity(), PromoteActivity.class);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 1);

                                    } else if ("0".equals(status) || "2".equals(status) || "3".equals(status)) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("Source", "5");
                                        bundle.putString("status", status);
                                        bundle.putString("userId", dataObject.optString("userId"));
                                        bundle.putString("price", dataObject.optString("kdProdAmount"));

                                        Intent intent = new Intent(getActivity(), PayPromptActivity.class);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 1);
                                    } else {
                                        // Success with an unknown status only shows the server
                                        // message.
                                        BaseActivity.showTextToastShort(getActivity(), message);
                                    }
                                } else {
                                    BaseActivity.showTextToastShort(getActivity(), message);
                                }
                            } else {
                                // Failure statuses follow the same 10/20 and 44 handling as the
                                // other requests.
                                if (status.equals("10") || status.equals("20")) {
                                    showWarningDialog(status, "您的个人资料需要更新，请更新后再进行其他操作");
                                } else if (status.equals("44")) {
                                    ActivityCollector.finishAll();
                                    BaseActivity.showTextToastShort(getActivity(), "您的账号在其他设备登录，请重新登录");

                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    SharedPreferencesUtils.clear(getActivity());
                                    getActivity().startActivity(intent);
                                } else {
                                    BaseActivity.showTextToastShort(getActivity(), message);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        BaseActivity.showTextToastShort(getActivity(), "网络请求失败");
                    }
                });
    }

    private void showWarningDialog(String status, String message) {
        // Builds a transparent-background dialog from dialog_update_info. Its confirm button opens
        // ChooseUserTypeActivity for status "10" or PersonalInformationActivity for "20", passing
        // the status as commitIs, and any other status only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View view = View.inflate(getActivity(), R.layout.dialog_update_info, null);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setView(view);

        // show must come before findViewById, because AlertDialog installs the view set through
        // setView only when it is shown; looking the views up earlier returns null.
        dialog.show();
        TextView tvConfirm = dialog.findViewById(R.id.tv_confirm);
        TextView tvContent = dialog.findViewById(R.id.tv_content);


        tvContent.setText(message);
        tvConfirm.setText("去更新资料");
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status.equals("10")) {
                    Intent intent = new Intent(getActivity(), ChooseUserTypeActivity.class);
                    intent.putExtra("commitIs", status);
                    startActivity(intent);
                } else if (status.equals("20")) {
                    Intent intent = new Intent(getActivity(), PersonalInformationActivity.class);
                    intent.putExtra("commitIs", status);
                    startActivity(intent);
                }
                // The dialog is dismissed after any navigation, so each warning leads to at most
                // one screen.
                dialog.dismiss();
            }
        });
    }

    /**
     * Handles only KDPaySuccess, repeating the authorization check so the flow continues after
     * payment without another tap.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(ConstantUtils.KDPaySuccess)) {
                checkQzlAuth();
            }
        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver registered in initData.
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
    }

    /**
     * Stores the requested click. If the fragment is attached it runs at once, otherwise onResume
     * runs it later; autoClick clears the value either way, so the click fires only once.
     */
    public void receiveDataFromActivity(String clickBtn) {
        this.clickBtn = clickBtn;
        if (getActivity() != null) {
            autoClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty clickBtn means no click is pending, so an ordinary resume does nothing.
        if (!TextUtils.isEmpty(clickBtn)) {
            autoClick();
        }
    }

    public void autoClick() {
        // "0" repeats the listener button's request; "1" repeats the practice button's role check
        // and navigation.
        if ("0".equals(clickBtn)) {
            getFTFDIndex();
        }
        if ("1".equals(clickBtn)) {
            if ("1".equals(SharedPreferencesUtils.get(getActivity(), ConstantUtils.UsrRole, ""))) {
                Log.d("-------", "autoClick: -111");
                checkQzlAuth();
            } else if ("2".equals(SharedPreferencesUtils.get(getActivity(), ConstantUtils.UsrRole, ""))) {
                Log.d("-------", "autoClick: -222");
                startActivityForResult(new Intent(getActivity(), PromoteActivity.class), 1);
            }
        }
        // Cleared after both checks, so a later onResume does not repeat the click; unknown values
        // are discarded the same way.
        clickBtn = "";
    }
}
