/*
 * Lombok @Data holder pairing a mobile number string with a nickname.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

@Data
public class EntityVehiclesShare {
    private String mobile;
    private String nickname;
}
