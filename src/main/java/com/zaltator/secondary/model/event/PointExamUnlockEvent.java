/*
 * An event object holding one paper id, fixed by the constructor and read through its getter.
 */
package com.zaltator.secondary.model.event;

/**
 * 试卷被锁定（服务器拒收成绩）的事件
 */
public class PointExamUnlockEvent {

    private String mKeyPaperId;

    public PointExamUnlockEvent(String paperId) {
        this.mKeyPaperId = paperId;
    }

    public String getmKeyPaperId() {
        return mKeyPaperId;
    }
}
