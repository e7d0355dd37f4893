/*
 * Holds one scored answer read from a JSON payload. Gson maps the snake_case keys onto these
 * fields through @SerializedName, and fields without the annotation use their own names as keys.
 * Every value except scoreRate arrives as a String, including the scores and the order.
 * getEntityOrder combines id and order into the same "id_order" key that DialoguePaperItemBean
 * builds.
 */
package com.zaltator.secondary.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetScoreBean implements Serializable {
    @SerializedName("entity_id")
    private String entityId;
    private String detail;
    @SerializedName("standard_score")
    private String engineScore;//AI评分
    @SerializedName("audio")
    private String audioUrl;
    private String order;
    @SerializedName("real_score")
    private String realScore;
    @SerializedName("detail_file")
    private String xmlUrl;
    @SerializedName("sequence_id")
    private String sequenceId;
    @SerializedName("score_rate")
    private float scoreRate;

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getDetail() {
        return detail;
    }

    public String getEngineScore() {
        return engineScore;
    }

    public String getEntityId() {
        return entityId;
    }

    /**
     * Because order is a String here, a null order prints as "null", giving for example
     * "E12_null".
     */
    public String getEntityOrder(){
        return getEntityId()+"_"+ getOrder();
    }

    public String getOrder() {
        return order;
    }

    public String getRealScore() {
        return realScore;
    }

    public float getScoreRate() {
        return scoreRate;
    }

    public String getSequenceId() {
        return sequenceId;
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

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setRealScore(String realScore) {
        this.realScore = realScore;
    }

    public void setScoreRate(float scoreRate) {
        this.scoreRate = scoreRate;
    }

    public void setSequenceId(String sequenceId) {
        this.sequenceId = sequenceId;
    }

    public void setXmlUrl(String xmlUrl) {
        this.xmlUrl = xmlUrl;
    }
}
