/*
 * Splits a received packet into its 24-byte head and its body, decrypting the body when flagged.
 * parseResponse builds register and login replies. dispatch sends heartbeat replies,
 * queued-request replies and other commands to their handlers. Both read the head from offset 0 of
 * the packet.
 */
package cn.jiguang.cache.proto.packet.codec;

import android.content.Context;

import java.nio.ByteBuffer;

import cn.jiguang.api.JResponse;
import cn.jiguang.api.SdkType;
import cn.jiguang.cache.proto.packet.LoginResponse;
import cn.jiguang.cache.proto.packet.RegisterResponse;
import cn.jiguang.cache.store.SdkUtil;
import cn.jiguang.executor.crypto.AesUtil;
import cn.jiguang.service.boot.PendingStore;
import cn.jiguang.service.boot.ServiceWorker;
import cn.jiguang.service.boot.Throttle;
import cn.jiguang.service.packet.message.AckResponse;

/**
 * 拆开收到的整包: 包头长度的最高位表示包体已加密
 */
public final class MessageDispatcher {

    /**
     * Header bytes 0-1 hold the total length in their low 15 bits. E.g. 0x80 0x40 sets the
     * encrypted flag and a length of 64, so the body is bytes 24..63 (40 bytes), and slice makes
     * that region start at position 0. Encrypted bodies are decrypted with the AesUtil.getToken
     * key into a new buffer.
     */
    private static ByteBuffer body(byte[] packet) {
        int length = ((packet[0] & 0x7f) << 8) | (packet[1] & 0xff);
        ByteBuffer body = ByteBuffer.wrap(packet, 24, length - 24).slice();
        if ((packet[0] & 0x80) != 0) {
            byte[] encrypted = new byte[body.remaining()];
            body.get(encrypted);
            return ByteBuffer.wrap(AesUtil.decryptBytes(AesUtil.getToken(), encrypted));
        }
        return body;
    }

    /** 注册 (命令 0) 与登录 (命令 1) 的回包, 其他或出错时为 null */
    public static JResponse parseResponse(byte[] packet) {
        try {
            // Any RuntimeException from a short or malformed packet is caught, so the caller sees
            // only null.
            JResponse.Head head = new JResponse.Head(ByteBuffer.wrap(packet));
            if (head.command == 0) {
                return new RegisterResponse(head, body(packet));
            }
            if (head.command == 1) {
                return new LoginResponse(head, body(packet));
            }
        } catch (RuntimeException e) {
        }
        return null;
    }

    /** 连接上收到的包: 心跳应答交给 ServiceWorker, 排队请求的应答交给 PendingStore, 其余交给 SDK 模块 */
    public static void dispatch(Context context, byte[] packet) {
        JResponse.Head head = new JResponse.Head(ByteBuffer.wrap(packet));
        // The current connection handle is read once and passed to whichever handler takes the
        // packet.
        long handle = Throttle.connHandle.get();
        if (head.command == 2) {
            ServiceWorker.getInstance().handleResponse(new AckResponse(head, body(packet)), handle);
        } else if (head.command == 26) {
            // The reply is matched to its queued request by the rid from the head.
            PendingStore.getInstance().handleResponse(head.rid, SdkType.JCORE.name(), new AckResponse(head, body(packet)));
        } else {
            // The value returned by SdkUtil.dispatchMessage is not used. The body is decoded only
            // in the branch taken, and unlike parseResponse, this method catches no exceptions.
            SdkUtil.dispatchMessage(context, handle, head.command, head, body(packet));
        }
    }
}
