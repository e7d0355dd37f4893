/*
 * Holds one response as a string-only envelope (success, token, sessionId, status, message) plus a
 * list of DataDTO records, each a flat set of string fields. Every getter turns a null field into
 * a default: strings become "" and a null list becomes a new empty ArrayList, so callers can chain
 * calls without null checks. Setters store the value as given, null included, and the default is
 * applied again on each read.
 */
package com.dalnoro.learnremit.view.mine.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题的数据
 */
public class AppQuestionBean {

    /**
     * Kept as a String rather than a boolean, so any check must compare text; getSuccess returns
     * "" when the field was never set.
     */
    private String success;
    private String token;
    private String sessionId;
    private String status;
    private String message;
    /**
     * This is null until setData is called; getData hides that by returning an empty list.
     */
    private List<DataDTO> data;

    public String getSuccess() {
        // Unlike FindCommentBean and FindShtBean, success is text here, so a caller cannot test it
        // directly as a condition.
        return success == null ? "" : success;
    }

    public void setSuccess(String success) {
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

    public List<DataDTO> getData() {
        // The empty list is created on each call and is not stored, so items added to it are lost.
        // To build the list up, pass your own list to setData first.
        return data == null ? new ArrayList<>() : data;
    }

    public void setData(List<DataDTO> data) {
        // Stores the given list itself, so later changes the caller makes to that list show
        // through getData.
        this.data = data;
    }

    /**
     * One record of the data list; every field is a String and every getter maps null to "".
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
         * The filter date fields are plain strings; nothing here parses or checks them, so "" from
         * a getter means the value was absent or empty.
         */
        private String filterStartDate;
        private String filterStopDate;
        private String filterBeginDate;
        private String filterEndDate;
        /**
         * The amount bounds are text too, so they must be parsed before any numeric comparison; as
         * text, "9" sorts after "10".
         */
        private String filterMinAmount;
        private String filterMaxAmount;
        private String positionId;
        private String title;
        private String img;
        private String href;
        private String genre;
        private String usable;
        /**
         * The ordinal is a String, so ordering by it needs parsing; compared as text, "10" comes
         * before "9".
         */
        private String ordinal;

        public String getId() {
            // Like every getter in this class, this returns "" for null, so an absent id and an
            // empty one cannot be told apart here.
            return id == null ? "" : id;
        }

        public void setId(String id) {
            // Stores the value as given; null is accepted and is read back as "".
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

        public String getPositionId() {
            return positionId == null ? "" : positionId;
        }

        public void setPositionId(String positionId) {
            this.positionId = positionId;
        }

        public String getTitle() {
            return title == null ? "" : title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImg() {
            return img == null ? "" : img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getHref() {
            // The href is returned exactly as stored; no URL check is made here.
            return href == null ? "" : href;
        }

        public void setHref(String href) {
            this.href = href;
        }

        public String getGenre() {
            return genre == null ? "" : genre;
        }

        public void setGenre(String genre) {
            this.genre = genre;
        }

        public String getUsable() {
            // The usable field is text, not a flag, and an absent value reads as "", the same as
            // an empty one.
            return usable == null ? "" : usable;
        }

        public void setUsable(String usable) {
            this.usable = usable;
        }

        public String getOrdinal() {
            return ordinal == null ? "" : ordinal;
        }

        public void setOrdinal(String ordinal) {
            this.ordinal = ordinal;
        }
    }
}
