package com.dalnoro.learnremit.view.bean;

/**
 * One countdown of the answer screen: its label and its length in milliseconds.
 */
public class DownTimerBean {

    private String content;
    private long millisInFuture;

    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getMillisInFuture() {
        return millisInFuture;
    }

    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }
}
