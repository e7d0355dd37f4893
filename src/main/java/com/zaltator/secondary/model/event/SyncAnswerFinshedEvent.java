/*
 * Carries a paper ID, work ID and exam type, all set once in the constructor; with only getters,
 * the three values cannot change after construction.
 */
package com.zaltator.secondary.model.event;

/**
 * 同步答案完成的事件
 **/
public class SyncAnswerFinshedEvent {
    private String mPaperId;
    private String mWorkId;
    private String mExamType;

    public SyncAnswerFinshedEvent(String mPaperId, String mWorkId,String mExamType) {
        this.mPaperId = mPaperId;
        this.mWorkId = mWorkId;
        this.mExamType = mExamType;
    }

    public String getmExamType() {
        return mExamType;
    }

    public String getmPaperId() {
        return mPaperId;
    }

    public String getmWorkId() {
        return mWorkId;
    }
}
