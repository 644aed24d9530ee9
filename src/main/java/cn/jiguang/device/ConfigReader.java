/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class.
 */
package cn.jiguang.device;

import android.content.Context;

/**
 * 读系统属性
 */
public final class ConfigReader {

    public static String read(Context context, String key) {
        return read(context, key, null);
    }

    public static String read(Context context, String key, String def) {
        // Any failure, such as the class or method being unavailable, returns def. The
        // one-argument form uses null as def.
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
