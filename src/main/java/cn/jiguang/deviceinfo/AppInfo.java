/*
 * Mutable holder for one installed package's name, label and version fields.
 */
package cn.jiguang.deviceinfo;

/**
 * 一个已安装应用
 */
final class AppInfo {
    String appName;
    String packageName;
    String versionName;
    int versionCode;
}
