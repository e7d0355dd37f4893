/*
 * Holds the same four identifying strings as the clear-score event, plus a mistake ID and an
 * AudioSyncRes result object. All six values are set in the only constructor and can be replaced
 * through setters. toString prints the IDs on one line and, on a second, the result's point,
 * average point, real score, total point and complete values, framed above and below by asterisk
 * rows.
 */
package com.zaltator.secondary.model.event;

import com.zaltator.secondary.model.bean.AudioSyncRes;

import java.io.Serializable;

public class SyncScoreFinishedEvent implements Serializable {

    private String paperId;
    private String homeworkId;
    private String courseType;
    private String firstColumnId;
    private String mistakeId;
    private AudioSyncRes syncRes;

    /**
     * There is no empty constructor, so every instance is built with all six values; any of them
     * may be null, since nothing is checked.
     */
    public SyncScoreFinishedEvent(String paperId, String homeworkId, String courseType
            , String firstColumnId, String mistakeId,AudioSyncRes syncRes) {
        this.paperId = paperId;
        this.homeworkId = homeworkId;
        this.courseType = courseType;
        this.firstColumnId = firstColumnId;
        this.mistakeId = mistakeId;
        this.syncRes = syncRes;
    }


    public String getCourseType() {
        return courseType;
    }

    public String getFirstColumnId() {
        return firstColumnId;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public String getMistakeId() {
        return mistakeId;
    }

    public String getPaperId() {
        return paperId;
    }

    public AudioSyncRes getSyncRes() {
        return syncRes;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public void setFirstColumnId(String firstColumnId) {
        this.firstColumnId = firstColumnId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public void setMistakeId(String mistakeId) {
        this.mistakeId = mistakeId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setSyncRes(AudioSyncRes syncRes) {
        this.syncRes = syncRes;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("\r\n*********************************\r\n");
        buffer.append("[paperId = " + paperId + "]");
        buffer.append("[homeworkId = " + homeworkId + "]");
        buffer.append("[courseType = " + courseType + "]");
        buffer.append("[firstColumnId = " + firstColumnId + "]");
        buffer.append("[mistakeId = " + mistakeId + "]");

        // This line break puts the result values on their own line after the IDs, still inside the
        // two asterisk frames.
        buffer.append( "\r\n");
        // syncRes is checked before any getter is called on it, so toString does not throw for an
        // event built without a result and prints a fixed marker instead.
        if(syncRes ==null){
            buffer.append("[audioSyncMobileRes ==null]");
        }else {
            // Each getter result is concatenated as returned, including null, so a point of 80
            // shows as [ point = 80].
            buffer.append("[ point = " + syncRes.getPoint() + "]");
            buffer.append("[ avg_point = " + syncRes.getAvgPoint() + "]");
            buffer.append("[ real_score = " + syncRes.getRealScore() + "]");
            buffer.append("[ total_point = " + syncRes.getTotalPoint() + "]");
            buffer.append("[ complete = " + syncRes.getComplete() + "]");
        }
        return buffer.append("\r\n*********************************").toString();
    }
}
