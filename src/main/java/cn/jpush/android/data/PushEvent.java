/*
 * Value object for duplicate detection by message ID and type.
 */
package cn.jpush.android.data;

import java.io.Serializable;

/**
 * 一条推送事件: 消息 ID 与事件类型相同即为重复
 */
public final class PushEvent implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String msgId;
    private final int type;

    public PushEvent(String msgId, int type) {
        this.msgId = msgId;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf maps a null msgId to "null", so two events with null IDs and equal types
        // are equal and no NullPointerException is thrown.
        return o instanceof PushEvent && ((PushEvent) o).type == type && String.valueOf(msgId).equals(String.valueOf(((PushEvent) o).msgId));
    }

    @Override
    public int hashCode() {
        // Uses the same null mapping as equals, so equal events always get equal hashes.
        return String.valueOf(msgId).hashCode() * 31 + type;
    }
}
