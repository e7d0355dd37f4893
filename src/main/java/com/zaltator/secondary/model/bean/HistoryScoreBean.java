/*
 * Holds a section name with the user's score and the section's maximum score. Both scores start at
 * 0, so a bean that was never filled reads as zero out of zero. The setters store values as given,
 * and nothing ties the current score to the maximum.
 */
package com.zaltator.secondary.model.bean;

import java.io.Serializable;

public class HistoryScoreBean implements Serializable {

    private String sectionName;
    private float sectionCurScore = 0;//用户做后的分数
    private float sectionMaxScore = 0;//题目的最高分数

    public float getSectionCurScore() {
        return sectionCurScore;
    }

    public float getSectionMaxScore() {
        return sectionMaxScore;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionCurScore(float sectionCurScore) {
        this.sectionCurScore = sectionCurScore;
    }

    public void setSectionMaxScore(float sectionMaxScore) {
        this.sectionMaxScore = sectionMaxScore;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }
}
