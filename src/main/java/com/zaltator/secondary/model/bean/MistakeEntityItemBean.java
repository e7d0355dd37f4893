/*
 * Holds one mistake entry, keyed either by composition id and question id or by entity id and a
 * minimum unit. It also holds two flags, isMistake and isCorrect. Both flags start false; the
 * constructors can set isMistake, but isCorrect changes only through setCorrect.
 */
package com.zaltator.secondary.model.bean;

import java.io.Serializable;

public class MistakeEntityItemBean implements Serializable {

    private String compositionId;
    private String entityId;
    private int minUnit;
    private String questionId;
    private boolean isMistake = false;
    private boolean isCorrect = false;

    /**
     * Leaves all ids null, minUnit 0 and both flags false.
     */
    public MistakeEntityItemBean() {

    }

    //作文数据
    public MistakeEntityItemBean(String compositionId, String questionId, boolean isMistake) {
        // Leaves entityId null and minUnit 0.
        this.compositionId = compositionId;
        this.questionId = questionId;
        this.isMistake = isMistake;
    }

    /**
     * Chosen over the composition constructor when the second argument is an int; leaves
     * compositionId and questionId null.
     */
    public MistakeEntityItemBean(String entityId, int minUnit, boolean isMistake) {
        this.entityId = entityId;
        this.minUnit = minUnit;
        this.isMistake = isMistake;
    }

    public String getCompositionId() {
        return compositionId;
    }

    public String getEntityId() {
        return entityId;
    }

    public int getMinUnit() {
        return minUnit;
    }

    public String getQuestionId() {
        return questionId;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public boolean isMistake() {
        return isMistake;
    }

    public void setCompositionId(String compositionId) {
        this.compositionId = compositionId;
    }

    public void setCorrect(boolean correct) {
        isCorrect = correct;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setMinUnit(int minUnit) {
        this.minUnit = minUnit;
    }

    public void setMistake(boolean mistake) {
        isMistake = mistake;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    @Override
    public String toString() {
        // Prints isMistake but not isCorrect.
        return "MistakeEntityItemBean{" +
                "entityId='" + entityId + '\'' +
                ", minUnit=" + minUnit +
                ", isMistake=" + isMistake +
                ", compositionId='" + compositionId + '\'' +
                ", questionId='" + questionId + '\'' +
                '}';
    }
}
