/*
 * Holds one scored word: its text, a score clamped to 0 through 5 by setScore, and a feature code
 * string. isValidData accepts the word only when that code is "0" or "16", and getContent turns
 * null text into a stored empty string.
 */
package com.zaltator.secondary.xml;

import java.io.Serializable;

public class EtsXmlWordBean implements Serializable {

    private String content;
	private float score; // 单词分
    private String dpMessage; // 单词特征
    
    public String getContent() {
        if (content == null) {
            content = "";
        }
        return content;
    }

    public String getDpMessage() {
        return dpMessage;
    }

    public float getScore() {
        return score;
    }

    /** 是否有效的单词数据 */
    public boolean isValidData() {
        return "0".equals(dpMessage) || "16".equals(dpMessage);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDpMessage(String dpMessage) {
        this.dpMessage = dpMessage;
    }

    public void setScore(float score) {
        this.score = isValidScore(score);
    }

    /*
     保证传递的分数在有效范围内
     */
    public float isValidScore(float score) {

        // NaN passes through unchanged, since both comparisons are false for it.
        float result = score;
        if (result < 0) {
            result = 0;
        } else if (result > 5) {
            result = 5;
        }
        return result;

    }

}
