/*
 * Models one page of a group's ranking: top-level success, status and message text, and a DataDTO
 * holding a list of ContentDTO rows. getData creates and keeps an empty DataDTO when none was set,
 * and getContent returns an empty list while content is null. An empty page therefore yields zero
 * rows without null checks.
 */
package com.dalnoro.learnremit.view.activities.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a group's ranking (GetRankList): work title, votes and user.
 */
public class RankBean {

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

        /**
         * The new list returned for a null content is not stored, so adding rows to it has no
         * effect on this object.
         */
        public List<ContentDTO> getContent() {
            return content == null ? new ArrayList<>() : content;
        }

        public void setContent(List<ContentDTO> content) {
            this.content = content;
        }

        public static class ContentDTO {

            private String wsTitle;
            /**
             * voteCount is text, not a number. A missing count reads as "", which Integer.parseInt
             * rejects with NumberFormatException, so check it before parsing.
             */
            private String voteCount;
            private String userName;

            public String getWsTitle() {
                return wsTitle == null ? "" : wsTitle;
            }

            public void setWsTitle(String wsTitle) {
                this.wsTitle = wsTitle;
            }

            public String getVoteCount() {
                return voteCount == null ? "" : voteCount;
            }

            public void setVoteCount(String voteCount) {
                this.voteCount = voteCount;
            }

            public String getUserName() {
                return userName == null ? "" : userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }
        }
    }
}
