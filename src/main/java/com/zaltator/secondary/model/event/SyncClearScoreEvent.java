/*
 * Holds four strings naming the paper, homework, course type and first column whose answer scores
 * are cleared. The values come either from the four-argument constructor or, after the empty
 * constructor, one by one through setters. toString renders them as one framed block of text.
 */
package com.zaltator.secondary.model.event;

import java.io.Serializable;

/**
 * 清空作答分数的事件
 **/
public class SyncClearScoreEvent implements Serializable {

    /**
     * These fields are public as well as having getters and setters, so other code can change them
     * directly without going through the setters.
     */
    public String paperId;
    public String homeworkId;
    public String courseType;
    public String firstColumnId;


    public SyncClearScoreEvent() {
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

    public String getPaperId() {
        return paperId;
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

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    @Override
    public String toString() {
        // The text opens with CR LF, a row of asterisks and CR LF, lists each field as [name =
        // value] with null shown as the word null, then closes with CR LF and asterisks; for
        // example, paperId p1 alone gives [paperId = p1][homeworkId = null][courseType =
        // null][firstColumnId = null].
        StringBuffer buffer = new StringBuffer("\r\n*********************************\r\n");
        buffer.append("[paperId = " + paperId + "]");
        buffer.append("[homeworkId = " + homeworkId + "]");
        buffer.append("[courseType = " + courseType + "]");
        buffer.append("[firstColumnId = " + firstColumnId + "]");
        return buffer.append("\r\n*********************************").toString();
    }

    public SyncClearScoreEvent(String paperId, String homeworkId, String courseType, String firstColumnId) {
        this.paperId = paperId;
        this.homeworkId = homeworkId;
        this.courseType = courseType;
        this.firstColumnId = firstColumnId;
    }
}
