/*
 * Encrypts and decrypts strings and byte arrays with javax.crypto ciphers, using either a
 * caller-supplied 16-character key that also serves as the IV or a key derived from a number.
 * generateToken maps a uid or the stored seed through DeviceUtils.md5Hex into a key and caches it
 * in token; encryptPacket encrypts the part of a packet after its 24-byte header with that key and
 * rewrites the header's length bytes. Algorithm and charset names are read from a string table
 * that the static initializer fills, and the same initializer resets token and seed. Call setSeed
 * before encryptPacket with mode 0, or the key is derived from zero.
 */
package cn.jiguang.executor.crypto;

import android.util.Base64;

import cn.jiguang.stat.model.SdkState;
import cn.jiguang.device.DeviceUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtil {
    private static final String[] STRINGS;

    /**
     * Last key produced by generateToken; getToken returns it, and it stays at its initial value
     * until encryptPacket runs with mode 0 or 1.
     */
    private static String token;
    /**
     * Input for mode-0 keys in encryptPacket; zero until setSeed is called.
     */
    private static int seed;

    public static String getToken() {
        return token;
    }

    /**
     * Only the last decimal digit chooses the multiplier and modulus; for a negative single-digit
     * value the kept substring includes the minus sign, the remainder is negative and the default
     * case applies. Example: 1234 keeps "34", 34 % 10 = 4, so product = 1234 * 13 = 16042 and
     * modulus = 96.
     */
    private static String generateToken(long value) {
        String digits = String.valueOf(value);
        int length = digits.length();
        if (length >= 2) {
            digits = digits.substring(length - 2, length);
        }

        long product;
        long modulus;
        switch (Integer.parseInt(digits) % 10) {
            case 1:
                product = value * 5L;
                modulus = 88L;
                break;
            case 2:
                product = value * 23L;
                modulus = 15L;
                break;
            case 3:
                product = value * 3L;
                modulus = 73L;
                break;
            case 4:
                product = value * 13L;
                modulus = 96L;
                break;
            case 5:
                product = value * 17L;
                modulus = 49L;
                break;
            case 6:
                product = value * 7L;
                modulus = 68L;
                break;
            case 7:
                product = value * 31L;
                modulus = 39L;
                break;
            case 8:
                product = value * 29L;
                modulus = 41L;
                break;
            case 9:
                product = value * 37L;
                modulus = 91L;
                break;
            default:
                product = value * 8L;
                modulus = 74L;
        }

        // Continuing the example, 1234 % 96 = 82, so mixed = 16124, which is appended to the table
        // prefix before hashing; a large value makes the long multiplication wrap around as Java
        // arithmetic does.
        long mixed = product + value % modulus;
        // Side effect: the new key is also cached for getToken.
        token = DeviceUtils.md5Hex(STRINGS[2] + String.valueOf(mixed));
        return token;
    }

    public static String encryptAes(String plainText, String key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Any length other than exactly 16 characters returns null without touching the cipher.
        if (key.length() != 16) {
            return null;
        } else {
            byte[] keyBytes = key.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, STRINGS[1]);
            Cipher cipher = Cipher.getInstance(STRINGS[0]);
            // The key bytes double as the IV, so a given key and plaintext always produce the same
            // output.
            IvParameterSpec ivSpec = new IvParameterSpec(key.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(plainText.getBytes());
            // NO_WRAP keeps the Base64 text on one line, matching the decode flag in decryptAes.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        }
    }

    public static void setSeed(int value) {
        seed = value;
    }

    public static byte[] decryptBytes(String key, byte[] data) {
        try {
            // Unlike the string methods, no IV is passed and any failure returns null instead of
            // throwing.
            byte[] keyBytes = key.getBytes(STRINGS[4]);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, STRINGS[1]);
            Cipher cipher = Cipher.getInstance(STRINGS[5]);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    // Encrypts everything after the 24-byte header and writes the new total length into the header.
    public static byte[] encryptPacket(byte[] packet, int mode) {
        // The packet must be at least 24 bytes; a shorter one makes bodyLength negative and the
        // array allocation throws, outside the try block.
        int bodyLength = packet.length - 24;
        byte[] header = new byte[24];
        byte[] body = new byte[bodyLength];
        System.arraycopy(packet, 0, header, 0, 24);
        System.arraycopy(packet, 24, body, 0, bodyLength);
        String key;
        // Mode 1 derives the key from SdkState.getUid(), mode 0 from seed; any other mode uses an
        // empty key string.
        if (mode == 1) {
            key = generateToken(SdkState.getUid());
        } else if (mode == 0) {
            key = generateToken(seed);
        } else {
            key = "";
        }

        byte[] result = null;

        try {
            byte[] keyBytes = key.getBytes(STRINGS[4]);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, STRINGS[1]);
            Cipher cipher = Cipher.getInstance(STRINGS[3]);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] encrypted = cipher.doFinal(body);
            int totalLength = encrypted.length + 24;
            result = new byte[totalLength];
            System.arraycopy(header, 0, result, 0, 24);
            System.arraycopy(encrypted, 0, result, 24, encrypted.length);
            // Only the low 16 bits of the total length are stored, big-endian, in bytes 0 and 1;
            // the top bit of byte 0 is then forced on. Example: 48 encrypted bytes give 72 =
            // 0x0048, stored as 0x80 and 0x48.
            result[0] = (byte) (totalLength >>> 8 & 255);
            result[1] = (byte) (totalLength & 255);
            result[0] = (byte) (result[0] | -128);
        } catch (Exception e) {
            // On failure the stack trace is printed and null is returned instead of a packet.
            e.printStackTrace();
        }

        return result;
    }

    public static String decryptAes(String cipherText, String key) {
        if (key == null) {
            return null;
        }
        try {
            // Null and wrong-length keys both return null, as do decryption and Base64 errors
            // caught below.
            if (key.length() != 16) {
                return null;
            }
            byte[] keyBytes = key.getBytes(STRINGS[6]);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, STRINGS[1]);
            Cipher cipher = Cipher.getInstance(STRINGS[0]);
            // The key spec uses the charset named by the table while the IV uses the platform
            // default encoding.
            IvParameterSpec ivSpec = new IvParameterSpec(key.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decrypted = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            // The decrypted bytes are decoded with the platform default charset.
            return new String(decrypted);
        } catch (Exception e) {
            return null;
        }
    }

    // Decodes the XOR-obfuscated string table and resets the token state.
    static {
        String[] decoded = new String[7];
        String encoded = "";
        int state = -1;
        int index = 0;

        decoding:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            boolean decodeNext = length <= 1;

            while (true) {
                if (decodeNext) {
                    int next = position;
                    while (true) {
                        char c = chars[position];
                        int keyIndex = next % 5;
                        // The XOR constant cycles through five values chosen by the character's
                        // position modulo 5.
                        chars[position] = (char) (c ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 99 : 89 : 116 : 2 : 127));
                        next++;
                        if (length != 0) {
                            break;
                        }
                        position = length;
                    }
                    position = next;
                    decodeNext = false;
                    continue;
                }

                if (length <= position) {
                    String value = new String(chars).intern();
                    // state starts at -1, so the default branch stores entry 0; each case then
                    // stores at index and advances both counters, until state 5 stores entry 6 and
                    // ends the loop.
                    switch (state) {
                        case 0:
                            decoded[index] = value;
                            encoded = "";
                            index = 2;
                            state = 1;
                            break;
                        case 1:
                            decoded[index] = value;
                            encoded = "";
                            index = 3;
                            state = 2;
                            break;
                        case 2:
                            decoded[index] = value;
                            encoded = "";
                            index = 4;
                            state = 3;
                            break;
                        case 3:
                            decoded[index] = value;
                            encoded = "";
                            state = 4;
                            index = 5;
                            break;
                        case 4:
                            decoded[index] = value;
                            index = 6;
                            encoded = "";
                            state = 5;
                            break;
                        case 5:
                            decoded[index] = value;
                            // The table is published only after all seven entries are filled, and
                            // token and seed get their starting values in the same step.
                            STRINGS = decoded;
                            token = "";
                            seed = 0;
                            break decoding;
                        default:
                            decoded[index] = value;
                            encoded = "";
                            state = 0;
                            index = 1;
                            break;
                    }
                    break;
                }

                decodeNext = true;
            }
        }
    }
}
