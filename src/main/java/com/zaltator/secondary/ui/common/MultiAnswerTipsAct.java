/*
 * Bottom-sheet style tip screen for multiple-choice answering. Tapping the dim background or the
 * OK button closes it, and the do-not-remind button records a preference before closing; every
 * close uses the same slide-down exit animation.
 */
package com.zaltator.secondary.ui.common;

import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zaltator.secondary.R;
import com.zaltator.secondary.ui.main.BaseSimpleAct;
import com.zaltator.secondary.utils.AppPrefsUtils;

/**
 * 多选题答题提示 Activity。
 */
public class MultiAnswerTipsAct extends BaseSimpleAct {

    private void bindClickListeners() {
        // 点击遮层关闭弹窗
        FrameLayout rootView = findViewById(R.id.fl_root_view);
        rootView.setOnClickListener(v -> {
            finish();
            // Called right after finish so this transition replaces the default exit animation.
            overridePendingTransition(R.anim.push_bottom_in, R.anim.dlg_bottom_out);
        });

        // 消费内容区域点击，避免穿透到底层
        LinearLayout contentView = findViewById(R.id.ll_content);
        // An empty listener still consumes the tap, so touches inside the content never reach the
        // root view and close the sheet.
        contentView.setOnClickListener(v -> { });

        // 确认关闭弹窗
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.push_bottom_in, R.anim.dlg_bottom_out);
        });

        // 不再提示，并关闭弹窗
        findViewById(R.id.btn_not_remind).setOnClickListener(v -> {
            // The flag is saved before finishing so the choice persists even though the screen is
            // closing.
            AppPrefsUtils.setMultiAnswerTipsShowed();
            finish();
            overridePendingTransition(R.anim.push_bottom_in, R.anim.dlg_bottom_out);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_mulit_answer_tips);
        bindClickListeners();
    }
}
