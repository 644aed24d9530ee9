/*
 * Lombok bean with a single boolean telling whether a token is effective.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * token 是否有效
 */
@Data
public class EntityUsersTokenEffectiveReturn {
    private boolean effective;
}
