/*
 * Carries a homework result: points, completion, status, timing, per-entity info, data rows, a
 * score list and a dimension breakdown. It nests another instance of its own type as
 * last_complete, so a result can carry an earlier completed result, which may itself carry
 * another. The entity list is created on first access, while the score and data lists can be null.
 * Pass status is stored as an int and read as a boolean through isPass.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeworkInfoRes extends BaseRespone implements Serializable {
    private float point;
    private int complete;

    private List<HomeworkInfoScoreItem> score;
    @SerializedName("avg_point")
    private float avgPoint;
    /**
     * A field of this same type, so its depth is limited only by the incoming data. Each nested
     * level has its own lists and its own last_complete.
     */
    private HomeworkInfoRes last_complete;
    private List<HomeworkInfoDataItem> data;
    private int status;
    @SerializedName("total_point")
    private float totalPoint;
    @SerializedName("overtime")
    private int overTime;//是否超时
    private List<HomeWorkEntityInfoBean> entity_info;
    @SerializedName("use_time")
    private int useTime;//做题的用时
    @SerializedName("submit_time")
    private String submitTime;//提交时间
    private AudioSyncRes.DimensionScore dimension_score;//多维度

    /**
     * Defaults to 0, so isPass is false unless the payload or setPass supplies 1.
     */
    private int pass = 0;

    public float getAvgPoint() {
        return avgPoint;
    }

    public int getComplete() {
        return complete;
    }

    public List<HomeworkInfoDataItem> getData() {
        return data;
    }

    public AudioSyncRes.DimensionScore getDimensionScore() {
        return dimension_score;
    }

    /**
     * Lazy creation means that even after setEntityInfo(null), callers get an empty list instead
     * of null.
     */
    public List<HomeWorkEntityInfoBean> getEntityInfo() {
        if(entity_info == null){
            entity_info = new ArrayList<>();
        }
        return entity_info;
    }

    public HomeworkInfoRes getLastComplete() {
        return last_complete;
    }


    public int getOverTime() {
        return overTime;
    }

    public int getPass() {
        return pass;
    }

    public float getPoint() {
        return point;
    }

    public List<HomeworkInfoScoreItem> getScore() {
        return score;
    }

    public int getStatus() {
        return status;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public float getTotalPoint() {
        return totalPoint;
    }

    public int getUseTime() {
        return useTime;
    }

    /**
     * Only the exact value 1 counts as passed. Values such as 2 or -1 read as false.
     */
    public boolean isPass(){
        return getPass() == 1;
    }

    public void setAvgPoint(float avgPoint) {
        this.avgPoint = avgPoint;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public void setData(List<HomeworkInfoDataItem> data) {
        this.data = data;
    }

    public void setDimensionScore(AudioSyncRes.DimensionScore dimensionScore) {
        this.dimension_score = dimensionScore;
    }

    public void setEntityInfo(List<HomeWorkEntityInfoBean> entityInfo) {
        this.entity_info = entityInfo;
    }

    public void setLastComplete(HomeworkInfoRes lastComplete) {
        this.last_complete = lastComplete;
    }

    public void setOverTime(int overTime) {
        this.overTime = overTime;
    }

    public void setPass(int pass) {
        this.pass = pass;
    }

    public void setPoint(float point) {
        this.point = point;
    }

    public void setScore(List<HomeworkInfoScoreItem> score) {
        this.score = score;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public void setTotalPoint(float totalPoint) {
        this.totalPoint = totalPoint;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }
}
