/*
 * Holds one GPS fix, as emitted by getDeviceLastGps; Lombok's @Data generates accessors, equals,
 * hashCode and toString.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 描述:设备GPS信息
 */
@Data
public class DeviceGpsInfo {

    private String lat;
    private String lng;
    private String amapLat;
    private String amapLng;
    private String time;
    private int pdop;
    private int alt;
    private int angle;
    private int speed;
}
