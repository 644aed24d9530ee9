/*
 * Vehicle position that vehicleLocation emits. Unlike DeviceGpsInfo, pdop is a String, and alt and
 * speed are doubles.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 车辆位置
 */
@Data
public class EntityVehiclesLocationReturn {

    private String pdop;
    private String amapLat;
    private String amapLng;
    private double alt;
    private double speed;
    private int angle;
    private String lng;
    private String lat;
    private String time;
}
