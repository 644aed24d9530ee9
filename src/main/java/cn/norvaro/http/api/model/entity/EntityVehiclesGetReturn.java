package cn.norvaro.http.api.model.entity;

/**
 * 车辆信息
 */
public class EntityVehiclesGetReturn extends VehicleInfo {
}
