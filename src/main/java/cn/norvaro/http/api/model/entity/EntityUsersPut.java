/*
 * Lombok bean with nickname, head, sex and birthday, all kept as strings.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 修改用户信息
 */
@Data
public class EntityUsersPut {
    private String nickname;
    private String head;
    private String sex;
    private String birthday;
}
