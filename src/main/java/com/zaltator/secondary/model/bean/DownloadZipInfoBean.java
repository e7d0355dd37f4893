package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.download.DownloadManager;
import com.zaltator.secondary.utils.PathUtils;
import com.zaltator.secondary.utils.StorageHelper;

import java.io.File;
import java.io.Serializable;

/**
 * One zip of a DownloadZipBean: its address and size; it unpacks into the resource folder named
 * by the key of its address.
 */
public class DownloadZipInfoBean implements Serializable {

    private String url;
    private int size;

    public String getUrl() {
        return url;
    }

    public int getSize() {
        return size;
    }

    public String getFileName() {
        return StorageHelper.parseFileKey(url, true);
    }

    public boolean isFileExits() {
        return new File(PathUtils.getResourceDir() + getFileName()).exists();
    }

    public boolean isDownloadOrWait() {
        return DownloadManager.getInstance().isDownloading(url) || DownloadManager.getInstance().isWaiting(url);
    }
}
