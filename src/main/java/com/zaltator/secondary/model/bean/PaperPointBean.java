/*
 * Holds the state of one scored answer point: ids that place it in a work, set, mistake or
 * material, the settings that choose how the speech engine marks it, its recording and result
 * data, and two integer status codes, one for the point and one for its recording. getPointKey
 * builds a readable key from the ids, and createPointSeqId hashes that key with the current time
 * into the point's sequence id. getIseMarkType and getIseRegion derive the engine mark type and
 * region from category, pprMarkType, engineArea and practiceType. Methods such as setPointStart,
 * setRecordEnd or setEmptyScore move the status codes, and the matching is-methods read them back.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.utils.Md5Utils;
import com.zaltator.secondary.utils.PathUtils;
import com.zaltator.secondary.utils.QuestionTypeUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.xml.EtsXmlScoreBean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaperPointBean implements Serializable {

    /*基础参数*/
    //练习类型
    private int practiceType;
    /**
     * Used both as the last fallback in getIseMarkType and in the read-chapter check.
     */
    private String category;
    /**
     * When non-empty it takes over from category as the mark type, unless the read-chapter case
     * applies.
     */
    private String pprMarkType;
    /**
     * Read through getEngineArea, which turns null into "" so getIseRegion never compares against
     * null.
     */
    private String engineArea;
    //实体id
    private String entityId;
    //素材id
    private String materialId;
    //作业合集id
    private String setId;
    //作业详情id
    private String workId;
    private String dubId;
    //错题id
    private String mistakeId;
    //资源id
    private String resId;
    private String pprResId;
    //课程id
    private int courseId;
    private int wordId;
    //课程类型
    private String courseType;

    /*本地需要的参数*/
    //分数
    private float pointScore;
    //准确值
    private int correct;
    private float graduation;
    //最大值
    private float maxScore;
    //真实分
    private float realScore;
    private float desScore;
    private float desCategoryChange;
    private float desCategoryScore;
    //点唯一标识
    private String pointSeqId;
    //点时间戳
    private long pointPointStamp;
    //单个点序号
    private int order;
    //单课点个数
    private int pointCount;
    //父试题序号
    private int parentId;
    //状态
    private int pointStatus;
    //录音状态
    private int pointRecordStatus;
    //驳回字段
    private boolean reject;
    //点评error code
    private String pointErrorCode;
    //点评error msg
    private String pointErrorMsg;
    //本地录音名字
    private String recordName;
    //xml名称
    private String xmlParentName;
    //sessionId
    private String pointSessionId;
    //解析xmlbean
    private EtsXmlScoreBean xmlScoreBean;

    /*拿到点评结果后必须存在的参数*/
    //录音url
    private String recordUrl;
    //xml字符串
    private String xmlStr;
    //xml远程地址
    private String xmlUrl;

    //用户答案数据
    private List<AnswerBean> userAnswerData;

    //用户返回的打分数据
    private List<SyncScoreBean> userSyncScoreData;
    //用户返回的评分数据
    private SyncScoreRes userSyncScoreRes;

    //是否新结构
    private boolean newStruct;

    /**
     * The hash input is the point key plus the current time in milliseconds, so a later call gives
     * a new id for the same point, while two calls in the same millisecond give the same id.
     */
    public void createPointSeqId() {
        setPointSeqId(Md5Utils.md5Text(getPointKey() + System.currentTimeMillis()));
    }

    /*-----------getter----------*/

    private int getPointRecordStatus() {
        return pointRecordStatus;
    }

    /**
     * The status accessors are private, so code outside this class reaches the point status only
     * through setPointStart/Success/Error and isPointStart/Success/Error; the default 0 makes all
     * three is-methods false.
     */
    private int getPointStatus() {
        return pointStatus;
    }

    private void setPointRecordStatus(int pointRecordStatus) {
        this.pointRecordStatus = pointRecordStatus;
    }

    private void setPointStatus(int pointStatus) {
        this.pointStatus = pointStatus;
    }

    public String getCategory() {
        return category;
    }

    public int getCorrect() {
        return correct;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseType() {
        return courseType;
    }

    public float getDesCategoryChange() {
        return desCategoryChange;
    }

    public float getDesCategoryScore() {
        return desCategoryScore;
    }

    public float getDesScore() {
        return desScore;
    }

    public String getDubId() {
        return dubId;
    }

    public String getEngineArea() {
        // A null area is replaced by "" in the field itself, so every later read sees an empty
        // string instead of null.
        if (engineArea == null) {
            engineArea = "";
        }
        return engineArea;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getEntityOrder() {
        // Example: entityId "e7" and order 3 give "e7_3"; a null entityId gives "null_3" through
        // Java string concatenation.
        return entityId + "_" + order;
    }

    public float getGraduation() {
        return graduation;
    }

    public String getIseMarkType() {
        // Precedence is fixed: the read-chapter special case wins, then a non-empty pprMarkType,
        // then category, which may itself be null.
        if (isReadChapterSpecial()) {
            return "read_chapter";
        } else if (!strEmpty(getPprMarkType())) {
            return getPprMarkType();
        }
        return getCategory();
    }

    public String getIseRegion() {
        // Only practice type 0 passes the area on, and area "0", "qingdao" or the read-chapter
        // case still give "". Example: practiceType 0 with engineArea "sh" gives "sh";
        // practiceType 1 gives "" whatever the area.
        if (getPracticeType() == 0 && !"0".equals(getEngineArea())
                && !"qingdao".equals(getEngineArea())
                && !isReadChapterSpecial()) {
            return getEngineArea();
        }
        return "";
    }

    public String getMaterialId() {
        return materialId;
    }

    public float getMaxScore() {
        return maxScore;
    }

    public String getMistakeId() {
        return mistakeId;
    }

    public int getOrder() {
        return order;
    }

    public int getParentId() {
        return parentId;
    }

    public int getPointCount() {
        return pointCount;
    }

    public String getPointErrorCode() {
        return pointErrorCode;
    }

    public String getPointErrorMsg() {
        return pointErrorMsg;
    }

    /**
     * 获取点的唯一标识key
     */
    public String getPointKey() {
        // Each non-empty id adds its name, its value and "_" in a fixed order, and the
        // entity-order part always ends the key. Example: workId "w1", no mistakeId, materialId
        // "m2", setId null, entityId "e", order 3 give "workIdw1_materialIdm2_setId0_e_3".
        StringBuilder key = new StringBuilder();
        if (!strEmpty(workId)) {
            key.append("workId").append(workId).append("_");
        }
        if (!strEmpty(mistakeId)) {
            key.append("mistakeId").append(mistakeId).append("_");
        }
        if (!strEmpty(materialId)) {
            key.append("materialId").append(materialId).append("_");
        }
        if (!strEmpty(setId)) {
            key.append("setId").append(setId).append("_");
        } else {
            // A null or empty setId still adds "setId0_", so the set part is present in every key.
            key.append("setId").append(0).append("_");
        }
        key.append(getEntityOrder());
        return key.toString();
    }

    public long getPointPointStamp() {
        return pointPointStamp;
    }

    public float getPointScore() {
        return pointScore;
    }

    public String getPointSeqId() {
        return pointSeqId;
    }

    public String getPointSessionId() {
        return pointSessionId;
    }

    public String getPointXmlPath() {
        // The result depends on both xmlUrl and xmlParentName, which StorageHelper combines into a
        // local resource path.
        return StorageHelper.buildResPath(getXmlUrl(), getXmlParentName());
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

    public float getRealScore() {
        return realScore;
    }

    public File getRecordLocalFile() {
        // When no record name is set, this wraps the empty path that getRecordLocalPath returns.
        return new File(getRecordLocalPath());
    }

    public String getRecordLocalPath() {
        // No record name means no local path; otherwise the name is appended straight to the
        // record directory, and no separator is added here.
        if (strEmpty(getRecordName())) {
            return "";
        }
        return PathUtils.getRecordDir() + getRecordName();
    }

    public String getRecordName() {
        return recordName;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public String getResId() {
        return resId;
    }

    public String getSetId() {
        return setId;
    }

    public List<AnswerBean> getUserAnswerData() {
        // The list is created on first access and kept in the field, so items a caller adds to the
        // returned list stay with this point.
        if (userAnswerData == null) {
            userAnswerData = new ArrayList<>();
        }
        return userAnswerData;
    }

    public List<SyncScoreBean> getUserSyncScoreData() {
        // Same lazy creation as getUserAnswerData, so the returned list is always non-null and
        // kept.
        if (userSyncScoreData == null) {
            userSyncScoreData = new ArrayList<>();
        }
        return userSyncScoreData;
    }

    public SyncScoreRes getUserSyncScoreRes() {
        return userSyncScoreRes;
    }

    public int getWordId() {
        return wordId;
    }

    public String getWorkId() {
        return workId;
    }

    public String getXmlParentName() {
        return xmlParentName;
    }

    public EtsXmlScoreBean getXmlScoreBean() {
        return xmlScoreBean;
    }

    public String getXmlStr() {
        return xmlStr;
    }

    public String getXmlUrl() {
        return xmlUrl;
    }

    /*-----------state----------*/

    public boolean isNewStruct() {
        return newStruct;
    }

    public boolean isPointError() {
        return getPointStatus() == 23;
    }

    public boolean isPointStart() {
        return getPointStatus() == 21;
    }

    public boolean isPointSuccess() {
        return getPointStatus() == 22;
    }

    public boolean isReadChapterSpecial() {
        // True if either category or pprMarkType counts as the read-chapter special type for
        // QuestionTypeUtils.
        return QuestionTypeUtils.isReadChapterSpecial(getCategory()) || QuestionTypeUtils.isReadChapterSpecial(getPprMarkType());
    }

    public boolean isRecordEmpty() {
        // Record codes 11 to 15 are set only by the setRecord methods below; the default 0 matches
        // none of these checks.
        return getPointRecordStatus() == 14;
    }

    public boolean isRecordEnd() {
        return getPointRecordStatus() == 12;
    }

    public boolean isRecordError() {
        return getPointRecordStatus() == 13;
    }

    public boolean isRecordPermission() {
        return getPointRecordStatus() == 15;
    }

    public boolean isRecordStart() {
        return getPointRecordStatus() == 11;
    }

    public boolean isReject() {
        return reject;
    }

    public boolean resultParameterNotEmpty() {
        // All four result values must be non-empty. After setEmptyScore this is false, because
        // xmlStr, recordUrl and xmlUrl are cleared even though pointSessionId is kept.
        return !strEmpty(xmlStr)
                && !strEmpty(recordUrl)
                && !strEmpty(xmlUrl)
                && !strEmpty(pointSessionId);
    }

    /*-----------setter----------*/

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public void setDesCategoryChange(float desCategoryChange) {
        this.desCategoryChange = desCategoryChange;
    }

    public void setDesCategoryScore(float desCategoryScore) {
        this.desCategoryScore = desCategoryScore;
    }

    public void setDesScore(float desScore) {
        this.desScore = desScore;
    }

    public void setDubId(String dubId) {
        this.dubId = dubId;
    }

    /**
     * Turns the result into a rejected zero score: both scores become 0, the URL and XML text
     * fields become "", the parsed XML bean is dropped, reject is set and the point status moves
     * to error. Session id, error code and error message are left as they were.
     */
    public void setEmptyScore() {
        setRecordUrl("");
        setPointScore(0);
        setRealScore(0);
        setXmlStr("");
        setXmlUrl("");
        setXmlScoreBean(null);
        setReject(true);
        setPointError();
    }

    public void setEngineArea(String engineArea) {
        this.engineArea = engineArea;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setErrorCodeMsg(String code, String msg) {
        setPointErrorCode(code);
        setPointErrorMsg(msg);
    }

    public void setGraduation(float graduation) {
        this.graduation = graduation;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public void setMaxScore(float maxScore) {
        this.maxScore = maxScore;
    }

    public void setMistakeId(String mistakeId) {
        this.mistakeId = mistakeId;
    }

    public void setNewStruct(boolean newStruct) {
        this.newStruct = newStruct;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public void setPointError() {
        setPointStatus(23);
    }

    public void setPointErrorCode(String pointErrorCode) {
        this.pointErrorCode = pointErrorCode;
    }

    public void setPointErrorMsg(String pointErrorMsg) {
        this.pointErrorMsg = pointErrorMsg;
    }

    public void setPointPointStamp(long pointPointStamp) {
        this.pointPointStamp = pointPointStamp;
    }

    public void setPointScore(float pointScore) {
        this.pointScore = pointScore;
    }

    public void setPointSeqId(String pointSeqId) {
        this.pointSeqId = pointSeqId;
    }

    public void setPointSessionId(String pointSessionId) {
        this.pointSessionId = pointSessionId;
    }

    public void setPointStart() {
        setPointStatus(21);
    }

    public void setPointSuccess() {
        setPointStatus(22);
    }

    public void setPprMarkType(String pprMarkType) {
        this.pprMarkType = pprMarkType;
    }

    public void setPprResId(String pprResId) {
        this.pprResId = pprResId;
    }

    public void setPracticeType(int practiceType) {
        this.practiceType = practiceType;
    }

    public void setRealScore(float realScore) {
        this.realScore = realScore;
    }

    public void setRecordEmpty() {
        setPointRecordStatus(14);
    }

    public void setRecordEnd() {
        setPointRecordStatus(12);
    }

    public void setRecordError() {
        setPointRecordStatus(13);
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public void setRecordPermission() {
        setPointRecordStatus(15);
    }

    public void setRecordStart() {
        setPointRecordStatus(11);
    }

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }

    public void setReject(boolean reject) {
        this.reject = reject;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public void setUserAnswerData(List<AnswerBean> userAnswerData) {
        this.userAnswerData = userAnswerData;
    }

    public void setUserSyncScoreData(List<SyncScoreBean> userSyncScoreData) {
        this.userSyncScoreData = userSyncScoreData;
    }

    public void setUserSyncScoreRes(SyncScoreRes userSyncScoreRes) {
        this.userSyncScoreRes = userSyncScoreRes;
    }

    public void setWordId(int wordId) {
        this.wordId = wordId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public void setXmlParentName(String xmlParentName) {
        this.xmlParentName = xmlParentName;
    }

    public void setXmlScoreBean(EtsXmlScoreBean xmlScoreBean) {
        this.xmlScoreBean = xmlScoreBean;
    }

    public void setXmlStr(String xmlStr) {
        this.xmlStr = xmlStr;
    }

    public void setXmlUrl(String xmlUrl) {
        this.xmlUrl = xmlUrl;
    }

    public boolean strEmpty(String str) {
        // The cast makes the call bind to the StorageHelper.isEmpty overload that takes an Object.
        return StorageHelper.isEmpty((Object) str);
    }
}
