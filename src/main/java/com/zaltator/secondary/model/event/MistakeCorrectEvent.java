/*
 * Wraps one MistakeBean so it travels as a single object; the constructor stores the reference as
 * given and the setter can swap it.
 */
package com.zaltator.secondary.model.event;

import com.zaltator.secondary.model.bean.MistakeBean;

/**
 * 携带错题数据的批改事件
 * */
public class MistakeCorrectEvent {
    private MistakeBean mistakeBean;

    public MistakeCorrectEvent(MistakeBean mistakeBean){
        this.mistakeBean = mistakeBean;
    }

    public MistakeBean getMistakeBean() {
        return mistakeBean;
    }

    public void setMistakeBean(MistakeBean mistakeBean) {
        this.mistakeBean = mistakeBean;
    }
}
