/*
 * Returns "package,versionName,label" for an installed package and null when the package manager
 * cannot find it.
 */
package cn.jpush.android.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 已安装应用的信息: 包名, 版本名, 名称; 没有安装时为 null
 */
public final class DataUtil {

    public static String lookup(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            // A null versionName appears in the result as the text "null".
            return info.packageName + "," + info.versionName + "," + info.applicationInfo.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
