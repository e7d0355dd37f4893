/*
 * The student login reply's fields, filled by Gson from the reply body; two JSON keys differ from
 * the field names.
 */
package com.zaltator.secondary.model.bean;

import com.google.gson.annotations.SerializedName;
import com.zaltator.secondary.model.BaseRespone;

/**
 * Reply of the student logins (g/user/login-xdh, g/user/partner-login).
 */
public class LoginXdhStudentRes extends BaseRespone {

    private String token;
    private String name;
    private String uid;
    /**
     * The key grade_id maps to this int, which stays 0 when the key is absent.
     */
    @SerializedName("grade_id")
    private int gradeId;
    /**
     * The key parent_resource_id maps to this field.
     */
    @SerializedName("parent_resource_id")
    private String parentResId;

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public int getGradeId() {
        return gradeId;
    }

    public String getParentResId() {
        return parentResId;
    }
}
