/*
 * Holds a user profile response that Gson fills from JSON on top of BaseRespone. Annotated fields
 * bind snake_case keys such as can_change_phone, while cover, name and phone bind keys of the same
 * name. There is no logic: getters return what was parsed, so strings may be null and the two int
 * flags read 0 when their key is missing.
 */
package com.zaltator.secondary.model.user;

import com.zaltator.secondary.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo extends BaseRespone implements Serializable {

    /**
     * bindParent and canChangeName are ints, but canChangePhone is a String, so these
     * similar-looking flags must be compared in different ways by callers.
     */
    @SerializedName("bind_parent")
    private int bindParent;
    @SerializedName("can_change_name")
    private int canChangeName;
    @SerializedName("can_change_phone")
    private String canChangePhone;
    private String cover;
    @SerializedName("last_change_phone")
    private String lastChangePhone;
    private String name;
    @SerializedName("old_phone")
    private String oldPhone;
    @SerializedName("partner_user_id")
    private String partnerUserId;
    private String phone;
    /**
     * Kept separately from phone under its own key; nothing here keeps the two in step.
     */
    @SerializedName("raw_phone")
    private String rawPhone;

    public int getBindParent() {
        return bindParent;
    }

    public String getCanChangePhone() {
        return canChangePhone;
    }

    public int getCanChangeName() {
        return canChangeName;
    }

    public String getCover() {
        return cover;
    }

    public String getLastChangePhone() {
        return lastChangePhone;
    }

    public String getName() {
        return name;
    }

    public String getOldPhone() {
        return oldPhone;
    }

    public String getPartnerUserId() {
        return partnerUserId;
    }

    public String getPhone() {
        return phone;
    }

    public String getRawPhone() {
        return rawPhone;
    }

    public void setBindParent(int bindParent) {
        this.bindParent = bindParent;
    }

    public void setCanChangeName(int canChangeName) {
        this.canChangeName = canChangeName;
    }

    public void setCanChangePhone(String canChangePhone) {
        this.canChangePhone = canChangePhone;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setLastChangePhone(String lastChangePhone) {
        this.lastChangePhone = lastChangePhone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOldPhone(String oldPhone) {
        this.oldPhone = oldPhone;
    }

    public void setPartnerUserId(String partnerUserId) {
        this.partnerUserId = partnerUserId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRawPhone(String rawPhone) {
        this.rawPhone = rawPhone;
    }
}
