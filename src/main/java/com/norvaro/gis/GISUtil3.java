/*
 * Converts raw GPS readings into AMap map coordinates through GpsConverter.gpsToAMapPoint.
 * getDeflexedCoordinate converts one GpsBean and stores the result back on it. The static methods
 * take a single point or a flat list of pairs. Any failure is printed and returns null instead of
 * throwing.
 */
package com.norvaro.gis;

public class GISUtil3 {

    public void getDeflexedCoordinate(GpsBean gpsBean) {
        double[] bd09 = fromGpsToAMap(gpsBean.getLatitude(), gpsBean.getLongitude());
        // Null means the conversion threw, and the bean's AMap fields then keep their old values.
        if (bd09 != null) {
            gpsBean.setAmapLat(bd09[0]);
            gpsBean.setAmapLng(bd09[1]);
        }
    }


     //方法名:fromGpsToAMap
     //方法功能描述:将GPS设备采集的原始GPS的纬度、经度转换为高德地图使用的纬度、经度
     //param：lat : GPS硬件返回的纬度
     //param：lng : GPS硬件返回的经度
     //return:double数组: 高德地图使用的纬度、经度，转换失败时为null
    public static double[] fromGpsToAMap(double lat, double lng) {
        double[] point = null;
        try {
            // Longitude goes in first, and the reply is reversed below so callers get latitude at
            // index 0.
            point = GpsConverter.gpsToAMapPoint(lng, lat);
            double[] cLatAndLng = { point[1], point[0] };
            return cLatAndLng;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static double[] fromSeveralGpsToAMap(String latAndLng) {
        double[] point = null;
        try {
            String[] arrays = latAndLng.split(",");
            int length = arrays.length;
            point = new double[length];
            // With an odd count, such as 5 values, only 2 pairs are converted and point[4] stays
            // 0.0.
            for (int i = 0; i < length / 2; i++) {
                double[] innerPoint = GpsConverter.gpsToAMapPoint(Double.parseDouble(arrays[i * 2]), Double.parseDouble(arrays[i * 2 + 1]));
                point[i * 2] = innerPoint[0];
                point[i * 2 + 1] = innerPoint[1];
            }
            return point;
        } catch (Throwable e) {
            // A single unparsable number, or a null string, makes the whole batch return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like the string form, but on an already parsed array.
     */
    public static double[] fromSeveralGpsToAMap(double[] arrays) {
        double[] point = null;
        try {
            int length = arrays.length;
            point = new double[length];
            for (int i = 0; i < length / 2; i++) {
                double[] innerPoint = GpsConverter.gpsToAMapPoint(arrays[i * 2], arrays[i * 2 + 1]);
                point[i * 2] = innerPoint[0];
                point[i * 2 + 1] = innerPoint[1];
            }
            return point;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

}
