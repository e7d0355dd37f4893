/*
 * Pairs a homework ID with an int use time; both are given together in the constructor and can be
 * changed through setters, and this class fixes no unit for the time.
 */
package com.zaltator.secondary.model.event;

/**
 * 设置作业使用时间的事件
 * */
public class WorkUseTimeEvent {
    private String homeworkId; // 作业ID
    private int useTime;        // 使用的时间

    public WorkUseTimeEvent(String homeworkId, int useTime) {
        this.homeworkId = homeworkId;
        this.useTime = useTime;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public int getUseTime() {
        return useTime;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }
}
