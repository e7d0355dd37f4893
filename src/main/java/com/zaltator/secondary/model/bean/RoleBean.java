/*
 * Stores a role string with a start and an end position as plain fields; no check ties the two
 * positions to each other or to any text.
 */
package com.zaltator.secondary.model.bean;

public class RoleBean {
    private String roleStr;//所属角色

    public int getEndIndex() {
        return endIndex;
    }

    public String getRoleStr() {
        return roleStr;
    }

    public int getStartIndex() {
        return startIndex;
    }

    private int startIndex;//开始位置
    private int endIndex;//结束位置


    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setRoleStr(String roleStr) {
        this.roleStr = roleStr;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }
}
