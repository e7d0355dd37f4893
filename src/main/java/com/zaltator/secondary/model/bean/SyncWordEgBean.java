/*
 * Holds two strings, en and cn, with plain getters and setters and no other logic.
 */
package com.zaltator.secondary.model.bean;

public class SyncWordEgBean {
    private String en;
    private String cn;

    public String getCn() {
        return cn;
    }

    public String getEn() {
        return en;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setEn(String en) {
        this.en = en;
    }
}
