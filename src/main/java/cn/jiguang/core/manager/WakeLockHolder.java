/*
 * Process-wide singleton holding one WakeLock reference, null until setWakeLock is called. The
 * holder neither acquires nor releases the lock.
 */
package cn.jiguang.core.manager;

import android.os.PowerManager.WakeLock;

/**
 * 推送核心持有的唤醒锁
 */
public final class WakeLockHolder {
    private static final WakeLockHolder instance = new WakeLockHolder();
    private WakeLock wakeLock;

    public static WakeLockHolder getInstance() {
        return instance;
    }

    public WakeLock getWakeLock() {
        return wakeLock;
    }

    public void setWakeLock(WakeLock wakeLock) {
        this.wakeLock = wakeLock;
    }
}
