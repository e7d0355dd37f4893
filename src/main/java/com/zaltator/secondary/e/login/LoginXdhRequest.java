/*
 * Builds the "g/user/login-xdh" login call from a uid and a session id, answered with
 * LoginXdhStudentRes.
 */
package com.zaltator.secondary.e.login;

import android.content.Context;

import com.zaltator.secondary.model.bean.LoginXdhStudentRes;
import com.zaltator.secondary.request.BaseRequest;

import org.json.JSONException;

public class LoginXdhRequest extends BaseRequest<LoginXdhStudentRes> {

    private String uid;

    private String sessionId;

    public LoginXdhRequest(Context context) {
        super(context);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    protected void fillParams() throws JSONException {
        // Both values go in unchecked; a setter that was never called leaves its field null here.
        putParam("uid", uid);
        putParam("session_id", sessionId);
    }

    @Override
    protected String getMethodName() {
        return "g/user/login-xdh";
    }

}
