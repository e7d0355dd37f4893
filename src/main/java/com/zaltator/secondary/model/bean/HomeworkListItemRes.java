/*
 * Models one homework list entry, parsed by Gson, whose integer flags are turned into boolean
 * predicates that decide which list it belongs to and which buttons show. Download helpers branch
 * on newStruct. In the new format they walk every struct's template and contents files, building
 * URLs from mBaseUrl plus each item URL and asking DownloadManager, AppPrefsUtils and the item
 * beans about state. In the old format they use the single zip_url and a local file key derived
 * from it. Every new-format helper first calls isValidStruct and returns a neutral value (0, false
 * or nothing) when it fails, so the loops never meet a null template. fileName, structs and
 * dubVideo are filled lazily on first read and kept.
 */
package com.zaltator.secondary.model.bean;

import android.text.TextUtils;

import com.zaltator.secondary.download.DownloadManager;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.PathUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeworkListItemRes extends BaseRespone implements Serializable {

    private long begin;
    private long end;
    private String id;
    private String name;
    private long order;
    private int pass;
    private float point;// 总得分100
    private float avg_point; // 平均分，100
    private float total_point;
    private String updateTime;
    private int week;
    /**
     * The list predicates test exactly these values: isUnFinishedList 0, isFinishedList 1,
     * isExpireList 2; isHistoryWork accepts 1 or 2.
     */
    private int status;//0未完成，1已完成，2已过期
    private int size;
    /**
     * isCanShowCommitTip treats any value below 100 as not yet submitted.
     */
    private int complete;// 提交完成为100 做过但还未该分为0
    private List<SetMockStructBean> structs;
    private String zip_url; // 兼容以前zip包格式
    private int mock;// 1为模考
    private String need_mark;
    private String marked;
    @SerializedName("overtime")
    private int overTime;
    private int exam;//1:大考
    private int competition;//是否是统考作业 1是，0不是
    @SerializedName("region_name")
    private String regionName;
    @SerializedName("new_struct")
    private int newStruct;

    /**
     * Derives the local key from zip_url only while fileName is empty and caches it, so a later
     * setZipUrl does not change the result once a key exists.
     */
    public String getFileName() {
        if (strEmpty(fileName)) {
            fileName = StorageHelper.getFileKey(getZip_url());
        }
        return fileName;
    }

    @SerializedName("dub_video")
    private List<DubVideoBean> dubVideo;
    private boolean lastUnCompleteWork;//最后一未做或未提交作业
    private boolean workMistake;//作业(练习册)错误辨析
    private boolean workHoliday;//是否是假期作业
    private boolean workPlan;//是否正在制定作业计划
    private boolean canAddMistake;//是否可以添加辨析作业
    private int expire;
    private boolean isScoreClick;// 评分按钮被点击过 for 老师端

    /**
     * Cache owned by getFileName; isFileExists and clickLog call getFileName first so this is
     * filled before it is read or serialized.
     */
    private String fileName;
    private int offline;//是否是线下作业(0:否,1:是)
    private int show_rank;//0:不显示，1：显示
    /**
     * Stored as a fraction; isHasPassLine needs it above 0 and getPassLinePercent scales it by
     * 100.
     */
    @SerializedName("pass_line")
    private float passLine;//通过线 0-1
    @SerializedName("difficulty_rate")
    private float difficultyRate = -1f;
    private String set_name;
    /**
     * isLock is true only for 1.
     */
    private int lock;
    private String set_id;
    private String resource_id;
    private String seq_id;
    @SerializedName("show_answer_time")
    private int showAnswerTime; /*0=不展示（默认0）;  1=截止后; 2=完成后*/
    @SerializedName("allow_overtime")
    private int allowOverTime;//允许逾期标识，0=不允许； 1=允许。
    @SerializedName("reject_score")
    private int rejectScore;
    private String instruction;
    private int use_time;
    private String unit_name;
    private int limit_time;
    private String first_column_name;
    private String first_column_id;
    private String composition_id;
    private int operation;
    /**
     * Prefix joined by plain string concatenation to each struct item URL to form download URLs;
     * isValidStruct fails when it is empty.
     */
    private String mBaseUrl;
    private String set_module_id;//机构知百科下载模块id
    private String set_module_name;//机构知百科下载模块名
    private String set_type;
    private int follow_type;
    private String parentHomeworkId;
    @SerializedName("plan_type")
    private String planType;

    private String workItemJson;

    private String remark;
    private String mPaperId;
    private String mCourseName;//类别
    private String mCourseType;
    @SerializedName("plan_begin")
    private long planBegin;//计划作业开始时间
    private String engine_area;// 英国还是美国


    /**
     * getFileName runs first so the cached file key is present in the JSON dump written to the
     * file log.
     */
    public void clickLog(){
        final String TAG = "HomeworkListItemRes";
        getFileName();
        FileLogUtils.debug(TAG, "\r\n" + "*********************************" + "\r\n" + "HomeworkListItemRes**detail**" + JsonUtils.toJson(this) + "\r\n" + "*********************************");
    }

    public float getAvg_point() {
        return avg_point;
    }

    public long getBegin() {
        return begin;
    }

    public int getComplete() {
        return complete;
    }

    public String getComposition_id() {
        return composition_id;
    }

    public float getDifficultyRate() {
        return difficultyRate;
    }

    /**
     * New format: sums the sizes of template and content files not yet on disk, e.g. template 100
     * present, contents 50 and 30 missing gives 80; an invalid struct gives 0. Old format returns
     * the size field whole.
     */
    public int getDownloadTotalSize() {
        int totalSize = 0;
        if (isNewStruct()) {
            if (!isValidStruct()) {
                return totalSize;
            }
            List<SetMockStructBean> structList = getStructs();
            for (SetMockStructBean structBean : structList) {
                SetMockStructItemBean template = structBean.getTemplate();
                if (!template.isFileExits()) {
                    totalSize += template.getSize();
                }
                List<SetMockStructItemBean> setMockContents = structBean.getContents();
                for (SetMockStructItemBean item : setMockContents) {
                    if (!item.isFileExits()) {
                        totalSize += item.getSize();
                    }
                }
            }

        } else {
            totalSize = getSize();
        }
        return totalSize;
    }

    /**
     * Never returns null: a missing list is replaced by an empty one stored in the field, so items
     * added to the result persist.
     */
    public List<DubVideoBean> getDubVideo() {
        if (dubVideo == null) {
            dubVideo = new ArrayList<>();
        }
        return dubVideo;
    }

    public long getEnd() {
        return end;
    }

    public String getEngine_area() {
        return engine_area;
    }

    public int getExam() {
        return exam;
    }

    public String getFirst_column_id() {
        return first_column_id;
    }

    public String getFirst_column_name() {
        return first_column_name;
    }

    public int getFollow_type() {
        return follow_type;
    }

    public String getId() {
        return id;
    }

    public String getInstruction() {
        return instruction;
    }

    public int getLimit_time() {
        return limit_time;
    }

    public int getMock() {
        return mock;
    }

    /**
     * Normalizes and writes the result back into name, so later calls work on the already
     * shortened text; e.g. "Unit\r\n1" becomes "Unit  1", then " +" collapses it to "Unit 1"
     * before ellipsizing at 30.
     */
    public String getName() {
        if (StorageHelper.isEmpty(name)) {
            name = "";
        }
        // CR and LF become spaces first so the single-space collapse also merges line breaks with
        // neighbouring spaces.
        name = name.replaceAll("\r", " ").replaceAll("\n", " ").replaceAll(" +", " ");
        name = StorageHelper.ellipsize(name, 30);
        return name;
    }

    /**
     * An empty or missing value reads as "0".
     */
    public String getNeed_mark() {
        if (StorageHelper.isEmpty(need_mark)) {
            return "0";
        }
        return need_mark;
    }

    /**
     * 计算新的结构化的作业下载进度
     *
     * @param curDownloadFileName
     * @param curSize             当前下载了多少
     * @return [0-100]
     */
    public int getNewStructProgress(String curDownloadFileName, long curSize) {
        // Each file adds its full size to the total. The file named curDownloadFileName adds
        // min(curSize, size) to the done count, and any other file adds its size only if it is on
        // disk. Example: template 200 present, content 300 downloading with curSize 150, content
        // 500 missing gives 350 of 1000, so 35.
        int progress = 0;
        long totalSize = 0;//总容量
        long curTotalSize = 0;//当前总计下载了多少
        if (isNewStruct()) {
            if (!isValidStruct()) {
                return progress;
            }
            List<SetMockStructBean> structList = getStructs();
            for (SetMockStructBean structBean : structList) {
                SetMockStructItemBean template = structBean.getTemplate();
                totalSize += template.getSize();
                if (TextUtils.equals(curDownloadFileName, template.getFileName())) {
                    // Clamps so a reported size larger than the file cannot push progress over
                    // 100.
                    curTotalSize += curSize > template.getSize() ? template.getSize() : curSize;
                } else if (template.isFileExits()) {
                    curTotalSize += template.getSize();
                }
                List<SetMockStructItemBean> setMockContents = structBean.getContents();
                for (SetMockStructItemBean item : setMockContents) {
                    totalSize += item.getSize();
                    if (TextUtils.equals(curDownloadFileName, item.getFileName())) {
                        curTotalSize += curSize > item.getSize() ? item.getSize() : curSize;
                    } else {
                        //判断文件是否存在
                        if (item.isFileExits()) {
                            curTotalSize += item.getSize();
                        }
                    }
                }
            }
            if (totalSize > 0) {
                // Computed in long and truncated toward zero; the guard is a safeguard, since a
                // valid struct has only positive sizes.
                progress = (int) (curTotalSize * 100 / totalSize);
            }
        }
        // The old format always yields 0 here.
        return progress;
    }


    public long getOrder() {
        return order;
    }

    public String getParentHomeworkId() {
        return parentHomeworkId;
    }

    public int getPass() {
        return pass;
    }

    public float getPassLine() {
        return passLine;
    }

    /**
     * E.g. a pass line of 0.6 gives 60.
     */
    public int getPassLinePercent() {
        return StorageHelper.roundToInt(passLine * 100);
    }

    public long getPlanBegin() {
        return planBegin;
    }

    public String getPlanType() {
        return planType;
    }

    public float getPoint() {
        return point;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Returns the same field as getResource_id.
     */
    public String getResId() {
        return resource_id;
    }

    public String getResource_id() {
        return resource_id;
    }

    public String getSeq_id() {
        return seq_id;
    }

    public String getSetName() {
        return set_name;
    }

    public String getSet_id() {
        return set_id;
    }

    public String getSet_module_id() {
        return set_module_id;
    }

    public String getSet_module_name() {
        return set_module_name;
    }

    public int getShowAnswerTime() {
        return showAnswerTime;
    }

    public int getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public List<SetMockStructBean> getStructs() {
        if (structs == null) {
            structs = new ArrayList<>();
        }
        return structs;
    }

    public float getTotal_point() {
        return total_point;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getUse_time() {
        return use_time;
    }

    public int getWeek() {
        return week;
    }

    public String getWorkItemJson() {
        return workItemJson;
    }

    public String getZip_url() {
        return zip_url;
    }

    public String getmBaseUrl() {
        return mBaseUrl;
    }

    public String getmCourseName() {
        return mCourseName;
    }

    public String getmCourseType() {
        return mCourseType;
    }

    public String getmPaperId() {
        return mPaperId;
    }

    private boolean isAllowOverTime() {
        return allowOverTime == 1;
    }

    /**
     * 逾期作业：允许逾期&非线下&逾期作业列表
     *
     * @return
     */
    public boolean isAllowOverTimeWork() {
        return isExpireList() && isAllowOverTime() && !isOffline();
    }

    public boolean isCanAddMistake() {
        return canAddMistake;
    }

    /**
     * 重置时间
     * 0未完成，2已过期(允许逾期)
     *
     * @return
     */
    public boolean isCanResetTime() {
        return isUnFinishedList() || isAllowOverTimeWork();
    }

    /**
     * 作业可展示提交按钮提示：未完成列表或者逾期列表
     *
     * @param isNoDeadLine 无截至日期
     * @return
     */
    public boolean isCanShowCommitTip(boolean isNoDeadLine) {
        boolean value = isUnFinishedList() || isAllowOverTimeWork();
        if (isNoDeadLine) {
            return value;
        } else {
            return value && (getComplete() < 100);
        }
    }

    public boolean isCompetition() {
        return competition == 1;
    }

    /**
     * True if competition is 1 or a region name is present, either alone being enough.
     */
    public boolean isCompetitionExam() {
        return isCompetition() || isRegionCompetition();
    }

    /**
     * 老师端处理过期时间 是否需要显示
     *
     * @return
     */
    public boolean isDealEndTime() {
        return (isUnFinishedList() || (isFinishedList() && !isExpired()));
    }

    /**
     * 是否正在下载中
     *
     * @return
     */
    public boolean isDownloadIng() {
        if (isNewStruct()) {
            if (!isValidStruct()) {
                return false;
            }
            List<SetMockStructBean> structList = getStructs();
            for (SetMockStructBean structBean : structList) {
                SetMockStructItemBean template = structBean.getTemplate();
                if (isDownloadOrWait(getmBaseUrl() + template.getUrl())) {
                    return true;
                }
                List<SetMockStructItemBean> setMockContents = structBean.getContents();
                for (SetMockStructItemBean item : setMockContents) {
                    if (isDownloadOrWait(getmBaseUrl() + item.getUrl())) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return DownloadManager.getInstance().isDownloading(getZip_url());
        }
    }

    /**
     * Counts both active and queued states in DownloadManager for the given URL.
     */
    public boolean isDownloadOrWait(String url) {
        return DownloadManager.getInstance().isDownloading(url) || DownloadManager.getInstance().isWaiting(url);
    }

    /**
     * 是否需要下载资源：任一文件的解压标记为0时返回true
     * 新结构化：正在下载中时返回false
     *
     * @return
     */
    public boolean isDownloadZip() {
        if (isNewStruct()) {
            if (!isValidStruct()) {
                return false;
            }
            if (isDownloadIng()) {
                return false;
            }
            List<SetMockStructBean> structList = getStructs();
            for (SetMockStructBean structBean : structList) {
                SetMockStructItemBean template = structBean.getTemplate();
                // The flag is looked up by the item's file name, not by its URL.
                if (0 == AppPrefsUtils.getZipFlag(template.getFileName())) {
                    return true;
                }
                List<SetMockStructItemBean> setMockContents = structBean.getContents();
                for (SetMockStructItemBean item : setMockContents) {
                    if (0 == AppPrefsUtils.getZipFlag(item.getFileName())) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return 0 == AppPrefsUtils.getZipFlag(getFileName());
        }
    }

    public boolean isExam() {
        return exam == 1;
    }

    public boolean isExamComplete() {
        return exam == 1 && status == 1;
    }

    public boolean isExpireList() {
        return status == 2;
    }

    /**
     * Any nonzero expire counts as expired, not only 1.
     */
    public boolean isExpired() {
        return expire != 0;
    }

    /**
     * New format needs every template and content file to exist; one missing file gives false. Old
     * format checks a single file named by the cached key in the resource directory.
     */
    public boolean isFileExists() {
        if (isNewStruct()) {
            if (!isValidStruct()) {
                return false;
            }
            List<SetMockStructBean> structList = getStructs();
            for (SetMockStructBean structBean : structList) {
                SetMockStructItemBean template = structBean.getTemplate();
                if (!template.isFileExits()) {
                    return false;
                }
                List<SetMockStructItemBean> setMockContents = structBean.getContents();
                for (SetMockStructItemBean item : setMockContents) {
                    if (!item.isFileExits()) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            // Called for its side effect of filling fileName before the emptiness check.
            getFileName();
            if (strEmpty(fileName)) {
                return false;
            }
            File file = new File(PathUtils.getResourceDir() + fileName);
            return file.exists();
        }
    }

    public boolean isFinishedList() {
        return status == 1;
    }

    /**
     * Only follow types 1 and 2 count.
     */
    public boolean isFollowType() {
        return getFollow_type() == 1 || getFollow_type() == 2;
    }

    public boolean isHasPassLine() {
        return getPassLine() > 0;
    }

    public boolean isHistoryWork() {
        return isFinishedList() || isExpireList();
    }

    public boolean isLastUnCompleteWork() {
        return lastUnCompleteWork;
    }

    /**
     * 是否锁定
     *
     * @return
     */
    public boolean isLock() {
        return lock == 1;
    }

    /**
     * The mock flag is consulted only when the course type is empty or passes isType1Check; any
     * other course type returns false whatever mock holds.
     */
    public boolean isMockType() {
        if (StorageHelper.isType1Check(mCourseType) || StorageHelper.isEmpty(mCourseType)) {
            return getMock() == 1;
        }
        return false;
    }

    public boolean isNewStruct() {
        return this.newStruct == 1;
    }

    public boolean isNoPass() {
        return getPass() == 0;
    }

    public boolean isOffline() {
        return offline == 1;
    }

    public boolean isOverTimeScore() {
        return overTime == 1;
    }

    public boolean isRegionCompetition() {
        return ! TextUtils.isEmpty(getRegionName());
    }

    /**
     * 被打回并未重新提交的作业
     *
     * @return
     */
    public boolean isRejectScoreWork() {
        return isUnFinishedList() && isRejectScore();
    }

    private boolean isRejectScore() {
        return rejectScore == 1;
    }

    public boolean isScoreClick() {
        return isScoreClick;
    }

    /**
     * 完成后显示我的答案
     *
     * @return
     */
    public boolean isShowAnswerAfterComplete() {
        return 2 == getShowAnswerTime();
    }

    /**
     * 截止后显示我的答案
     *
     * @return
     */
    public boolean isShowAnswerAfterExpireDate() {
        return 1 == getShowAnswerTime();
    }

    /**
     * 是否显示提交按钮
     *
     * @return
     */
    public boolean isShowCommitAct() {
        if (isWorkMistake() && !isLastUnCompleteWork()) {
            return false;
        } else if (isWorkHoliday() && !isLastUnCompleteWork()) {
            return false;
        } else if (isWorkPlan()) {
            return false;
        }
        return true;
    }

    //设定纠音时间，只有状态为已完成（截至后）+该次练习册作业设置了分数线+未通过+听说类/型127，才可设置
    public boolean isShowCorrectBtn() {
        return isFinishedList() && isHasPassLine() && isNoPass() && (StorageHelper.isTypeInEitherGroup(mCourseType) || StorageHelper.isType127(mCourseType));
    }

    public boolean isShowDifficultyRate() {
        return getDifficultyRate() >= 0.0f;
    }

    public boolean isShowRank() {
        return show_rank == 1;
    }

    public boolean isUnFinishedList() {
        return status == 0;
    }

    /**
     * Same first three conditions as isShowCorrectBtn, but without the course type test and with
     * expire required to be 0.
     */
    public boolean isUnPassWork() {
        return isFinishedList() && isHasPassLine() && isNoPass() && !isExpired();
    }

    /**
     * 判断是否是新结构。字段、文件都有效
     *
     * @return
     */
    public boolean isValidStruct() {
        List<SetMockStructBean> structList = getStructs();
        if (structList.size() == 0 || strEmpty(getmBaseUrl())) {
            return false;
        }
        for (SetMockStructBean structBean : structList) {
            if (structBean.getTemplate() == null || structBean.getContents().size() == 0) {
                return false;
            }
            SetMockStructItemBean template = structBean.getTemplate();
            if (strEmpty(template.getUrl()) || template.getSize() <= 0) {
                return false;
            }
            List<SetMockStructItemBean> setMockContents = structBean.getContents();
            for (SetMockStructItemBean item : setMockContents) {
                if (strEmpty(item.getUrl()) || item.getSize() <= 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isWorkHoliday() {
        return workHoliday;
    }

    public boolean isWorkMistake() {
        return workMistake;
    }

    public boolean isWorkPlan() {
        return workPlan;
    }


    /**
     * New format removes every built template and content URL from DownloadManager; an invalid
     * struct removes nothing. Old format removes zip_url.
     */
    public void removeDownloadUrl() {
        if (isNewStruct()) {
            if (!isValidStruct()) {
                return;
            }

            List<SetMockStructBean> structList = getStructs();
            for (SetMockStructBean structBean : structList) {
                SetMockStructItemBean template = structBean.getTemplate();
                String templateUrl = getmBaseUrl() + template.getUrl();
                DownloadManager.getInstance().removeDownloadUrl(templateUrl);
                List<SetMockStructItemBean> setMockContents = structBean.getContents();
                for (SetMockStructItemBean item : setMockContents) {
                    String itemUrl = getmBaseUrl() + item.getUrl();
                    DownloadManager.getInstance().removeDownloadUrl(itemUrl);
                }
            }
        } else {
            DownloadManager.getInstance().removeDownloadUrl(getZip_url());
        }
    }

    public void setAvg_point(float avg_point) {
        this.avg_point = avg_point;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public void setCanAddMistake(boolean canAddMistake) {
        this.canAddMistake = canAddMistake;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public void setComposition_id(String composition_id) {
        this.composition_id = composition_id;
    }

    public void setDifficultyRate(float difficultyRate) {
        this.difficultyRate = difficultyRate;
    }

    public void setDubVideo(List<DubVideoBean> dubVideo) {
        this.dubVideo = dubVideo;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public void setFirsColumnId(String first_column_id) {
        this.first_column_id = first_column_id;
    }

    public void setFollowType(int follow_type) {
        this.follow_type = follow_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastUnCompleteWork(boolean lastUnCompleteWork) {
        this.lastUnCompleteWork = lastUnCompleteWork;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public void setMock(int mock) {
        this.mock = mock;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewStruct(int newStruct) {
        this.newStruct = newStruct;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public void setOverTime(int overTime) {
        this.overTime = overTime;
    }

    public void setParentHomeworkId(String parentHomeworkId) {
        this.parentHomeworkId = parentHomeworkId;
    }

    public void setPass(int pass) {
        this.pass = pass;
    }

    public void setPassLine(float passLine) {
        this.passLine = passLine;
    }

    public void setPlanBegin(long planBegin) {
        this.planBegin = planBegin;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public void setPoint(float point) {
        this.point = point;
    }

    public void setScoreClick(boolean scoreClick) {
        isScoreClick = scoreClick;
    }

    public void setSeq_id(String seq_id) {
        this.seq_id = seq_id;
    }

    public void setSet_id(String set_id) {
        this.set_id = set_id;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStructs(List<SetMockStructBean> structs) {
        this.structs = structs;
    }

    public void setTotal_point(float total_point) {
        this.total_point = total_point;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUse_time(int use_time) {
        this.use_time = use_time;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setWorkHoliday(boolean workHoliday) {
        this.workHoliday = workHoliday;
    }

    public void setWorkItemJson(String workItemJson) {
        this.workItemJson = workItemJson;
    }

    public void setWorkMistake(boolean workMistake) {
        this.workMistake = workMistake;
    }

    public void setWorkPlan(boolean workPlan) {
        this.workPlan = workPlan;
    }

    /**
     * The fileName cache is not cleared here, so getFileName keeps any key already derived from
     * the previous URL.
     */
    public void setZipUrl(String urlZip) {
        this.zip_url = urlZip;
    }


    public void setmBaseUrl(String mBaseUrl) {
        this.mBaseUrl = mBaseUrl;
    }

    public void setmCourseName(String mCourseName) {
        this.mCourseName = mCourseName;
    }

    public void setmCourseType(String mCourseType) {
        this.mCourseType = mCourseType;
    }

    public void setmPaperId(String mPaperId) {
        this.mPaperId = mPaperId;
    }

    /**
     * Delegates to StorageHelper.isEmpty, so emptiness follows that helper's rules.
     */
    public boolean strEmpty(String key) {
        return StorageHelper.isEmpty(key);
    }

    /**
     * One dub video upload record read from the dub_video list; isUploadSuccess is true only when
     * uploadStatus is 1.
     */
    public static class DubVideoBean implements Serializable {
        @SerializedName("dub_id")
        private String dubId;
        @SerializedName("file_id")
        private String fileId;
        @SerializedName("upload_status")
        private int uploadStatus;

        public String getDubId() {
            return dubId;
        }

        public String getFileId() {
            return fileId;
        }

        public int getUploadStatus() {
            return uploadStatus;
        }

        public boolean isUploadSuccess() {
            return uploadStatus == 1;
        }

        public void setDubId(String dubId) {
            this.dubId = dubId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public void setUploadStatus(int uploadStatus) {
            this.uploadStatus = uploadStatus;
        }
    }
}
