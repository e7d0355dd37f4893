/*
 * MVP contract for the login: the presenter's xelogin drives Model.login, whose listener result
 * reaches the View as loginSuccess or loginError.
 */
package com.dalnoro.learnremit.mvp.contract;

import com.dalnoro.learnremit.mvp.listener.OnLoginXeListener;
import com.dalnoro.learnremit.view.bean.XiaoeBean;

public interface LoginXeContract
{
    interface Model
    {
        void login(OnLoginXeListener callBack);
    }

    interface View
    {
        void loginSuccess(XiaoeBean bean);

        void loginError(String message);

    }

    interface Presenter
    {
        void xelogin();
    }
}
