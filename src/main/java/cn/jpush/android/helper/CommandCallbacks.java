package cn.jpush.android.helper;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.jpush.android.api.a;
import cn.jpush.android.api.b;

/**
 * 按 rid 等服务端回应的别名与标签请求, 回应或超时后调用它的回调
 */
public final class CommandCallbacks {
    private static final CommandCallbacks instance = new CommandCallbacks();
    private final Map<Long, a> pending = new ConcurrentHashMap<>();

    public static CommandCallbacks getInstance() {
        return instance;
    }

    public void add(Long rid, a request) {
        pending.put(rid, request);
    }

    public void onSuccess(Context context, long rid) {
        finish(rid, 0);
    }

    public void onFailure(Context context, long rid, int code) {
        finish(rid, code);
    }

    public void onTimeout(Context context, long rid) {
        finish(rid, b.m);
    }

    private void finish(long rid, int code) {
        a request = pending.remove(rid);
        if (request != null && request.c != null) {
            request.c.gotResult(code, request.a, request.b);
        }
    }
}
