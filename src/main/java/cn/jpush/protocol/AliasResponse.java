package cn.jpush.protocol;

import java.nio.ByteBuffer;

import cn.jiguang.api.JResponse;

/**
 * 别名与标签请求的回应 (命令 10): u16 code
 */
public final class AliasResponse extends JResponse {

    public AliasResponse(Object head, ByteBuffer body) {
        super(head, body);
    }

    @Override
    protected void parseBody() {
        code = body.getShort() & 0xffff;
    }
}
