/*
 * Maps a TelephonyManager network type to a generation label: 2G, 4G, 5G, unknown, or 3G for
 * everything else.
 */
package cn.jiguang.device;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 移动网络类型对应的代数
 */
public final class NetworkUtil {

    public static String getNetworkTypeName(Context context, int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "unknown";
            // Any type not listed above counts as 3G. E.g. NETWORK_TYPE_UMTS gives 3G, and so does
            // any newer constant this switch does not name.
            default:
                return "3G";
        }
    }
}
