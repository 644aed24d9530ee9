/*
 * Immutable target host and port. getTarget hands the host back typed as Object, not String.
 */
package cn.jiguang.cache.dns;

/**
 * 一条 SRV 记录
 */
public final class SrvRecord {
    private final String target;
    private final int port;

    public SrvRecord(String target, int port) {
        this.target = target;
        this.port = port;
    }

    public Object getTarget() {
        return target;
    }

    public int getPort() {
        return port;
    }
}
