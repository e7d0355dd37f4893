/*
 * Holds a score-detail response that Gson parses from the JSON keys shown: three lists of
 * ScoreDetailItemBean and an average point. Each list getter replaces a missing list with an empty
 * one, so callers can iterate without null checks.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ScoreDetailRes extends BaseRespone {

    @SerializedName("dub_detail")
    private List<ScoreDetailItemBean> dubDetail;

    @SerializedName("dub_video")
    private List<ScoreDetailItemBean> dubVideo;


    public int getAvgPoint() {
        // A negative average is written back to the field as 0, so later reads of the field,
        // toString included, also see 0 once this getter has run.
        if(avgPoint < 0){
            avgPoint = 0;
        }
        return avgPoint;
    }

    @SerializedName("avg_point")
    private int avgPoint;

    /**
     * This field has no SerializedName, so Gson fills it from a JSON key spelled exactly "detail".
     */
    private List<ScoreDetailItemBean> detail;

    public List<ScoreDetailItemBean> getDetail() {
        if (detail == null) {
            detail = new ArrayList<>();
        }
        return detail;
    }

    public List<ScoreDetailItemBean> getDubDetail() {
        if(dubDetail == null){
            dubDetail = new ArrayList<>();
        }
        return dubDetail;
    }

    public List<ScoreDetailItemBean> getDubVideo() {
        if(dubVideo == null){
            dubVideo = new ArrayList<>();
        }
        return dubVideo;
    }

    @Override
    public String toString() {
        return "ScoreDetailRes{" +
                "avgPoint=" + avgPoint +
                ", detail=" + detail +
                '}';
    }
}
