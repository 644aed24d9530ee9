package cn.jiguang.net;

/**
 * HTTP 回应: 状态码与内容
 */
public class HttpResponse {
    private final int responseCode;
    private final byte[] body;

    HttpResponse(int responseCode, byte[] body) {
        this.responseCode = responseCode;
        this.body = body;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public byte[] getBody() {
        return body;
    }
}
