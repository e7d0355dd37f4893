/*
 * Holds the upload check reply: a boolean success and a DataDTO carrying one id. getData creates
 * and keeps an empty DataDTO when none was set.
 */
package com.dalnoro.learnremit.view.activities.bean;

/**
 * The reply of IsUploadActws: the id of the user's work for the activity.
 */
public class WorksBean {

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

        private String id;

        /**
         * Returns "" when no id came back, so "" is what callers see when the reply carries no
         * work id.
         */
        public String getId() {
            return id == null ? "" : id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
