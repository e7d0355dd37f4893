/*
 * Groups a first section ID, a homework ID and a last use time; the empty constructor sets
 * nothing, so callers fill the fields through setters before use.
 */
package com.zaltator.secondary.model.event;

public class PracticeSingleCorrectEvent {
    private String firstSectionId;
    private String homeworkId;
    /**
     * Stays 0 until setLastUseTime is called, just as both IDs stay null until set; this class
     * fixes no unit for the time.
     */
    private int lastUseTime;

    public PracticeSingleCorrectEvent(){

    }

    public String getFirstSectionId() {
        return firstSectionId;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public int getLastUseTime() {
        return lastUseTime;
    }

    public void setFirstSectionId(String firstSectionId) {
        this.firstSectionId = firstSectionId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public void setLastUseTime(int lastUseTime) {
        this.lastUseTime = lastUseTime;
    }
}
