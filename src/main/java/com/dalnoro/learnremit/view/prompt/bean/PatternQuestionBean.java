/*
 * Holds identifiers, right and owner numbers and a score for one question as public fields.
 */
package com.dalnoro.learnremit.view.prompt.bean;

public class PatternQuestionBean {
    public String questionId;
    public String rightNumber;
    public String ownerNumber;
    public String analysisScore;
    public int stemType;
    /**
     * pageNo starts at 0 with either constructor.
     */
    public int pageNo = 0;
    public int index;

    public PatternQuestionBean() {
    }

    /**
     * Copies the four string arguments into their fields.
     */
    public PatternQuestionBean(int index, String questionId, String rightNumber, String ownerNumber, String analysisScore) {
        this.questionId = questionId;
        this.rightNumber = rightNumber;
        this.ownerNumber = ownerNumber;
        this.analysisScore = analysisScore;
    }
}
