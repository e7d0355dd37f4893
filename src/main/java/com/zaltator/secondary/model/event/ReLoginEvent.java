/*
 * Holds one flag, showTip, which defaults to true, so the no-argument constructor yields an event
 * with the tip shown.
 */
package com.zaltator.secondary.model.event;

/**
 * 需要用户重新登录的事件
 * */
public class ReLoginEvent {
    private boolean showTip = true;

    public ReLoginEvent() {
    }

    public boolean isShowTip() {
        return showTip;
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    public ReLoginEvent(boolean showTip) {
        setShowTip(showTip);
    }
}
