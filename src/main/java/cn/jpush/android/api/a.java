package cn.jpush.android.api;

import java.util.Set;

/**
 * 等服务端回应的一次别名与标签设置
 */
public final class a {
    public final String a;
    public final Set<String> b;
    public final TagAliasCallback c;
    public final long d;

    public a(String alias, Set<String> tags, TagAliasCallback callback, long time) {
        this.a = alias;
        this.b = tags;
        this.c = callback;
        this.d = time;
    }
}
