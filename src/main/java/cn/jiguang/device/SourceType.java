/*
 * Integer codes 1 to 4 for where a device ID came from.
 */
package cn.jiguang.device;

/**
 * 设备 ID 的来源
 */
final class SourceType {
    static final int GENERATED = 1;
    static final int STORED = 2;
    static final int SETTINGS = 3;
    static final int EXTERNAL_FILE = 4;
}
