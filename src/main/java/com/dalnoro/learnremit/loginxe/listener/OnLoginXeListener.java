/*
 * Callback that receives either the parsed login bean or an error message.
 */
package com.dalnoro.learnremit.loginxe.listener;

import com.dalnoro.learnremit.view.bean.XiaoeBean;

public interface OnLoginXeListener {
    void onSuccess(XiaoeBean xiaoeBean);
    void onError(String errMessage);
}
