/*
 * Holds process-wide variant flags that setVariant overwrites together. It also derives a device
 * ID from build properties and opens the system installer for an APK file.
 */
package org.brirazo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.UUID;

public class DeviceUtil {
    /**
     * 版本开关: 这里没有构建变体, 默认是手机版 (非内部用户, 非通用版, 自有渠道), 由启动程序或测试切换
     */
    private static boolean sInternalUser = false;
    private static boolean sFlavorGeneral = false;
    private static boolean sSelfChannel = true;

    public static void setVariant(boolean internalUser, boolean flavorGeneral, boolean selfChannel) {
        sInternalUser = internalUser;
        sFlavorGeneral = flavorGeneral;
        sSelfChannel = selfChannel;
    }

    public static boolean isInternalUser() {
        return sInternalUser;
    }

    public static boolean isFlavorGeneral() {
        return sFlavorGeneral;
    }

    public static boolean isSelfChannel() {
        return sSelfChannel;
    }

    /**
     * 由设备的构建信息得到的稳定ID, 不需要任何权限
     */
    public static String getUniquePsuedoID() {
        String devInfo = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // The hash of the joined build fields becomes the UUID's high 64 bits and the fingerprint
        // hash the low bits. Every device with the same build values gets the same ID.
        return new UUID(devInfo.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    public static void installAPK(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
