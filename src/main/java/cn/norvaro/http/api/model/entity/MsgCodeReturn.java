/*
 * Generic @Data holder combining an int code and a message with a payload of type T.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 用于返回带 code 类型的数据
 */
@Data
public class MsgCodeReturn<T> {
    private int code;
    private String msg;
    private T data;
}
