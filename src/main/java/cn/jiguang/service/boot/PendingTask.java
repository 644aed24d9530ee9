/*
 * Immutable record of one queued request: its rid, owning SDK name, raw packet, and the flag
 * passed through to sending.
 */
package cn.jiguang.service.boot;

/**
 * 排队等发送或等回应的一个请求
 */
final class PendingTask {
    final long rid;
    final String sdkName;
    final byte[] packet;
    final int flag;

    PendingTask(long rid, String sdkName, byte[] packet, int flag) {
        this.rid = rid;
        this.sdkName = sdkName;
        this.packet = packet;
        this.flag = flag;
    }
}
