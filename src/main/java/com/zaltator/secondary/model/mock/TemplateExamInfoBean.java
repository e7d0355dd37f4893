package com.zaltator.secondary.model.mock;

import java.io.Serializable;

/**
 * One {"id","value"} entry of an exam's "exam_info" in the template res.json: the id is a pattern in
 * the template's texts and the value replaces it.
 */
public class TemplateExamInfoBean implements Serializable {

    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
