package com.norvaro.gis;

import lombok.Data;

/**
 * 一个 GPS 点: 设备给出的 WGS-84 经纬度和换算后的高德 (GCJ-02) 经纬度
 */
@Data
public class GpsBean {
    private double latitude;
    private double longitude;
    /**
     * This is the converted pair. gpsToAMapPoint returns {lng, lat}, so index 0 goes to amapLng
     * and index 1 to amapLat.
     */
    private double amapLat;
    private double amapLng;
}
