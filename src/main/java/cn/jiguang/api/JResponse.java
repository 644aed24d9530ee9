/*
 * Base for decoded server replies. The constructor takes an already parsed Head and a body buffer,
 * then runs the subclass parseBody at once, which reads the subclass fields and sets code.
 */
package cn.jiguang.api;

import java.nio.ByteBuffer;

/**
 * 服务端回包: 24 字节包头 (长度, 版本, 命令, rid, sid, juid) 加包体
 */
public abstract class JResponse {
    public int code;
    protected final Head head;
    protected final ByteBuffer body;

    /**
     * A non-Head object makes the cast throw ClassCastException. parseBody runs inside this
     * constructor, before subclass field initializers, so a subclass field with an initializer
     * would overwrite what parseBody set. With a null body nothing is parsed and code stays 0.
     */
    public JResponse(Object head, ByteBuffer body) {
        this.head = (Head) head;
        this.body = body;
        if (body != null) {
            parseBody();
        }
    }

    /** 从 body 读出各自的字段 */
    protected abstract void parseBody();

    public int getCommand() {
        return head.command;
    }

    public long getRid() {
        return head.rid;
    }

    public Head getHead() {
        return head;
    }

    /** 读一个 u16 长度加字节的字符串 */
    protected static String readString(ByteBuffer buffer) {
        // The mask reads the length as unsigned, so a prefix of 0xFFFF gives 65535, not -1. Too
        // few remaining bytes make get throw BufferUnderflowException. Bytes decode with the
        // platform default charset.
        byte[] bytes = new byte[buffer.getShort() & 0xffff];
        buffer.get(bytes);
        return new String(bytes);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + head + ", code=" + code + "}";
    }

    public static final class Head {
        public final int version;
        public final int command;
        /**
         * Unlike the other fields, rid is a mutable boxed Long, so setRid can replace it after
         * parsing.
         */
        public Long rid;
        public final int sid;
        public final long juid;

        /**
         * Reads 2 + 1 + 1 + 8 + 4 + 8 = 24 bytes from the buffer's current position and leaves it
         * just past the header. The length field is read and dropped, and version and command are
         * masked to 0..255.
         */
        public Head(ByteBuffer buffer) {
            buffer.getShort();
            version = buffer.get() & 0xff;
            command = buffer.get() & 0xff;
            rid = buffer.getLong();
            sid = buffer.getInt();
            juid = buffer.getLong();
        }

        public void setRid(Long rid) {
            this.rid = rid;
        }

        @Override
        public String toString() {
            return "cmd=" + command + ", rid=" + rid + ", sid=" + sid + ", juid=" + juid;
        }
    }
}
