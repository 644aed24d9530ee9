/*
 * Tracks alias and tag requests by rid in a concurrent map until an outcome arrives. Success
 * reports 0, failure passes the server code, and timeout passes TagAliasError.TIMEOUT. Every path
 * removes the entry first, so only the first outcome for a rid reaches the callback.
 */
package cn.jpush.android.helper;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.jpush.android.api.PendingTagAlias;
import cn.jpush.android.api.TagAliasError;

/**
 * 按 rid 等服务端回应的别名与标签请求, 回应或超时后调用它的回调
 */
public final class CommandCallbacks {
    private static final CommandCallbacks instance = new CommandCallbacks();
    private final Map<Long, PendingTagAlias> pending = new ConcurrentHashMap<>();

    public static CommandCallbacks getInstance() {
        return instance;
    }

    public void add(Long rid, PendingTagAlias request) {
        // A second add with the same rid replaces the earlier request, and that request's callback
        // then never fires.
        pending.put(rid, request);
    }

    public void onSuccess(Context context, long rid) {
        finish(rid, 0);
    }

    public void onFailure(Context context, long rid, int code) {
        finish(rid, code);
    }

    public void onTimeout(Context context, long rid) {
        finish(rid, TagAliasError.TIMEOUT);
    }

    private void finish(long rid, int code) {
        PendingTagAlias request = pending.remove(rid);
        if (request != null && request.callback != null) {
            request.callback.gotResult(code, request.alias, request.tags);
        }
    }
}
