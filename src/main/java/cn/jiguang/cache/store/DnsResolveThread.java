/*
 * Resolves one host name off the caller's thread: start it, join with a timeout, then read
 * getAddress.
 */
package cn.jiguang.cache.store;

import java.net.InetAddress;

/**
 * 在单独线程里解析域名, 调用方只等有限的时间
 */
final class DnsResolveThread extends Thread {
    private final String host;
    /**
     * Marked volatile so the waiting thread sees the result. It stays null until a lookup
     * succeeds, and any lookup exception leaves it null.
     */
    private volatile InetAddress address;

    DnsResolveThread(String host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            address = InetAddress.getByName(host);
        } catch (Exception e) {
            address = null;
        }
    }

    InetAddress getAddress() {
        return address;
    }
}
