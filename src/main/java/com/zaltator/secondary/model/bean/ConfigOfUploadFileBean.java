/*
 * Upload settings returned by a response (accessid, host, policy, signature, callback, dir) plus
 * the local file path. getKey builds the object key as dir followed by an MD5-derived name of the
 * stored filePath. setXmlFileKey switches dir to "xml/" and must run before getKey for that prefix
 * to apply.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.utils.Md5Utils;

public class ConfigOfUploadFileBean extends BaseRespone {

    public String accessid;

    public String callback;
    public String dir;
    public String filePath;//上传文件的路径
    public String host;
    public String policy;
    public String signature;

    /**
     * The name comes from the stored filePath field, not from any argument.
     */
    private String getNewFileName() {
        return Md5Utils.md5OfFilePath(getFilePath());
    }

    /**
     * A ".zip" argument yields "", so the key becomes just dir; any other path, including null,
     * uses the stored path's MD5 name.
     */
    public String getNewFileName(String filePath) {
        if (filePath != null && filePath.endsWith(".zip")) {
            return "";
        }
        return getNewFileName();
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * A null dir gives ""; after setXmlFileKey and a non-zip path the key is "xml/" plus the MD5
     * name of the stored filePath.
     */
    public String getKey(String filePath) {
        if (dir == null) {
            return "";
        }
        String fileSubName = getNewFileName(filePath);
        return dir + fileSubName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Overwrites any dir received from the response.
     */
    public void setXmlFileKey() {
        this.dir = "xml/";
    }

    @Override
    public String toString() {
        return "accessid = " + accessid + ",\n host = " + host + ",\n policy = " + policy + ",\n signature = " + signature
                + ",\n callback = " + callback + ",\n dir = " + dir + ",\n newFileName = " + getNewFileName()
                + ",\n filePath = " + getFilePath();
    }
}
