/*
 * View click handler that drops clicks inside the shared ClickGuard window and passes the rest to
 * the two-argument onClick with an empty item string.
 */
package com.zaltator.secondary.listener;

import android.view.View;

/**
 * 对于防暴力点击提供默认实现
 */
public abstract class OnViolentClickListener extends ClickGuard implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if(!isViolentClick()){
            this.onClick(v, "");
        }
    }

    public abstract void onClick(View v, String item);
}
