package com.dalnoro.learnremit.view.activities.bean;

/**
 * The reply of a file upload: data is the stored file's path, or the reason on failure.
 */
public class UpPicBean {

    private boolean success;
    private String data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getData() {
        return data == null ? "" : data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
