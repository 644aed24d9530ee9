/*
 * Singleton that reads core settings from SharedPrefs through AppConstants.appContext, which must
 * be set before use.
 */
package cn.jiguang.core.store;

import cn.jiguang.core.AppConstants;
import cn.jiguang.stat.model.SharedPrefs;

/**
 * 推送核心的开关设置
 */
public final class ConfigStore {
    private static final ConfigStore instance = new ConfigStore();

    public static ConfigStore getInstance() {
        return instance;
    }

    /** 设置项: 关掉时 initPush 不检查组件 */
    public boolean isServiceEnabled() {
        // A missing key counts as enabled.
        return SharedPrefs.getBoolean(AppConstants.appContext, "service_enabled", true);
    }
}
