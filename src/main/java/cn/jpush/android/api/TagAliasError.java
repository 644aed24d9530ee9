package cn.jpush.android.api;

/**
 * 设置别名与标签的结果码
 */
public final class TagAliasError {
    /** 别名与标签都没有 */
    public static final int NO_ALIAS_OR_TAGS = 1;
    /** 别名不合法 */
    public static final int INVALID_ALIAS = 2;
    /** 标签不合法 */
    public static final int INVALID_TAGS = 3;
    /** 标签总长超过 7000 字节 */
    public static final int TAGS_TOO_LONG = 4;
    /** 推送还没有初始化 */
    public static final int NOT_INITIALIZED = 5;
    /** 调用太频繁 */
    public static final int TOO_FREQUENT = 6;
    /** 推送已停止 */
    public static final int PUSH_STOPPED = 7;
    /** 服务端没有按时回应 */
    public static final int TIMEOUT = 8;
}
