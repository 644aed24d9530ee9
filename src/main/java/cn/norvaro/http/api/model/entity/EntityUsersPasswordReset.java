/*
 * Lombok bean carrying mobile, captcha and new password for a reset.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 用户找回密码
 */
@Data
public class EntityUsersPasswordReset {
    private String mobile;
    private String captcha;
    private String newPassword;
}
