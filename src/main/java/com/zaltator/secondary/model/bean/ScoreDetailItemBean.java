/*
 * Holds one scored question result as read from JSON by Gson, with snake_case keys bound to fields
 * through @SerializedName. Besides plain accessors, it reads two values out of scoreDetail, a JSON
 * text like the one shown above getSubmitCount: the submit count and the chosen answer. Both are
 * parsed again on each call, and any parse failure falls back to a default value instead of
 * throwing.
 */
package com.zaltator.secondary.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class ScoreDetailItemBean implements Serializable {
    @SerializedName("question_id")
    private String questionId;
    private int order;
    @SerializedName("dub_id")
    private String dubId;
    @SerializedName("real_score")
    private int realScore;
    private int score;
    @SerializedName("score_detail")
    private String scoreDetail = "";
    @SerializedName("upload_file_url")
    private String uploadFileUrl = "";
    @SerializedName("detail_file_url")
    private String detailFileUrl = "";
    @SerializedName("score_id")
    private int scoreId;
    @SerializedName("video_url")
    private String videoUrl;
    @SerializedName("video_file_id")
    private String videoFileId;
    @SerializedName("video_size")
    private int videoSize;
    @SerializedName("update_time")
    private String updateTime;

    /**
     * Private, and used only by the two JSON readers below.
     */
    private String getScoreDetail() {
        return scoreDetail;
    }

    public String getDetailFileUrl() {
        return detailFileUrl;
    }

    public String getDubId() {
        return dubId;
    }

    public int getOrder() {
        return order;
    }

    public String getQuestionId() {
        return questionId;
    }

    public int getRealScore() {
        return realScore;
    }

    public int getScore() {
        return score;
    }

    public int getScoreId() {
        return scoreId;
    }

    /**
     * {"choose":"B","submitCount":1}
     */
    public int getSubmitCount() {
        // Example: the detail shown above gives 1. A missing key gives 0, and any exception while
        // parsing or reading, such as for the empty default, is printed and also gives 0.
        try {
            JSONObject jsonObject = new JSONObject(getScoreDetail());
            if (jsonObject.has("submitCount")) {
                return jsonObject.getInt("submitCount");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUploadFileUrl() {
        return uploadFileUrl;
    }

    public String getUserChoose() {
        // Same pattern as getSubmitCount: the example detail gives "B", while a missing key or a
        // parse failure gives "".
        try {
            JSONObject jsonObject = new JSONObject(getScoreDetail());
            if (jsonObject.has("choose")) {
                return jsonObject.getString("choose");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getVideoFileId() {
        return videoFileId;
    }

    public int getVideoSize() {
        return videoSize;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setDetailFileUrl(String detailFileUrl) {
        this.detailFileUrl = detailFileUrl;
    }

    public void setDubId(String dubId) {
        this.dubId = dubId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setRealScore(int realScore) {
        this.realScore = realScore;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setScoreDetail(String scoreDetail) {
        this.scoreDetail = scoreDetail;
    }

    public void setScoreId(int scoreId) {
        this.scoreId = scoreId;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUploadFileUrl(String uploadFileUrl) {
        this.uploadFileUrl = uploadFileUrl;
    }

    public void setVideoFileId(String videoFileId) {
        this.videoFileId = videoFileId;
    }

    public void setVideoSize(int videoSize) {
        this.videoSize = videoSize;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        // Prints only question id, order, score, detail and the two file URLs; dub id, real score,
        // score id, the video fields and update time are left out.
        return "ScoreDetailItemBean{" +
                "questionId='" + questionId + '\'' +
                ", order=" + order +
                ", score=" + score +
                ", scoreDetail='" + scoreDetail + '\'' +
                ", uploadFileUrl='" + uploadFileUrl + '\'' +
                ", detailFileUrl='" + detailFileUrl + '\'' +
                '}';
    }
}
