/*
 * Collects a participant's details for one group of an activity, posts them, then moves on to
 * payment or to the activity's page. onCreate reads the extras into fields and reveals the fee
 * line and the teacher phone row when their flags are "1". It prefills the mobile from stored
 * preferences, then asks the server for an earlier sign-up, whose reply may overwrite the form.
 * submit checks the three required inputs and sends every field with the stored session id. Only a
 * reply with success "true" leads on, and signCharge decides the next screen.
 */
package com.dalnoro.learnremit.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.activities.bean.ActUserInfo;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动报名: signs the user up for an activity's group (extras actId, GroupId, GroupName), or
 * changes the sign-up (the form is filled from GetActUser). A paid sign-up (signCharge "1") goes
 * on to pay the fee (Source "3"); else the activity's page opens. teachMobIsShow "1" asks for the
 * guiding teacher's phone.
 */
public class RegisterActivitiesActivity extends BaseActivity {

    /**
     * Copied from the intent once in onCreate; submit reads them later, inside the network reply.
     */
    private String actId, groupId, signCharge, fee;
    private EditText etName, etMobile, etSchool, etGrade, etClasses, etTeachMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_register_activities);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        ((TextView) findViewById(R.id.tv_title)).setText("活动报名");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        actId = getIntent().getStringExtra("actId");
        groupId = getIntent().getStringExtra("GroupId");
        signCharge = getIntent().getStringExtra("signCharge");
        fee = getIntent().getStringExtra("fee");
        ((TextView) findViewById(R.id.tv_group)).setText("报名组别：" + getIntent().getStringExtra("GroupName"));
        // Only the exact string "1" marks a paid sign-up; null or any other value keeps the fee
        // line hidden. With fee "20" and no introduction the line reads 报名费：¥20, and an
        // introduction, when present, is added on a new line.
        if ("1".equals(signCharge)) {
            TextView tvFee = findViewById(R.id.tv_fee);
            tvFee.setVisibility(View.VISIBLE);
            String introduce = getIntent().getStringExtra("signupFeeIntroduce");
            tvFee.setText("报名费：¥" + fee + (TextUtils.isEmpty(introduce) ? "" : "\n" + introduce));
        }
        // The teacher phone row is hidden unless this flag is "1", but submit sends its field
        // either way, empty when hidden.
        if ("1".equals(getIntent().getStringExtra("teachMobIsShow"))) {
            findViewById(R.id.ll_teach_mob).setVisibility(View.VISIBLE);
        }
        etName = findViewById(R.id.et_name);
        etMobile = findViewById(R.id.et_mobile);
        etSchool = findViewById(R.id.et_school);
        etGrade = findViewById(R.id.et_grade);
        etClasses = findViewById(R.id.et_classes);
        etTeachMob = findViewById(R.id.et_teach_mob);
        // The stored mobile is only a first guess; getActUser's reply replaces it when an earlier
        // sign-up exists.
        etMobile.setText(String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.mobile, "")));
        findViewById(R.id.tv_submit).setOnClickListener(v -> submit());
        // Called after every field is bound, since the reply writes into them.
        getActUser();
    }

    /** A sign-up made before fills the form. */
    private void getActUser() {
        OkGo.<String>post(ConstantUtils.GetActUser)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.sessionId, "")))
                .params("actId", String.valueOf(actId))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ActUserInfo info = JSON.parseObject(response.body(), ActUserInfo.class);
                        // Only a reply with success "true" and non-null data touches the form;
                        // otherwise the form keeps its current contents.
                        if ("true".equals(info.getSuccess()) && info.getData() != null) {
                            etName.setText(info.getData().getUsername());
                            etMobile.setText(info.getData().getMobile());
                            etSchool.setText(info.getData().getSchoolName());
                            etGrade.setText(info.getData().getGrade());
                            etClasses.setText(info.getData().getClasses());
                        }
                    }
                });
    }

    private void submit() {
        String name = etName.getText().toString().trim();
        String mobile = etMobile.getText().toString().trim();
        // Name, mobile and school are required; grade, class and teacher phone may be empty.
        // Inputs are trimmed first, so a field holding only spaces counts as empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(etSchool.getText().toString().trim())) {
            showTextToastShort(this, "请填写姓名、手机号和学校");
            return;
        }
        showLoadingDialog();
        OkGo.<String>post(ConstantUtils.SaveActUser)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.sessionId, "")))
                .params("actId", String.valueOf(actId)).params("actUserGroupsId", String.valueOf(groupId))
                .params("username", name).params("mobile", mobile)
                .params("schoolName", etSchool.getText().toString().trim())
                .params("grade", etGrade.getText().toString().trim())
                .params("classes", etClasses.getText().toString().trim())
                .params("teachMob", etTeachMob.getText().toString().trim())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        // Declared outside the try so the success path below can still show the
                        // server's message.
                        String message = "";
                        try {
                            JSONObject json = new JSONObject(response.body());
                            message = json.optString("message");
                            if (!"true".equals(json.optString("success"))) {
                                showTextToastShort(RegisterActivitiesActivity.this, message);
                                return;
                            }
                        } catch (JSONException e) {
                            showTextToastShort(RegisterActivitiesActivity.this, "报名失败");
                            return;
                        }
                        // The server's message is shown on success too, before the next screen is
                        // chosen.
                        showTextToastShort(RegisterActivitiesActivity.this, message);
                        Intent intent;
                        // Same test as in onCreate. For "1" the payment order opens with Source
                        // "3" and the fee; for anything else the activity page opens. Both screens
                        // receive actId.
                        if ("1".equals(signCharge)) {
                            intent = new Intent(RegisterActivitiesActivity.this, PaymentOrderActivity.class);
                            intent.putExtra("Source", "3");
                            intent.putExtra("fee", fee);
                        } else {
                            intent = new Intent(RegisterActivitiesActivity.this, ImportActivitiesPageActivity.class);
                        }
                        intent.putExtra("actId", actId);
                        startActivity(intent);
                        // Finishing here stops the back key from returning to a form that has
                        // already been submitted.
                        finish();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(RegisterActivitiesActivity.this, "网络请求失败");
                    }
                });
    }
}
