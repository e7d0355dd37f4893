/*
 * Holds one evaluation result: six scores, a reject flag, an exception text, the evaluated
 * content, and a list of sentences that each own their scored words. Every score setter clamps
 * through isValidScore, so stored scores stay between 0 and 5. The content and list getters create
 * empty values on first access instead of returning null. getTotalWordData flattens the sentences
 * into the single word order that EtsXmlScoreBean matches against.
 */
package com.zaltator.secondary.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 测评结果实体类
 *
 */

public class EtsXmlResultBean implements Serializable{

    private float totalScore; //总分
    private float accuracyScore;  //准确度, 最大为5
    private float fluencyScore;  //流利度, 最大为5
    private float integrityScore; //完整度
    private float standardScore; //标准度
    private float stressScore; //重音度
    private boolean reject;
    private String exceptInfo; //异常信息
    private List<XmlSentenceBean> sentenceData; // 句子解析
    private String content;  // 测评内容

    public float getAccuracyScore() {
        return accuracyScore;
    }

    /** 内容. */
    public String getContent() {
        if (content == null) {
            content = "";
        }
        return content;
    }

    public String getExceptInfo() {
        return exceptInfo;
    }

    public float getFluencyScore() {
        return fluencyScore;
    }

    public float getIntegrityScore() {
        return integrityScore;
    }
    
    /**
     * Returns null when there are no sentences. Reading through getSentenceData also creates the
     * list if it was null.
     */
    public XmlSentenceBean getLastSentence() {
        int index = getSentenceData().size();
        if (index == 0) {
            return null;
        }
        return getSentenceData().get(index - 1);
    }

    public List<XmlSentenceBean> getSentenceData() {
        if (sentenceData == null) {
            sentenceData = new ArrayList<>();
        }
        return sentenceData;
    }

    public float getStandardScore() {
        return standardScore;
    }

    public float getStressScore() {
        return stressScore;
    }

    public float getTotalScore() {
        return totalScore;
    }

    public List<EtsXmlWordBean> getTotalWordData() {
        // Builds a new list on each call by concatenating each sentence's words in sentence order.
        // The word objects themselves are the same instances, not copies.
        List<EtsXmlWordBean> data = new ArrayList<>();
        for (XmlSentenceBean s : getSentenceData()) {
            data.addAll(s.getWordData());
        }
        return data;
    }

    public boolean isReject() {
        return reject;
    }

    /**
     * Sets reject to true, whereas a new instance starts with false. exceptInfo is left unchanged.
     * sentenceData becomes null, so the next getter call creates an empty list.
     */
    public void resetXmlInfo() { // 重置数据
        this.content = "";
        this.totalScore = 0;
        this.accuracyScore = 0;
        this.fluencyScore = 0;
        this.integrityScore = 0;
        this.standardScore = 0;
        this.stressScore = 0;
        this.reject = true;
        sentenceData = null;
    }

    public void setAccuracyScore(float accuracyScore) {
        this.accuracyScore = isValidScore(accuracyScore);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExceptInfo(String exceptInfo) {
        this.exceptInfo = exceptInfo;
    }

    public void setFluencyScore(float fluencyScore) {
        this.fluencyScore = isValidScore(fluencyScore);
    }

    public void setIntegrityScore(float integrityScore) {
        this.integrityScore = isValidScore(integrityScore);
    }

    public void setReject(boolean reject) {
        this.reject = reject;
    }

    public void setSentenceData(List<XmlSentenceBean> sentenceData) {
        this.sentenceData = sentenceData;
    }

    public void setStandardScore(float standardScore) {
        this.standardScore = isValidScore(standardScore);
    }

    public void setStressScore(float stressScore) {
        this.stressScore = isValidScore(stressScore);
    }

    public void setTotalScore(float totalScore) {
        this.totalScore = isValidScore(totalScore);
    }

    /**
     * @param score 阈值, 会先限制在有效范围内.
     * @return 总分不低于阈值时为false, 否则为reject.
     */  
    public boolean isReject(float score) { // 外部传递阈值
        // The threshold is clamped first. With a threshold of 7 it becomes 5, so a total of 5
        // passes and the method returns false. With a threshold of 3 and a total of 2.5, the
        // stored reject flag decides.
        float valid = isValidScore(score);
        boolean isValidScore = totalScore >= valid;
        if (isValidScore) {
            return false;
        }
        return reject;
    }

    /**
     * 保证传递的分数在有效范围内.
     * @param score 分.
     * @return 0或者5分之间的分数.
     */
    public float isValidScore(float score) {
        // For example -1 gives 0, 7.2 gives 5 and 3.5 stays 3.5. NaN fails both comparisons and is
        // returned unchanged.
        float result = score;
        if (result < 0) {
            result = 0;
        } else if (result > 5) {
            result = 5;
        }
        return result;
    }

    /**
     * One sentence with its own word list. A null list is replaced by an empty one on first read.
     */
    public static class XmlSentenceBean implements Serializable {

        private String content; // 每一句
        private List<EtsXmlWordBean> wordData; // xml单词

        /** 句子. */
        public String getContent() {
            if (content == null) {
                content = "";
            }
            return content;
        }

        public List<EtsXmlWordBean> getWordData() {
            if (wordData == null) {
                wordData = new ArrayList<>();
            }
            return wordData;
        }

        public void setContent(String content) {
            this.content = content;
        }
        
        public void setWordData(List<EtsXmlWordBean> wordData) {
            this.wordData = wordData;
        }
    }

}
