package com.dalnoro.learnremit.view.mine.bean;

/**
 * The reply of IsUpShtContent: success when something is uploaded for the review.
 */
public class ShtBean {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
