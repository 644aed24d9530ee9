/*
 * Sends one JSON payload as an HTTP POST to the URL from ReportCache.getUrl(0). The payload is
 * signed for Basic authorization and can be gzip compressed. The result is the HTTP status or a
 * negative local error.
 */
package cn.jiguang.cache.store;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/**
 * 把上报数据 POST 到统计服务器. 返回 HTTP 状态码, 本地错误为负数: -1 网络失败, -2 没有地址, -3 无法签名
 */
public final class ReportSender {

    public static int send(Context context, JSONObject payload, boolean gzip) {
        // Checks run in order: no URL returns -2 and no signature returns -3, both before any
        // network use.
        String url = ReportCache.getUrl(0);
        if (url == null || url.length() == 0) {
            return -2;
        }
        String body = payload.toString();
        String sign = ReportCache.signPayload(body, 0);
        if (sign == null) {
            return -3;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The signature from ReportCache.signPayload goes through ReportCache.base64Encode
            // into the Basic header.
            connection.setRequestProperty("Authorization", "Basic " + ReportCache.base64Encode(sign));
            if (gzip) {
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            OutputStream out = connection.getOutputStream();
            if (gzip) {
                out = new GZIPOutputStream(out);
            }
            out.write(body.getBytes("UTF-8"));
            // Closing before reading the response code finishes the gzip stream and writes its
            // trailer, so the server gets a complete body.
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            // Any HTTP status passes through as is, so 500 comes back as 500. Callers tell 2xx
            // from other codes themselves.
            return code;
        } catch (IOException e) {
            // Only IOException maps to -1; other exceptions propagate.
            return -1;
        }
    }
}
