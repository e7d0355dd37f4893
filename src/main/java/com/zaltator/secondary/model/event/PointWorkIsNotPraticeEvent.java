/*
 * Holds a single string ID, passed in through the constructor and read or replaced through the
 * getter and setter pair.
 */
package com.zaltator.secondary.model.event;

public class PointWorkIsNotPraticeEvent {
    //点读ID
    private String mKeyWorkId;

    public PointWorkIsNotPraticeEvent(String mKeyWorkId) {
        this.mKeyWorkId = mKeyWorkId;
    }

    public String getmKeyWorkId() {
        return mKeyWorkId;
    }

    public void setmKeyWorkId(String mKeyWorkId) {
        this.mKeyWorkId = mKeyWorkId;
    }
}
