package cn.jiguang.cache.proto.packet.codec;

import cn.jiguang.executor.crypto.AesUtil;

/**
 * 发出前加密包体: mode 0 用注册随机数, mode 1 用 juid 生成密钥. 失败时为 null
 */
public final class PacketEncoder {

    /**
     * Null on failure, so callers must check before sending.
     */
    public static byte[] encode(byte[] packet, int mode) {
        return AesUtil.encryptPacket(packet, mode);
    }
}
