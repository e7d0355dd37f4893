package com.zaltator.secondary.model.bean;

import java.util.Map;

/**
 * One queued entry of the log collector: its own form fields, its type and the date format flag.
 */
public class LogCollectorBean {

    private Map<String, String> params;
    private String type;
    private boolean timeFormat;

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(boolean timeFormat) {
        this.timeFormat = timeFormat;
    }
}
