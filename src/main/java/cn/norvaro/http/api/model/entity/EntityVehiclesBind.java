/*
 * Lombok bean of five strings: serial, name, plate, vin and ein.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 绑定车辆
 */
@Data
public class EntityVehiclesBind {
    private String vehicleSerial;
    private String vehicleName;
    private String licensePlate;
    private String vin;
    private String ein;
}
