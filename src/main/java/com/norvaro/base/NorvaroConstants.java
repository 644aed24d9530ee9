/*
 * Gathers app-wide constants: storage paths and file names for firmware and 3D model data, device
 * IP addresses, the socket and RTSP ports of each device service, and shared-preference keys.
 */
package com.norvaro.base;

public final class NorvaroConstants {

    public static final String FIRMWARE_SAVE_PATH = "/sdcard/norvaro/";

    /**
     * The directory constants end in a slash so they can be joined by plain concatenation, e.g.
     * AVM_BASE_PATH + AVM_3603D_MODEL_PATH gives /sdcard/3603D/models/.
     */
    public static final String AVM_BASE_PATH = "/sdcard/3603D/";
    public static final String AVM_ASSETS_PATH = "3603D/";
    public static final String AVM_3603D_MODEL_PATH = "models/";
    public static final String AVM_3603D_MODEL_INFO_JSON = "info.json";
    public static final String AVM_3603D_CONFIG_PATH = "aw3603D/";
    public static final String AVM_3603D_CALIB_CONFIG_FILE = "360CarCalibconfig";
    public static final String AVM_3603D_PICTURE_FILE = "whole";

    /**
     * IP is the loopback address, so SocketServerAsyncTask connects to a server running on the
     * same device as the app.
     */
    public static final String IP = "127.0.0.1";
    public static final String DEFAULT_DEVICE_P2P_IP = "127.0.0.1";
    public static final String DEFAULT_DEVICE_AP_IP = "192.168.1.1";

    public static final int PORT_VIDEO_FILE_OPERATION = 18001;
    public static final int PORT_DEVICE_SDK_AVM_FILE_SERVER = 18002;
    public static final int PORT_DEVICE_APP_INFO = 18003;
    public static final int PORT_REMOTE_CONTROL = 8889;
    public static final int PORT_CAR_STATUS = 8888;
    public static final int PORT_RTSP_REAL_TIME_SERVER = 8554;
    public static final int PORT_RTSP_MEDIA_FILE_SERVER = 8555;
    public static final int PORT_FIRMWARE_UPDATE = 8668;
    public static final int PORT_VIDEO_FILE_DOWNLOAD = 8667;
    public static final int PORT_PHONE_SDK_INFO = 18100;


    public static final String PREF_KEY_VEHICLE_ID = "vehicle_id";
    public static final String PREF_KEY_CLIENT_ID = "client_id";


}
