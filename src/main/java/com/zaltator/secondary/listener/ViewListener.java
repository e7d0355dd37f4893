/*
 * Base class for show, hide, click, attach and reset events; all are empty except onHide, which a
 * subclass must override before it is called.
 */
package com.zaltator.secondary.listener;

import android.view.View;

/**
 * 视图接口-> 显隐及互交
 */
public class ViewListener {

    public void onShow(){

    }

    public void onHide(){
        throw null;
    }

    /**
     * 视图被点击
     * @param view 被点击的视图
     */
    public void onViewClick(View view){

    }

    public void onAttach(){

    }

    public void onReset(){

    }
}
