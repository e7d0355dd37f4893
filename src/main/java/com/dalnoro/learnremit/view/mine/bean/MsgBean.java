/*
 * One message as parsed from the list reply. Every getter returns "" instead of null, so the
 * adapter can display the fields directly.
 */
package com.dalnoro.learnremit.view.mine.bean;

/**
 * One message of the user: title, time as shown, text, isread ("0" unread) and sourceType ("1" to "4").
 */
public class MsgBean {

    private String title;
    private String timeForShow;
    private String content;
    /**
     * A missing isread reads as "", which is not "0", so a check for "0" treats such a message as
     * read.
     */
    private String isread;
    private String sourceType;

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTimeForShow() {
        return timeForShow == null ? "" : timeForShow;
    }

    public void setTimeForShow(String timeForShow) {
        this.timeForShow = timeForShow;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIsread() {
        return isread == null ? "" : isread;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    /**
     * A missing sourceType reads as "", which matches none of "1" to "4".
     */
    public String getSourceType() {
        return sourceType == null ? "" : sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }
}
