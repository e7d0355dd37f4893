/*
 * Holds one dialogue item of a paper: its time window, speaker role, score limits, text variants,
 * and the answer and XML score objects attached to it. Most accessors simply read or store a
 * field. Three differ: an entity-plus-order key, a role index folded into four slots, and a
 * practice type that is set from a boolean flag. The class is Serializable, so every object held
 * in its fields must be serializable too for Java serialization of the item to succeed.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.xml.EtsXmlScoreBean;

import java.io.Serializable;

public class DialoguePaperItemBean implements Serializable {
    private int order;
    private String paperId;
    private boolean newStruct;
    private ChildPaperBean childPaperBean;
    private String role;
    private int roleIndex;
    private float beginTime;
    private float endTime;
    private String category;
    private String engineArea;
    /**
     * The maximum score is a float but the achieved score is an int, so a fractional cap such as
     * 2.5 is kept while the achieved score is always whole.
     */
    private float maxScore;
    private int realScore;
    private String entityId;
    private String pprResId;
    private String pprMarkType;
    private String fileName;
    private String colorText;
    private String textContent;
    private String translate;

    /**
     * Starts at 1, which is also what setPracticeType(false) stores. An item whose flag was never
     * set therefore reads the same as one flagged false.
     */
    private int practiceType = 1;

    private boolean repeatMode;

    private EtsXmlScoreBean xmlScoreBean;

    private AnswerBean answerBean;



    public AnswerBean getAnswerBean() {
        return answerBean;
    }

    public float getBeginTime() {
        return beginTime;
    }

    public String getCategory() {
        return category;
    }

    public ChildPaperBean getChildPaperBean() {
        return childPaperBean;
    }

    public String getColorText() {
        return colorText;
    }


    public float getEndTime() {
        return endTime;
    }

    public String getEngineArea() {
        return engineArea;
    }

    public String getEntityId() {
        return entityId;
    }

    /**
     * Builds the key as entityId, an underscore, then order. For example, entity "E12" with order
     * 3 gives "E12_3". A null entityId turns into the text "null" through string concatenation,
     * giving "null_3". GetScoreBean.getEntityOrder produces the same format, so the two keys can
     * be compared.
     */
    public String getEntityOrder(){
        return getEntityId()+"_"+getOrder();
    }

    public String getFileName() {
        return fileName;
    }

    public float getMaxScore() {
        return maxScore;
    }

    public int getOrder() {
        return order;
    }

    public String getPaperId() {
        return paperId;
    }

    public String getPprMarkType() {
        return pprMarkType;
    }

    public String getPprResId() {
        return pprResId;
    }

    public int getPracticeType() {
        return practiceType;
    }

    public int getRealScore() {
        return realScore;
    }

    public String getRole() {
        return role;
    }

    /**
     * Returns the stored index modulo 4 and leaves the stored value unchanged. For example, 5
     * reads as 1 and 7 reads as 3. Java's % keeps the sign of the left operand, so a stored -1
     * reads as -1, not 3.
     */
    public int getRoleIndex() {
        return roleIndex%4;
    }

    public String getTextContent() {
        return textContent;
    }


    public String getTranslate() {
        return translate;
    }

    public EtsXmlScoreBean getXmlScoreBean() {
        return xmlScoreBean;
    }

    public boolean isNewStruct() {
        return newStruct;
    }

    public boolean isRepeatMode() {
        return repeatMode;
    }

    public void setAnswerBean(AnswerBean answerBean) {
        this.answerBean = answerBean;
    }

    public void setBeginTime(float beginTime) {
        this.beginTime = beginTime;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChildPaperBean(ChildPaperBean childPaperBean) {
        this.childPaperBean = childPaperBean;
    }

    public void setColorText(String colorText) {
        this.colorText = colorText;
    }


    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public void setEngineArea(String engineArea) {
        this.engineArea = engineArea;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMaxScore(float maxScore) {
        this.maxScore = maxScore;
    }

    public void setNewStruct(boolean newStruct) {
        this.newStruct = newStruct;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setPprMarkType(String pprMarkType) {
        this.pprMarkType = pprMarkType;
    }

    public void setPprResId(String pprResId) {
        this.pprResId = pprResId;
    }

    /**
     * Takes a flag instead of the int that the getter returns: true stores 0 and false stores 1.
     * Together with the default of 1, this means getPracticeType only ever returns 0 or 1.
     */
    public void setPracticeType(boolean entityFlag) {
        this.practiceType = entityFlag ? 0 : 1;
    }

    public void setRealScore(int realScore) {
        this.realScore = realScore;
    }

    public void setRepeatMode(boolean repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setRoleIndex(int roleIndex) {
        this.roleIndex = roleIndex;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public void setXmlScoreBean(EtsXmlScoreBean xmlScoreBean) {
        this.xmlScoreBean = xmlScoreBean;
    }
}
