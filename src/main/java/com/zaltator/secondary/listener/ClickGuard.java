/*
 * Rejects a click that arrives within 500 ms of the last accepted one, and logs both times when it
 * does.
 */
package com.zaltator.secondary.listener;

import com.zaltator.secondary.utils.FileLogUtils;

/**
 *
 * 防暴力点击
 */
public class ClickGuard {

    static final String LOG_TAG = "OnViolentLisenter";

    /**
     * Static, so all guards share one timestamp, and a rejected click does not move it: with last
     * 1000, a click at 1300 is rejected and a click at 1600 is accepted.
     */
    public static long mLastClickTimeStamp = 0;


    public boolean isViolentClick(){
        long l = System.currentTimeMillis();
        if(Math.abs(mLastClickTimeStamp - l) < 500){
            FileLogUtils.debug(LOG_TAG,"isViolentClick ["+mLastClickTimeStamp+","+ l + "]");
            return true;
        }else {
            mLastClickTimeStamp = l;
            return false;
        }
    }
}
