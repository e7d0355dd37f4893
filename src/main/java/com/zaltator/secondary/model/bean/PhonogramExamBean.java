/*
 * Carries a current score, a maximum score and a count of unfinished items as plain fields with
 * getters and setters, and has no logic of its own.
 */
package com.zaltator.secondary.model.bean;

public class PhonogramExamBean {

    private float currScore;
    private float maxScore;
    private int unFinishedCount;

    public float getCurrScore() {
        return currScore;
    }

    public float getMaxScore() {
        return maxScore;
    }

    public int getUnFinishedCount() {
        return unFinishedCount;
    }

    public void setCurrScore(float currScore) {
        this.currScore = currScore;
    }

    public void setMaxScore(float maxScore) {
        this.maxScore = maxScore;
    }

    public void setUnFinishedCount(int unFinishedCount) {
        this.unFinishedCount = unFinishedCount;
    }
}
