/*
 * Returns "Android," joined directly to Build.VERSION.RELEASE.
 */
package cn.jiguang.stat.system;

import android.os.Build;

/**
 * 系统类型与版本
 */
public final class SystemInfo {

    public static String getOsInfo() {
        return "Android," + Build.VERSION.RELEASE;
    }
}
