/*
 * Fixed-capacity big-endian writer over a ByteBuffer. Values go in at the position, writeU16At
 * patches an earlier offset, and toByteArray returns what was written so far.
 */
package cn.jiguang.api.utils;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 按大端写包的缓冲区
 */
public class OutputDataUtil {
    private final ByteBuffer buffer;

    /**
     * Capacity never grows; writing past it throws BufferOverflowException.
     */
    public OutputDataUtil(int capacity) {
        buffer = ByteBuffer.allocate(capacity);
    }

    public void writeU8(int value) {
        buffer.put((byte) value);
    }

    /**
     * Only the low 16 bits are kept, e.g. 0x12345 is written as 0x2345.
     */
    public void writeU16(int value) {
        buffer.putShort((short) value);
    }

    public void writeU32(long value) {
        buffer.putInt((int) value);
    }

    public void writeU64(long value) {
        buffer.putLong(value);
    }

    public void writeByteArrayincludeLength(byte[] bytes) {
        writeU16(bytes.length);
        buffer.put(bytes);
    }

    public void writeU16At(int value, int offset) {
        // Absolute put leaves the position alone, so a length can be filled in after the rest is
        // written.
        buffer.putShort(offset, (short) value);
    }

    public int current() {
        return buffer.position();
    }

    public byte[] toByteArray() {
        // Copies bytes 0 up to the position, e.g. 10 bytes written into a 100-byte buffer give a
        // 10-byte array.
        return Arrays.copyOf(buffer.array(), buffer.position());
    }
}
