/*
 * Holds the server's score result, namely completion rate, average point, answer score and update
 * time, on top of the fields BaseRespone provides. The first two and the last are read from the
 * JSON keys given by their annotations.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

public class SyncScoreRes extends BaseRespone {
    //完成率
    @SerializedName("complete_rate")
    private int completeRate;
    //班课作业的平均分
    @SerializedName("avg_point")
    private int avgPoint;
    //作业的答题分数
    private int score;
    //最后更新的时间
    @SerializedName("update_time")
    private String updateTime;

    public int getAvgPoint() {
        return avgPoint;
    }

    public int getCompleteRate() {
        return completeRate;
    }

    public int getScore() {
        return score;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setAvgPoint(int avgPoint) {
        this.avgPoint = avgPoint;
    }

    public void setCompleteRate(int completeRate) {
        this.completeRate = completeRate;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Prints only the four fields declared here and none from BaseRespone.
     */
    @Override
    public String toString() {
        return "SyncScoreRes{" +
                "completeRate=" + completeRate +
                ", avgPoint=" + avgPoint +
                ", score=" + score +
                ", updateTime='" + updateTime + '\'' +
                '}';
    }
}
