/*
 * Holds summary values of one question set as strings, with public fields and plain accessors.
 */
package com.dalnoro.learnremit.view.prompt.bean;

public class ExamBean {

    public String setsQuestionsId;
    public String setsQuestionsName;
    /**
     * isCharge and both fees are Strings here, whereas AnalyzeBean keeps the same names as int and
     * double, so they must be parsed before any arithmetic and the caller must handle a null or
     * non-numeric value.
     */
    public String isCharge;
    public String noVipFee;
    public String vipFee;

    /**
     * Kept as one String, not a list; any entries must be parsed out of it by the caller.
     */
    public String outFtfdChStemDtoList;

    public String getOutFtfdChStemDtoList() {
        return outFtfdChStemDtoList;
    }

    public void setOutFtfdChStemDtoList(String outFtfdChStemDtoList) {
        this.outFtfdChStemDtoList = outFtfdChStemDtoList;
    }

    public String getSetsQuestionsId() {
        return setsQuestionsId;
    }
    
    public void setSetsQuestionsId(String setsQuestionsId) {
        this.setsQuestionsId = setsQuestionsId;
    }
    
    public String getSetsQuestionsName() {
        return setsQuestionsName;
    }
    
    public void setSetsQuestionsName(String setsQuestionsName) {
        this.setsQuestionsName = setsQuestionsName;
    }
    
    public String getIsCharge() {
        return isCharge;
    }
    
    public void setIsCharge(String isCharge) {
        this.isCharge = isCharge;
    }
    
    public String getNoVipFee() {
        return noVipFee;
    }
    
    public void setNoVipFee(String noVipFee) {
        this.noVipFee = noVipFee;
    }
    
    public String getVipFee() {
        return vipFee;
    }
    
    public void setVipFee(String vipFee) {
        this.vipFee = vipFee;
    }
}
