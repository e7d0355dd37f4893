/*
 * Groups per-question result records under one stem type. Both the outer class and its nested
 * record implement Serializable, so the whole structure can be written with Java serialization.
 * The record's constructor fills every string value up front, and expand is the one value it
 * leaves at its default.
 */
package com.dalnoro.learnremit.view.prompt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization succeeds only if every reachable object is serializable, so data must hold a
 * serializable List implementation such as ArrayList; otherwise writing throws
 * NotSerializableException.
 */
public class ResultAnalysisBean implements Serializable {
    public int stemType;
    
    public List<QuestionResultBean> data;
    
    /**
     * Static and Serializable, so records can be serialized without an enclosing
     * ResultAnalysisBean.
     */
    public static class QuestionResultBean implements Serializable {
        public String score;
        public String rightNumber;
        public String userOptionNumber;
        public String analysisResults;
        public String exampleAudioUrl;
        public String recAudiFile;
        public String questionsId;
        public String number;
        /**
         * Not a constructor parameter; it starts false and changes only through setExpand or
         * direct assignment.
         */
        public boolean expand = false;
        
        /**
         * Takes eight String parameters in a fixed order; swapping two, such as rightNumber and
         * userOptionNumber, still compiles, so check the order at each call.
         */
        public QuestionResultBean(String score, String rightNumber, String userOptionNumber, String analysisResults, String exampleAudioUrl, String recAudiFile, String questionsId, String number) {
            this.score = score;
            this.rightNumber = rightNumber;
            this.userOptionNumber = userOptionNumber;
            this.analysisResults = analysisResults;
            this.exampleAudioUrl = exampleAudioUrl;
            this.recAudiFile = recAudiFile;
            this.questionsId = questionsId;
            this.number = number;
        }
        
        /**
         * Prints every field, with score and expand unquoted and the other strings quoted; null
         * fields print as null, for example score=null.
         */
        @Override
        public String toString() {
            return "QuestionResultBean{" +
                    "score=" + score +
                    ", rightNumber='" + rightNumber + '\'' +
                    ", userOptionNumber='" + userOptionNumber + '\'' +
                    ", analysisResults='" + analysisResults + '\'' +
                    ", exampleAudioUrl='" + exampleAudioUrl + '\'' +
                    ", questionsId='" + questionsId + '\'' +
                    ", recAudiFile='" + recAudiFile + '\'' +
                    ", number='" + number + '\'' +
                    ", expand=" + expand +
                    '}';
        }
    
        public String getRecAudiFile() {
            return recAudiFile;
        }
    
        public void setRecAudiFile(String recAudiFile) {
            this.recAudiFile = recAudiFile;
        }
    
        public boolean isExpand() {
            return expand;
        }
        
        public void setExpand(boolean expand) {
            this.expand = expand;
        }
        
        public String getScore() {
            return score;
        }
        
        public void setScore(String score) {
            this.score = score;
        }
        
        public String getRightNumber() {
            return rightNumber;
        }
        
        public void setRightNumber(String rightNumber) {
            this.rightNumber = rightNumber;
        }
        
        public String getUserOptionNumber() {
            return userOptionNumber;
        }
        
        public void setUserOptionNumber(String userOptionNumber) {
            this.userOptionNumber = userOptionNumber;
        }
        
        public String getAnalysisResults() {
            return analysisResults;
        }
        
        public void setAnalysisResults(String analysisResults) {
            this.analysisResults = analysisResults;
        }
        
        public String getExampleAudioUrl() {
            return exampleAudioUrl;
        }
        
        public void setExampleAudioUrl(String exampleAudioUrl) {
            this.exampleAudioUrl = exampleAudioUrl;
        }
        
        public String getQuestionsId() {
            return questionsId;
        }
        
        public void setQuestionsId(String questionsId) {
            this.questionsId = questionsId;
        }
        
        public String getNumber() {
            return number;
        }
        
        public void setNumber(String number) {
            this.number = number;
        }
    }
    
    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list show up
     * here; a null list is accepted.
     */
    public ResultAnalysisBean(int stemType, List<QuestionResultBean> data) {
        this.stemType = stemType;
        this.data = data;
    }
}
