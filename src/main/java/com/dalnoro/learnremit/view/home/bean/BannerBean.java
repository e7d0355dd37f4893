/*
 * Holds a parsed banner reply: three envelope strings and a list of rows, each with an image path
 * and a link. Getters return an empty string or a new empty list for null, so HomePicAdapter can
 * read img and href without checks.
 */
package com.dalnoro.learnremit.view.home.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Banners of bannerList: the picture and the link a tap opens.
 */
public class BannerBean {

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
        return data == null ? new ArrayList<>() : data;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    public static class DataDTO {

        private String img;
        private String href;

        public String getImg() {
            // HomePicAdapter appends this path to a fixed prefix, so an empty value yields the
            // bare prefix as the address.
            return img == null ? "" : img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getHref() {
            return href == null ? "" : href;
        }

        public void setHref(String href) {
            this.href = href;
        }
    }
}
