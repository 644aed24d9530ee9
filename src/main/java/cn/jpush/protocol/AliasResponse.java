/*
 * Reply to alias and tag requests; reading the body is left entirely to AckResponse.
 */
package cn.jpush.protocol;

import java.nio.ByteBuffer;

import cn.jiguang.service.packet.message.AckResponse;

/**
 * 别名与标签请求的回应 (命令 10): u16 code
 */
public final class AliasResponse extends AckResponse {

    public AliasResponse(Object head, ByteBuffer body) {
        super(head, body);
    }
}
