/*
 * Stand-in for the phone-side native photo SDK, which can't be had here: it serves TCP
 * 127.0.0.1:18100, takes the app's photo_cmd ({"topic":"photo_cmd","data":{"cmd":"take",
 * "device_id":...,"file":...}}), writes a small placeholder picture to the file named in the
 * command and reports the steps (status, take, downloading, downloaded) as photo_info messages on
 * a ZMQ PUSH socket to tcp://127.0.0.1:19008, where the AVM tab listens.
 */
package com.norvaro.sdk.nativelib;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

public class PhoneSdkNative {
    public static final int PORT_PHOTO_CMD = 18100;
    public static final String PHOTO_INFO_ADDRESS = "tcp://127.0.0.1:19008";

    private static PhoneSdkNative instance;
    private boolean started;

    public static synchronized PhoneSdkNative getInstance() {
        if (instance == null) {
            instance = new PhoneSdkNative();
        }
        return instance;
    }

    /** Starts serving in the background; a second call does nothing. */
    public synchronized void start() {
        if (started) return;
        started = true;
        Thread t = new Thread(() -> {
            try (ServerSocket server = new ServerSocket(PORT_PHOTO_CMD, 5, InetAddress.getLoopbackAddress())) {
                while (true) {
                    Socket client = server.accept();
                    Thread c = new Thread(() -> serve(client), "phone-sdk-client");
                    c.setDaemon(true);
                    c.start();
                }
            } catch (IOException e) {
                started = false;
            }
        }, "phone-sdk");
        t.setDaemon(true);
        t.start();
    }

    /** Commands arrive without a delimiter: each complete JSON object is taken as it closes. */
    private void serve(Socket client) {
        try (Socket s = client; InputStream in = s.getInputStream()) {
            StringBuilder pending = new StringBuilder();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                pending.append(new String(buf, 0, n, "UTF-8"));
                int end;
                while ((end = objectEnd(pending)) > 0) {
                    handle(JSON.parseObject(pending.substring(0, end)));
                    pending.delete(0, end);
                }
            }
        } catch (IOException | RuntimeException e) {
            // the app went away or sent something else
        }
    }

    private static int objectEnd(CharSequence text) {
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') inString = true;
            else if (c == '{') depth++;
            else if (c == '}' && --depth == 0) return i + 1;
        }
        return -1;
    }

    private void handle(JSONObject message) throws IOException {
        JSONObject data = message.getJSONObject("data");
        if (!"photo_cmd".equals(message.getString("topic")) || data == null || !"take".equals(data.getString("cmd"))) {
            return;
        }
        String sn = data.getString("device_id");
        try (ZContext context = new ZContext()) {
            ZMQ.Socket push = context.createSocket(SocketType.PUSH);
            push.setLinger(2000);
            push.connect(PHOTO_INFO_ADDRESS);
            push.send(photoInfo(sn, "status"));
            push.send(photoInfo(sn, "take"));
            push.send(photoInfo(sn, "downloading"));
            File file = new File(data.getString("file"));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(placeholderPng());
            }
            push.send(photoInfo(sn, "downloaded"));
        }
    }

    private static String photoInfo(String sn, String cmd) {
        JSONObject data = new JSONObject();
        data.put("sn", sn);
        data.put("cmd", cmd);
        JSONObject info = new JSONObject();
        info.put("topic", "photo_info");
        info.put("data", data);
        return info.toJSONString();
    }

    /** A 16x16 grey PNG. */
    private static byte[] placeholderPng() throws IOException {
        int size = 16;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size * 3; x++) raw[y * (1 + size * 3) + 1 + x] = (byte) 0x80;
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[1024];
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        out.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
