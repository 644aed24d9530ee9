package cn.jpush.protocol;

import java.nio.ByteBuffer;

import cn.jiguang.service.packet.message.AckResponse;

/**
 * 按 rid 配对的回应 (命令 27): u16 code
 */
public final class RidResponse extends AckResponse {

    /**
     * Adds nothing to AckResponse. The type only marks command 27 replies.
     */
    public RidResponse(Object head, ByteBuffer body) {
        super(head, body);
    }
}
