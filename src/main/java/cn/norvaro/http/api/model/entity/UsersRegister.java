/*
 * Lombok bean carrying mobile, password and captcha strings.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 用户注册
 */
@Data
public class UsersRegister {
    private String mobile;
    private String password;
    private String captcha;
}
