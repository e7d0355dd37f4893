/*
 * Handles clicks on the difficulty-rate row of the practice result screen: every click, whatever
 * view or string it receives, opens the difficulty-rate explanation dialog using the result
 * activity's context.
 */
package com.zaltator.secondary.ui.learn.practice;

import android.view.View;

import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.utils.DialogUtils;

class DifficultyRateClickListener extends OnViolentClickListener {

    final PracticeResultAct resultAct;

    DifficultyRateClickListener(PracticeResultAct resultAct) {
        this.resultAct = resultAct;
    }

    @Override
    public void onClick(View v, String num) {
        DialogUtils.showDifficultyRateExplainDialog(resultAct.getContext());
    }
}
