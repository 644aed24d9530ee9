/*
 * Shared constants for the tunnel service: string event names, integer state codes, intent action
 * names and a default address for device peer-to-peer connections.
 */
package com.norvaro.base;

public class NabtoConstants {

    public static final String EVENT_NETWORK_CHANGED = "com.norvaro.event.network_changed";
    public static final int EVENT_NETWORK_STATE_CHANGED = 30;

    public static final String EVENT_TUNNEL_LOCAL_DEVICES = "com.norvaro.event.tunnel_get_local_devices";
    public static final String EVENT_TUNNEL_HOST = "com.norvaro.event.tunnel_host";
    public static final String EVENT_TUNNEL_STATE = "com.norvaro.event.tunnel_state";
    public static final String EVENT_TUNNEL_INFO = "com.norvaro.event.tunnel_info";

    /**
     * Integer tunnel state codes, 0 to 3 and 10, kept apart from the string event names above.
     */
    public static final int EVENT_TUNNEL_STATE_NULL = 0;
    public static final int EVENT_TUNNEL_STATE_OPENED_SUCCESS = 1;
    public static final int EVENT_TUNNEL_STATE_OPENED_TIMEOUT = 2;
    public static final int EVENT_TUNNEL_STATE_CLOSE_TUNNEL = 3;
    public static final int EVENT_TUNNEL_STATE_GET_LOCAL_DEVICES = 10;
    /**
     * Loopback address used as the default device peer-to-peer address.
     */
    public static final String DEFAULT_DEVICE_P2P_IP = "127.0.0.1";

    /**
     * Intent action names, in the service.action namespace rather than the event namespace.
     */
    public static final String ACTION_TUNNEL_OPEN = "com.norvaro.service.action.TUNNEL.OPEN";
    public static final String ACTION_TUNNEL_GET_LOCAL_DEVICES = "com.norvaro.service.action.TUNNEL.GET_LOCAL_DEVICES";
    public static final String ACTION_TUNNEL_CLOSE_ALL = "com.norvaro.service.action.TUNNEL.CLOSE.ALL";
}
