/*
 * Gathers device model, OS release, carrier, network type, screen size and app version into a
 * SystemInfo, adds the caller's report type, resource id and area, and returns it as JSON. Null
 * arguments become the text "null" through string concatenation, and the stored phone number gets
 * an "N" prefix.
 */
package com.zaltator.secondary.utils;

import android.os.Build;

import com.zaltator.secondary.model.bean.SystemInfo;

public class SystemInfoHelper {

    /**
     * 设备信息对象 json
     *
     * @return
     */
    public static String buildSystemInfoJson(String type, String resourceId, String area) {
        SystemInfo info = new SystemInfo();
        info.equipmentIdentity = "id"; // 身份标识（暂定）
        info.model = "" + Build.MODEL; //  设备型号
        info.operators = NetworkUtils.getSimOperatorName(); // 运营商名
        info.network = NetworkUtils.getNetworkTypeName(); // 网络类型
        info.system = "" + Build.VERSION.RELEASE; // 系统版本
        info.resolution = ScreenUtils2.getScreenSize(); // 屏幕
        info.version = VersionUtils.getVersionName() + "(" + VersionUtils.getVersionCode() + ")"; // app版本
        info.location = "2"; // 定位
        info.resourceid = "" + resourceId; // 教材ID
        info.area = "" + area; // 地区
        info.type = "" + type; // 上报类型
        info.phone = "N" + AppPrefsUtils.getUserPhone(); // 用户号码
        return JsonUtils.toJson(info);
    }
}
