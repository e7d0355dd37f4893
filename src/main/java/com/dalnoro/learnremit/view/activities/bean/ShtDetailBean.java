/*
 * Wraps the reply for one review work: a boolean success and a DataDTO with the work's text,
 * creation time, status and three lists of media paths. getData creates and keeps an empty DataDTO
 * when none was set. String getters turn null into "" and list getters give an empty list, so a
 * missing work shows as blank fields with no media.
 */
package com.dalnoro.learnremit.view.activities.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One uploaded review work (appFindWsShtDetail): title, text, media paths, created (epoch
 * milliseconds) and status ("0" to "3").
 */
public class ShtDetailBean {

    private boolean success;
    private DataDTO data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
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

        private String wsTitle;
        private String wsText;
        private String created;
        private String status;
        private List<String> wsImgList;
        private List<String> wsVideoList;
        private List<String> wsAudioList;

        public String getWsTitle() {
            return wsTitle == null ? "" : wsTitle;
        }

        public void setWsTitle(String wsTitle) {
            this.wsTitle = wsTitle;
        }

        public String getWsText() {
            return wsText == null ? "" : wsText;
        }

        public void setWsText(String wsText) {
            this.wsText = wsText;
        }

        /**
         * created is text. A missing value reads as "", which Long.parseLong rejects with
         * NumberFormatException, so check for "" before converting it to a time.
         */
        public String getCreated() {
            return created == null ? "" : created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        /**
         * Compare status as a String with equals. A missing value reads as "", which matches none
         * of the expected codes.
         */
        public String getStatus() {
            return status == null ? "" : status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Images, videos and audio are kept in three separate lists. Each getter returns a new
         * empty list while its field is null, and that list is not stored.
         */
        public List<String> getWsImgList() {
            return wsImgList == null ? new ArrayList<>() : wsImgList;
        }

        public void setWsImgList(List<String> wsImgList) {
            this.wsImgList = wsImgList;
        }

        public List<String> getWsVideoList() {
            return wsVideoList == null ? new ArrayList<>() : wsVideoList;
        }

        public void setWsVideoList(List<String> wsVideoList) {
            this.wsVideoList = wsVideoList;
        }

        public List<String> getWsAudioList() {
            return wsAudioList == null ? new ArrayList<>() : wsAudioList;
        }

        public void setWsAudioList(List<String> wsAudioList) {
            this.wsAudioList = wsAudioList;
        }
    }
}
