/*
 * Splits an endpoint at its first slash, so "h/p/q" gives host "h" and path "/p/q". An endpoint
 * with no slash gives path "/", and an empty host throws.
 */
package cn.jiguang.service.boot;

/**
 * "host/path" 形式的服务器地址
 */
final class ServerEndpoint {
    final String host;
    final String path;

    ServerEndpoint(String endpoint) {
        int slash = endpoint.indexOf('/');
        host = slash < 0 ? endpoint : endpoint.substring(0, slash);
        path = slash < 0 ? "/" : endpoint.substring(slash);
        if (host.length() == 0) {
            throw new IllegalArgumentException(endpoint);
        }
    }
}
