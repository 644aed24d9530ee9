/*
 * Writes fields into a caller-owned byte array at given offsets. The array must have room, or
 * arraycopy or indexing throws.
 */
package cn.jiguang.api.utils;

/**
 * 往定长包里填字段
 */
public class ProtocolUtil {

    public static void fillStringData(byte[] dst, String value, int offset) {
        byte[] bytes = value.getBytes();
        System.arraycopy(bytes, 0, dst, offset, bytes.length);
    }

    public static void fillIntData(byte[] dst, int value, int offset) {
        for (int i = 0; i < 4; i++) {
            // Big-endian: i = 0 takes bits 24..31, so 0x01020304 becomes 01 02 03 04.
            dst[offset + i] = (byte) (value >>> (24 - 8 * i));
        }
    }
}
