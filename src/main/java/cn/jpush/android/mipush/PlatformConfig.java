/*
 * Reads one meta-data value from this app's manifest as text. Missing metadata, a missing key or a
 * failed lookup all give null, and values that are not strings, such as integers, come back
 * through toString.
 */
package cn.jpush.android.mipush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读应用 manifest 里的 meta-data
 */
public final class PlatformConfig {

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData == null ? null : ai.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
