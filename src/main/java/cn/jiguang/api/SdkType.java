package cn.jiguang.api;

/**
 * 核心上挂的各个 SDK, name() 作为键
 */
public enum SdkType {
    /**
     * Order matters: SdkUtil.isEnabled indexes values() by type number, so reordering changes
     * which module a type means.
     */
    JCORE, JPUSH, JMESSAGE, JANALYTICS, JSHARE
}
