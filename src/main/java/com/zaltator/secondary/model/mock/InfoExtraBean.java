package com.zaltator.secondary.model.mock;

import java.io.Serializable;

/**
 * One {"id","value"} entry of a content's info_extra.json row: the id is a pattern in the template's
 * control entries and the value replaces it (one row per repeat of a collector.repeat exam).
 */
public class InfoExtraBean implements Serializable {

    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
