/*
 * Callback interface that receives a whole list of AnswerBean objects in one call.
 */
package com.zaltator.secondary.listener;

import com.zaltator.secondary.model.bean.AnswerBean;

import java.util.List;

public interface OnAnswersListener {

    /**
     * 获得答案集
     * @param answers 答案集
     */
    void onAnswersLoaded(List<AnswerBean> answers);
}
