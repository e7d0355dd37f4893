/*
 * Holds the sign-up check reply. Its getters never return null: an absent success, status or
 * message becomes "", and data stays false until it is set.
 */
package com.dalnoro.learnremit.view.activities.bean;

/**
 * The reply of IsCheckSignUp: data is true when the user has signed up for the activity.
 */
public class CheckSignUpBean {

    private String success;
    private String status;
    private String message;
    private boolean data;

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
     * This is false both when the reply says no and when data was never set, so the two cases look
     * the same here.
     */
    public boolean getData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }
}
