/*
 * Holds a server reply made of a success flag, token, status code, message and a nested DataDTO
 * record, with read access that never hands back null. Every String getter replaces a null field
 * with "", and getData creates and keeps an empty DataDTO when none was set, so callers can chain
 * calls such as getData().getId() without null checks. Setters store values as given, null
 * included, so the null-to-empty mapping happens only on read.
 */
package com.dalnoro.learnremit.view.mine.bean;

public class ShtSaveBean {

    /**
     * Stays false until setSuccess is called, since it is a primitive; a reply that never sets it
     * reads as a failure.
     */
    private boolean success;
    private String token;
    private String status;
    private String message;
    private DataDTO data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Returns "" rather than null, so an absent token and an empty one look the same to callers;
     * getStatus and getMessage below behave the same way.
     */
    public String getToken() {
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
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

    /**
     * Lazily creates the nested record on first read and stores it in the field, so later calls
     * return that same instance and changes made through it stay in this bean.
     */
    public DataDTO getData() {
        if (data == null) {
            data = new DataDTO();
        }
        return data;
    }

    /**
     * Passing null clears the record; the next getData call then builds a fresh empty DataDTO
     * instead of returning null.
     */
    public void setData(DataDTO data) {
        this.data = data;
    }

    /**
     * Flat record of string fields, each read through a getter that maps null to "". Dates,
     * amounts and flags such as isShow and isRead are kept as raw text, so any comparison or
     * arithmetic needs the caller to parse them first, and an empty result can mean an absent
     * value or an empty one.
     */
    public static class DataDTO {

        /**
         * All fields start null; the only default a caller ever sees is the "" that each getter
         * substitutes.
         */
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
         * The four date filters are held independently; nothing here checks that a start comes
         * before its stop or a begin before its end.
         */
        private String filterStartDate;
        private String filterStopDate;
        private String filterBeginDate;
        private String filterEndDate;
        /**
         * Amount bounds are text too: compared as strings, "10" sorts before "9", so parse them to
         * numbers before comparing.
         */
        private String filterMinAmount;
        private String filterMaxAmount;
        private String actId;
        private String wsTitle;
        private String wsMemo;
        private String wsType;
        private String wsUnionid;
        private String isShow;
        private String isRead;
        private String userName;
        private String mobile;
        private String stuInfo;
        private String actName;

        /**
         * Same pattern as every getter in this record: on an unset record getId() yields an empty
         * string, not null.
         */
        public String getId() {
            return id == null ? "" : id;
        }

        public void setId(String id) {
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

        public String getActId() {
            return actId == null ? "" : actId;
        }

        public void setActId(String actId) {
            this.actId = actId;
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

        public String getWsType() {
            return wsType == null ? "" : wsType;
        }

        public void setWsType(String wsType) {
            this.wsType = wsType;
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

        public String getUserName() {
            return userName == null ? "" : userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getMobile() {
            return mobile == null ? "" : mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getStuInfo() {
            return stuInfo == null ? "" : stuInfo;
        }

        public void setStuInfo(String stuInfo) {
            this.stuInfo = stuInfo;
        }

        public String getActName() {
            return actName == null ? "" : actName;
        }

        public void setActName(String actName) {
            this.actName = actName;
        }
    }
}
