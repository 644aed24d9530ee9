/*
 * Holds one process-wide flag that threads can read and set atomically without locking.
 */
package cn.jiguang.service.boot;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 是否有请求正在等服务端回应
 */
final class RequestState {
    static final AtomicBoolean inFlight = new AtomicBoolean(false);
}
