/*
 * Carries the envelope of a server reply plus a token string. All four fields are read back
 * through getters that turn null into an empty string.
 */
package com.dalnoro.learnremit.view.bean;

/**
 * The plain reply of the server: the envelope alone, with the form token of getToken.
 */
public class PublicBean {

    private String success;
    private String status;
    private String message;
    private String token;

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

    public String getToken() {
        // An absent token reads as an empty string, so callers that need one must test for
        // emptiness, not for null.
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
