/*
 * Null-tolerant string helpers: null and empty both count as empty, toSafeString turns null into
 * "", and hash delegates to DeviceUtils.md5Hex.
 */
package cn.jiguang.device;

/**
 * 字符串判空与取散列
 */
public final class StringChecker {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static String toSafeString(String value) {
        return value == null ? "" : value;
    }

    public static String hash(String value) {
        return DeviceUtils.md5Hex(value);
    }
}
