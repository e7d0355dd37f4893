/*
 * Holds a parsed course-level list: a boolean success, an int status and rows of id, title and
 * image address. It has the same envelope as TeachListenAudioBean, but its rows carry an image
 * instead of an audio and have no play flag.
 */
package com.dalnoro.learnremit.view.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The first and second levels of the listening courses (OptcrseFirstList, OptcrseSecondList).
 */
public class TeachListenFirstBean {

    private boolean success;
    private int status;
    private List<DataDTO> data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<DataDTO> getData() {
        // While data is null each call returns a new empty list, so a reply without data shows no
        // rows instead of throwing.
        return data == null ? new ArrayList<>() : data;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    public static class DataDTO {

        private String id;
        private String title;
        private String imgUrl;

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

        public String getImgUrl() {
            return imgUrl == null ? "" : imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }
}
