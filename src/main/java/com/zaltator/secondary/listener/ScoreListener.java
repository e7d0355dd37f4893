/*
 * Funnels score callbacks into onResult: either load method reports true, while onScoreError first
 * shows msg as a short toast and then reports false. onResult has no usable default, so subclasses
 * must override it.
 */
package com.zaltator.secondary.listener;

import com.zaltator.secondary.model.bean.GetScoreRes;
import com.zaltator.secondary.model.bean.HomeworkInfoRes;
import com.zaltator.secondary.utils.ToastUtils2;

public class ScoreListener {

    public void onScoreLoaded(GetScoreRes getScoreRes) {
        onResult(true);
    }

    public void onScoreError(String code,String msg) {
        ToastUtils2.showShortToast(msg);
        onResult(false);
    }

    public void onHomeworkInfoLoaded(HomeworkInfoRes getScoreRes){
        onResult(true);
    }

    public void onResult(boolean result){
        throw null;
    }
}
