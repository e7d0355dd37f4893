/*
 * Holds one stem's id, text and type plus a single string, all public with plain accessors.
 */
package com.dalnoro.learnremit.view.prompt.bean;

public class StemTypeBean {
    
    /**
     * chStemId is an int here, while QuestionBean keeps the same name as a String.
     */
    public int chStemId;
    public String chStem;
    public int stemType;

    /**
     * Stored as one String rather than a list, matching the field of the same name in ExamBean.
     */
    public String outFtfdChStemDtoList;

    public String getOutFtfdChStemDtoList() {
        return outFtfdChStemDtoList;
    }

    public void setOutFtfdChStemDtoList(String outFtfdChStemDtoList) {
        this.outFtfdChStemDtoList = outFtfdChStemDtoList;
    }

    public int getChStemId() {
        return chStemId;
    }
    
    public void setChStemId(int chStemId) {
        this.chStemId = chStemId;
    }
    
    public String getChStem() {
        return chStem;
    }
    
    public void setChStem(String chStem) {
        this.chStem = chStem;
    }
    
    public int getStemType() {
        return stemType;
    }
    
    public void setStemType(int stemType) {
        this.stemType = stemType;
    }
}
