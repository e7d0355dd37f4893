/*
 * Reads the stored uid, session id and user role, and passes uid and session_id as a read-only map
 * to an external login manager. The role value "1" chooses the student login and "2" the teacher
 * login. Any other value starts no login and leaves the screen open. Whether the login succeeds or
 * fails, the shared listener closes the activity.
 */
package com.dalnoro.learnremit;

import android.os.Bundle;
import android.util.Log;

import com.zaltator.secondary.listener.OnInfoCheckListener;
import com.zaltator.secondary.utils.EtsManager;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;

import java.util.Collections;
import java.util.HashMap;

public class PromoteActivity extends BaseActivity {

    private String uid, sessionId;
    private HashMap<String, String> paramMap;
    private String UsrRole;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote);
        uid = (String) SharedPreferencesUtils.get(this, ConstantUtils.UId,"");
        sessionId = (String) SharedPreferencesUtils.get(this, ConstantUtils.sessionId,"");
        Log.d("---------", "uid:" + uid);
        UsrRole = (String) SharedPreferencesUtils.get(this, ConstantUtils.UsrRole,"");
        paramMap = new HashMap<>();
        paramMap.put("uid", uid);
        paramMap.put("session_id", sessionId);
        if ("1".equals(UsrRole)) {
            jumpStudent();
        } else if ("2".equals(UsrRole)){
            jumpTeacher();
        }
    }



    public void jumpStudent() {
        // The manager receives an unmodifiable view, so it cannot change paramMap through it.
        EtsManager.getInstance().loginStudent(this, Collections.unmodifiableMap(this.paramMap), checkListener);
    }

    public void jumpTeacher() {
        EtsManager.getInstance().loginTeacher(this, Collections.unmodifiableMap(this.paramMap), checkListener);
    }

    /**
     * Initialised when the object is built, before onCreate runs, so it is already set when the
     * jump methods use it.
     */
    private final OnInfoCheckListener checkListener = new OnInfoCheckListener() {
        @Override
        public void onResultSuccess() {
            finish();
        }

        @Override
        public void onResultError(String tag, String des) {
            finish();
        }
    };
}
