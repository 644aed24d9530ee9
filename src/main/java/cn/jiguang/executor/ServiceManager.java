/*
 * Singleton that assembles the strings for a register packet: device info, app package and
 * version, the JPush SDK version, the app label and a stopped flag. init must run before the
 * getters that read the stored context.
 */
package cn.jiguang.executor;

import android.content.Context;
import android.content.pm.PackageInfo;

import cn.jiguang.api.SdkType;
import cn.jiguang.cache.store.SdkUtil;
import cn.jiguang.core.AppConstants;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.stat.model.SdkState;

/**
 * 注册包里的设备, 应用与 SDK 信息
 */
public final class ServiceManager {
    private static final ServiceManager instance = new ServiceManager();
    /**
     * Null until init; after that, the application context.
     */
    private Context context;

    public static ServiceManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getDeviceInfo() {
        return DeviceUtils.getDeviceInfo(context, "");
    }

    /** 包名, 版本名, 版本号 */
    public String getAppInfo() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Comma joined, e.g. com.example,1.2,12. If the package lookup fails, only the package
            // name is returned.
            return info.packageName + "," + info.versionName + "," + info.versionCode;
        } catch (Exception e) {
            return context.getPackageName();
        }
    }

    public String getSdkInfo() {
        // Gives JPUSH,<version>, with an empty version when no JPush module is registered.
        return SdkType.JPUSH.name() + "," + SdkUtil.getSdkVersion(SdkType.JPUSH.name(), "");
    }

    public String getExtraInfo() {
        return AppConstants.appLabel == null ? "" : AppConstants.appLabel;
    }

    /** 1: 推送已停止 */
    public byte getStatusFlag(Context context) {
        // Uses the context passed in, not the stored one, so it works before init.
        return (byte) (SdkState.isStopped(context) ? 1 : 0);
    }
}
