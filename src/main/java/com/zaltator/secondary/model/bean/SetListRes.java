/*
 * Holds a set-list response parsed by Gson: mock lists per kind (data, composition, rw, word),
 * matching score lists, an engine area and a base URL. The getters replace missing values with
 * empty lists or "". The score lookups scan one score list for the first entry whose id field
 * matches. getCourseColumnBean picks one mock list by product type and derives the column names to
 * show for it.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.TimeUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SetListRes extends BaseRespone implements Serializable {


    private List<SetMockBean> data;

    public List<SetScoreBean> getScore() {

        if(score == null){
            score = new ArrayList<>();
        }

        return score;
    }

    private List<SetScoreBean> score;

    @SerializedName("engine_area")
    private String engineArea;

    @SerializedName("base_url")
    private String baseUrl;

    @SerializedName("composition_data")
    private List<SetMockBean> compositionData;

    @SerializedName("rw_data")
    private List<SetMockBean> rwData;

    @SerializedName("word_data")
    private List<SetMockBean> wordData;


    public String getEngineArea() {

        if(engineArea == null){
            engineArea = "";
        }

        return engineArea;
    }


    public String getBaseUrl() {

        if(baseUrl == null){
            baseUrl = "";
        }

        return baseUrl;
    }

    @SerializedName("composition_score")
    private List<SetScoreBean> compositionScore;


    /**
     * The lists behind these three private getters are read only by the matching lookup methods
     * below.
     */
    private List<SetScoreBean> getCompositionScore() {

        if(compositionScore == null){
            compositionScore = new ArrayList<>();
        }

        return compositionScore;
    }
    private List<SetScoreBean> getRwScore() {

        if(rwScore == null){
            rwScore = new ArrayList<>();
        }

        return rwScore;
    }
    private List<SetScoreBean> getWordScore() {

        if(wordScore == null){
            wordScore = new ArrayList<>();
        }

        return wordScore;
    }



    @SerializedName("rw_score")
    private List<SetScoreBean> rwScore;

    @SerializedName("word_score")
    private List<SetScoreBean> wordScore;


    public List<SetMockBean> getCompositionData() {

        if(compositionData == null){
            compositionData = new ArrayList<>();
        }

        return compositionData;
    }


    public List<SetMockBean> getRwData() {

        if(rwData == null){
            rwData = new ArrayList<>();
        }

        return rwData;
    }
    public List<SetMockBean> getWordData() {

        if(wordData == null){
            wordData = new ArrayList<>();
        }

        return wordData;
    }


    public List<SetMockBean> getData() {

        if(data == null){
            data = new ArrayList<>();
        }

        return data;
    }

    public void setData(List<SetMockBean> data) {
        this.data = data;
    }

    /**
     * Returns the first score whose set id matches setId under StorageHelper.isEquals, or null
     * when nothing matches or the list is empty. The next three methods do the same on the rw,
     * word and composition score lists, keyed by exam id, unit id and composition id.
     */
    public SetScoreBean getDataScoreBean(String setId) {

        for(SetScoreBean bean: getScore()){

            if(StorageHelper.isEquals(setId, bean.getSet_id())){
                return bean;
            }
        }


        return null;
    }

    public SetScoreBean getRwDataScoreBean(String examId) {

        for(SetScoreBean bean: getRwScore()){

            if(StorageHelper.isEquals(examId, bean.getExam_id())){
                return bean;
            }
        }


        return null;
    }

    public SetScoreBean getWordDataScoreBean(String unitId) {

        for(SetScoreBean bean: getWordScore()){

            if(StorageHelper.isEquals(unitId, bean.getUnitId())){
                return bean;
            }
        }


        return null;
    }


    public SetScoreBean getCompositionDataScoreBean(String compositionId) {

        for(SetScoreBean bean: getCompositionScore()){

            if(StorageHelper.isEquals(compositionId, bean.getComposition_id())){
                return bean;
            }
        }


        return null;
    }

    /**
     * Sets lock 1 on every entry of the data, composition and rw lists, and leaves word entries
     * untouched.
     */
    public void setLock() {

        for(SetMockBean setMockBean: getData()){
            setMockBean.setLock(1);
        }

        for(SetMockBean setMockBean: getCompositionData()){
            setMockBean.setLock(1);
        }
        for(SetMockBean setMockBean: getRwData()){
            setMockBean.setLock(1);
        }
    }

    public void setScore(List<SetScoreBean> score) {
        this.score = score;
    }

    public CourseColumnBean getCourseColumnBean(String productIdInt) {

        CourseColumnBean resultBean = new CourseColumnBean();

        // realData stays null when the product type matches no branch. isNotBodyFilling becomes
        // false for products matched by isType3Or89Or105, isType6 or isType120, which get a single
        // timestamp column instead of names read from the entries.
        List<SetMockBean> realData = null;
        List<String> columnNameData = new ArrayList<>();
        boolean isNotBodyFilling = true;
        // Branches are tried in order and the first match picks the list, so a product id accepted
        // by several checks uses the earliest one.
        if(StorageHelper.isType3Or89Or105(productIdInt) || StorageHelper.isType6(productIdInt)){
            realData = getData();
            isNotBodyFilling = false;
        }else if(StorageHelper.isType8(productIdInt)){
            realData = getCompositionData();
        }else if(StorageHelper.isType12(productIdInt) || StorageHelper.isType10(productIdInt)){
            realData = getRwData();
        }else if(StorageHelper.isType4(productIdInt) || StorageHelper.isType9(productIdInt) || StorageHelper.isType5(productIdInt) || StorageHelper.isType1Or88Or92Or104(productIdInt)){
            realData = getData();
        }else if(StorageHelper.isType127(productIdInt)){
            realData = getWordData();
        }else if(StorageHelper.isType120(productIdInt)){
            realData = getRwData();
            isNotBodyFilling = false;
        }else if(StorageHelper.isType159(productIdInt)){
            realData = getData();
        }

        if(realData != null){

            if(isNotBodyFilling){
                if(StorageHelper.isType159(productIdInt)){
                    // only follow-type items that have a parent contribute their column
                    List<String> filterFollowData = new ArrayList<>();
                    for(SetMockBean setMockBean: realData){

                        // Entries without a parent id are skipped. Of the rest, type 4 entries and
                        // type 9 entries flagged as follow type each add their column once.
                        if(StorageHelper.isEmpty((Object) setMockBean.getParentId())){
                            continue;
                        }

                        boolean isFollowType = StorageHelper.isType4(setMockBean.getType()) || (StorageHelper.isType9(setMockBean.getType()) && setMockBean.isFollowType());

                        if(isFollowType && !isContainColumnName(filterFollowData, setMockBean.getColumn())){
                            filterFollowData.add(setMockBean.getColumn());
                        }
                    }

                    columnNameData = filterFollowData;
                }else{
                    // Collects distinct column names in first-seen order. Columns "A", "", "A",
                    // "B" give ["A", "B"], because an empty name counts as already present.
                    for(SetMockBean setMockBean: realData){

                        if(!isContainColumnName(columnNameData, setMockBean.getColumn())){
                            columnNameData.add(setMockBean.getColumn());
                        }
                    }
                }
            }else{
                // The single column is the value TimeUtils.currentTimestamp(false) returns at call
                // time.
                columnNameData.add(TimeUtils.currentTimestamp(false));
            }
        }



        // With no matching product type, this method sets neither mock data nor column names on
        // the returned CourseColumnBean.
        if(realData != null){
            resultBean.setSetMockData(realData);
            resultBean.setColumnNameData(columnNameData);
        }

        return resultBean;
    }

    private boolean isContainColumnName(List<String> filterFollowData, String column) {

        // Returning true for an empty column keeps empty names out of the list, since callers add
        // a name only when this returns false.
        if(StorageHelper.isEmpty((Object) column)){
            return true;
        }
        boolean isContain = false;

        for (String existingColumn : filterFollowData) {
            if (StorageHelper.isEquals(existingColumn, column)) {
                isContain = true;
                break;
            }
        }

        return isContain;
    }
}
