package cn.jiguang.service.boot;

/**
 * 连接状态: a 已连接, b 已断开
 */
public enum ActionType {
    /**
     * Only two states; a is ordinal 0 and b is ordinal 1.
     */
    a, b
}
