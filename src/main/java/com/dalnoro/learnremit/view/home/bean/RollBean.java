/*
 * Holds a message string and a DataDTO with an id string. None of its getters returns null.
 */
package com.dalnoro.learnremit.view.home.bean;

/**
 * The reply of saveUSR: the id of the saved student record.
 */
public class RollBean {

    private String message;
    private DataDTO data;

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataDTO getData() {
        // The DataDTO is created on first read and kept, so an empty reply gives an empty-string
        // id instead of a null pointer.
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

        public String getId() {
            return id == null ? "" : id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
