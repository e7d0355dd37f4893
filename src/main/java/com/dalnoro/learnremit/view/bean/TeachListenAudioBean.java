/*
 * Holds a parsed list of audios: a boolean success, an int status and rows of id, title and audio
 * address. Each row also carries a public isPlaying flag that has a setter but no getter, so it is
 * read directly as a field.
 */
package com.dalnoro.learnremit.view.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The audios of a listening course (OptcrseThirdList); isPlaying marks the row being played.
 */
public class TeachListenAudioBean {

    /**
     * Primitive, so an object built without it holds false, and status holds 0, unlike the string
     * beans that fall back to an empty string.
     */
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
        return data == null ? new ArrayList<>() : data;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    public static class DataDTO {

        private String id;
        private String title;
        private String audioUrl;
        /**
         * Defaults to false. The setter only assigns it, so keeping a single row marked means
         * clearing the other rows from outside.
         */
        public boolean isPlaying;

        public void setPlaying(boolean playing) {
            isPlaying = playing;
        }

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

        public String getAudioUrl() {
            return audioUrl == null ? "" : audioUrl;
        }

        public void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }
    }
}
