/*
 * Describes one item of a paper section: its ids, category, resource file, correct and user
 * answers, child paper data and scoring settings. Setting the entity order also derives the entity
 * id and the numeric order. The answer helpers compare the stored user answers against itemCount.
 * The child-paper helpers forward to ChildPaperBean and fall back to null or 0 when none is set.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.mock.TemplateExamInfoBean;
import com.zaltator.secondary.utils.PathUtils;
import com.zaltator.secondary.utils.QuestionTypeUtils;
import com.zaltator.secondary.utils.StorageHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SectionItemBean implements Serializable {

    private String entityId;
    private String entityOrder;
    private String paperId;
    private String category;
    private String fileName;
    private String contentJsonStr;
    private List<TemplateExamInfoBean> examInfo;
    private List<AnswerBean> correctAnswer;
    private List<AnswerBean> userAnswerData;
    private ChildPaperBean childPaperBean;
    private int order;
    private int itemCount;
    private float maxScore;
    private boolean mainItem;

    private String engineArea;

    private ChildPaperJsonBean childPaperJsonBean;

    private ChildPaperItemBean childItemBean;

    private boolean newStruct = false;

    private String pprResId = "";

    private String pprMarkType = "";

    private int practiceType = 1;

    private int expand = 0;

    private String xmlNetPath;
    private String xmlLocalPath;


    public String getEntityId() {
        return entityId;
    }

    public String getEntityOrder() {
        return entityOrder;
    }

    public String getPaperId() {
        return paperId;
    }

    public String getCategory() {
        return category;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentJsonStr() {
        return contentJsonStr;
    }

    public List<TemplateExamInfoBean> getExamInfo() {
        return examInfo;
    }

    public ChildPaperBean getChildPaperBean() {
        return childPaperBean;
    }

    /**
     * These three forward to childPaperBean. Without one, the flow data and a flow entry are null
     * and the flow size is 0.
     */
    public List<ChildPaperItemBean> getFlowData() {
        return childPaperBean == null ? null : childPaperBean.getFlowData();
    }

    public ChildPaperItemBean getFlowIndex(int index) {
        return childPaperBean == null ? null : childPaperBean.getFlowIndex(index);
    }

    public int getFlowSize() {
        return childPaperBean == null ? 0 : childPaperBean.getFlowData().size();
    }


    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setEntityOrder(String entityOrder) {
        this.entityOrder = entityOrder;

        // Null or blank input resets the derived id to "" and the order to 0. The raw value has
        // already been stored above.
        if(entityOrder == null || entityOrder.trim().length() == 0){
            setEntityId("");
            setOrder(0);
            return;
        }

        // The text before the first "_" becomes the entity id, and StorageHelper.toIntSafe
        // converts the text after the last "_" into the order. For example, "q7_2" gives id "q7"
        // and an order from "2". A value with no "_" supplies the whole string to both.
        String[] split = entityOrder.split("_");
        setEntityId(split[0]);
        setOrder(StorageHelper.toIntSafe((Object) split[split.length - 1]));
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setContentJsonStr(String contentJsonStr) {
        this.contentJsonStr = contentJsonStr;
    }

    public void setExamInfo(List<TemplateExamInfoBean> examInfo) {
        this.examInfo = examInfo;
    }

    public void setChildPaperBean(ChildPaperBean childPaperBean) {
        this.childPaperBean = childPaperBean;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List<AnswerBean> getCorrectAnswer() {

        // An unset list is replaced by an empty one, so the result is never null.
        if(correctAnswer == null){
            correctAnswer = new ArrayList<>();
        }

        // Builds a new AnswerBean for each stored one, carrying over its id, max score and
        // standard answer, with "" as the second constructor argument. Setting fields on the
        // returned beans therefore does not change the stored correct answers.
        List<AnswerBean> answerBeanList = new ArrayList<>();

        for(AnswerBean answerBean: correctAnswer){
            AnswerBean answerBean2 = new AnswerBean(answerBean.getId(), "", answerBean.getMaxScore());
            answerBean2.setStandardAnswer(answerBean.getStandardAnswer());
            answerBeanList.add(answerBean2);
        }

        return answerBeanList;
    }

    public int getCorrectAnswerSize(){
        if(correctAnswer == null){
            correctAnswer = new ArrayList<>();
        }
        return correctAnswer.size();
    }

    public List<AnswerBean> getUserAnswerData() {
        return userAnswerData;
    }

    public void setUserAnswerData(List<AnswerBean> userAnswerData) {
        this.userAnswerData = userAnswerData;
    }

    public void setCorrectAnswer(List<AnswerBean> correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    /**
     * hasUserAnswer and isUserAnswerEmpty are exact opposites, and both treat a null list as
     * having no answers.
     */
    public boolean hasUserAnswer(){
        return getUserAnswerData() != null && getUserAnswerData().size() > 0;
    }

    public boolean isUserAnswerEmpty() {
        return getUserAnswerData() == null || getUserAnswerData().size() == 0;
    }

    public float getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(float maxScore) {
        this.maxScore = maxScore;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public String getEngineArea() {
        return engineArea;
    }

    public void setEngineArea(String engineArea) {
        this.engineArea = engineArea;
    }

    public ChildPaperJsonBean getChildPaperJsonBean() {
        return childPaperJsonBean;
    }

    public void setChildPaperJsonBean(ChildPaperJsonBean childPaperJsonBean) {
        this.childPaperJsonBean = childPaperJsonBean;
    }

    /**
     * Counts the stored answers, or returns 0 when the list is null, without comparing the count
     * to itemCount.
     */
    public int getCompleteAnswerCount() {
        return getUserAnswerData() == null ? 0 : getUserAnswerData().size();
    }

    public ChildPaperItemBean getChildItemBean() {
        return childItemBean;
    }

    public void setChildItemBean(ChildPaperItemBean childItemBean) {
        this.childItemBean = childItemBean;
    }

    /**
     * True while fewer answers are stored than itemCount, or when no list is set. With itemCount
     * 3, two answers give true and three give false.
     */
    public boolean isUserAnswerUnComplete() {
        return getUserAnswerData() == null || getUserAnswerData().size() <  getItemCount();
    }


    public void clearUserAnswer(){
        // Clears the stored list in place, so a list handed to setUserAnswerData is emptied for
        // its owner too. A null list stays null.
        if(getUserAnswerData() != null){
            getUserAnswerData().clear();
        }
    }

    public boolean isMainItem() {
        return mainItem;
    }

    public void setMainItem(boolean mainItem) {
        this.mainItem = mainItem;
    }

    /**
     * Any item not flagged as main counts as a sub item.
     */
    public boolean isSubItem() {
        return !isMainItem();
    }

    /**
     * True only for sub items whose category QuestionTypeUtils reports as neither fill-in-blanks
     * nor choose. Main items always give false.
     */
    public boolean isNeedGetPprResId() {

        if(isMainItem()){
            return false;
        }

        if(QuestionTypeUtils.isFillInBlanks(getCategory())){
            return false;
        }
        return  !QuestionTypeUtils.isChoose(getCategory());
    }

    public String getPprResId() {
        return pprResId;
    }

    public void setPprResId(String pprResId) {
        this.pprResId = pprResId;
    }

    public String getPprMarkType() {
        return pprMarkType;
    }

    public void setPprMarkType(String pprMarkType) {
        this.pprMarkType = pprMarkType;
    }

    public int getPracticeType() {
        return practiceType;
    }

    public void setPracticeType(int practiceType) {
        this.practiceType = practiceType;
    }

    /**
     * The path is the resource directory followed directly by this item's file name.
     */
    public String getAbsoluteFilePath() {
        StringBuilder path = new StringBuilder();
        path.append(PathUtils.getResourceDir())
                .append(getFileName());
        return path.toString();

    }

    public boolean isNewStruct() {
        return newStruct;
    }

    public void setNewStruct(boolean newStruct) {
        this.newStruct = newStruct;
    }

    public int getExpand() {
        return expand;
    }

    public void setExpand(int expand) {
        this.expand = expand;
    }

    public String getXmlNetPath() {
        return xmlNetPath;
    }

    public void setXmlNetPath(String xmlNetPath) {
        this.xmlNetPath = xmlNetPath;
    }

    public String getXmlLocalPath() {
        return xmlLocalPath;
    }

    public void setXmlLocalPath(String xmlLocalPath) {
        this.xmlLocalPath = xmlLocalPath;
    }
}
