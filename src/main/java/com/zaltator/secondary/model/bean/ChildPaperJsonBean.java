/*
 * Serializable holder for an item's audio, playtime, record, value and view. It has only plain
 * getters and setters and no logic.
 */
package com.zaltator.secondary.model.bean;

import java.io.Serializable;

public class ChildPaperJsonBean implements Serializable {

    private String audio;
    /**
     * Kept as an int here, whereas ChildPaperItemBean stores play time as a string.
     */
    private int playtime;
    private String record;
    private String value;
    private String view;

    public String getAudio() {
        return audio;
    }

    public int getPlaytime() {
        return playtime;
    }

    public String getRecord() {
        return record;
    }

    public String getValue() {
        return value;
    }

    public String getView() {
        return view;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setView(String view) {
        this.view = view;
    }
}
