/*
 * Groups the login roles: a view shows the result, a presenter starts login, and a model performs
 * it and reports through a listener.
 */
package com.dalnoro.learnremit.loginxe.contract;

import com.dalnoro.learnremit.loginxe.listener.OnLoginXeListener;
import com.dalnoro.learnremit.view.bean.XiaoeBean;

public interface LoginXeContract {
    interface View{
        void loginSuccess(XiaoeBean xiaoeBean);
        void loginError(String errMessage);

    }
    interface Presenter{
        void xelogin();
    }
    interface Model{
        void login(OnLoginXeListener callBack);
    }
}
