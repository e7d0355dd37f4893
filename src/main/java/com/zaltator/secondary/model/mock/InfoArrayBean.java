/*
 * A Serializable bean of four strings, xth, th, stid and answer, each with a plain getter and
 * setter; it has no Gson annotations, so any JSON mapping with default naming uses the field names
 * themselves as keys.
 */
package com.zaltator.secondary.model.mock;

import java.io.Serializable;

public class InfoArrayBean implements Serializable {

    //大题ID
    private String xth;

    //大题小题ID
    private String th;

    //单个选项题选项ID- id
    private String stid;

    //选项结果
    private String answer;

    public String getAnswer() {
        return answer;
    }

    public String getStid() {
        return stid;
    }

    public String getTh() {
        return th;
    }

    public String getXth() {
        return xth;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setStid(String stid) {
        this.stid = stid;
    }

    public void setTh(String th) {
        this.th = th;
    }

    public void setXth(String xth) {
        this.xth = xth;
    }
}
