/*
 * Lombok bean with one boolean exist flag.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 手机号是否已注册
 */
@Data
public class MobileExist {
    private boolean exist;
}
