/*
 * Holds one question's answer record: the learner's answer, its score and sub-scores, the standard
 * answer, and the ids and addresses of the uploaded recording and detail files. Four fields carry
 * Gson key names that differ from the field names, and the rest map by their own names. The id
 * string is shared by two derived values: getEntityId takes the text before the first underscore
 * and getOrder parses the last underscore-separated segment. So id must be set before either is
 * called.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.utils.StorageHelper;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AnswerBean implements Serializable {

    /**
     * The JSON key differs from the field name. getEntityId and getOrder both split this value on
     * underscores and throw a NullPointerException if it was never set.
     */
    @SerializedName("xth")
    private String id;  //题目id
    @SerializedName("answer")
    private String userAnswer;//学生的答案
    @SerializedName("fs")
    private float maxScore;  //满分
    /**
     * Starts at 0 and the setter accepts any value, but getCurrentScore clamps what it reads.
     */
    @SerializedName("currScore")
    private float currentScore = 0;

    private int index;    //考试中当前元素的索引

    //定义该字段用来区分是否选择题 答案问题 属性的 type 值
    private String category = "choose";

    private float standardScore;  //标准得分
    private float accuracyScore;  //准确度
    private float fluencyScore;  //流畅度
    private float integrityScore;  //完整度
    private float stressScore;  //重音

    private String standardAnswer; //标准答案

    private String uploadFileId;
    private String uploadFileUrl;

    private String detailFileId;
    private String detailFileUrl;

    private boolean reject;

    public float getAccuracyScore() {
        return accuracyScore;
    }

    public String getCategory() {
        return category;
    }

    /**
     * The test is written as not-greater-than-zero so that NaN fails it too. A stored -2 or NaN is
     * overwritten with 0 in the field itself before being returned, while 3.5 passes through
     * unchanged.
     */
    public float getCurrentScore() {
        if (!(currentScore > 0)) {
            //非正数或无效分数按 0 计
            currentScore = 0;
        }
        return currentScore;
    }

    public String getDetailFileId() {
        return detailFileId;
    }

    public String getDetailFileUrl() {
        return detailFileUrl;
    }

    /**
     * 获取引索 id
     */
    public String getEntityId() {
        // Keeps everything before the first underscore: "12_3" gives "12", and an id with no
        // underscore comes back whole.
        String[] split = getId().split("_");
        return split[0];
    }

    public float getFluencyScore() {
        return fluencyScore;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public float getIntegrityScore() {
        return integrityScore;
    }

    public float getMaxScore() {
        return maxScore;
    }

    public int getOrder() {
        // Takes the last segment, so "12_3" hands "3" to StorageHelper.toIntSafe. Java's split
        // drops trailing empty strings, so "12_" splits to just "12" and that is parsed instead;
        // an id with no underscore is parsed whole.
        String[] split = getId().split("_");
        return StorageHelper.toIntSafe((Object) split[split.length - 1]);
    }

    public String getStandardAnswer() {
        return standardAnswer;
    }

    public float getStandardScore() {
        return standardScore;
    }

    public float getStressScore() {
        return stressScore;
    }

    public String getUploadFileId() {
        return uploadFileId;
    }

    public String getUploadFileUrl() {
        return uploadFileUrl;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public boolean isReject() {
        return reject;
    }

    public void setAccuracyScore(float accuracyScore) {
        this.accuracyScore = accuracyScore;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCurrentScore(float currentScore) {
        this.currentScore = currentScore;
    }

    public void setDetailFileId(String detailFileId) {
        this.detailFileId = detailFileId;
    }

    public void setDetailFileUrl(String detailFileUrl) {
        this.detailFileUrl = detailFileUrl;
    }


    public void setFluencyScore(float fluencyScore) {
        this.fluencyScore = fluencyScore;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIntegrityScore(float integrityScore) {
        this.integrityScore = integrityScore;
    }

    public void setMaxScore(float maxScore) {
        this.maxScore = maxScore;
    }

    public void setReject(boolean reject) {
        this.reject = reject;
    }

    public void setStandardAnswer(String standardAnswer) {
        this.standardAnswer = standardAnswer;
    }

    public void setStandardScore(float standardScore) {
        this.standardScore = standardScore;
    }

    public void setStressScore(float stressScore) {
        this.stressScore = stressScore;
    }

    public void setUploadFileId(String uploadFileId) {
        this.uploadFileId = uploadFileId;
    }

    public void setUploadFileUrl(String uploadFileUrl) {
        this.uploadFileUrl = uploadFileUrl;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public AnswerBean() {
    }

    /**
     * Leaves maxScore at 0 and category at "choose".
     */
    public AnswerBean(String id, String userAnswer) {
        this.id = id;
        this.userAnswer = userAnswer;
    }

    public AnswerBean(String id, String userAnswer, float maxScore) {
        this.id = id;
        this.userAnswer = userAnswer;
        this.maxScore = maxScore;
    }

}
