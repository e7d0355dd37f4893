/*
 * Wraps one page of the user's contest works as data, then content, then a list of items. String
 * getters return "" for null, getData creates and stores an empty DataDTO, and getContent returns
 * an empty list when none is present, so a failed or empty reply shows an empty page. Every item
 * field, including counts and times, is kept as text.
 */
package com.dalnoro.learnremit.view.mine.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the user's contest works (Actworklist). uploadtime is epoch milliseconds; isProm "1"
 * marks a promoted work, commentIsShow "1" an activity that sells reviews.
 */
public class PersonalActWorkBean {

    /**
     * success is text, not a boolean, so it is compared with "true".
     */
    private String success;
    private String status;
    private String message;
    private DataDTO data;

    public String getSuccess() {
        return success == null ? "" : success;
    }

    public void setSuccess(String success) {
        this.success = success;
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
        // The empty DataDTO is stored, so later calls and setters act on the same object.
        if (data == null) {
            data = new DataDTO();
        }
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public static class DataDTO {

        private List<ContentDTO> content;

        public List<ContentDTO> getContent() {
            // The empty list returned for null is new on each call and is not stored, so items
            // must be given through setContent.
            return content == null ? new ArrayList<>() : content;
        }

        public void setContent(List<ContentDTO> content) {
            this.content = content;
        }

        public static class ContentDTO {

            private String id;
            /**
             * The activity's id, kept apart from the work's own id above it.
             */
            private String actId;
            private String actName;
            private String wsTitle;
            private String userName;
            /**
             * The vote count is kept as text and read as "" when absent, so it must be parsed
             * before any arithmetic.
             */
            private String voteCount;
            /**
             * Epoch milliseconds as text; it must be parsed to a long before formatting, and a
             * missing time reads as "".
             */
            private String uploadtime;
            /**
             * A link kept as text and read as "" when the reply has none.
             */
            private String xeUrl;
            /**
             * Only "1" means promoted; a missing value reads as "" and counts as not promoted.
             */
            private String isProm;
            /**
             * Only "1" means the activity sells reviews; "" or any other value does not.
             */
            private String commentIsShow;

            public String getId() {
                return id == null ? "" : id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getActId() {
                return actId == null ? "" : actId;
            }

            public void setActId(String actId) {
                this.actId = actId;
            }

            public String getActName() {
                return actName == null ? "" : actName;
            }

            public void setActName(String actName) {
                this.actName = actName;
            }

            public String getWsTitle() {
                return wsTitle == null ? "" : wsTitle;
            }

            public void setWsTitle(String wsTitle) {
                this.wsTitle = wsTitle;
            }

            public String getUserName() {
                return userName == null ? "" : userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public String getVoteCount() {
                return voteCount == null ? "" : voteCount;
            }

            public void setVoteCount(String voteCount) {
                this.voteCount = voteCount;
            }

            public String getUploadtime() {
                return uploadtime == null ? "" : uploadtime;
            }

            public void setUploadtime(String uploadtime) {
                this.uploadtime = uploadtime;
            }

            public String getXeUrl() {
                return xeUrl == null ? "" : xeUrl;
            }

            public void setXeUrl(String xeUrl) {
                this.xeUrl = xeUrl;
            }

            public String getIsProm() {
                return isProm == null ? "" : isProm;
            }

            public void setIsProm(String isProm) {
                this.isProm = isProm;
            }

            public String getCommentIsShow() {
                return commentIsShow == null ? "" : commentIsShow;
            }

            public void setCommentIsShow(String commentIsShow) {
                this.commentIsShow = commentIsShow;
            }
        }
    }
}
