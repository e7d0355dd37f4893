/*
 * Collects one answer's upload payload: scores kept as text, a hand-built JSON scoreDetail string,
 * file ids and addresses, and set, entity, mistake and work ids. Two builders feed into
 * setScoreDetail: setChooseScoreDetail for choice answers and setRecordScoreDetail for recordings.
 * setScoreDetail formats every number through parseFloatD2 and adds the version label and a rate
 * scale derived from graduation. requestData lets one bean carry a batch of others, and
 * uiDataListener holds a callback kept out of serialization.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.request.ResultListener;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.VersionUtils;
import com.zaltator.secondary.xml.EtsXmlScoreBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AudioSyncBean implements Serializable {

    private String scoreDetail;//分数详情
    private String clientTime;
    private String score; //用户得分
    private String realScore; //用户实际得分
    private String detailFileId; //详情文件ID
    private String detailFileUrl; //详情文件地址
    private String uploadFileId; //录音上传ID
    private String uploadFileUrl; //录音上传实际地址
    private String setId;
    private String order;
    private String entityId; //题目的 ID
    private String mistakeId;
    /**
     * Because it is transient, neither Java serialization nor Gson (which skips transient fields
     * by default) writes or restores it, so it is null after deserialization.
     */
    private transient ResultListener<AudioSyncRes> uiDataListener;
    private int correct = 0; //正确性 默认0
    private String workId;


    public String getClientTime() {
        return clientTime;
    }

    public int getCorrect() {
        return correct;
    }

    public String getDetailFileId() {
        return detailFileId;
    }

    public String getDetailFileUrl() {
        return detailFileUrl;
    }

    public String getEntityId() {
        return entityId;
    }


    public float getGraduation() {
        return graduation;
    }

    public String getMistakeId() {
        return mistakeId;
    }

    public String getOrder() {
        return order;
    }

    public String getRealScore() {
        return realScore;
    }

    public List<AudioSyncBean> getRequestData() {
        return requestData;
    }

    public String getResDetailFile() {
        return resDetailFile;
    }

    public String getResId() {
        return resId;
    }


    public String getScore() {
        return score;
    }

    public String getScoreDetail() {
        return scoreDetail;
    }


    public String getSetId() {
        return setId;
    }

    public ResultListener<AudioSyncRes> getUiDataListener() {
        return uiDataListener;
    }


    public String getUploadFileId() {
        return uploadFileId;
    }

    public String getUploadFileUrl() {
        return uploadFileUrl;
    }

    public String getWorkId() {
        return workId;
    }

    public boolean isRequestEmpty() {
        // Reads either the list given to setRequestData or the empty ArrayList the field starts
        // with. After setRequestData(null) this call throws.
        return getRequestData().size() == 0;
    }

    public float parseFloatD2(Object val) {
        return StorageHelper.toFloatTwoDecimals(val);
    }

    public void setChooseScoreDetail(float score, String category, String choose) {
        // Choice answers pass repeatMode true, which is written as repeat_mode "0", and zeros for
        // all four sub-scores. The chosen text goes through StorageHelper.escapeQuotes first
        // because setScoreDetail pastes it between quotes as is.
        setScoreDetail(score, category, StorageHelper.escapeQuotes(choose), true, 0, 0,
                0, 0);
    }

    public void setClientTime(String clientTime) {
        this.clientTime = clientTime;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public void setDetailFileId(String detailFileId) {
        this.detailFileId = detailFileId;
    }

    public void setDetailFileUrl(String detailFileUrl) {
        this.detailFileUrl = detailFileUrl;
    }


    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /**
     * Only getRateScale reads this, during setScoreDetail, so it must be set before that call to
     * affect rate_scale. Changing it afterwards leaves an existing scoreDetail unchanged.
     */
    private float graduation = 0;

    public void setGraduation(float graduation) {
        this.graduation = graduation;
    }

    public void setMistakeId(String mistakeId) {
        this.mistakeId = mistakeId;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setRealScore(String realScore) {
        // Stores the text of the float parseFloatD2 returns rather than the caller's string, so
        // the value carries Java float formatting.
        this.realScore = "" + parseFloatD2(realScore);
    }

    private int getRateScale() {
        // graduation 为 0.125 时倍率标记为 1，否则为 0
        return getGraduation() == 0.125F ? 1 : 0;
    }

    /**
     * 发音上传分数 分数详情
     */
    public void setRecordScoreDetail(float score, String category, boolean repeatMode, EtsXmlScoreBean bean) {
        // A null bean sends zeros for every sub-score instead of failing, and the choice text is
        // left empty for recordings.
        setScoreDetail(score, category, "", repeatMode,
                bean != null ? bean.getFluencyScore() : 0,
                bean != null ? bean.getAccuracyScore() : 0,
                bean != null ? bean.getIntegrityScore() : 0,
                bean != null ? bean.getStressScore() : 0
        );
    }

    /**
     * 上传请求
     */
    public void setRequestData(List<AudioSyncBean> requestData) {
        this.requestData = requestData;
    }

    public void setResDetailFile(String resDetailFile) {
        this.resDetailFile = resDetailFile;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }


    public void setScore(String score) {
        this.score = "" + parseFloatD2(score);
    }

    public void setScoreDetail(float score, String category, String choiceAnwser,
                               boolean repeatMode, float fluencyScore, float accuracyScore,
                               float integrityScore, float standardScore) {
        // Built by string concatenation, so category and choiceAnwser must not contain unescaped
        // quotes. Every field is a quoted string except rate_scale, which is a bare number, and
        // repeat_mode is inverted, with true giving "0". For score 8 and graduation 0.125 this
        // yields "total_score":"8.0" (if parseFloatD2 returns 8.0) and "rate_scale":1.
        this.scoreDetail = "{" +
                "\"total_score\":\"" + parseFloatD2(score) + "\"," +
                "\"choose\":\"" + choiceAnwser + "\"," +
                "\"fluency_score\":\"" + parseFloatD2(fluencyScore) + "\"," +
                "\"accuracy_score\":\"" + parseFloatD2(accuracyScore) + "\"," +
                "\"integrity_score\":\"" + parseFloatD2(integrityScore) + "\"," +
                "\"standard_score\":\"" + parseFloatD2(standardScore) + "\"," +
                "\"category\":\"" + category + "\"," +
                "\"repeat_mode\":\"" + (repeatMode ? 0 : 1) + "\"," +
                "\"version\":\"" + VersionUtils.getVersionLabel() + "\"" +
                ",\"rate_scale\":" + getRateScale() + "" +
                "}";
    }


    public void setSetId(String setId) {
        this.setId = setId;
    }

    public void setUiDataListener(ResultListener<AudioSyncRes> uiDataListener) {
        this.uiDataListener = uiDataListener;
    }


    public void setUploadFileId(String uploadFileId) {
        this.uploadFileId = uploadFileId;
    }

    public void setUploadFileUrl(String uploadFileUrl) {
        this.uploadFileUrl = uploadFileUrl;
    }

    /**
     * 一份作业试卷作业ID
     */
    public void setWorkId(String workId) {
        // A null work id is stored as an empty string, so getWorkId does not return null once this
        // setter has run.
        if (workId == null) {
            this.workId = "";
        } else {
            this.workId = workId;
        }
    }

    private String resId;

    private String resDetailFile;

    //上传时的打包
    private List<AudioSyncBean> requestData = new ArrayList<>();

}
