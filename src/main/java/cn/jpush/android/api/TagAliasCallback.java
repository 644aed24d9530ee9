/*
 * Callback that receives the result code along with the requested alias and tags.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * 设置别名与标签的结果, code 0 为成功
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
