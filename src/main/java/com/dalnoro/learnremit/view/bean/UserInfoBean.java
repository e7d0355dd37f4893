/*
 * Holds a session id and a DataDTO with a password string. Its getters give an empty string for
 * null text.
 */
package com.dalnoro.learnremit.view.bean;

/**
 * The reply of firstLogin (code login): the session and the user's password for later sign-ins.
 */
public class UserInfoBean {

    private String sessionId;
    private DataDTO data;

    public String getSessionId() {
        return sessionId == null ? "" : sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public DataDTO getData() {
        // Creates and keeps an empty DataDTO on first access, so getData().getPasswd() never
        // throws and later calls return the same object.
        if (data == null) {
            data = new DataDTO();
        }
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public static class DataDTO {

        private String passwd;

        public String getPasswd() {
            return passwd == null ? "" : passwd;
        }

        public void setPasswd(String passwd) {
            this.passwd = passwd;
        }
    }
}
