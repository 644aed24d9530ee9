/*
 * Stand-in for the Nabto P2P client library (com.nabto.api), which no registry serves: a small
 * working replacement with the members the app calls. A tunnel listens on 127.0.0.1:localPort and
 * forwards each connection to remotePort at the address of the device named by nabtoHost. Device
 * addresses come from the setting "nabto.devices" (a system property, "id=address,id=address"),
 * keyed by the part of nabtoHost before the first dot; the same devices are the LAN devices.
 */
package com.nabto.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NabtoApi {
    public static final String DEVICES_SETTING = "nabto.devices";

    public NabtoApi(NabtoAndroidAssetManager assetManager) {
    }

    public NabtoStatus startup() {
        // Always OK here; the library's startup can report a failure.
        return NabtoStatus.OK;
    }

    public Session openSession(String user, String password) {
        return new Session(user);
    }

    /** The address of a device id from the setting, or null when it names no such device. */
    static String deviceAddress(String nabtoHost) {
        String id = nabtoHost.split("\\.", 2)[0];
        for (String entry : System.getProperty(DEVICES_SETTING, "").split(",")) {
            String[] kv = entry.trim().split("=", 2);
            if (kv.length == 2 && kv[0].trim().equals(id)) {
                return kv[1].trim();
            }
        }
        return null;
    }

    /** Returns at once; the tunnel reaches its device in the background. Null when the local port is taken. */
    public Tunnel tunnelOpenTcp(int localPort, String nabtoHost, String remoteHost, int remotePort, Session session) {
        try {
            return new Tunnel(localPort, deviceAddress(nabtoHost), remotePort);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    public TunnelInfoResult tunnelInfo(Tunnel tunnel) {
        return new TunnelInfoResult(tunnel.state());
    }

    public NabtoStatus tunnelClose(Tunnel tunnel) {
        tunnel.close();
        return NabtoStatus.OK;
    }

    public Collection<String> getLocalDevices() {
        List<String> devices = new ArrayList<>();
        for (String entry : System.getProperty(DEVICES_SETTING, "").split(",")) {
            String[] kv = entry.trim().split("=", 2);
            if (kv.length == 2) {
                devices.add(kv[0].trim() + ".local");
            }
        }
        return devices;
    }
}
