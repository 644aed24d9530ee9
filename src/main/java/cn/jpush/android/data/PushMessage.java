package cn.jpush.android.data;

/**
 * 收到的推送消息: 标题, 内容与自定义内容 (JSON 文本)
 */
public final class PushMessage {
    public String msgId;
    public String title;
    public String message;
    public String extras;
    /** 来自广播而不是长连接 */
    public boolean fromBroadcast;
}
