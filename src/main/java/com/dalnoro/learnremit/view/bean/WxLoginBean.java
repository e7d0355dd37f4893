/*
 * Holds a session id and a DataDTO with a bind flag and a password, both strings. Getters return
 * an empty string instead of null.
 */
package com.dalnoro.learnremit.view.bean;

/**
 * The reply of wxLoginAuthorize: the session, whether a phone number is bound (mobBind "0" = none)
 * and the user's password.
 */
public class WxLoginBean {

    private String sessionId;
    private DataDTO data;

    public String getSessionId() {
        return sessionId == null ? "" : sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public DataDTO getData() {
        // Lazily creates and stores an empty DataDTO. A reply without data therefore reads mobBind
        // as an empty string rather than "0", so a check for "0" alone does not treat it as
        // unbound.
        if (data == null) {
            data = new DataDTO();
        }
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public static class DataDTO {

        private String mobBind;
        private String password;

        public String getMobBind() {
            return mobBind == null ? "" : mobBind;
        }

        public void setMobBind(String mobBind) {
            this.mobBind = mobBind;
        }

        public String getPassword() {
            return password == null ? "" : password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
