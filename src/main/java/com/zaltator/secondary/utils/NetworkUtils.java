/*
 * Reports connectivity and SIM carrier information using the application context from ToastUtils2.
 * getNetworkTypeName calls getNetworkTypeCode, which reads the active NetworkInfo and, on mobile
 * data, the TelephonyManager network type. mapNetworkType reduces that to one of -1, 0, 1, 2, 3 or
 * -101, and a switch turns the code into a label. Without a context the queries return an empty
 * string, null or false rather than failing.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    public static Context getContext() {
        return ToastUtils2.getAppContext();
    }

    public static String getNetworkTypeName() {
        String netWorkInfo = "";
        if (getContext() != null) {
            // Example: mobile data on NETWORK_TYPE_LTE gives 3 and "4G"; Wi-Fi gives -101 and
            // "Wi-Fi"; no usable network gives -1 and "无".
            int netType = getNetworkTypeCode(getContext());
            switch (netType) {
                case -1:
                    netWorkInfo = "无";
                    break;
                case 0:
                    netWorkInfo = "未知";
                    break;
                case 1:
                    netWorkInfo = "2G";
                    break;
                case 2:
                    netWorkInfo = "3G";
                    break;
                case 3:
                    netWorkInfo = "4G";
                    break;
                case -101:
                    netWorkInfo = "Wi-Fi";
                    break;
                default:
                    break;
            }
        }
        return netWorkInfo;
    }

    public static NetworkInfo getActiveNetworkInfo() {
        if (getContext() != null) {
            ConnectivityManager cmObj = (ConnectivityManager) getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cmObj.getActiveNetworkInfo();
        } else {
            return null;
        }
    }

    public static String getSimOperatorName() {
        if (getContext() == null) {
            return "";
        }
        // Stays "未知" when the SIM is not ready, the operator code matches none of the listed ones,
        // or a lookup throws; only a missing context yields an empty string.
        String carrierName = "未知";
        try {
            TelephonyManager telephonyManager2 = (TelephonyManager) getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The operator code first becomes an internal id, 0x1, 0x4 or 0x7, which the switch
            // below maps to a label; 0x0 means no match.
            int carrierNameResId = 0x0;
            if (TelephonyManager.SIM_STATE_READY == telephonyManager2.getSimState()) {
                String operator = telephonyManager2.getSimOperator();
                if (operator != null) {
                    // getSimOperator returns the SIM's MCC and MNC digits as one string, and each
                    // branch compares it against fixed values of that form.
                    if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                        // 中国移动
                        carrierNameResId = 0x1;
                    } else if (operator.equals("46001")) {
                        // 中国联通
                        carrierNameResId = 0x4;
                    } else if (operator.equals("46003")) {
                        // 中国电信
                        carrierNameResId = 0x7;
                    }
                }
            }

            switch (carrierNameResId) {
                // 中国移动
                case 0x1:
                    carrierName = "移动";
                    break;
                // 中国联通
                case 0x4:
                    carrierName = "联通";
                    break;
                // 中国电信
                case 0x7:
                    carrierName = "电信";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return carrierName;
    }

    /**
     * 判断当前是否有网络连接
     *
     * @return
     */
    public static boolean isNetworkConnected() {
        boolean result = false;
        NetworkInfo netWorkInfo = getActiveNetworkInfo();
        if (netWorkInfo != null) {
            // A network counts only when it is both available and connected; a null NetworkInfo,
            // from no active network or no context, gives false.
            result = netWorkInfo.isAvailable() && netWorkInfo.isConnected();
        }

        if (!result) {
            // Only the negative result is logged to FileLogUtils.
            FileLogUtils.debug("NetworkUtils", "isNetworkConnected not connect");
        }
        return result;
    }

    /**
     * 检查是否是Wifi网络
     *
     * @return
     */
    public static boolean isWifiConnected() {
        NetworkInfo activeNetInfo = getActiveNetworkInfo();
        // Looks only at the type of the active network, without checking that it is connected.
        return (activeNetInfo != null) && (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 网络类型:
     * -1:无网
     * 0 : 未知
     * 1 : 2G
     * 2 : 3G
     * 3 : 4G
     * -101: wifi网
     *
     * @param context
     * @return
     */
    private static int getNetworkTypeCode(Context context) {
        // Starts at 0, so an exception before any assignment still ends as the unknown code.
        int networkTypeCode = 0;
        try {
            NetworkInfo activeNetInfo = getActiveNetworkInfo();
            if (activeNetInfo == null || !activeNetInfo.isAvailable() || !activeNetInfo.isConnected()) {
                networkTypeCode = -1;
            } else {
                int type = activeNetInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    networkTypeCode = -101;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // The raw TelephonyManager type is passed on for mapNetworkType to group;
                    // other connection types, such as Ethernet, stay 0.
                    networkTypeCode = telephonyManager.getNetworkType();
                } else {
                    networkTypeCode = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapNetworkType(networkTypeCode);
    }

    /**
     * 转换网络类型代码
     *
     * @param networkType
     * @return
     */
    private static int mapNetworkType(int networkType) {
        int mappedNetworkType = 0;
        // -1 and -101 lie outside the TelephonyManager type values and pass through unchanged.
        // Other values become 1, 2 or 3, shown as 2G, 3G and 4G, or 0 when unlisted, including
        // NETWORK_TYPE_UNKNOWN.
        if (networkType == -1 || networkType == -101) {
            mappedNetworkType = networkType;
        } else {
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    mappedNetworkType = 1;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    mappedNetworkType = 2;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    mappedNetworkType = 3;
                    break;
                default:
                    mappedNetworkType = 0;
            }
        }

        return mappedNetworkType;
    }

}
