/*
 * Wraps the grade-list reply: each grade has an id and a name, both read as "" when absent.
 * getData returns an empty list when the reply has none.
 */
package com.dalnoro.learnremit.view.prompt.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The grades of ftfdGrade.
 */
public class GradeSelectionBean {

    private List<DataDTO> data;

    public List<DataDTO> getData() {
        // The empty list returned for null is new on each call and is not stored.
        return data == null ? new ArrayList<>() : data;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    public static class DataDTO {

        private String id;
        private String name;

        public String getId() {
            // The id is kept as text, so the empty string stands for a grade without an id.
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
