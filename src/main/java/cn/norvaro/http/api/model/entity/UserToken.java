/*
 * Lombok @Data holder for an int user_id, a token string and a HashSet of cookies.
 */
package cn.norvaro.http.api.model.entity;

import java.util.HashSet;

import lombok.Data;

@Data
public class UserToken {
    private int user_id;
    private String token;
    private HashSet<String> cookie;

}
