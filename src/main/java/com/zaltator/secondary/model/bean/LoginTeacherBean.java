package com.zaltator.secondary.model.bean;

/**
 * The "data" of the teacher login reply.
 */
public class LoginTeacherBean {

    private String token;

    public String getToken() {
        return token;
    }
}
