/*
 * Holds a login response that Gson fills from JSON on top of BaseRespone. Most fields keep the
 * JSON key as their own name, such as grade_id, school_year_id, province_id and token, so renaming
 * a field changes the key it binds to. Only bind_parent, push_switch, push_lvread_switch and
 * raw_phone go through @SerializedName onto camelCase fields. The class is a plain holder: getters
 * return what was parsed, giving null for a missing string and 0 for a missing int.
 */
package com.zaltator.secondary.model.user;

import com.zaltator.secondary.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

public class UserLoginRespone extends BaseRespone {

    /**
     * Grade, school year, province and city each arrive as a pair of strings, an id and a name,
     * with no check here that the two of a pair match.
     */
    private String grade_id;
    private String school_year_id;
    private String name;
    /**
     * https_cover and cover are stored side by side; nothing in this class picks one over the
     * other.
     */
    private String https_cover;
    private String grade_name;
    private String cover;
    private String school_year_name;
    private String sn;
    @SerializedName("bind_parent")
    private int bindParent;
    /**
     * Kept as the raw string from the response; no date or number parsing is done here.
     */
    private String expire;
    @SerializedName("push_switch")
    private int pushSwitch;
    /**
     * The JSON key says lvread while the field and its accessors say LevelRead, so search for the
     * key when tracing this value.
     */
    @SerializedName("push_lvread_switch")
    private int pushLevelReadSwitch;
    /**
     * Has a getter but no setter, so only Gson's deserialization fills it.
     */
    @SerializedName("raw_phone")
    private String rawPhone;
    private String token;
    /**
     * The field keeps the snake_case key, but its accessors are camelCase (getRecentAccountId,
     * setRecentAccountId), so the accessor names do not show the JSON key.
     */
    private String recent_account_id;

    private String province_id;
    private String province_name;
    private String city_id;
    private String city_name;

    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public String getSchool_year_id() {
        return school_year_id;
    }

    public void setSchool_year_id(String school_year_id) {
        this.school_year_id = school_year_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHttps_cover() {
        return https_cover;
    }

    public void setHttps_cover(String https_cover) {
        this.https_cover = https_cover;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getSchool_year_name() {
        return school_year_name;
    }

    public void setSchool_year_name(String school_year_name) {
        this.school_year_name = school_year_name;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRawPhone() {
        return rawPhone;
    }

    public int getPushSwitch() {
        return pushSwitch;
    }

    public int getPushLevelReadSwitch() {
        return pushLevelReadSwitch;
    }

    public String getRecentAccountId() {
        return recent_account_id;
    }

    public void setRecentAccountId(String accountId) {
        recent_account_id = accountId;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public int getBindParent() {
        return bindParent;
    }

    public void setBindParent(int bindParent) {
        this.bindParent = bindParent;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public void setPushSwitch(int pushSwitch) {
        this.pushSwitch = pushSwitch;
    }

    public void setPushLevelReadSwitch(int pushLevelReadSwitch) {
        this.pushLevelReadSwitch = pushLevelReadSwitch;
    }
}
