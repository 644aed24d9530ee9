/*
 * Reply to the login command (1), built by MessageDispatcher.parseResponse. parseBody runs from
 * the JResponse constructor.
 */
package cn.jiguang.cache.proto.packet;

import java.nio.ByteBuffer;

import cn.jiguang.api.JResponse;

/**
 * 登录回包: u16 code, u32 sid, u32 服务器时间 (秒)
 */
public final class LoginResponse extends JResponse {
    private int sid;
    private int serverTime;

    public LoginResponse(Object head, ByteBuffer body) {
        super(head, body);
    }

    @Override
    protected void parseBody() {
        // code is read unsigned. sid and server time are read only when code is 0; otherwise they
        // stay 0.
        code = body.getShort() & 0xffff;
        if (code == 0) {
            sid = body.getInt();
            serverTime = body.getInt();
        }
    }

    public int getSid() {
        return sid;
    }

    public int getServerTime() {
        return serverTime;
    }
}
