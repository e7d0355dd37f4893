/*
 * Callback pair returning either a parsed login bean or an error message.
 */
package com.dalnoro.learnremit.mvp.listener;

import com.dalnoro.learnremit.view.bean.XiaoeBean;

public interface OnLoginXeListener
{
    void onSuccess(XiaoeBean bean);
    void onError(String message);
}
