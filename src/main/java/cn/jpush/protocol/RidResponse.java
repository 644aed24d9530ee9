package cn.jpush.protocol;

import java.nio.ByteBuffer;

import cn.jiguang.api.JResponse;

/**
 * 按 rid 配对的回应 (命令 27): u16 code
 */
public final class RidResponse extends JResponse {

    public RidResponse(Object head, ByteBuffer body) {
        super(head, body);
    }

    @Override
    protected void parseBody() {
        code = body.getShort() & 0xffff;
    }
}
