/*
 * Stand-in for the car's head unit, which can't be had here: a plain server on the address it is
 * given that keeps the device's state and answers the app's sockets. Settings service (port 8888):
 * one JSON command per line, one JSON reply per command in a single write, many commands per
 * connection. {"get":0}/{"set":0,...} camera and trace parameters, {"get":7}/{"set":7,...} power mode
 * and voltages in tenths of a volt (both writes acknowledged with {}), {"get":3}/{"set":3,...} AP and
 * MiFi SSID and password (writes answered {"ret":0}). File commands (port 18001): one JSON line per
 * connection, {"cd":day} lists the day's recordings with their flags, {"rd":"/day/name"} marks one
 * read, {"rm":"/day/name"} deletes it; the reply is sent and the connection closed. Recordings
 * (port 8667): HTTP GET /day/name with Range. AVM files (port 18002): avm_cmd "query" answers
 * avm_info with a calibration file and a model archive (.tar.gz of <SubDir>/info.json and the model),
 * each with its md5 and size; "dlfile" "0" or "model" sends exactly that file's bytes. Status (port
 * 18003): gps_cmd "get" answers gps_info with the position, the time and the sensor field. A test
 * may leave the calibration file out of avm_info and have AVM and status replies sent in two
 * pieces. Firmware (port 8668, HTTP POST): get_all_vers answers the hardware version and the md5 of the installed app
 * and sys packages, upload_sw (multipart md5, sw_type, software) keeps a package, update_sw installs
 * the uploaded package of a type; after a sys update the device reboots (the port is away for a few
 * seconds). Remote keys (port 8889): each byte received is kept. The live
 * and recorded RTSP ports (8554, 8555) only accept and hold a connection: no stream is produced.
 */
package com.norvaro.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class CarDeviceStandIn implements Closeable {
    public static final int PORT_SETTINGS = 8888;
    public static final int PORT_FILE_COMMANDS = 18001;
    public static final int PORT_FILES = 8667;
    public static final int PORT_AVM = 18002;
    public static final int PORT_STATUS = 18003;
    public static final int PORT_FIRMWARE = 8668;
    public static final int PORT_REMOTE_KEYS = 8889;
    public static final int[] PORTS_HELD = {8554, 8555};
    public static final String MODEL = "SUV001";
    public static final String MODEL_ARCHIVE = "model_" + MODEL + ".tar.gz";
    public static final String MODEL_BINARY = "suv001.bin";

    private final ObjectMapper json = new ObjectMapper();
    private final String host;
    private final List<ServerSocket> servers = new ArrayList<>();

    /** Camera and trace parameters: 11 integer keys, fbParam text. */
    public final Map<String, Object> params = new LinkedHashMap<>();
    /** Power: pow-v (measured), pow-m (0 off with ignition, 1 by thresholds), pow-h, pow-l (tenths of a volt). */
    public final Map<String, Object> power = new LinkedHashMap<>();
    /** Wi-Fi: ssid_l/passwd_l (AP), ssid_r/passwd_r (MiFi). */
    public final Map<String, Object> wifi = new LinkedHashMap<>();
    /** Recording flags by "/day/name": 0 unread, 1 read, 2 emergency unread, 3 emergency read, 4 recording. */
    public final Map<String, Integer> flags = new LinkedHashMap<>();
    private File recordings;
    private HttpServer httpServer;
    /** The device's calibration file and model archive, and how often each was downloaded. */
    public byte[] calibration = "# 360 camera calibration (device)\nfront=12 3 0\nback=11 2 0\nleft=9 1 0\nright=10 1 0\n".getBytes(StandardCharsets.UTF_8);
    public final byte[] modelArchive;
    public final Map<String, Integer> downloads = new LinkedHashMap<>();
    /** Firmware: hardware version, md5 of the installed packages by type, uploaded packages by type. */
    public String hwVer = "H100A001";
    public final Map<String, String> installed = new LinkedHashMap<>();
    public final Map<String, byte[]> uploaded = new LinkedHashMap<>();
    public long rebootMillis = 3000;
    private HttpServer firmwareServer;
    private volatile boolean closed;
    /** Remote keys received on port 8889, in order. */
    public final List<Integer> keys = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Position reported by the status service; sensor digit 0 is the ignition (1 = on). */
    public volatile String lat = "22.543096", lng = "114.057865", sensor = "100";
    /** Whether avm_info names the calibration file, and whether AVM and status replies come in two pieces. */
    public volatile boolean avmConfig = true, splitReplies;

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
        try {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            entries.put(MODEL + "/info.json", ("{\"file_name\":\"" + MODEL_BINARY + "\"}").getBytes(StandardCharsets.UTF_8));
            entries.put(MODEL + "/" + MODEL_BINARY, new byte[4096]);
            modelArchive = tarGz(entries);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] tarGz(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                byte[] header = new byte[512];
                byte[] name = e.getKey().getBytes(StandardCharsets.UTF_8);
                System.arraycopy(name, 0, header, 0, name.length);
                octal(header, 100, 8, 0644);
                octal(header, 108, 8, 0);
                octal(header, 116, 8, 0);
                octal(header, 124, 12, e.getValue().length);
                octal(header, 136, 12, System.currentTimeMillis() / 1000);
                header[156] = '0';
                Arrays.fill(header, 148, 156, (byte) ' ');
                long sum = 0;
                for (byte b : header) sum += b & 0xff;
                octal(header, 148, 7, sum);
                out.write(header);
                out.write(e.getValue());
                out.write(new byte[(512 - e.getValue().length % 512) % 512]);
            }
            out.write(new byte[1024]);
        }
        return bytes.toByteArray();
    }

    private static void octal(byte[] header, int off, int len, long value) {
        byte[] digits = String.format("%0" + (len - 1) + "o", value).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(digits, 0, header, off, digits.length);
    }

    private interface Service {
        void serve(Socket client) throws IOException;
    }

    private void listen(int port, Service service) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        servers.add(server);
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    daemon(() -> {
                        try (Socket c = client) {
                            service.serve(c);
                        } catch (IOException e) {
                            // the app went away
                        }
                    });
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "car-device");
        t.setDaemon(true);
        t.start();
    }

    /** Serves the settings service on host:port. */
    public CarDeviceStandIn startSettings(int port) throws IOException {
        listen(port, this::serveSettings);
        return this;
    }

    /**
     * Serves the recordings of a folder (one sub-folder per day, "yyyyMMdd") on the file-command
     * and HTTP ports, and holds the RTSP ports.
     */
    public CarDeviceStandIn startMedia(File recordings) throws IOException {
        this.recordings = recordings;
        listen(PORT_FILE_COMMANDS, this::serveFileCommand);
        for (int port : PORTS_HELD) {
            listen(port, client -> {
                while (client.getInputStream().read() >= 0) {
                    // held open, nothing streamed
                }
            });
        }
        listen(PORT_AVM, this::serveAvm);
        listen(PORT_STATUS, this::serveStatus);
        listen(PORT_REMOTE_KEYS, client -> {
            for (int key; (key = client.getInputStream().read()) >= 0; ) keys.add(key);
        });
        installed.put("app", CloudStandIn.md5("app 1.0".getBytes(StandardCharsets.UTF_8)));
        installed.put("sys", CloudStandIn.md5("sys 1.0".getBytes(StandardCharsets.UTF_8)));
        startFirmware();
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), PORT_FILES), 0);
        httpServer.createContext("/", this::serveFile);
        httpServer.setExecutor(Executors.newCachedThreadPool());
        httpServer.start();
        return this;
    }

    private void startFirmware() throws IOException {
        firmwareServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), PORT_FIRMWARE), 0);
        firmwareServer.createContext("/", this::serveFirmware);
        firmwareServer.setExecutor(Executors.newCachedThreadPool());
        firmwareServer.start();
    }

    private void serveFirmware(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        Map<String, Object> reply = new LinkedHashMap<>();
        boolean reboot = false;
        synchronized (this) {
            switch (ex.getRequestURI().getPath()) {
                case "/get_all_vers": {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("hw_ver", hwVer);
                    info.putAll(installed);
                    reply.put("ret", 0);
                    reply.put("info", info);
                    break;
                }
                case "/upload_sw": {
                    Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                    String type = new String(parts.getOrDefault("sw_type", new byte[0]), StandardCharsets.UTF_8);
                    byte[] software = parts.get("software");
                    boolean ok = software != null && CloudStandIn.md5(software)
                            .equals(new String(parts.getOrDefault("md5", new byte[0]), StandardCharsets.UTF_8));
                    if (ok) uploaded.put(type, software);
                    reply.put("ret", ok ? 0 : 1);
                    break;
                }
                case "/update_sw": {
                    String type = json.readTree(body).path("sw_type").asText();
                    byte[] software = uploaded.remove(type);
                    if (software != null) installed.put(type, CloudStandIn.md5(software));
                    reply.put("ret", software != null ? 0 : 1);
                    reboot = software != null && type.equals("sys");
                    break;
                }
                default:
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
            }
        }
        byte[] out = json.writeValueAsBytes(reply);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        if (reboot) {
            daemon(() -> {
                firmwareServer.stop(0);
                try {
                    Thread.sleep(rebootMillis);
                    synchronized (this) {
                        if (!closed) startFirmware();
                    }
                } catch (InterruptedException | IOException e) {
                    // stays down
                }
            });
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) return parts;
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Writes sample recordings of a day (small files of distinct bytes) with their flags. */
    public void recordSamples(String day, Map<String, Integer> names) throws IOException {
        File dir = new File(recordings, day);
        dir.mkdirs();
        for (Map.Entry<String, Integer> e : names.entrySet()) {
            byte[] data = new byte[20000 + e.getKey().length() * 1000];
            for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31 + e.getKey().hashCode());
            Files.write(new File(dir, e.getKey()).toPath(), data);
            synchronized (this) {
                flags.put("/" + day + "/" + e.getKey(), e.getValue());
            }
        }
    }

    /** The app's JSON commands come without a delimiter, one after the other. */
    private MappingIterator<JsonNode> commands(Socket client) throws IOException {
        return json.readerFor(JsonNode.class).readValues(client.getInputStream());
    }

    private void serveAvm(Socket client) throws IOException {
        OutputStream out = client.getOutputStream();
        for (MappingIterator<JsonNode> it = commands(client); it.hasNextValue(); ) {
            JsonNode data = it.nextValue().path("data");
            String cmd = data.path("cmd").asText(), param = data.path("param").asText();
            byte[] reply;
            if (cmd.equals("query")) {
                Map<String, Object> config = fileInfo("/data/3603D/360CarCalibconfig", calibration);
                Map<String, Object> model = fileInfo("/data/3603D/models/" + MODEL_ARCHIVE, modelArchive);
                model.put("model", MODEL);
                Map<String, Object> info = new LinkedHashMap<>();
                if (avmConfig) info.put("config", Collections.singletonList(config));
                info.put("model", model);
                Map<String, Object> message = new LinkedHashMap<>();
                message.put("topic", "avm_info");
                message.put("data", info);
                reply = json.writeValueAsBytes(message);
            } else if (cmd.equals("dlfile") && (param.equals("0") || param.equals("model"))) {
                reply = param.equals("0") ? calibration : modelArchive;
                synchronized (this) {
                    downloads.merge(param, 1, Integer::sum);
                }
            } else {
                continue;
            }
            send(out, reply);
        }
    }

    /** A reply as one write, or in two writes a moment apart when replies come in pieces. */
    private void send(OutputStream out, byte[] reply) throws IOException {
        int first = splitReplies ? reply.length / 2 : reply.length;
        out.write(reply, 0, first);
        out.flush();
        if (first < reply.length) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            out.write(reply, first, reply.length - first);
            out.flush();
        }
    }

    private static Map<String, Object> fileInfo(String file, byte[] bytes) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("file", file);
        info.put("md5", CloudStandIn.md5(bytes));
        info.put("size", bytes.length);
        return info;
    }

    private void serveStatus(Socket client) throws IOException {
        OutputStream out = client.getOutputStream();
        for (MappingIterator<JsonNode> it = commands(client); it.hasNextValue(); ) {
            JsonNode cmd = it.nextValue();
            if (!cmd.path("topic").asText().equals("gps_cmd")) continue;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("lat", lat);
            data.put("lng", lng);
            data.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("topic", "gps_info");
            message.put("data", data);
            message.put("sensor", sensor);
            send(out, json.writeValueAsBytes(message));
        }
    }

    private void serveFileCommand(Socket client) throws IOException {
        String line = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (line == null) return;
        Map<String, Object> reply;
        synchronized (this) {
            reply = fileCommand(json.readTree(line));
        }
        OutputStream out = client.getOutputStream();
        out.write(json.writeValueAsBytes(reply));
        out.flush();
    }

    private Map<String, Object> fileCommand(JsonNode cmd) {
        if (cmd.has("cd")) {
            String day = cmd.get("cd").asText();
            String[] names = new File(recordings, day).list();
            if (names == null) return new LinkedHashMap<>();
            java.util.Arrays.sort(names);
            List<Object> files = new ArrayList<>();
            for (String name : names) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put(name, flags.getOrDefault("/" + day + "/" + name, 0));
                files.add(row);
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("file", files);
            return r;
        }
        if (cmd.has("rd")) {
            String path = cmd.get("rd").asText();
            Integer flag = flags.get(path);
            if (flag != null && (flag == 0 || flag == 2)) flags.put(path, flag + 1);
            return ret(0);
        }
        if (cmd.has("rm")) {
            String path = cmd.get("rm").asText();
            File file = new File(recordings, path);
            if (path.contains("..") || !file.isFile() || !file.delete()) return ret(1);
            flags.remove(path);
            return ret(0);
        }
        return ret(1);
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File file = new File(recordings, path);
        if (path.contains("..") || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        int from = 0, to = data.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] fromTo = range.substring(6).split("-", -1);
            from = Integer.parseInt(fromTo[0]);
            if (!fromTo[1].isEmpty()) to = Math.min(to, Integer.parseInt(fromTo[1]));
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.sendResponseHeaders(code, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, from, to - from + 1);
        }
    }

    private void serveSettings(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = client.getOutputStream();
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) continue;
            out.write(json.writeValueAsBytes(settingsCommand(json.readTree(line))));
            out.flush();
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
    public synchronized void close() throws IOException {
        closed = true;
        for (ServerSocket s : servers) s.close();
        if (httpServer != null) httpServer.stop(0);
        if (firmwareServer != null) firmwareServer.stop(0);
    }
}
