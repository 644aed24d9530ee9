/*
 * Lombok bean with a single mobile number string.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 手机号
 */
@Data
public class Mobile {
    private String mobile;
}
