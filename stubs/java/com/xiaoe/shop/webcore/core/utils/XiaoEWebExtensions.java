/* Stand-in for the XiaoE shop web SDK (see com.xiaoe.shop.webcore.core.XiaoEWeb): the app's say on permissions. */
package com.xiaoe.shop.webcore.core.utils;

import java.util.List;

public class XiaoEWebExtensions {

    private static final XiaoEWebExtensions INSTANCE = new XiaoEWebExtensions();

    private PermissionNotice permissionNotice;

    public interface PermissionNotice {
        void noticePermission(List<String> permissions, PermissionNoticeCallback callback);
    }

    public interface PermissionNoticeCallback {
        void onConfirm();

        void onCancel();
    }

    public static XiaoEWebExtensions getInstance() {
        return INSTANCE;
    }

    public void setPermissionNotice(PermissionNotice permissionNotice) {
        this.permissionNotice = permissionNotice;
    }

    public PermissionNotice getPermissionNotice() {
        return permissionNotice;
    }
}
