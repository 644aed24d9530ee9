/*
 * Lombok bean carrying old, new and repeated new password strings.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 用户修改密码
 */
@Data
public class EntityUsersPassword {
    private String oldPassword;
    private String newPassword;
    private String repeatPassword;
}
