/*
 * Carries an optional string value and an updateHistory flag; there are no setters, so both are
 * fixed once constructed.
 */
package com.zaltator.secondary.model.event;

public class PointFinishedEvent {
    private String value;
    private boolean updateHistory;

    /**
     * Leaves value null and updateHistory at the Java default, false.
     */
    public PointFinishedEvent() {
        this.value = null;
    }

    public String getValue() {
        return value;
    }

    public boolean isUpdateHistory() {
        return updateHistory;
    }

    public PointFinishedEvent(String value,boolean updateHistory) {
        this.value = value;
        this.updateHistory = updateHistory;
    }
}
