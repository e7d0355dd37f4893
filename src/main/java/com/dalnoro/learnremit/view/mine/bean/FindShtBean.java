/*
 * Holds one response with the same envelope shape as FindCommentBean: a boolean success flag, text
 * fields and a single DataDTO of string fields. String getters turn null into "". getData creates
 * and stores an empty DataDTO on its first read, so callers get the same object on each call and
 * edits to it are kept.
 */
package com.dalnoro.learnremit.view.mine.bean;

/**
 * 查找点评时的数据实体类
 */
public class FindShtBean {

    /**
     * A primitive boolean, so it reads false when never set.
     */
    private boolean success;
    private String token;
    private String sessionId;
    private String status;
    private String message;
    private DataDTO data;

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

    public DataDTO getData() {
        // Created once and stored, so a caller can write to the returned record without checking
        // for null first.
        if (data == null) {
            data = new DataDTO();
        }
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    /**
     * Every field, including status, buyDate and uploadtime, is a String, and nothing here parses
     * them.
     */
    public static class DataDTO {

        private String id;
        private String wsTitle;
        private String wsMemo;
        private String wsUnionid;
        /**
         * The isShow and isRead fields are text rather than booleans, so they must be compared as
         * strings; absent values read as "".
         */
        private String isShow;
        private String isRead;
        private String uploadtime;
        private String techId;
        private String techTagId;
        /**
         * The status field is plain text. ReviewsAdapter maps codes "0" to "3" on its own bean's
         * status, but this bean applies no such mapping.
         */
        private String status;
        /**
         * The buy date is kept as text. Turning it into a date needs a parse, as ReviewsAdapter
         * does with Long.parseLong on its bean's buy date, and the "" returned for a missing value
         * would fail that parse.
         */
        private String buyDate;
        private String shtType;

        public String getId() {
            // Returns "" for null, so an absent id and an empty one look the same.
            return id == null ? "" : id;
        }

        public void setId(String id) {
            // Stores the value as given; a null is read back as "".
            this.id = id;
        }

        public String getWsTitle() {
            return wsTitle == null ? "" : wsTitle;
        }

        public void setWsTitle(String wsTitle) {
            this.wsTitle = wsTitle;
        }

        public String getWsMemo() {
            return wsMemo == null ? "" : wsMemo;
        }

        public void setWsMemo(String wsMemo) {
            this.wsMemo = wsMemo;
        }

        public String getWsUnionid() {
            return wsUnionid == null ? "" : wsUnionid;
        }

        public void setWsUnionid(String wsUnionid) {
            this.wsUnionid = wsUnionid;
        }

        public String getIsShow() {
            return isShow == null ? "" : isShow;
        }

        public void setIsShow(String isShow) {
            this.isShow = isShow;
        }

        public String getIsRead() {
            return isRead == null ? "" : isRead;
        }

        public void setIsRead(String isRead) {
            this.isRead = isRead;
        }

        public String getUploadtime() {
            return uploadtime == null ? "" : uploadtime;
        }

        public void setUploadtime(String uploadtime) {
            this.uploadtime = uploadtime;
        }

        public String getTechId() {
            return techId == null ? "" : techId;
        }

        public void setTechId(String techId) {
            this.techId = techId;
        }

        public String getTechTagId() {
            return techTagId == null ? "" : techTagId;
        }

        public void setTechTagId(String techTagId) {
            this.techTagId = techTagId;
        }

        public String getStatus() {
            return status == null ? "" : status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getBuyDate() {
            return buyDate == null ? "" : buyDate;
        }

        public void setBuyDate(String buyDate) {
            this.buyDate = buyDate;
        }

        public String getShtType() {
            return shtType == null ? "" : shtType;
        }

        public void setShtType(String shtType) {
            this.shtType = shtType;
        }
    }
}
