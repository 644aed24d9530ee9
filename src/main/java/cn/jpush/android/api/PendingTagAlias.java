/*
 * Immutable record of one alias and tag request: the values sent, the callback to notify, and when
 * it was made. CommandCallbacks keeps these by rid.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * 等服务端回应的一次别名与标签设置
 */
public final class PendingTagAlias {
    public final String alias;
    public final Set<String> tags;
    public final TagAliasCallback callback;
    public final long time;

    public PendingTagAlias(String alias, Set<String> tags, TagAliasCallback callback, long time) {
        this.alias = alias;
        this.tags = tags;
        this.callback = callback;
        this.time = time;
    }
}
