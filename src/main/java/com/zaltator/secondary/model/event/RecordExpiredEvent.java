/*
 * An event object holding one recording address, fixed at construction and read through getUrl.
 */
package com.zaltator.secondary.model.event;

/**
 * 录音已过期（服务器上已不存在）的事件
 */
public class RecordExpiredEvent {

    private String url;

    public RecordExpiredEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
