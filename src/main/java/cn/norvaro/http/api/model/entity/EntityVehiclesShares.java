/*
 * Lombok @Data holder for an int count and a list of VehiclesShareUserInfo entries.
 */
package cn.norvaro.http.api.model.entity;

import java.util.List;

import lombok.Data;

@Data
public class EntityVehiclesShares {

    private int count;
    private List<VehiclesShareUserInfo> items;
}
