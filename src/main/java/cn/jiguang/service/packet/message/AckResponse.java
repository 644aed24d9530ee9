/*
 * Reads an optional unsigned 16-bit result code from the body.
 */
package cn.jiguang.service.packet.message;

import java.nio.ByteBuffer;

import cn.jiguang.api.JResponse;

/**
 * 只带结果码的应答. getCode 为应答的命令 (2 心跳), code 为包体里的结果码 (u16, 可以没有)
 */
public class AckResponse extends JResponse {

    public AckResponse(Object head, ByteBuffer body) {
        super(head, body);
    }

    @Override
    protected void parseBody() {
        // With fewer than 2 bytes left the code is 0; masking with 0xffff turns a stored 0xFFFF
        // into 65535, not -1.
        code = body.remaining() >= 2 ? body.getShort() & 0xffff : 0;
    }

    public int getCode() {
        return getCommand();
    }
}
