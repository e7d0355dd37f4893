/*
 * Holds one DataDTO with a token key and a token value, both strings that read as empty when
 * absent.
 */
package com.dalnoro.learnremit.view.bean;

/**
 * The reply of xiaoeLogin: the course shop's login token as a key and a value.
 */
public class XiaoeBean {

    private DataDTO data;

    public DataDTO getData() {
        // The empty DataDTO is created once and kept, so repeated getData calls return the same
        // object and values set on it persist.
        if (data == null) {
            data = new DataDTO();
        }
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public static class DataDTO {

        private String token_key;
        private String token_value;

        public String getToken_key() {
            return token_key == null ? "" : token_key;
        }

        public void setToken_key(String token_key) {
            this.token_key = token_key;
        }

        public String getToken_value() {
            return token_value == null ? "" : token_value;
        }

        public void setToken_value(String token_value) {
            this.token_value = token_value;
        }
    }
}
