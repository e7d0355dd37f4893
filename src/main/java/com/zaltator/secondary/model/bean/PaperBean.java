/*
 * Holds one exam paper as an ordered list of sections, each holding section items. Items can be
 * looked up by section and item index, or by entity order across all sections. Index lookups
 * return null for an index out of range instead of throwing. clearEmptySection swaps in a new list
 * without item-less sections, and fileNameData can be replaced with a whole list or a single name.
 */
package com.zaltator.secondary.model.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 考卷，包含多个section（板块）
 * <p>
 * 板块，包含多个sectionItem（小题）
 */

public class PaperBean implements Serializable {

    private String paperId;
    private boolean singleExam;
    private List<SectionBean> sectionData;
    private List<String> fileNameData;
    private boolean newStruct = false;

    /**
     * Keeps order and drops sections whose item list is null or empty, e.g. sections with 3, 0 and
     * 2 items leave two. The field then points at the new list, so a list fetched earlier keeps
     * its old contents.
     */
    public void clearEmptySection() {
        List<SectionBean> oldSectionData = getSectionData();
        List<SectionBean> newSectionData = new ArrayList<>(oldSectionData.size());
        SectionBean tempSec = null;
        for (int i = 0; i < oldSectionData.size(); i++) {
            tempSec = oldSectionData.get(i);
            List<SectionItemBean> sectionItemData = tempSec.getSectionItemData();
            //因为没有题，所以不要此板块数据
            if (sectionItemData == null || sectionItemData.isEmpty()) {
            } else {
                newSectionData.add(tempSec);
            }
        }
        setSectionData(newSectionData);
    }

    /**
     * Unlike the section list, this is not created on read and stays null until set.
     */
    public List<String> getFileNameData() {
        return fileNameData;
    }

    public String getPaperId() {
        return paperId;
    }

    /**
     * Valid range is 0 to size minus 1, e.g. with 2 sections index 2 gives null.
     */
    public SectionBean getSectionBean(int index) {
        if (index < 0 || getSectionSize() == 0 || index >= getSectionSize()) {
            return null;
        }
        return getSectionData().get(index);
    }

    public List<SectionBean> getSectionData() {
        if (sectionData == null) {
            sectionData = new ArrayList<>();
        }
        return sectionData;
    }

    //获取指定板块中的小题
    public SectionItemBean getSectionItemBean(int sectionIndex, int sectionItemIndex) {
        // A missing section gives null; the item index is then passed to that section's own
        // lookup.
        SectionBean sectionBean = getSectionBean(sectionIndex);
        if (sectionBean == null) {
            return null;
        }
        return sectionBean.getSectionItemBean(sectionItemIndex);
    }

    public int getSectionSize() {
        return getSectionData().size();
    }

    public boolean isNewStruct() {
        return newStruct;
    }

    public boolean isSingleExam() {
        return singleExam;
    }

    public void setFileNameData(List<String> fileNameData) {
        this.fileNameData = fileNameData;
    }

    public void setNewStruct(boolean newStruct) {
        this.newStruct = newStruct;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setSectionData(List<SectionBean> sectionData) {
        this.sectionData = sectionData;
    }

    public void setSingleExam(boolean singleExam) {
        this.singleExam = singleExam;
    }

    /**
     * Always replaces the field with a new one-element list; a null name gives a list holding
     * null.
     */
    public void setFileNameData(String fileName) {
        List<String> tempFileData = new ArrayList<>();
        tempFileData.add(fileName);
        this.fileNameData = tempFileData;
    }

    /**
     * Scans sections, then items, in order and returns the first item whose entity order matches,
     * or null. TextUtils.equals counts two nulls as equal, and each section's item list must be
     * non-null here.
     */
    public SectionItemBean getSectionItemBean(String entityOrder) {
        for (SectionBean sectionBean : getSectionData()) {
            List<SectionItemBean> sectionItemData = sectionBean.getSectionItemData();
            for (SectionItemBean sectionItemBean : sectionItemData) {
                if (TextUtils.equals(sectionItemBean.getEntityOrder(), entityOrder)) {
                    return sectionItemBean;
                }
            }
        }
        return null;
    }
}
