/*
 * Builds report entries for package changes, tagging the package name as removed or added through
 * DeviceUtils.buildStringPayload.
 */
package cn.jiguang.device;

import org.json.JSONObject;

/**
 * 应用安装与卸载的上报条目
 */
public final class AppChangeJson {

    public static JSONObject removedEntry(String packageName) {
        return DeviceUtils.buildStringPayload("removed", packageName);
    }

    public static JSONObject addedEntry(String packageName) {
        return DeviceUtils.buildStringPayload("added", packageName);
    }
}
