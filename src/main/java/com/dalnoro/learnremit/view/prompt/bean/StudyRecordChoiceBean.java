/*
 * Holds one choice result, set at construction and changeable through setters: a time, the correct
 * answer, the learner's answer and a correctness flag.
 */
package com.dalnoro.learnremit.view.prompt.bean;

public class StudyRecordChoiceBean {
    long time;
    String correctAnswer;
    String yoursAnswer;
    /**
     * Stored as given and never derived from the two answers, so callers must keep it consistent
     * with them.
     */
    boolean isCorrect;

    public StudyRecordChoiceBean(long time, String correctAnswer, String yoursAnswer, boolean isCorrect) {
        this.time = time;
        this.correctAnswer = correctAnswer;
        this.yoursAnswer = yoursAnswer;
        this.isCorrect = isCorrect;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getCorrectAnswer() {
        // A stored null reads back as an empty string, though the field itself still holds null.
        return correctAnswer == null ? "" : correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getYoursAnswer() {
        return yoursAnswer == null ? "" : yoursAnswer;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public void setCorrect(boolean correct) {
        isCorrect = correct;
    }

    public void setYoursAnswer(String yoursAnswer) {
        this.yoursAnswer = yoursAnswer;
    }
}
