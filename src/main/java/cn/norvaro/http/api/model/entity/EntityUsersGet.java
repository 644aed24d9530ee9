/*
 * User profile that userGet emits; Lombok's @Data generates accessors, equals, hashCode and
 * toString.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 用户信息
 */
@Data
public class EntityUsersGet {

    private int userId;
    private String nickname;
    private String mobile;
    private String head;
    private String sex;
    private String birthday;
}
