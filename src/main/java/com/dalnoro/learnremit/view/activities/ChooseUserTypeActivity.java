/*
 * Lets the user pick one of four identities from a list and saves the choice to the server before
 * moving on. The list's click listener records the tapped position in selected and highlights that
 * row through the adapter. The next button refuses to go on while selected is still -1. saveType
 * posts the position plus one. Only a reply whose success field reads "true" opens the personal
 * information screen with commitIs "20" and closes this one.
 */
package com.dalnoro.learnremit.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.mine.adapter.UserTypeAdapter;
import com.dalnoro.learnremit.view.mine.adapter.UserTypeBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 身份认证: the server has no identity for the user yet (status "10", extra commitIs). The user
 * picks one of the four kinds of user; it is saved (usrType 1 to 4) and the personal information
 * comes next.
 */
public class ChooseUserTypeActivity extends BaseActivity {

    /**
     * The order of these names fixes the saved code: index 0 is sent as 1 and index 3 as 4, so
     * reordering them changes what the server stores.
     */
    private static final String[] TYPES = {"学生", "家长", "教师", "其他"};
    /**
     * -1 means nothing has been tapped yet; the next button checks this before any request is
     * made.
     */
    private int selected = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_choose_user_type);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        ((TextView) findViewById(R.id.tv_title)).setText("身份认证");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        List<UserTypeBean> types = new ArrayList<>();
        for (String name : TYPES) {
            UserTypeBean type = new UserTypeBean();
            type.setName(name);
            types.add(type);
        }
        UserTypeAdapter adapter = new UserTypeAdapter();
        adapter.setList(types);
        adapter.setOnItemClickListener((a, view, position) -> {
            selected = position;
            adapter.setSelect(position);
        });
        ((RecyclerView) findViewById(R.id.rv_list)).setAdapter(adapter);
        findViewById(R.id.tv_next).setOnClickListener(v -> {
            if (selected < 0) {
                showTextToastShort(this, "请选择您的身份");
            } else {
                saveType();
            }
        });
    }

    private void saveType() {
        showLoadingDialog();
        // Positions are zero-based, hence the plus one: tapping the second row (position 1) sends
        // usrType "2".
        OkGo.<String>post(ConstantUtils.saveUsrType).params("usrType", String.valueOf(selected + 1))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        try {
                            JSONObject json = new JSONObject(response.body());
                            // success is compared as text, and optString turns a JSON boolean true
                            // into "true", so both forms pass. Any other value shows the server's
                            // message and keeps the user on this screen.
                            if (!"true".equals(json.optString("success"))) {
                                showTextToastShort(ChooseUserTypeActivity.this, json.optString("message"));
                                return;
                            }
                        } catch (JSONException e) {
                            showTextToastShort(ChooseUserTypeActivity.this, "保存失败");
                            return;
                        }
                        Intent intent = new Intent(ChooseUserTypeActivity.this, PersonalInformationActivity.class);
                        intent.putExtra("commitIs", "20");
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // The loading dialog shown in saveType is dismissed on failure as well as
                        // on success, so it never outlives the request.
                        dismissLoadingDialog();
                        showTextToastShort(ChooseUserTypeActivity.this, "网络请求失败");
                    }
                });
    }
}
