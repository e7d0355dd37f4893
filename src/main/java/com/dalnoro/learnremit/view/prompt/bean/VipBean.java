/*
 * Plain holder for one VIP option's id, name and price, all kept as strings.
 */
package com.dalnoro.learnremit.view.prompt.bean;

public class VipBean {

    String id;
    String vipName;
    String vipPrice;

    public VipBean(String id, String vipName, String vipPrice) {
        this.id = id;
        this.vipName = vipName;
        this.vipPrice = vipPrice;
    }

    public String getId() {
        // Each getter here maps a stored null to an empty string, while the constructor and
        // setters store null unchanged.
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVipName() {
        return vipName == null ? "" : vipName;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    public String getVipPrice() {
        return vipPrice == null ? "" : vipPrice;
    }

    public void setVipPrice(String vipPrice) {
        this.vipPrice = vipPrice;
    }
}
