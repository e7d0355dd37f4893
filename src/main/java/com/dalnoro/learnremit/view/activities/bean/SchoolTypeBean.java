/*
 * Holds the list of school kinds beside success, status and message text, with each DataDTO
 * pairing an mkey with an mval. getData returns a fresh empty list while data is null, and mkey
 * and mval each read as "" when absent.
 */
package com.dalnoro.learnremit.view.activities.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of school (SchoolType): key and name.
 */
public class SchoolTypeBean {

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

    /**
     * The empty list returned for a null data is new on each call and is not kept, so additions to
     * it are lost.
     */
    public List<DataDTO> getData() {
        return data == null ? new ArrayList<>() : data;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    public static class DataDTO {

        private String mkey;
        private String mval;

        public String getMkey() {
            return mkey == null ? "" : mkey;
        }

        public void setMkey(String mkey) {
            this.mkey = mkey;
        }

        public String getMval() {
            return mval == null ? "" : mval;
        }

        public void setMval(String mval) {
            this.mval = mval;
        }
    }
}
