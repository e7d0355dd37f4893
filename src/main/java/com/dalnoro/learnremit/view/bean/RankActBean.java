/*
 * Holds a parsed ranking-activity reply: success and message strings and a list of id/name rows.
 * Unlike ActInfoBean it has no status field. Getters return an empty string or a new empty list in
 * place of null.
 */
package com.dalnoro.learnremit.view.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities that have a ranking (GetRankAct).
 */
public class RankActBean {

    private String success;
    private String message;
    private List<DataDTO> data;

    public String getSuccess() {
        return success == null ? "" : success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<DataDTO> getData() {
        // A new empty list is built on each call while data is null, so adding to the result does
        // not store anything here.
        return data == null ? new ArrayList<>() : data;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    public static class DataDTO {

        private String id;
        private String name;

        public String getId() {
            return id == null ? "" : id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
