package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 接口通用返回: ret 为 "0" 时 data 有效, api_signature 标明是哪个请求
 */
@Data
public class GeneralReturn<T> {
    /**
     * ret is a String, so compare it with "0" using equals, not ==.
     */
    private String ret;
    private String message;
    private int api_signature;
    private T data;
}
