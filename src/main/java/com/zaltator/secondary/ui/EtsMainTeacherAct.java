/*
 * Teacher home screen with two entries, arrange work and check work, and each one opens
 * EtsTeacherWorkAct on a web page. onCreate sets the layout, tints the status bar with the teacher
 * top-bar color, and then initViews sets the title and wires both entries. Both entries build the
 * page address the same way: the login URL carries the saved token, and its callback_url points at
 * the target page, which carries the token again.
 */
package com.zaltator.secondary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.StatusBarUtils;
import com.zaltator.secondary.utils.SystemConstant;

public class EtsMainTeacherAct extends BaseActivity {

    // ========== 事件处理方法 ==========

    private void openCheckWork() {
        String token = AppPrefsUtils.getToken();
        // With login address L, token t and check-task address C, the result is
        // L?token=t&callback_url=C?token=t; the callback part is appended as it is, without URL
        // encoding.
        String webUrl = SystemConstant.loginUrl + "?token=" + token
                + "&callback_url=" + SystemConstant.checkTaskUrl + "?token=" + token;
        Intent intent = new Intent(getContext(), EtsTeacherWorkAct.class);
        intent.putExtra("webUrl", webUrl);
        startActivity(intent);
    }

    // ========== 初始化方法 ==========

    private void initViews() {
        initTopBar("", getString(R.string.str_work_title), "");
        setDarkTopBar();

        findViewById(R.id.layout_work_arrange).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String sign) {
                openArrangeWork();
            }
        });

        findViewById(R.id.layout_work_check).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String sign) {
                openCheckWork();
            }
        });
    }

    private void openArrangeWork() {
        String token = AppPrefsUtils.getToken();
        // The same pattern as openCheckWork, but the callback points at the publish-homework
        // address.
        String webUrl = SystemConstant.loginUrl + "?token=" + token
                + "&callback_url=" + SystemConstant.publishHomeworkUrl + "?token=" + token;
        Intent intent = new Intent(getContext(), EtsTeacherWorkAct.class);
        intent.putExtra("webUrl", webUrl);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ets_main_teacher);
        int topBarColor = ContextCompat.getColor(this, R.color.top_bar_background_teacher);
        StatusBarUtils.getInstance().setStatusBarColor(this, topBarColor);
        initViews();
    }
}
