/*
 * Lombok @Data bean with an integer ret code and a message.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 带 ret/message 的返回
 */
@Data
public class BaseReturn {
    private int ret;
    private String message;
}
