/*
 * Links model and view: xelogin asks the model to log in and forwards each result unchanged to the
 * view, a bean to loginSuccess and an error text to loginError.
 */
package com.dalnoro.learnremit.loginxe.presenter;

import com.dalnoro.learnremit.loginxe.contract.LoginXeContract;
import com.dalnoro.learnremit.loginxe.listener.OnLoginXeListener;
import com.dalnoro.learnremit.view.bean.XiaoeBean;

public class LoginXePresenter implements LoginXeContract.Presenter {
    private LoginXeContract.Model model;
    private LoginXeContract.View view;
    /**
     * Both must be non-null before xelogin is called, since it uses them directly.
     */
    public LoginXePresenter(LoginXeContract.Model model, LoginXeContract.View view){
        this.model = model;
        this.view = view;
    }
    @Override
    public void xelogin() {
        model.login(new OnLoginXeListener() {
            @Override
            public void onSuccess(XiaoeBean xiaoeBean) {
                view.loginSuccess(xiaoeBean);
            }

            @Override
            public void onError(String err) {
                view.loginError(err);
            }
        });
    }
}
