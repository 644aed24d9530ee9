/*
 * Lombok bean of four vehicle strings: name, plate, vin and ein.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 修改车辆信息
 */
@Data
public class EntityVehiclesPut {
    private String vehicleName;
    private String licensePlate;
    private String vin;
    private String ein;
}
