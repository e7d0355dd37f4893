/*
 * Keeps the logged-in user's session in SettingsStore under fixed keys, with the instance fields
 * acting only as a cache. Every setter writes both its field and the store. Most getters reread
 * the store on every call, but getPhone and getToken go back to the store only when their cached
 * field is null or empty. isLogout looks at the stored token, while isLogin reads a separate
 * stored flag, so logout clears both to keep them in step.
 */
package com.zaltator.secondary.model.user;

import com.zaltator.secondary.utils.SettingsStore;
import com.zaltator.secondary.utils.StorageHelper;

public class UserLoginInfo {
    private String userId;

    /**
     * The store is consulted only when the cache is null or empty, so a phone already cached in
     * this instance wins over a later change written to the store by another instance.
     */
    public String getPhone() {
        if (phone == null || phone.length()<= 0) {
            phone = SettingsStore.getStringDefault("login_user_phone");
        }
        return phone;
    }
    public String getToken() {
        if (token == null || token.length() <= 0) {
            token = SettingsStore.getStringDefault("login_user_token");
        }
        return token;
    }
    /**
     * Reads the token key straight from the store instead of the cached field, so the answer
     * follows the store even when this instance holds a different cached token.
     */
    public boolean isLogout() {
        return StorageHelper.isEmpty((Object) SettingsStore.getStringDefault("login_user_token"));
    }
    /**
     * Both the empty token and the false flag are persisted, so any later reader of the store sees
     * the session as ended, not just this instance.
     */
    public void logout(){
        setToken("");
        setLogin(false);
    }
    public String getUserParentResId() {
        parentResId = SettingsStore.getStringDefault("login_user_parent_res_id");
        return parentResId;
    }
    public String getUserGradeId() {
        userGradeId = SettingsStore.getStringDefault("login_user_grade_id");
        return userGradeId;
    }
    private String phone;
    private String userName;
    private String userGradeId;// User's grade Id
    private String parentResId;// User's parent_res_id
    private String token;
    private boolean isLogin;

    public String getUserId() {
        userId = SettingsStore.getStringDefault("key_user_id");
        return userId;
    }
    /**
     * The field only mirrors the store; each call overwrites it with the stored flag.
     */
    public boolean isLogin(){
        isLogin = SettingsStore.getBoolean("login_user_is_logined");
        return isLogin;
    }
    public void setUserId(String userId) {
        this.userId = userId;
        SettingsStore.putString("key_user_id",userId);
    }

    public void setUserName(String userName) {
        this.userName = userName;
        SettingsStore.putString("login_user_name",userName);
    }

    /**
     * Unlike the other getters, which use getStringDefault, this one passes an explicit "" as the
     * default.
     */
    public String getUserName() {
        userName = SettingsStore.getString("login_user_name","");
        return userName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        SettingsStore.putString("login_user_phone",phone);
    }

    public void setUserGradeId(String userGradeId) {
        this.userGradeId = userGradeId;
        SettingsStore.putString("login_user_grade_id",userGradeId);
    }

    public void setUserParentResId(String parentResId) {
        this.parentResId = parentResId;
        SettingsStore.putString("login_user_parent_res_id",parentResId);
    }

    public void setToken(String token) {
        this.token = token;
        SettingsStore.putString("login_user_token",token);
    }

    public void setLogin(boolean login) {
        isLogin = login;
        SettingsStore.putBoolean("login_user_is_logined",login);
    }
}
