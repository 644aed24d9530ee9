/*
 * Parses a pushed message body: a status code, an acknowledgement type, then the message ID and
 * JSON content, read in that fixed wire order.
 */
package cn.jpush.protocol;

import java.nio.ByteBuffer;

import cn.jiguang.api.JResponse;

/**
 * 推送消息 (命令 3): u16 code, u8 应答类型, 带长度的消息 ID 与消息 JSON
 */
public final class SendAck extends JResponse {
    private int ackType;
    private String msgId;
    private String content;

    public SendAck(Object head, ByteBuffer body) {
        super(head, body);
    }

    @Override
    protected void parseBody() {
        // Masking widens the signed short to 0..65535, so a raw 0xFFFF reads as 65535, not -1.
        code = body.getShort() & 0xffff;
        ackType = body.get() & 0xff;
        msgId = readString(body);
        content = readString(body);
    }

    public int getAckType() {
        return ackType;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getContent() {
        return content;
    }
}
