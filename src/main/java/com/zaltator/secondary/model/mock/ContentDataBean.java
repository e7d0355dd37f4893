/*
 * Holds one question's content as a Gson-mapped, Serializable bean: a nested
 * TemplateCtrlBean.ModelMobileBean plus audio, record, record time, intro and exam type strings.
 * Under Gson's default naming, fields without @SerializedName read JSON keys spelled exactly like
 * the field, so audio, record and recordtime must match those keys.
 */
package com.zaltator.secondary.model.mock;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContentDataBean implements Serializable {

    //试题内容
    @SerializedName("model_mobile")
    private TemplateCtrlBean.ModelMobileBean modelMobile;

    //参考音
    private String audio;

    //改错录音
    private String record;

    //录音时长
    private String recordtime;

    /**
     * The annotation ties the snake_case keys content_intro and exam_type to these camelCase
     * fields, so renaming a Java field does not change the JSON key read or written.
     */
    @SerializedName("content_intro")
    private String contentIntro;

    @SerializedName("exam_type")
    private String examType;

    public String getAudio() {
        return audio;
    }

    public String getContentIntro() {
        return contentIntro;
    }

    public String getExamType() {
        return examType;
    }

    public TemplateCtrlBean.ModelMobileBean getModelMobile() {
        return modelMobile;
    }

    public String getRecord() {
        return record;
    }

    public String getRecordtime() {
        return recordtime;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setContentIntro(String contentIntro) {
        this.contentIntro = contentIntro;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public void setModelMobile(TemplateCtrlBean.ModelMobileBean modelMobile) {
        this.modelMobile = modelMobile;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public void setRecordtime(String recordtime) {
        this.recordtime = recordtime;
    }
}
