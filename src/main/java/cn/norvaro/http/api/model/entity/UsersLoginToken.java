/*
 * Lombok @Data holder that wraps a single token string.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

@Data
public class UsersLoginToken {
    private String token;
}
