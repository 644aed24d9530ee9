/*
 * Builds a user-facing Chinese message that embeds the numeric error code.
 */
package cn.jiguang.device;

/**
 * 注册与登录错误码的提示文字
 */
public final class ErrorMessages {

    public static String forCode(int code) {
        return "推送服务返回错误码 " + code;
    }
}
