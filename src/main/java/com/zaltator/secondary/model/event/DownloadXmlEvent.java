/*
 * Holds the download URL and entity order of a finished XML download; both are set together in the
 * constructor and can be replaced later through setters.
 */
package com.zaltator.secondary.model.event;

/**
 * xml文件下载完成的事件
 * */
public class DownloadXmlEvent {

    private String downloadUrl;
    private String entityOrder;

    /**
     * Both strings are stored as given, with no null or format check.
     */
    public DownloadXmlEvent(String downloadUrl, String entityOrder){
        this.downloadUrl = downloadUrl;
        this.entityOrder = entityOrder;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getEntityOrder() {
        return entityOrder;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setEntityOrder(String entityOrder) {
        this.entityOrder = entityOrder;
    }
}
