/*
 * Holds the record of one answered section (ids, scores, an XML path and past answers) together
 * with a list of resource files and their template values. setItemInfo adds files without
 * duplicates, and getFileName exposes the first one. getContentAndMaterial turns the whole list
 * into two array literals: the escaped content of each file with its markers substituted, and each
 * file's material directory. The item list is private and created lazily, so none of these methods
 * ever sees it as null.
 */
package com.zaltator.secondary.model.bean;

import android.text.TextUtils;

import com.zaltator.secondary.model.mock.TemplateExamInfoBean;
import com.zaltator.secondary.utils.PathUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.StorageHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class HistoryScoreAnswerBean implements Serializable {

    private String paperId;
    private String entityOrder;//试题id +_ + 题目顺序号
    private String firstSectionId;
    private String sectionName;
    private String sectionCategory;
    private float sectionCurScore = 0;//用户做后的分数
    private float sectionMaxScore = 0;//题目的最高分数
    private String sectionXmlPath;//做完的xml文件路径
    private String sectionWebAnswer;
    private String sectionBlanksAnswer;


    private boolean newStruct = false;//是否为新结构

    private boolean showMultiDimension;//是否展示多维度评测


    private List<HistoryItemInfoBean> itemInfo;
    private List<AnswerBean> answerData;//历史记录
    private String courseType;

    public List<AnswerBean> getAnswerData() {
        return answerData;
    }

    public String getCourseType() {
        return courseType;
    }

    public String getEntityOrder() {
        return entityOrder;
    }

    /**
     * Private, so outside code can add items only through setItemInfo, which applies the duplicate
     * and empty-name checks.
     */
    private List<HistoryItemInfoBean> getItemInfo() {
        if (itemInfo == null) {
            itemInfo = new ArrayList<>();
        }
        return itemInfo;
    }

    /**
     * Returns an empty string when no item has been added. Otherwise it returns the name of the
     * first file added, because setItemInfo appends in call order.
     */
    public String getFileName(){
        String name = "";
        if (getItemInfo().size() > 0) {
            name = getItemInfo().get(0).getFileName();
        }
        return name;
    }

    public String getFirstSectionId() {
        return firstSectionId;
    }

    public String getPaperId() {
        return paperId;
    }

    public String getSectionBlanksAnswer() {
        return sectionBlanksAnswer;
    }

    public String getSectionCategory() {
        return sectionCategory;
    }

    public float getSectionCurScore() {
        return sectionCurScore;
    }

    public float getSectionMaxScore() {
        return sectionMaxScore;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getSectionWebAnswer() {
        return sectionWebAnswer;
    }

    /**
     * Maps null to an empty string, so callers can test the length without a null check.
     */
    public String getSectionXmlPath() {
        return sectionXmlPath == null ? "" : sectionXmlPath;
    }

    public boolean isNewStruct() {
        return newStruct;
    }

    public boolean isShowMultiDimension() {
        return showMultiDimension;
    }

    public void setAnswerData(List<AnswerBean> answerData) {
        this.answerData = answerData;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public void setEntityOrder(String entityOrder) {
        this.entityOrder = entityOrder;
    }

    public void setFirstSectionId(String firstSectionId) {
        this.firstSectionId = firstSectionId;
    }

    /**
     * The list is created before the checks, so even a rejected call leaves a non-null list
     * behind. A name that StorageHelper.isEmpty reports as empty is ignored. A name already
     * present is also ignored, and the first exam info list is kept: calling ("a", L1) and then
     * ("a", L2) keeps only L1, with no merging.
     */
    public void setItemInfo(String fileName, List<TemplateExamInfoBean> examInfo) {
        if (itemInfo == null) {
            itemInfo = new ArrayList<>();
        }
        if (StorageHelper.isEmpty((Object) fileName)) {
            return;
        }
        for (HistoryItemInfoBean infoBean: itemInfo) {
            if (TextUtils.equals(infoBean.getFileName(),  fileName)) {
                return;
            }
        }
        HistoryItemInfoBean itemInfoBean = new HistoryItemInfoBean();
        itemInfoBean.setExamInfo(examInfo);
        itemInfoBean.setFileName(fileName);
        itemInfo.add(itemInfoBean);
    }

    public void setNewStruct(boolean newStruct) {
        this.newStruct = newStruct;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setSectionBlanksAnswer(String sectionBlanksAnswer) {
        this.sectionBlanksAnswer = sectionBlanksAnswer;
    }

    public void setSectionCategory(String sectionCategory) {
        this.sectionCategory = sectionCategory;
    }

    public void setSectionCurScore(float sectionCurScore) {
        this.sectionCurScore = sectionCurScore;
    }

    public void setSectionMaxScore(float sectionMaxScore) {
        this.sectionMaxScore = sectionMaxScore;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setSectionWebAnswer(String sectionWebAnswer) {
        this.sectionWebAnswer = sectionWebAnswer;
    }

    public void setSectionXmlPath(String sectionXmlPath) {
        this.sectionXmlPath = sectionXmlPath;
    }

    public void setShowMultiDimension(boolean showMultiDimension) {
        this.showMultiDimension = showMultiDimension;
    }

    /**
     * 拼接题目content json列表与材料目录列表，
     * 并替换其中的动态标记。
     */
    public String[] getContentAndMaterial() {
        // Index 0 receives the contents array and index 1 the materials array.
        String[] strings = new String[2];
        // With no items, both results are "[]". Returning early also matters for the bracket
        // replacement below: without it, the lone "[" would be turned into "]".
        if (getItemInfo().size() == 0) {
            strings[0] = "[]";
            strings[1] = "[]";
            return strings;
        }

        StringBuilder contents = new StringBuilder("[");
        StringBuilder materials = new StringBuilder("[");
        for (HistoryItemInfoBean questionBean : getItemInfo()) {
            // The resource directory and the file name are joined directly, with no separator
            // added here.
            String questionPath = PathUtils.getResourceDir() + questionBean.getFileName();
            String content = PaperUtils.getInstance().loadContentJson(questionPath);
            //替换动态标记
            if (!StorageHelper.isEmpty((Object) content)) {
                // replaceAll treats each id as a regular expression; each value is inserted
                // literally. Every match in the content is replaced, applied in examInfo order.
                if (questionBean.getExamInfo().size() > 0) {
                    for (TemplateExamInfoBean examInfo : questionBean.getExamInfo()) {
                        content = content.replaceAll(examInfo.getId(), Matcher.quoteReplacement("" + examInfo.getValue()));
                    }
                }
            }
            // The content is appended whether or not any substitution ran, and is escaped first so
            // it can sit inside the array text.
            contents.append(StorageHelper.escapeJsStringWithBreaks(content));
            contents.append(",");
            //媒体资源
            materials.append("'" + questionPath).append(File.separator + "material" + File.separator).append("'");
            materials.append(",");
        }
        //最后一个逗号替换为"]"
        contents.setCharAt(contents.length() - 1, ']');
        materials.setCharAt(materials.length() - 1, ']');
        strings[0] = contents.toString();
        strings[1] = materials.toString();
        return strings;
    }
}
