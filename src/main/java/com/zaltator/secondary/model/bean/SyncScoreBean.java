/*
 * Carries the score and upload data for one answered item while it is synced, filled entirely
 * through setters. A record can hold child records of the same type in audioSyncBeanList, which
 * starts as an empty list. getEntityOrder builds a key from the question id and order id, because
 * the question id alone can repeat within one question. getScoreDetail writes the choice, the app
 * version label and the submit count into a hand-built JSON string.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.utils.VersionUtils;
import com.zaltator.secondary.xml.EtsXmlScoreBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SyncScoreBean implements Serializable {
    private String dubId;
    private String uploadFileId;
    private String uploadFileUrl;
    private  String detailFileId;
    private String detailFileUrl;
    private String questionId;
    private int avgPoint;
    private String choose;
    private float scoreRate;
    private int correct;
    private String materialId;
    private int wordId;
    private int maxIndex;
    private int index;
    private int submitCount;
    private String userAnswer;
    private String resourceId;
    private int courseId;
    private JSONObject videoFileId;
    private String setId;
    /**
     * The sequence id is a long, while the other numeric ids are ints or strings.
     */
    private long sequenceId;
    private String homeworkId;
    private int orderId;
    private EtsXmlScoreBean xmlScoreBean;
    /**
     * The list is created empty so that callers can add to it at once. Only setAudioSyncBeanList
     * can replace it.
     */
    private List<SyncScoreBean> audioSyncBeanList = new ArrayList<>();
    private int useTime;
    private int parentAccountId;

    public List<SyncScoreBean> getAudioSyncBeanList() {
        return audioSyncBeanList;
    }

    public void setAudioSyncBeanList(List<SyncScoreBean> audioSyncBeanList) {
        this.audioSyncBeanList = audioSyncBeanList;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public String getUploadFileUrl() {
        return uploadFileUrl;
    }

    public void setUploadFileUrl(String uploadFileUrl) {
        this.uploadFileUrl = uploadFileUrl;
    }

    public void setUploadFileId(String uploadFileId) {
        this.uploadFileId = uploadFileId;
    }


    public String getUploadFileId() {
        return uploadFileId;
    }


    public String getDetailFileUrl() {
        return detailFileUrl;
    }

    public void setDetailFileUrl(String detailFileUrl) {
        this.detailFileUrl = detailFileUrl;
    }

    public String getDetailFileId() {
        return detailFileId;
    }

    public void setDetailFileId(String detailFileId) {
        this.detailFileId = detailFileId;
    }


    /**
     * A null choice is stored as "", so getScoreDetail never writes the text null into its JSON.
     */
    public String getChoose() {
        if (choose == null) {
            choose = "";
        }
        return choose;
    }

    public void setChoose(String choose) {
        this.choose = choose;
    }

    /**
     * 同一个题目下，唯一标识 题目+顺序是否相同  才确保唯一
     */
    public String getEntityOrder() {
        // Question "q7" with order 2 gives "q7_2", so two entries of the same question differ by
        // their order.
        return getQuestionId() + "_" + getOrderId();
    }

    public String getDubId() {
        return dubId;
    }

    public void setDubId(String dubId) {
        this.dubId = dubId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getAvgPoint() {
        return avgPoint;
    }

    public JSONObject getVideoFileId() {
        return videoFileId;
    }

    public void setVideoFileId(JSONObject videoFileId) {
        this.videoFileId = videoFileId;
    }

    public void setAvgPoint(int avgPoint) {
        this.avgPoint = avgPoint;
    }
    public long getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(long sequenceId) {
        this.sequenceId = sequenceId;
    }

    public float getScoreRate() {
        return scoreRate;
    }

    public void setScoreRate(float scoreRate) {
        this.scoreRate = scoreRate;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public int getWordId() {
        return wordId;
    }

    public void setWordId(int wordId) {
        this.wordId = wordId;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Private, and within this class read only by getScoreDetail.
     */
    private int getSubmitCount() {
        return submitCount;
    }

    public void setSubmitCount(int submitCount) {
        this.submitCount = submitCount;
    }

    //用json格式保存该数据
    public String getScoreDetail() {
        // With choose "A", a version label V and submitCount 2, the result is
        // {"choose":"A","version":"V","submitCount":2}. The count is written without quotes, so it
        // stays a JSON number.
        return "{" + "\"choose\":" + "\"" + getChoose() + "\""
                + "," + "\"version\":" + "\"" + VersionUtils.getVersionLabel() + "\""
                + "," + "\"submitCount\":" + getSubmitCount() + "}";
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;


    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }


    public String getSetId() {
        return setId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public EtsXmlScoreBean getXmlScoreBean() {
        return xmlScoreBean;
    }

    public void setXmlScoreBean(EtsXmlScoreBean xmlScoreBean) {
        this.xmlScoreBean = xmlScoreBean;
    }

    public int getUseTime() {
        return useTime;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

    public int getParentAccountId() {
        return parentAccountId;
    }

    public void setParentAccountId(int parentAccountId) {
        this.parentAccountId = parentAccountId;
    }
}
