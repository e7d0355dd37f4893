/*
 * Holds a parsed news reply: three envelope strings and a list of DataDTO items, each with an id,
 * a title and two image paths. Getters replace null with an empty string or a new empty list, so a
 * missing field reads as empty rather than failing. Setters store values as given.
 */
package com.dalnoro.learnremit.view.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * News of GetNewsList and GetNewsDetail: title, the list image (mimg) and the full image (img).
 */
public class NewsBean {

    private String success;
    private String status;
    private String message;
    private List<DataDTO> data;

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

    public List<DataDTO> getData() {
        // When data was never set, each call builds a new empty list, so writes to it are lost and
        // two calls return different objects.
        return data == null ? new ArrayList<>() : data;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    public static class DataDTO {

        private String id;
        private String title;
        private String img;
        private String mimg;

        public String getId() {
            return id == null ? "" : id;
        }

        public void setId(String id) {
            this.id = id;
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

        /**
         * mimg and img are separate fields; an item lacking one reads it as an empty string, not
         * as the other.
         */
        public String getMimg() {
            return mimg == null ? "" : mimg;
        }

        public void setMimg(String mimg) {
            this.mimg = mimg;
        }
    }
}
