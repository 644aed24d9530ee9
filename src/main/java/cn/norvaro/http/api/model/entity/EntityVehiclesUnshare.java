/*
 * Lombok @Data holder that carries only a mobile number string.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

@Data
public class EntityVehiclesUnshare {
    private String mobile;

}
