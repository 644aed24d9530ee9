/*
 * Reply to the register command (0), built by MessageDispatcher.parseResponse and filled by
 * parseBody during construction.
 */
package cn.jiguang.cache.proto.packet;

import java.nio.ByteBuffer;

import cn.jiguang.api.JResponse;

/**
 * 注册回包: u16 code, u64 juid, 再是 token, 注册 ID, 设备 ID 三个带长度的字符串
 */
public final class RegisterResponse extends JResponse {
    private long juid;
    private String token;
    private String registrationId;
    private String deviceId;

    public RegisterResponse(Object head, ByteBuffer body) {
        super(head, body);
    }

    @Override
    protected void parseBody() {
        code = body.getShort() & 0xffff;
        // A nonzero code stops parsing here, so juid stays 0 and the three strings stay null.
        if (code == 0) {
            juid = body.getLong();
            // The three strings must come in this order: token, registration ID, then device ID.
            // Each is a u16 length followed by bytes, read through readString.
            token = readString(body);
            registrationId = readString(body);
            deviceId = readString(body);
        }
    }

    public long getJuid() {
        return juid;
    }

    public String getToken() {
        return token;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
