/*
 * Sends a GET with the request's headers and returns only the status code.
 */
package cn.jiguang.net;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 用 HttpURLConnection 发 GET
 */
public class HttpUtils {

    public static HttpResponse httpGet(Context context, HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            for (Map.Entry<String, String> property : request.properties.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            // getResponseCode sends the request and waits for the reply; the body is never read.
            // An IOException propagates to the caller, and the connection is disconnected either
            // way.
            return new HttpResponse(connection.getResponseCode());
        } finally {
            connection.disconnect();
        }
    }
}
