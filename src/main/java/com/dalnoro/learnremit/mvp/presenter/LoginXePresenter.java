/*
 * Connects the login model to its view: xelogin asks the model to log in and forwards the
 * listener's success bean or error message to the view unchanged. The two references are fixed at
 * construction and the presenter keeps no other state.
 */
package com.dalnoro.learnremit.mvp.presenter;

import com.dalnoro.learnremit.mvp.contract.LoginXeContract;
import com.dalnoro.learnremit.mvp.listener.OnLoginXeListener;
import com.dalnoro.learnremit.view.bean.XiaoeBean;

public class LoginXePresenter implements LoginXeContract.Presenter
{
    private LoginXeContract.Model model;
    private LoginXeContract.View view;

    public LoginXePresenter(LoginXeContract.Model model, LoginXeContract.View view)
    {
        this.model = model;
        this.view = view;
    }

    @Override
    public void xelogin()
    {
        model.login(new OnLoginXeListener()
        {
            @Override
            public void onSuccess(XiaoeBean bean)
            {
                view.loginSuccess(bean);
            }

            @Override
            public void onError(String message)
            {
                view.loginError(message);
            }
        });
    }
}
