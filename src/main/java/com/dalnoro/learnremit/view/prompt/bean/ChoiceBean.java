/*
 * Holds one answer choice: its option label, its text and whether it is the right one.
 */
package com.dalnoro.learnremit.view.prompt.bean;

public class ChoiceBean {

    String options;
    String content;
    boolean isCorrect;


    /**
     * Null reads back as an empty string, though the field itself stays null.
     */
    public String getOptions() {
        return options == null ? "" : options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public void setCorrect(boolean correct) {
        isCorrect = correct;
    }

    /**
     * The only constructor, so all three values must be supplied at creation.
     */
    public ChoiceBean(String options, String content, boolean isCorrect) {
        this.options = options;
        this.content = content;
        this.isCorrect = isCorrect;
    }
}
