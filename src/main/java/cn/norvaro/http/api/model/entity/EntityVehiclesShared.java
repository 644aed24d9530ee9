/*
 * Lombok bean pairing a count with a list of VehicleInfo items.
 */
package cn.norvaro.http.api.model.entity;

import java.util.List;

import lombok.Data;

/**
 * 共享给我的车辆
 */
@Data
public class EntityVehiclesShared {
    private int count;
    private List<VehicleInfo> items;
}
