/*
 * Immutable HTTP status code; only classes in cn.jiguang.net can create one.
 */
package cn.jiguang.net;

/**
 * HTTP 回应的状态码
 */
public class HttpResponse {
    private final int responseCode;

    HttpResponse(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
