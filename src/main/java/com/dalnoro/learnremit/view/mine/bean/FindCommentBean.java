/*
 * Holds one response as a status envelope with a boolean success flag and text fields, plus a
 * single DataDTO carrying the record. String getters turn null into "". getData creates an empty
 * DataDTO on its first read and stores it, so later reads return the same object and edits to it
 * are kept. Setters store what they are given, null included.
 */
package com.dalnoro.learnremit.view.mine.bean;

/**
 * 查找点评时的点评结果的实体类
 */
public class FindCommentBean {

    /**
     * A primitive boolean, so it reads false when the value was never set; "false" and "absent"
     * cannot be told apart.
     */
    private boolean success;
    private String token;
    private String sessionId;
    private String status;
    private String message;
    /**
     * This is null until setData or the first getData call fills it.
     */
    private FindCommentBean.DataDTO data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSessionId() {
        return sessionId == null ? "" : sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getStatus() {
        return status == null ? "" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public FindCommentBean.DataDTO getData() {
        // Lazy creation stores the new object in data, unlike AppQuestionBean.getData, which
        // returns a fresh list each time. Calling setData(null) later makes the next read create
        // another empty record.
        if (data == null) {
            data = new FindCommentBean.DataDTO();
        }
        return data;
    }

    public void setData(FindCommentBean.DataDTO data) {
        // Replaces the stored record; a null here is not kept visible, because getData substitutes
        // an empty DataDTO.
        this.data = data;
    }

    /**
     * The record itself; every field is a String and every getter maps null to "".
     */
    public static class DataDTO {

        private String id;
        private String memo;
        private String agency;
        private String creater;
        private String created;
        private String modifier;
        private String modified;
        private String deletion;
        private String artifical;
        private String history;
        /**
         * The filter fields are stored as text and never parsed here; a caller comparing dates or
         * amounts must convert them first.
         */
        private String filterStartDate;
        private String filterStopDate;
        private String filterBeginDate;
        private String filterEndDate;
        private String filterMinAmount;
        private String filterMaxAmount;
        /**
         * Stored and returned as text; an absent value reads as "".
         */
        private String shtId;
        private String imgShow;
        /**
         * The text, image, audio and video comment fields are separate strings, and each can read
         * as "" on its own when missing.
         */
        private String cmtText;
        private String cmtImg;
        private String cmtAudio;
        private String cmtVideo;
        /**
         * The cmtType field is text, and nothing here checks that it agrees with which of the
         * other comment fields are filled.
         */
        private String cmtType;

        public String getId() {
            // Returns "" for null, so an absent id and an empty one look the same to callers.
            return id == null ? "" : id;
        }

        public void setId(String id) {
            // Stores the value as given; a null is read back as "".
            this.id = id;
        }

        public String getMemo() {
            return memo == null ? "" : memo;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public String getAgency() {
            return agency == null ? "" : agency;
        }

        public void setAgency(String agency) {
            this.agency = agency;
        }

        public String getCreater() {
            return creater == null ? "" : creater;
        }

        public void setCreater(String creater) {
            this.creater = creater;
        }

        public String getCreated() {
            return created == null ? "" : created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getModifier() {
            return modifier == null ? "" : modifier;
        }

        public void setModifier(String modifier) {
            this.modifier = modifier;
        }

        public String getModified() {
            return modified == null ? "" : modified;
        }

        public void setModified(String modified) {
            this.modified = modified;
        }

        public String getDeletion() {
            return deletion == null ? "" : deletion;
        }

        public void setDeletion(String deletion) {
            this.deletion = deletion;
        }

        public String getArtifical() {
            return artifical == null ? "" : artifical;
        }

        public void setArtifical(String artifical) {
            this.artifical = artifical;
        }

        public String getHistory() {
            return history == null ? "" : history;
        }

        public void setHistory(String history) {
            this.history = history;
        }

        public String getFilterStartDate() {
            return filterStartDate == null ? "" : filterStartDate;
        }

        public void setFilterStartDate(String filterStartDate) {
            this.filterStartDate = filterStartDate;
        }

        public String getFilterStopDate() {
            return filterStopDate == null ? "" : filterStopDate;
        }

        public void setFilterStopDate(String filterStopDate) {
            this.filterStopDate = filterStopDate;
        }

        public String getFilterBeginDate() {
            return filterBeginDate == null ? "" : filterBeginDate;
        }

        public void setFilterBeginDate(String filterBeginDate) {
            this.filterBeginDate = filterBeginDate;
        }

        public String getFilterEndDate() {
            return filterEndDate == null ? "" : filterEndDate;
        }

        public void setFilterEndDate(String filterEndDate) {
            this.filterEndDate = filterEndDate;
        }

        public String getFilterMinAmount() {
            return filterMinAmount == null ? "" : filterMinAmount;
        }

        public void setFilterMinAmount(String filterMinAmount) {
            this.filterMinAmount = filterMinAmount;
        }

        public String getFilterMaxAmount() {
            return filterMaxAmount == null ? "" : filterMaxAmount;
        }

        public void setFilterMaxAmount(String filterMaxAmount) {
            this.filterMaxAmount = filterMaxAmount;
        }

        public String getShtId() {
            return shtId == null ? "" : shtId;
        }

        public void setShtId(String shtId) {
            this.shtId = shtId;
        }

        public String getImgShow() {
            return imgShow == null ? "" : imgShow;
        }

        public void setImgShow(String imgShow) {
            this.imgShow = imgShow;
        }

        /**
         * A missing comment text and an empty one both come back as "".
         */
        public String getCmtText() {
            return cmtText == null ? "" : cmtText;
        }

        public void setCmtText(String cmtText) {
            this.cmtText = cmtText;
        }

        public String getCmtImg() {
            return cmtImg == null ? "" : cmtImg;
        }

        public void setCmtImg(String cmtImg) {
            this.cmtImg = cmtImg;
        }

        public String getCmtAudio() {
            return cmtAudio == null ? "" : cmtAudio;
        }

        public void setCmtAudio(String cmtAudio) {
            this.cmtAudio = cmtAudio;
        }

        public String getCmtVideo() {
            return cmtVideo == null ? "" : cmtVideo;
        }

        public void setCmtVideo(String cmtVideo) {
            this.cmtVideo = cmtVideo;
        }

        public String getCmtType() {
            return cmtType == null ? "" : cmtType;
        }

        public void setCmtType(String cmtType) {
            this.cmtType = cmtType;
        }
    }
}
