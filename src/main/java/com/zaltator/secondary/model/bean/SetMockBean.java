/*
 * Holds one set entry parsed from JSON and answers questions about its download files. There are
 * two layouts. In the old one, a single link is reduced to a cached file name. In the new one
 * (newStruct 1), a struct has one template and a list of content items, and each item's relative
 * url is prefixed with mBaseUrl. The checks for files on disk, download state in the
 * DownloadManager singleton, zip flags and progress all branch on isNewStruct first. For the new
 * layout they also require isValidStruct, so mBaseUrl and struct must be filled in before these
 * calls give non-default answers.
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

public class SetMockBean extends BaseRespone implements Serializable {
    private String id;
    private String name;
    private String type;
    private String introduction;
    private String cover;
    private String link;
    private String instruction;
    private int size;
    private int resId;
    private int show;
    private int follow_type;
    //解析后的fileName
    private String fileName;
    private int point;
    private int lock;
    private String score_update;
    private int score_complete;
    private int score_avg_point;
    private String score_seq_id;
    private float score_point;
    private float score_total_point;
    private boolean score_hasScore;
    private boolean isSyncText;
    private String module_name;
    private String engineArea;
    private String column;
    private boolean canAddMistake;
    private String unit_name;
    @SerializedName("parent_id")
    private String parentId;
    @SerializedName("new_struct")
    private int newStruct;
    private SetScoreBean score_last;
    @SerializedName("difficulty_rate")
    private float difficultyRate = -1f;

    /**
     * Read only when isNewStruct is true; the old layout ignores it.
     */
    private SetMockStructBean struct;
    /**
     * Each new-layout url is built as this prefix plus the item url. The checks, the queue lookups
     * and the removals all use the same string, so they refer to the same DownloadManager entries.
     */
    private String mBaseUrl;

    /**
     * getFileName runs first so the lazily derived fileName is filled in before the object is
     * dumped to JSON in the debug log.
     */
    public void clickLog() {
        getFileName();
        String setMockInfo = "\r\n*********************************\r\n";
        setMockInfo += "SetMockBean" + "**detail**" + JsonUtils.toJson(this);
        setMockInfo += "\r\n*********************************";
        FileLogUtils.debug("SetMockBean", setMockInfo);

    }

    private String mCourseType;

    public SetMockBean() {

    }

    public String getmCourseType() {
        return mCourseType;
    }

    public void setmCourseType(String mCourseType) {
        this.mCourseType = mCourseType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getInstruction() {
        return instruction;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getResId() {
        return resId;
    }

    /**
     * Only the value 1 counts as shown; 0 or any other number is false.
     */
    public boolean isShow() {
        return getShow() == 1;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getFollow_type() {
        return follow_type;
    }

    /**
     * Both 1 and 2 count; any other follow_type, including the default 0, does not.
     */
    public boolean isFollowType() {
        return getFollow_type() == 1 || getFollow_type() == 2;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getLock() {
        return lock;
    }

    public boolean isLock() {
        return getLock() == 1;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public boolean isScore_hasScore() {
        return score_hasScore;
    }

    public void setScore_hasScore(boolean score_hasScore) {
        this.score_hasScore = score_hasScore;
    }

    public int getScore_complete() {
        return score_complete;
    }

    public void setScore_complete(int score_complete) {
        this.score_complete = score_complete;
    }

    public String getScore_update() {
        return score_update;
    }

    public void setScore_update(String score_update) {
        this.score_update = score_update;
    }

    public String getScore_seq_id() {
        return score_seq_id;
    }

    public float getScore_point() {
        return score_point;
    }

    public float getScore_total_point() {
        return score_total_point;
    }

    public void setScore_point(float score_point) {
        this.score_point = score_point;
    }

    public void setScore_total_point(float score_total_point) {
        this.score_total_point = score_total_point;
    }

    public void setScore_seq_id(String score_seq_id) {
        this.score_seq_id = score_seq_id;
    }

    public int getScore_avg_point() {
        return score_avg_point;
    }

    public void setScore_avg_point(int score_avg_point) {
        this.score_avg_point = score_avg_point;
    }

    public boolean isSyncText() {
        return isSyncText;
    }

    public void setSyncText(boolean isSyncText) {
        this.isSyncText = isSyncText;
    }

    public String getModule_name() {
        return module_name;
    }

    public SetScoreBean getScore_last() {
        return score_last;
    }

    public void setScore_last(SetScoreBean score_last) {
        this.score_last = score_last;
    }

    public String getEngineArea() {
        return engineArea;
    }

    public void setEngineArea(String engineArea) {
        this.engineArea = engineArea;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public boolean isCanAddMistake() {
        return canAddMistake;
    }

    public void setCanAddMistake(boolean canAddMistake) {
        this.canAddMistake = canAddMistake;
    }

    public boolean strEmpty(String str) {
        return StorageHelper.isEmpty(str);
    }

    /**
     * Each CR and LF becomes a space, then runs of spaces collapse to one. For example, "A\r\nB"
     * first becomes "A  B" and then "A B". A null or empty name gives "".
     */
    public String getExamTilte() {
        String title = "";
        if (!strEmpty(getName())) {
            title = getName().replaceAll("\r", " ").replaceAll("\n", " ").replaceAll(" +", " ");
        }
        return title;
    }


    /**
     * The value is cached after the first non-empty result. If getFileKey returns empty, it is
     * tried again on the next call. Changing link after the value is cached does not refresh it.
     */
    public String getFileName() {
        if (strEmpty(fileName)) {
            fileName = StorageHelper.getFileKey(getLink());
        }
        return fileName;
    }

    /**
     * Both conditions must hold: the course type matches one of the listed StorageHelper checks,
     * and a rate is present (zero or more). A null mCourseType depends on how those helpers treat
     * null.
     */
    public boolean isShowDifficultyRate() {
        boolean isShow = false;
        if ((StorageHelper.isType12(mCourseType)
                || StorageHelper.isType120(mCourseType)
                || StorageHelper.isType3(mCourseType)
                || StorageHelper.isType89(mCourseType)
                || StorageHelper.isType1Check(mCourseType)
                || StorageHelper.isType88(mCourseType))
                && getDifficultyRate() >= 0) {
            isShow = true;
        }
        return isShow;
    }

    public float getDifficultyRate() {
        return difficultyRate;
    }

    public void setDifficultyRate(float difficultyRate) {
        this.difficultyRate = difficultyRate;
    }

    //判断文件是否存在
    public boolean isFileExists() {
        // In the new layout, the template and every content item must each exist on disk; one
        // missing file gives false.
        if (isNewStruct()) {
            if (!isValidStruct()) {
                return false;
            }
            if (!getStruct().getTemplate().isFileExits()) {
                return false;
            }
            for (SetMockStructItemBean setMockStructItemBean : getStruct().getContents()) {
                if (!setMockStructItemBean.isFileExits()) {
                    return false;
                }
            }
        } else {
            String fileName = getFileName();
            if (strEmpty(fileName)) {
                return false;
            }
            // The file name is appended to getResourceDir() directly, with no separator added
            // between them.
            File file = new File(PathUtils.getResourceDir() + fileName);
            if (!file.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * In the new layout, one url that is either downloading or waiting is enough for true. The old
     * layout asks only isDownloading for the link, so a link that is merely queued gives false
     * there.
     */
    public boolean isDownloadIng() {
        if (isNewStruct()) {
            if (!isValidStruct()) {
                return false;
            }
            if (isDownloadOrWait(getmBaseUrl() + getStruct().getTemplate().getUrl())) {
                return true;
            }
            for (SetMockStructItemBean item : getStruct().getContents()) {
                if (isDownloadOrWait(getmBaseUrl() + item.getUrl())) {
                    return true;
                }
            }
            return false;
        }
        return DownloadManager.getInstance().isDownloading(getLink());
    }
    
    public boolean isDownloadOrWait(String url){
        return DownloadManager.getInstance().isDownloading(url)
                || DownloadManager.getInstance().isWaiting(url);
    }

    /**
     * True if the new-layout urls are queued and none of them is downloading. The list is built
     * with the same base-url prefix used by isDownloadIng and removeDownloadUrl, so the keys match.
     */
    public boolean isDownloadWait() {
        if (isNewStruct()) {
            if (!isValidStruct()) {
                return false;
            }
            List<String> downloadUrls = new ArrayList<>();
            downloadUrls.add(getmBaseUrl() + getStruct().getTemplate().getUrl());
            for (SetMockStructItemBean item : getStruct().getContents()) {
                downloadUrls.add(getmBaseUrl() + item.getUrl());
            }
            return DownloadManager.getInstance().areAllWaiting(downloadUrls);
        }
        return DownloadManager.getInstance().isWaiting(getLink());
    }

    /**
     * Returns true when any file's zip flag reads 0. In the new layout, an active or queued
     * download returns false before any flag is read. An invalid struct also returns false.
     */
    public boolean isDownloadZip() {
        if (isNewStruct()) {
            if (!isValidStruct()) {
                return false;
            }
            if (isDownloadIng()) {
                return false;
            }
            if (AppPrefsUtils.getZipFlag(getStruct().getTemplate().getFileName()) == 0) {
                return true;
            }
            for (SetMockStructItemBean item : getStruct().getContents()) {
                if (AppPrefsUtils.getZipFlag(item.getFileName()) == 0) {
                    return true;
                }
            }
            return false;
        }
        return (AppPrefsUtils.getZipFlag(getFileName()) == 0);
    }

    /**
     * Removes the same keys that isDownloadIng and isDownloadWait query. In the new layout, that
     * is the template plus each content url, each prefixed with mBaseUrl.
     */
    public void removeDownloadUrl() {
        if (isNewStruct()) {
            if (!isValidStruct()) {
                return;
            }
            String link = getmBaseUrl() + getStruct().getTemplate().getUrl();
            DownloadManager.getInstance().removeDownloadUrl(link);
            for (SetMockStructItemBean item : getStruct().getContents()) {
                link = getmBaseUrl() + item.getUrl();
                DownloadManager.getInstance().removeDownloadUrl(link);
            }
        } else {
            DownloadManager.getInstance().removeDownloadUrl(getLink());
        }
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Returns a percent (0 to 100) over all new-layout files. The file named fileKey counts
     * currentSize, capped at its own size. Every other file counts in full if it exists on disk
     * and as 0 if not. Example: template 100 (present), contents 200 and 300, fileKey is the 200
     * file, currentSize 50. That gives (100 + 50) * 100 / 600 = 25. The sums are long so curLength
     * * 100 does not overflow int.
     */
    public int getNewStructProgress(String fileKey, long currentSize) {
        if (!isNewStruct()) {
            return 0;
        }
        if (!isValidStruct()) {
            return 0;
        }
        long totalSize = 0;
        long curLength = 0;
        SetMockStructItemBean template = getStruct().getTemplate();
        totalSize += template.getSize();
        if (TextUtils.equals(fileKey, template.getFileName())) {
            if (currentSize <= template.getSize()) {
                curLength += currentSize;
            } else {
                curLength += template.getSize();
            }
        } else {
            if (template.isFileExits()) {
                curLength += template.getSize();
            }
        }
        for (SetMockStructItemBean item : getStruct().getContents()) {
            totalSize += item.getSize();
            if (TextUtils.equals(fileKey, item.getFileName())) {
                if (currentSize <= item.getSize()) {
                    curLength += currentSize;
                } else {
                    curLength += item.getSize();
                }
            } else {
                if (item.isFileExits()) {
                    curLength += item.getSize();
                }
            }
        }
        // totalSize is always positive once isValidStruct passes; the guard keeps the division
        // safe regardless.
        int progress = 0;
        if (totalSize > 0) {
            progress = (int) (curLength * 100 / totalSize);
        }
        return progress;
    }

    /**
     * Requires a non-null struct and template, at least one content item, a non-empty base url,
     * and a non-empty url with a size above 0 for the template and every item. Every new-layout
     * method returns its default value when this fails.
     */
    public boolean isValidStruct() {
        if (getStruct() == null) {
            return false;
        }
        if (getStruct().getTemplate() == null) {
            return false;
        }
        // getContents never returns null because it creates an empty list on demand, so only
        // emptiness needs checking here.
        if (getStruct().getContents().size() == 0) {
            return false;
        }
        if (strEmpty(getmBaseUrl())) {
            return false;
        }
        SetMockStructItemBean template = getStruct().getTemplate();
        if (strEmpty(template.getUrl())) {
            return false;
        }
        if (template.getSize() <= 0) {
            return false;
        }
        for (SetMockStructItemBean item : getStruct().getContents()) {
            if (strEmpty(item.getUrl())) {
                return false;
            }
            if (item.getSize() <= 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isNewStruct() {
        return newStruct == 1;//1 新接口 0 老接口
    }

    public void setNewStruct(int newStruct) {
        this.newStruct = newStruct;
    }

    public SetMockStructBean getStruct() {
        return struct;
    }

    public void setStruct(SetMockStructBean struct) {
        this.struct = struct;
    }

    public boolean isEmptyLink() {
        return strEmpty(getLink());
    }

    /**
     * In the new layout, this sums the sizes of files not yet on disk, so a fully downloaded set
     * gives 0. The old layout returns size whether or not the file exists. An invalid struct gives
     * 0.
     */
    public int getDownloadTotalSize() {
        int totalSize = 0;
        if (isNewStruct()) {
            if (!isValidStruct()) {
                return totalSize;
            }
            if (!getStruct().getTemplate().isFileExits()) {
                totalSize += getStruct().getTemplate().getSize();
            }
            for (SetMockStructItemBean setMockStructItemBean : getStruct().getContents()) {
                if (!setMockStructItemBean.isFileExits()) {
                    totalSize += setMockStructItemBean.getSize();
                }
            }
        } else {
            totalSize = getSize();
        }
        return totalSize;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getmBaseUrl() {
        return mBaseUrl;
    }

    public void setmBaseUrl(String mBaseUrl) {
        this.mBaseUrl = mBaseUrl;
    }


}
