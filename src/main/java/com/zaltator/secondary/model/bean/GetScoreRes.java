/*
 * Wraps a list of scores together with an average and a multi-dimension breakdown, inside a
 * response type that extends BaseRespone. isEmpty treats a missing list the same as an empty one,
 * so callers can test it before using getScore, which can return null.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetScoreRes extends BaseRespone implements Serializable {
    /**
     * This field has no annotation, so its JSON key is "score" as written.
     */
    private List<GetScoreBean> score;

    @SerializedName("avg_point")
    private String avgPoint;

    @SerializedName("dimension_score")
    private AudioSyncRes.DimensionScore dimensionScore;


    public String getAvgPoint() {
        return avgPoint;
    }

    public AudioSyncRes.DimensionScore getDimensionScore() {
        return dimensionScore;
    }

    public List<GetScoreBean> getScore() {
        return score;
    }

    public boolean isEmpty(){
        return score == null || score.isEmpty();
    }

    public void setAvgPoint(String avgPoint) {
        this.avgPoint = avgPoint;
    }

    public void setDimensionScore(AudioSyncRes.DimensionScore dimensionScore) {
        this.dimensionScore = dimensionScore;
    }

    public void setScore(List<GetScoreBean> score) {
        this.score = score;
    }
}
