/*
 * Lombok bean with a count and a list of VehicleInfo items.
 */
package cn.norvaro.http.api.model.entity;

import java.util.List;

import lombok.Data;

/**
 * 用户共享出去的车辆
 */
@Data
public class EntityUsersVehiclesShares {
    private int count;
    private List<VehicleInfo> items;
}
