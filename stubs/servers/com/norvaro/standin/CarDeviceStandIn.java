/*
 * Stand-in for the car's head unit, which can't be had here: a plain server on the address it is
 * given that keeps the device's state and answers the app's sockets. Settings service (port 8888):
 * one JSON command per line, one JSON reply per command in a single write, many commands per
 * connection. {"get":0}/{"set":0,...} camera and trace parameters, {"get":7}/{"set":7,...} power mode
 * and voltages in tenths of a volt (both writes acknowledged with {}), {"get":3}/{"set":3,...} AP and
 * MiFi SSID and password (writes answered {"ret":0}).
 */
package com.norvaro.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CarDeviceStandIn implements Closeable {
    public static final int PORT_SETTINGS = 8888;

    private final ObjectMapper json = new ObjectMapper();
    private final String host;
    private final List<ServerSocket> servers = new ArrayList<>();

    /** Camera and trace parameters: 11 integer keys, fbParam text. */
    public final Map<String, Object> params = new LinkedHashMap<>();
    /** Power: pow-v (measured), pow-m (0 off with ignition, 1 by thresholds), pow-h, pow-l (tenths of a volt). */
    public final Map<String, Object> power = new LinkedHashMap<>();
    /** Wi-Fi: ssid_l/passwd_l (AP), ssid_r/passwd_r (MiFi). */
    public final Map<String, Object> wifi = new LinkedHashMap<>();

    public CarDeviceStandIn(String host) {
        this.host = host;
        params.put("skin", 0);
        params.put("canType", 0);
        params.put("traceWheelbase", 3000);
        params.put("traceTread", 1640);
        params.put("traceBefore", 1010);
        params.put("traceRatio", 140);
        params.put("l&r", 0);
        params.put("t&b", 1);
        params.put("traceType", 0);
        params.put("cameraNum", 4);
        params.put("fbParam", "29977 90 121 29 13 48 3 800 480 32");
        power.put("pow-v", 124);
        power.put("pow-m", 1);
        power.put("pow-h", 130);
        power.put("pow-l", 115);
        wifi.put("ssid_l", "NORVARO-AP");
        wifi.put("passwd_l", "12345678");
        wifi.put("ssid_r", "NORVARO-MIFI");
        wifi.put("passwd_r", "87654321");
    }

    /** Serves the settings service on host:port. */
    public CarDeviceStandIn startSettings(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        servers.add(server);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    Thread t = new Thread(() -> serveSettings(client));
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "device-settings");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    private void serveSettings(Socket client) {
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty()) continue;
                out.write(json.writeValueAsBytes(settingsCommand(json.readTree(line))));
                out.flush();
            }
        } catch (IOException e) {
            // the app went away
        }
    }

    private synchronized Map<String, Object> settingsCommand(JsonNode cmd) {
        boolean set = cmd.has("set");
        Map<String, Object> record;
        switch ((set ? cmd.get("set") : cmd.path("get")).asInt(-1)) {
            case 0: record = params; break;
            case 7: record = power; break;
            case 3: record = wifi; break;
            default: return ret(1);
        }
        if (!set) return new LinkedHashMap<>(record);
        for (Iterator<Map.Entry<String, JsonNode>> it = cmd.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> f = it.next();
            Object old = record.get(f.getKey());
            JsonNode v = f.getValue();
            // a value of the wrong kind (a name where the device keeps a number) is not taken
            if (old instanceof Integer && v.isNumber() && !f.getKey().equals("pow-v")) {
                record.put(f.getKey(), (int) Math.round(v.asDouble()));
            } else if (old instanceof String) {
                record.put(f.getKey(), v.asText());
            }
        }
        // Wi-Fi writes answer {"ret":0}; parameter and power writes are acknowledged with {}
        return record == wifi ? ret(0) : new LinkedHashMap<>();
    }

    private static Map<String, Object> ret(int code) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ret", code);
        return r;
    }

    @Override
    public void close() throws IOException {
        for (ServerSocket s : servers) s.close();
    }
}
