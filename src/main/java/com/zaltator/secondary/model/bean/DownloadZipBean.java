/*
 * Describes a downloadable bundle of zip files and answers status questions about the whole list:
 * percentage downloaded, whether every file exists, whether any file is downloading or waiting,
 * and whether any file has a stored zip flag of 0. getData creates the list on first use, so every
 * loop here walks an empty list instead of failing on null. Progress divides by totalSize, which
 * is set separately and never derived from the sizes of the parts.
 */
package com.zaltator.secondary.model.bean;

import android.text.TextUtils;

import com.zaltator.secondary.download.DownloadManager;
import com.zaltator.secondary.utils.AppPrefsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadZipBean implements Serializable {
    private String id;
    private String firstColumnId;
    private String courseType;
    private int resId = 0;
    private int totalSize;
    private List<DownloadZipInfoBean> data;

    public String getCourseType() {
        return courseType;
    }

    /**
     * Creating the list lazily means that even after setData(null), the next call installs and
     * returns a fresh empty list.
     */
    public List<DownloadZipInfoBean> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    public String getFirstColumnId() {
        return firstColumnId;
    }

    public String getId() {
        return id;
    }

    /**
     * 获取下载进度（百分比）
     */
    public int getProgress(String fileName, long totalDownloadSize) {
        // The file named by fileName counts totalDownloadSize bytes, capped at that file's own
        // size. Every other file counts its full size only if it already exists. For example, with
        // files A (size 40, exists) and B (size 60), totalSize 100, and a call for B with 30: 40 +
        // 30 = 70, so the result is 70. A call for B with 90 is capped to 60, giving 100. A
        // missing file contributes nothing.
        long downloadSize = 0;
        for (DownloadZipInfoBean downloadZipBean : getData()) {
            if (TextUtils.equals(fileName, downloadZipBean.getFileName())) {
                long fileDownloadSize = totalDownloadSize;
                if (fileDownloadSize > downloadZipBean.getSize()) {
                    fileDownloadSize = downloadZipBean.getSize();
                }
                downloadSize += fileDownloadSize;
            } else if (downloadZipBean.isFileExits()) {
                downloadSize += downloadZipBean.getSize();
            }
        }
        if (getTotalSize() > 0) {
            // The multiplication happens in long before the division, which keeps large sizes from
            // overflowing. The division truncates, so 2 of 3 bytes gives 66. A totalSize of zero
            // or less returns 0 rather than dividing by it.
            return (int) (downloadSize * 100 / getTotalSize());
        } else {
            return 0;
        }
    }

    public int getResId() {
        return resId;
    }

    public int getTotalSize() {
        return totalSize;
    }


    /**
     * An empty list returns true, because no file fails the check.
     */
    public boolean isAllFileExits() {
        for (DownloadZipInfoBean downloadZipBean : getData()) {
            if (!downloadZipBean.isFileExits()) {
                return false;
            }
        }
        return true;
    }

    public boolean isDownloadIng() {
        for (DownloadZipInfoBean downloadZipBean : getData()) {
            if (downloadZipBean.isDownloadOrWait()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false while any file is downloading or waiting. Otherwise it returns true as soon as
     * one file's flag from AppPrefsUtils.getZipFlag equals 0. An empty list returns false.
     */
    public boolean isDownloadZip() {
        if (isDownloadIng()) {
            return false;
        }

        for (DownloadZipInfoBean downloadZipBean : getData()) {
            int flag = AppPrefsUtils.getZipFlag(downloadZipBean.getFileName());
            if (flag == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the DownloadManager singleton to drop each file's URL. The list held by this bean is
     * left as it is.
     */
    public void removeDownloadUrl() {
        for (DownloadZipInfoBean downloadZipBean : getData()) {
            DownloadManager.getInstance().removeDownloadUrl(downloadZipBean.getUrl());
        }
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public void setData(List<DownloadZipInfoBean> data) {
        this.data = data;
    }

    public void setFirstColumnId(String firstColumnId) {
        this.firstColumnId = firstColumnId;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

}
