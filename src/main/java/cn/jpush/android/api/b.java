package cn.jpush.android.api;

/**
 * 设置别名与标签的结果码
 */
public final class b {
    /** 别名与标签都没有 */
    public static final int a = 1;
    /** 别名不合法 */
    public static final int b = 2;
    /** 标签不合法 */
    public static final int c = 3;
    /** 标签总长超过 7000 字节 */
    public static final int h = 4;
    /** 推送还没有初始化 */
    public static final int i = 5;
    /** 调用太频繁 */
    public static final int k = 6;
    /** 推送已停止 */
    public static final int l = 7;
    /** 服务端没有按时回应 */
    public static final int m = 8;
}
