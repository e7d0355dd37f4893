/*
 * Represents one wrong-question record decoded from JSON, whose struct lists the files it needs:
 * one template plus a list of contents, each with a relative URL, size, file name and a
 * local-existence check. isValidStruct guards every download method; it fails until a non-empty
 * base URL is set, so those methods then return 0 or false. The rest sum the bytes still missing,
 * turn an in-progress download into a percentage, ask the DownloadManager singleton whether any
 * full URL (base URL plus relative URL) is running or queued, and build an HTML tip of wrong and
 * total counts.
 */
package com.zaltator.secondary.model.bean;

import android.text.TextUtils;

import com.zaltator.secondary.download.DownloadManager;
import com.zaltator.secondary.utils.StorageHelper;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 错题
 */

public class MistakeBean implements Serializable {

    private String id;
    @SerializedName("first_column_id")
    private String firstColumnId;
    /**
     * Joined in front of each template and content URL; isValidStruct rejects an empty value.
     */
    private String baseUrl;
    private int type;
    @SerializedName("score_rate")
    private float scoreRate;
    //1 正确
    private int status;
    @SerializedName("update_time")
    private String updateTime;
    @SerializedName("score_detail")
    private List<GetScoreBean> scoreDetail;
    private SetMockStructBean struct;
    @SerializedName("question_type")
    private String questionType;
    @SerializedName("entity_type")
    private String entityType;
    //1 表示章节
    @SerializedName("is_chapter")
    private int isChapter;
    @SerializedName("follow_type")
    private int followType;
    @SerializedName("read_type")
    private int readType;
    @SerializedName("total_count")
    private String totalCount;
    @SerializedName("wrong_count")
    private String wrongCount;

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Adds the sizes of files not yet on disk, e.g. template 100 present, contents 200 missing and
     * 300 present give 200; an invalid struct gives 0.
     */
    public int getDownloadTotalSize() {
        int result = 0;
        if (isValidStruct()) {
            if (!getStruct().getTemplate().isFileExits()) {
                result += getStruct().getTemplate().getSize();
            }
            for (SetMockStructItemBean bean : getStruct().getContents()) {
                if (!bean.isFileExits()) {
                    result += bean.getSize();
                }
            }
        }
        return result;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getFirstColumnId() {
        return firstColumnId;
    }

    public int getFollowType() {
        return followType;
    }

    public String getId() {
        return id;
    }

    /**
     * fileName is the file now downloading and size its bytes so far. Every other file counts in
     * full only if it already exists. Example: template 100 present, contents 300 at 150 bytes and
     * 600 missing give 250 of 1000, so 25.
     */
    public int getNewStructProgress(String fileName, long size) {
        if (!isValidStruct()) {
            return 0;
        }

        long total;
        long curr;
        long result = 0;
        long sum = 0;

        SetMockStructItemBean template = getStruct().getTemplate();
        sum += template.getSize();
        if (TextUtils.equals(fileName, template.getFileName())) {
            // Capping at the file's own size keeps the result at or below 100 when a reported size
            // overshoots.
            result += (size <= template.getSize()) ? size : template.getSize();
        } else if (template.isFileExits()) {
            result += template.getSize();
        }

        for (SetMockStructItemBean bean : getStruct().getContents()) {
            total = bean.getSize();
            sum += total;
            curr = 0;
            if (TextUtils.equals(fileName, bean.getFileName())) {
                curr = (size <= bean.getSize()) ? size : bean.getSize();
            } else if (bean.isFileExits()) {
                curr = bean.getSize();
            }
            result += curr;
        }

        // Multiplying as long before dividing avoids int overflow; integer division truncates, and
        // the check prevents division by zero.
        return (sum > 0) ? (int) (result * 100L / sum) : 0;
    }

    public String getQuestionType() {
        return questionType;
    }

    public int getReadType() {
        return readType;
    }

    public List<GetScoreBean> getScoreDetail() {
        if (scoreDetail == null) {
            scoreDetail = new ArrayList<>();
        }
        return scoreDetail;
    }

    public float getScoreRate() {
        return scoreRate;
    }

    /**
     * Returns an empty string when there is no struct.
     */
    public String getSetId() {
        return (getStruct() != null ? getStruct().getSetId() : "");
    }

    public int getStatus() {
        return status;
    }

    public SetMockStructBean getStruct() {
        return struct;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public int getType() {
        return type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getWrongCount() {
        return wrongCount;
    }

    /**
     * 获取错题和总题数提示信息
     */
    public String getWrongNumTip() {
        String str = "";
        // A wrong count of zero shows only the total, in red. Otherwise only the wrong part is
        // red, e.g. wrong "3" and total "10" give 错3题 in red followed by ，共10题.
        int n = StorageHelper.toIntSafe(getWrongCount());

        if (n == 0) {
            str = "共<font color='#FF6268'>" + getTotalCount() + "</font>题";
        } else {
            str = "<font color='#FF6268'>错" + getWrongCount() + "题</font>，共" + getTotalCount() + "题";
        }

        return str;
    }

    public boolean isChapter() {
        return isChapter == 1;
    }

    /**
     * 是否正确
     */
    public boolean isCorrect() {
        return status == 1;
    }

    /**
     * Checks the template first, then each content in order, and stops at the first URL that is
     * downloading or waiting.
     */
    public boolean isDownloadIng() {
        if (!isValidStruct()) {
            return false;
        }

        if (isDownloadOrWait(getBaseUrl() + getStruct().getTemplate().getUrl())) {
            return true;
        }

        for (SetMockStructItemBean bean : getStruct().getContents()) {
            if (isDownloadOrWait(getBaseUrl() + bean.getUrl())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Takes a full URL, so callers prefix the base URL first.
     */
    public boolean isDownloadOrWait(String url) {
        return (DownloadManager.getInstance().isDownloading(url) || DownloadManager.getInstance().isWaiting(url));
    }

    /**
     * True only if the struct is valid and the template and every content already exist locally.
     */
    public boolean isFileExists() {
        if (!isValidStruct()) {
            return false;
        }

        if (!getStruct().getTemplate().isFileExits()) {
            return false;
        }

        for (SetMockStructItemBean bean : getStruct().getContents()) {
            if (!bean.isFileExits()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Requires a struct, a template, at least one content, a non-empty base URL, and for the
     * template and every content a non-empty URL and a size above zero.
     */
    public boolean isValidStruct() {
        if (getStruct() == null || getStruct().getTemplate() == null
                || getStruct().getContents().size() == 0 || strEmpty(getBaseUrl())) {
            return false;
        }

        SetMockStructItemBean template = getStruct().getTemplate();
        if (strEmpty(template.getUrl()) || template.getSize() <= 0) {
            return false;
        }

        for (SetMockStructItemBean item : getStruct().getContents()) {
            if (strEmpty(item.getUrl()) || item.getSize() <= 0) {
                return false;
            }
        }

        return true;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public void setFirstColumnId(String firstColumnId) {
        this.firstColumnId = firstColumnId;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setScoreDetail(List<GetScoreBean> scoreDetail) {
        this.scoreDetail = scoreDetail;
    }

    public void setScoreRate(float scoreRate) {
        this.scoreRate = scoreRate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStruct(SetMockStructBean struct) {
        this.struct = struct;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setWrongCount(String wrongCount) {
        this.wrongCount = wrongCount;
    }

    public boolean strEmpty(String str) {
        return StorageHelper.isEmpty(str);
    }

    @Override
    public String toString() {
        return "MistakeListItemBean{" +
                "id='" + id + '\'' +
                ", firstColumnId='" + firstColumnId + '\'' +
                ", type=" + type +
                ", scoreRate=" + scoreRate +
                ", status=" + status +
                ", updateTime='" + updateTime + '\'' +
                ", scoreDetail=" + scoreDetail +
                ", struct=" + struct +
                ", baseUrl='" + baseUrl + '\'' +
                ", questionType='" + questionType + '\'' +
                '}';
    }
}
