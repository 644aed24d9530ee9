/*
 * Stand-in for the maker's cloud, which can't be had here: a small working server on this machine
 * (JDK HttpServer + Jackson) with real state. It answers every base of NorvaroHttpConstant on one
 * port: auth, users, vehicles, bindings, shares, SIM cards, device settings, nabto ids, expiry,
 * last GPS, app releases and firmware packages. Errors are 4xx with {"msg": "..."}.
 */
package com.norvaro.standin;

import cn.norvaro.http.api.http.NorvaroHttpConstant;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

public class CloudStandIn {
    public static final String NOT_LOGIN = "用户未登录";

    private static class User {
        int userId;
        String mobile, password, nickname = "", head = "", sex = "", birthday = "", pushId;
    }

    private static class Vehicle {
        String vehicleId, vehicleName, licensePlate, clientId, vin, ein, bindTime, iccid;
        int ownerId;
        final Map<Integer, String> shareTimes = new LinkedHashMap<>();
        final Map<Integer, String> shareNicknames = new HashMap<>();
    }

    private static class Release {
        String tag, commit, file, log, md5;
        byte[] bytes;
    }

    private final ObjectMapper json = new ObjectMapper();
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
    private final Map<String, String> nabtoIds = new HashMap<>();
    private final Map<String, String[]> expiry = new HashMap<>();
    private final Map<String, Map<String, Object>> lastGps = new HashMap<>();
    private final Map<String, String> deviceIccid = new HashMap<>();
    private final Map<String, Map<String, Object>> sims = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> simPackages = new HashMap<>();
    private final List<Release> releases = new ArrayList<>();
    private final List<Map<String, Object>> releaseDownloads = new ArrayList<>();
    private final Map<String, String[]> firmwareVers = new HashMap<>();
    private final Map<String, byte[]> firmwarePackages = new HashMap<>();
    /** The settings document it serves: the app's built-in one until a test hands it another. */
    private String deviceSettings = NorvaroHttpConstant.defaultDeviceSettings;
    private long settingsChangeId = 1;
    private int nextUserId = 10001;
    private int nextVehicleId = 1;
    private HttpServer server;

    /** Starts listening on 127.0.0.1:port (0 picks a free port). */
    public CloudStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // ---- what a person or a test does beside the app: read the SMS, register devices, publish ----

    public synchronized String captchaFor(String mobile) {
        return captchas.get(mobile);
    }

    /** The push registration id the user's phone sent, or null before it sent one. */
    public synchronized String pushIdOf(String mobile) {
        return users.get(mobile).pushId;
    }

    /** A device known to the cloud: its nabto id, its SIM card with packages, and its service period. */
    public synchronized void addDevice(String serial, String iccid, String nabtoDomain) {
        nabtoIds.put(serial, serial + "." + nabtoDomain);
        expiry.put(serial, new String[]{now(), "2099-12-31 23:59:59"});
        deviceIccid.put(serial, iccid);
        Map<String, Object> sim = new LinkedHashMap<>();
        sim.put("iccid", iccid);
        sim.put("userCode", "U" + iccid.substring(Math.max(0, iccid.length() - 6)));
        sim.put("totalFlow", "1024");
        sim.put("unuse", "1024");
        sim.put("operator", 1);
        sim.put("cardStatus", 1);
        sims.put(iccid, sim);
        List<Map<String, Object>> packages = new ArrayList<>();
        for (String[] p : new String[][]{{"1", "月包1G"}, {"2", "年包12G"}}) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("packageId", p[0]);
            item.put("packageName", p[1]);
            packages.add(item);
        }
        simPackages.put(iccid, packages);
    }

    public synchronized void reportGps(String serial, String lat, String lng) {
        Map<String, Object> gps = new LinkedHashMap<>();
        gps.put("lat", lat);
        gps.put("lng", lng);
        gps.put("time", now());
        lastGps.put(serial, gps);
    }

    public synchronized void setDeviceSettings(String settings) {
        deviceSettings = settings;
        settingsChangeId++;
    }

    public synchronized void publishRelease(String tag, String log, byte[] apk) {
        Release r = new Release();
        r.tag = tag;
        r.commit = md5(tag.getBytes()).substring(0, 8);
        r.file = "app-" + tag + ".apk";
        r.log = log;
        r.bytes = apk;
        r.md5 = md5(apk);
        releases.add(r);
    }

    public synchronized List<Map<String, Object>> releaseDownloads() {
        return new ArrayList<>(releaseDownloads);
    }

    /** Publishes a firmware package of type "app" or "sys" for a hardware version; returns its md5. */
    public synchronized String publishFirmware(String hwVer, String swType, byte[] bytes) {
        String md5 = md5(bytes);
        String[] vers = firmwareVers.computeIfAbsent(hwVer, k -> new String[]{"", ""});
        vers["app".equals(swType) ? 0 : 1] = md5;
        firmwarePackages.put(md5, bytes);
        return md5;
    }

    // ---- HTTP ----

    private static class Reply extends RuntimeException {
        final int code;

        Reply(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json;charset=UTF-8";
        try {
            Object body;
            synchronized (this) {
                body = route(ex);
            }
            if (body instanceof byte[]) {
                out = (byte[]) body;
                type = "application/octet-stream";
            } else {
                out = body == null ? new byte[0] : json.writeValueAsBytes(body);
            }
        } catch (Reply r) {
            code = r.code;
            out = json.writeValueAsBytes(msg(r.getMessage()));
        } catch (RuntimeException e) {
            code = 500;
            out = json.writeValueAsBytes(msg(String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(HttpExchange ex) throws IOException {
        String m = ex.getRequestMethod();
        String[] p = ex.getRequestURI().getPath().replaceAll("^/+", "").split("/");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] raw = readAll(ex);
        JsonNode in = raw.length > 0 ? json.readTree(raw) : json.createObjectNode();
        String path = String.join("/", p);
        switch (m + " " + path) {
            // -- auth --
            case "GET validatecode/sms": {
                String code = String.format("%06d", random.nextInt(1000000));
                captchas.put(need(q, "mobile"), code);
                return msg("验证码已经发送");
            }
            case "POST validatecode/sms":
                checkCaptcha(q.get("mobile"), q.get("code"));
                return null;
            case "POST auth/mobile/exist":
                return map("exist", users.containsKey(need(q, "mobile")));
            case "POST auth/register": {
                String mobile = need(q, "mobile");
                if (users.containsKey(mobile)) throw new Reply(409, "该手机号已注册");
                checkCaptcha(mobile, q.get("code"));
                captchas.remove(mobile);
                User u = new User();
                u.userId = nextUserId++;
                u.mobile = mobile;
                u.password = need(q, "password");
                users.put(mobile, u);
                return null;
            }
            case "POST auth/app": {
                User u = users.get(q.get("username"));
                if (u == null || !u.password.equals(q.get("password"))) throw new Reply(401, "用户名或密码错误");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u);
                return map("token", token);
            }
            case "GET logout":
                user(ex);
                tokens.remove(token(ex));
                return null;
            case "PUT password/reset": {
                User u = users.get(q.get("mobile"));
                if (u == null) throw new Reply(400, "该手机号没有注册");
                checkCaptcha(u.mobile, q.get("code"));
                captchas.remove(u.mobile);
                u.password = need(q, "password");
                tokens.values().removeIf(t -> t == u);
                return null;
            }
            case "PUT password/change": {
                User u = user(ex);
                if (!u.password.equals(q.get("oldPassword"))) throw new Reply(400, "原密码错误");
                u.password = need(q, "newPassword");
                return null;
            }
            // -- users --
            case "GET user/personal-details": {
                User u = user(ex);
                Map<String, Object> r = map("userId", u.userId);
                r.put("nickname", u.nickname);
                r.put("mobile", u.mobile);
                r.put("head", u.head);
                r.put("sex", u.sex);
                r.put("birthday", u.birthday);
                return r;
            }
            case "GET users/token/effective":
                return map("effective", tokens.containsKey(q.get("token")));
            case "POST users/notification/register":
                user(ex).pushId = in.path("clientId").asText();
                return null;
            // -- device settings --
            case "GET devices/setting/changeId":
                user(ex);
                return map("changeId", settingsChangeId);
            case "GET devices/setting/settings":
                user(ex);
                return map("data", json.readTree(deviceSettings));
            // -- vehicles --
            case "POST vehicles/bind": {
                User u = user(ex);
                String serial = in.path("vehicleSerial").asText("");
                if (serial.isEmpty()) throw new Reply(400, "设备序列号不能为空");
                for (Vehicle v : vehicles.values()) {
                    if (v.clientId.equals(serial)) throw new Reply(409, "该设备已被绑定");
                }
                Vehicle v = new Vehicle();
                v.vehicleId = String.valueOf(nextVehicleId++);
                v.ownerId = u.userId;
                v.clientId = serial;
                v.vehicleName = in.path("vehicleName").asText("");
                v.licensePlate = in.path("licensePlate").asText("");
                v.vin = in.path("vin").asText("");
                v.ein = in.path("ein").asText("");
                v.bindTime = now();
                v.iccid = deviceIccid.get(serial);
                vehicles.put(v.vehicleId, v);
                return null;
            }
            case "GET vehicles/bindings": {
                User u = user(ex);
                List<Object> items = new ArrayList<>();
                for (Vehicle v : vehicles.values()) if (v.ownerId == u.userId) items.add(vehicle(v, null));
                return list(items);
            }
            case "GET vehicles/shared": {
                User u = user(ex);
                List<Object> items = new ArrayList<>();
                for (Vehicle v : vehicles.values()) if (v.shareTimes.containsKey(u.userId)) items.add(vehicle(v, u));
                return list(items);
            }
            case "GET shadow/gps": {
                Map<String, Object> g = lastGps.get(q.get("clientId"));
                if (g == null) throw new Reply(404, "没有该设备的位置信息");
                return g;
            }
            case "POST ws/v2/rmon/nabto": {
                String id = nabtoIds.get(q.get("deviceId"));
                Map<String, Object> r = map("code", id == null ? 1 : 0);
                r.put("msg", id == null ? "设备未注册" : "ok");
                Map<String, Object> data = id == null ? null : map("nabtoId", id);
                if (data != null) data.put("nabtoCode", md5(id.getBytes()).substring(0, 8));
                r.put("data", data);
                return r;
            }
            case "POST ws/v2/rmon/verify/expire": {
                String[] e = expiry.get(q.get("deviceId"));
                Map<String, Object> r = map("code", e == null ? 1 : 0);
                r.put("msg", e == null ? "设备未注册" : "ok");
                Map<String, Object> data = e == null ? null : map("startTime", e[0]);
                if (data != null) data.put("endTime", e[1]);
                r.put("data", data);
                return r;
            }
            // -- app self-update --
            case "POST app/get_release_info": {
                String tag = in.path("release_tag").asText("");
                Release r = releases.isEmpty() || !tag.isEmpty() ? null : releases.get(releases.size() - 1);
                for (Release each : releases) if (each.tag.equals(tag)) r = each;
                if (r == null) throw new Reply(404, "没有该发布版本");
                Map<String, Object> data = map("release_commit", r.commit);
                data.put("release_tag", r.tag);
                data.put("file_name", r.file);
                data.put("release_log", r.log);
                data.put("file_md5", r.md5);
                Map<String, Object> reply = map("ret", 0);
                reply.put("message", "ok");
                reply.put("data", data);
                return reply;
            }
            case "POST app/update_phone_download":
                releaseDownloads.add(json.convertValue(in, Map.class));
                return retOk();
            // -- firmware --
            case "POST firmware/get_sw_vers": {
                String[] vers = firmwareVers.getOrDefault(in.path("hw_ver").asText(), new String[]{"", ""});
                Map<String, Object> info = map("app", vers[0]);
                info.put("sys", vers[1]);
                Map<String, Object> reply = retOk();
                reply.put("info", info);
                return reply;
            }
            case "POST firmware/download_sw": {
                byte[] bytes = firmwarePackages.get(in.path("sw_ver").asText());
                if (bytes == null) throw new Reply(404, "没有该固件");
                return bytes;
            }
            default:
                return routeWithIds(ex, m, p, q, in);
        }
    }

    private Object routeWithIds(HttpExchange ex, String m, String[] p, Map<String, String> q, JsonNode in) {
        if (m.equals("GET") && p.length == 2 && p[0].equals("apps")) {
            for (Release r : releases) if (r.file.equals(p[1])) return r.bytes;
            throw new Reply(404, "文件不存在");
        }
        if (p.length == 3 && p[0].equals("vehicles")) {
            Vehicle v = vehicles.get(p[1]);
            User u = user(ex);
            if (v == null || (v.ownerId != u.userId && !v.shareTimes.containsKey(u.userId))) {
                throw new Reply(404, "车辆不存在");
            }
            boolean owner = v.ownerId == u.userId;
            switch (m + " " + p[2]) {
                case "POST unbind":
                    owner(owner);
                    if (!v.shareTimes.isEmpty()) throw new Reply(400, "该车辆已共享，请先取消共享");
                    vehicles.remove(v.vehicleId);
                    return msg("解绑成功");
                case "POST share": {
                    owner(owner);
                    User to = users.get(in.path("mobile").asText());
                    if (to == null) throw new Reply(400, "该手机号没有注册");
                    if (to == u) throw new Reply(400, "不能共享给自己");
                    v.shareTimes.put(to.userId, now());
                    v.shareNicknames.put(to.userId, in.path("nickname").asText(""));
                    return msg("共享成功");
                }
                case "POST unshare": {
                    owner(owner);
                    User to = users.get(in.path("mobile").asText());
                    if (to == null || v.shareTimes.remove(to.userId) == null) throw new Reply(400, "该用户没有共享此车辆");
                    return msg("取消共享成功");
                }
                case "GET location": {
                    Map<String, Object> g = lastGps.get(v.clientId);
                    if (g == null) throw new Reply(404, "没有该车辆的位置信息");
                    return g;
                }
            }
        }
        if (p.length == 3 && p[0].equals("users")) {
            User u = user(ex);
            Vehicle v = vehicles.get(p[1]);
            if (m.equals("PUT") && p[2].equals("unshare")) {
                if (v == null || v.shareTimes.remove(u.userId) == null) throw new Reply(400, "该车辆没有共享给您");
                return null;
            }
            if (m.equals("GET") && p[2].equals("shared")) {
                if (v == null || v.ownerId != u.userId) throw new Reply(404, "车辆不存在");
                List<Object> items = new ArrayList<>();
                for (Map.Entry<Integer, String> e : v.shareTimes.entrySet()) {
                    User s = userById(e.getKey());
                    Map<String, Object> item = map("userId", String.valueOf(s.userId));
                    item.put("mobile", s.mobile);
                    item.put("nickname", v.shareNicknames.get(s.userId));
                    item.put("shareTime", e.getValue());
                    items.add(item);
                }
                return list(items);
            }
        }
        if (m.equals("GET") && p.length >= 3 && p[0].equals("sim") && p[1].equals("flow")) {
            user(ex);
            Object r = p.length == 3 ? sims.get(p[2])
                    : p.length == 4 && p[2].equals("packages") ? simPackages.get(p[3]) : null;
            if (r == null) throw new Reply(404, "没有该流量卡");
            return p.length == 3 ? r : map("items", r);
        }
        throw new Reply(404, "接口不存在");
    }

    // ---- helpers ----

    private Map<String, Object> vehicle(Vehicle v, User sharee) {
        Map<String, Object> r = map("vehicleName", v.vehicleName);
        r.put("licensePlate", v.licensePlate);
        r.put("vehicleId", v.vehicleId);
        r.put("clientId", v.clientId);
        r.put("vin", v.vin);
        r.put("ein", v.ein);
        r.put("bindTime", v.bindTime);
        r.put("shareTime", sharee == null ? "" : v.shareTimes.get(sharee.userId));
        r.put("shareUsers", String.valueOf(v.shareTimes.size()));
        r.put("iccid", v.iccid == null ? "" : v.iccid);
        r.put("vehicleType", sharee == null ? 0 : 1);
        return r;
    }

    private static void owner(boolean owner) {
        if (!owner) throw new Reply(403, "只有车主可以操作");
    }

    private void checkCaptcha(String mobile, String code) {
        if (code == null || !code.equals(captchas.get(mobile))) throw new Reply(400, "验证码错误");
    }

    private static String token(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h == null ? null : h.trim().replaceFirst("^Bearer\\s+", "");
    }

    private User user(HttpExchange ex) {
        User u = tokens.get(token(ex));
        if (u == null) throw new Reply(401, NOT_LOGIN);
        return u;
    }

    private User userById(int id) {
        for (User u : users.values()) if (u.userId == id) return u;
        return null;
    }

    private static String need(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || v.isEmpty()) throw new Reply(400, key + "不能为空");
        return v;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    private static Map<String, Object> msg(String text) {
        return map("msg", text);
    }

    private static Map<String, Object> retOk() {
        Map<String, Object> r = map("ret", 0);
        r.put("message", "ok");
        return r;
    }

    private static Map<String, Object> list(List<Object> items) {
        Map<String, Object> r = map("count", items.size());
        r.put("items", items);
        return r;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
