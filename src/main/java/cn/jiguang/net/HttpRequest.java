/*
 * Holds a URL and request headers for HttpUtils. Headers keep insertion order, and setting a key
 * again replaces its value.
 */
package cn.jiguang.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个 HTTP 请求: 地址与请求头
 */
public class HttpRequest {
    final String url;
    final Map<String, String> properties = new LinkedHashMap<>();

    public HttpRequest(String url) {
        this.url = url;
    }

    public void setRequestProperty(String key, String value) {
        properties.put(key, value);
    }
}
