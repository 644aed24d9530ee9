/*
 * Lombok bean whose only field is the head string.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 用户头像上传返回
 */
@Data
public class EntityUsersHead {
    private String head;
}
