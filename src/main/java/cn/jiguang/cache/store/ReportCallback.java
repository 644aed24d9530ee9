package cn.jiguang.cache.store;

/**
 * 同步上报的结果: 0 成功, 其余失败
 */
public interface ReportCallback {
    /**
     * 0 means success; any other value is a failure.
     */
    void onResult(int code);
}
