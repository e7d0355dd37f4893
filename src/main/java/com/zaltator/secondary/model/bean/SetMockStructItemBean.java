/*
 * Describes one downloadable file in a new-layout set: its relative url, byte size and read
 * settings. It can also check whether that file is already in the resource directory. The file
 * name is derived from the url once and cached, and the existence check builds its path from that
 * name.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.utils.PathUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;

public class SetMockStructItemBean implements Serializable {
    @SerializedName("code_id")
    private String codeId;
    @SerializedName("real_id")
    private String realId;
    private String url;
    private int size;
    @SerializedName("entity_type")
    private String entityType;
    @SerializedName("read_type")
    private int readType;
    @SerializedName("min_unit")
    private int minUnit = 1;
    //解析后的fileName
    private String fileName;

    public String getCodeId() {
        return codeId;
    }

    public String getRealId() {
        return realId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean strEmpty(String str) {
        return StorageHelper.isEmpty(str);
    }

    //判断文件是否存在
    public boolean isFileExits() {
        String fileName = getFileName();
        if (strEmpty(fileName)) {
            return false;
        }
        // Like SetMockBean, the cached name is appended to the resource directory with no
        // separator added.
        File file = new File(PathUtils.getResourceDir() + fileName);
        if (!file.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Uses parseFileKey with true, not getFileKey as SetMockBean does for its link. The value is
     * cached once non-empty, so changing url afterwards through setUrl does not change the name.
     */
    public String getFileName() {
        if (strEmpty(fileName)) {
            fileName = StorageHelper.parseFileKey(getUrl(), true);
        }
        return fileName;
    }

    public String getEntityType() {
        return entityType;
    }

    public int getReadType() {
        return readType;
    }

    public int getMinUnit() {
        return minUnit;
    }

    public boolean isByOrder() {
        return getMinUnit() == 2;//2:逐条顺序
    }

    @Override
    public String toString() {
        return "SetMockStructItemBean{" +
                "codeId='" + codeId + '\'' +
                ", realId='" + realId + '\'' +
                ", url='" + url + '\'' +
                ", size=" + size +
                ", minUnit=" + minUnit +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
