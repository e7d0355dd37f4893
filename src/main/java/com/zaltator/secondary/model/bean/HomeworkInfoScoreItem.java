/*
 * Holds one scored item of a homework result as a serializable bean that Gson fills from JSON.
 * @SerializedName maps snake_case keys such as entity_id, detail_file, audio, standard_score and
 * real_score onto camel-case fields, while order and detail bind under their own names. The
 * accessors only read or write fields, with no checks or defaults.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomeworkInfoScoreItem extends BaseRespone implements Serializable {

    @SerializedName("entity_id")
    private int entityId;

    /**
     * 排序号
     */
    private int order;
    /**
     * 详细信息文件
     */
    @SerializedName("detail_file")
    private String xmlUrl;
    /**
     * Gson leaves this null when the JSON has no audio key, and getAudioUrl returns it unchanged.
     */
    @SerializedName("audio")
    private String audioUrl;

    /**
     * 引擎分数
     */
    @SerializedName("standard_score")
    private String engineScore;
    /**
     * 最终分数
     */
    @SerializedName("real_score")
    private String realScore;
    /**
     * 评测详情
     */
    private String detail;
    
    
    public String getAudioUrl() {
    	
        return audioUrl;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Both scores stay as the strings received, so any arithmetic or comparison needs the caller
     * to parse them first.
     */
    public String getEngineScore() {
        return engineScore;
    }

    public int getEntityId() {
        return entityId;
    }

    public int getOrder() {
        return order;
    }

    public String getRealScore() {
        return realScore;
    }

    public String getXmlUrl() {
        return xmlUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
    public void setEngineScore(String engineScore) {
        this.engineScore = engineScore;
    }
    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }
    public void setOrder(int order) {
        this.order = order;
    }
    public void setRealScore(String realScore) {
        this.realScore = realScore;
    }


    public void setXmlUrl(String xmlUrl) {
        this.xmlUrl = xmlUrl;
    }
}
