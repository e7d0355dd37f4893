/*
 * Runs a login as a short transient step: it reads "f_transfer_to" and "f_json_data" from the
 * intent and logs in as a student for 1 or a teacher for 2, using the configured channel id. On
 * success it opens the matching main activity. Both success and error report the outcome to
 * EtsManager and then finish. Any other value finishes at once without reporting.
 */
package com.zaltator.secondary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnInfoCheckListener;
import com.zaltator.secondary.ui.main.BaseSimpleAct;
import com.zaltator.secondary.utils.EtsManager;
import com.zaltator.secondary.utils.ChannelConfig;
import com.zaltator.secondary.utils.StudentUtils;
import com.zaltator.secondary.utils.TeacherUtils;
import com.zaltator.secondary.utils.ToastUtils2;

public class EtsTransferAct extends BaseSimpleAct {

    /**
     * The loading animation stays up until the listener fires. The error path toasts the message
     * and reports false with the code. The success path starts EtsMainStudentAct, then reports
     * true with an empty code and message.
     */
    private void checkStudentLogin(String channelId, String jsonData) {

        showDuckLoading();
        OnInfoCheckListener checkListener = new OnInfoCheckListener() {
            @Override
            public void onResultError(String code, String errorMsg) {
                hideDuckLoading();
                ToastUtils2.showShortToast(errorMsg);
                EtsManager.getInstance().loginResult(false, code, errorMsg);
                finish();
            }

            @Override
            public void onResultSuccess() {
                hideDuckLoading();
                Intent mainAct = new Intent(getContext(), EtsMainStudentAct.class);
                startActivity(mainAct);
                EtsManager.getInstance().loginResult(true, "", "");
                finish();
            }
        };

        StudentUtils.getInstance().login(this, channelId, jsonData, checkListener);

    }

    /**
     * Same flow as the student login, except it goes through TeacherUtils.loginTeacher, which
     * takes no activity, and opens EtsMainTeacherAct.
     */
    private void checkTeacherLogin(String channelId, String jsonData) {

        showDuckLoading();
        TeacherUtils.getInstance().loginTeacher(channelId, jsonData, new OnInfoCheckListener() {
            @Override
            public void onResultError(String code, String errorMsg) {
                hideDuckLoading();
                ToastUtils2.showShortToast(errorMsg);
                EtsManager.getInstance().loginResult(false, code, errorMsg);
                finish();
            }

            @Override
            public void onResultSuccess() {
                hideDuckLoading();
                Intent mainAct = new Intent(getContext(), EtsMainTeacherAct.class);
                startActivity(mainAct);
                EtsManager.getInstance().loginResult(true, "", "");
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this line
        // must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_ets_transfer);

        // Must come before either login check, because both call showDuckLoading.
        initDuckLoadingViews();

        String channelId = ChannelConfig.INSTANCE.getChannelId();

        // Defaults to 0 when the extra is missing, which falls through to finish below.
        int transferTo = getIntent().getIntExtra("f_transfer_to", 0);
        String jsonData = getIntent().getStringExtra("f_json_data");

        // 1: student login, 2: teacher login
        if (transferTo == 1) {
            checkStudentLogin(channelId, jsonData);
        } else if (transferTo == 2) {
            checkTeacherLogin(channelId, jsonData);
        } else {
            finish();
        }
    }
}
