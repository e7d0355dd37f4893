/*
 * Groups the SectionItemBean entries of one paper section and derives section-wide values from
 * them: an id string, the file path of the first item, the merged user answers and the summed item
 * count. The item list is created empty on first read when it is unset, so most of these
 * derivations see an empty list rather than null.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.utils.PathUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SectionBean implements Serializable {

    private String category;
    private String caption;

    private String paperId;

    private List<SectionItemBean> sectionItemData;

    private boolean newStruct = false;

    public String getCaption() {
        return caption;
    }

    public String getCategory() {
        return category;
    }

    public List<SectionItemBean> getSectionItemData() {

        if (sectionItemData == null) {
            sectionItemData = new ArrayList<>();
        }

        return sectionItemData;
    }

    /**
     * Appends each item's entity order followed by a comma. Orders "a_1" and "b_2" give
     * "a_1,b_2,", and an empty section gives "".
     */
    public String getSectionItemIds() {
        StringBuilder stringBuilder = new StringBuilder();
        for (SectionItemBean sectionItemBean : getSectionItemData()) {
            stringBuilder.append(sectionItemBean.getEntityOrder())
                    .append(",");
        }
        return stringBuilder.toString();
    }

    public String getPaperId() {
        return paperId;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSectionItemData(List<SectionItemBean> sectionItemData) {
        this.sectionItemData = sectionItemData;
    }


    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }


    public int getSectionItemSize(){
        return getSectionItemData().size();
    }

    public String getFileName(){
        // Reads the field directly, so an unset or empty list yields "". Otherwise the first
        // item's file name stands for the whole section.
        if(sectionItemData != null && sectionItemData.size() > 0){
            return sectionItemData.get(0).getFileName();
        }
        return "";
    }

    /**
     * Concatenates PathUtils.getResourceDir() and getFileName() as they are, so an empty section
     * yields just the resource directory.
     */
    public String getAbsoluteFilePath() {
        StringBuilder path = new StringBuilder();
        path.append(PathUtils.getResourceDir())
                .append(getFileName());
        return path.toString();

    }

    /**
     * Concatenates the user answers of all items in list order and skips items whose answers are
     * null or empty. The returned list is new, but the AnswerBean objects in it are the same ones
     * the items hold.
     */
    public List<AnswerBean> getTotalAnswerData(){

        List list = new ArrayList();
        for (SectionItemBean sectionItemBean: getSectionItemData()){
            if(sectionItemBean.getUserAnswerData() != null && !sectionItemBean.getUserAnswerData().isEmpty()) {
                list.addAll(sectionItemBean.getUserAnswerData());
            }
        }

        return list;
    }


    /**
     * Sums getItemCount() over the items. Counts 2 and 3 give 5, and an empty section gives 0.
     */
    public int getTotalCount() {
        int num = 0;
        for(SectionItemBean itemBean: getSectionItemData()){
            num += itemBean.getItemCount();
        }
        return num;
    }

    public SectionItemBean getSectionItemBean(int index){

        // A negative or too-large index returns null instead of throwing.
        if(index < 0 || getSectionItemSize() == 0 || index >= getSectionItemSize()){
            return null;
        }
        return getSectionItemData().get(index);
    }

    public String getFirstSectionId() {
        return getSectionItemSize() > 0 ? getSectionItemData().get(0).getEntityOrder() : "";
    }


    public boolean isNewStruct() {
        return newStruct;
    }

    public void setNewStruct(boolean newStruct) {
        this.newStruct = newStruct;
    }
}
