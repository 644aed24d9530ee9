/*
 * A mutable value object with five string fields and six int fields, each read and written through
 * its own getter and setter without validation. Strings start empty and ints start at zero, so an
 * unset field reads as "" or 0. toString builds a single line that puts a label from the string
 * table before each field value.
 */
package cn.jiguang.stat.model;

public final class StatRecord {
    /**
     * Eleven labels filled once by the static block and read only by toString.
     */
    private static final String[] STRINGS;
    /**
     * Starting strings at "" rather than null means a fresh record never prints null. A setter
     * given null does store it, and toString then prints the text null.
     */
    private String name = "";
    private String tag = "";
    private String action = "";
    private String value = "";
    private String detail = "";
    /**
     * The int fields accept any value, negatives included; no setter checks ranges.
     */
    private int count = 0;
    private int duration = 0;
    private int retries = 0;
    private int state = 0;
    private int code = 0;
    private int flags = 0;

    // Builds the string table.
    static {
        // Uses the same decoding state machine as the other classes, with its own five-entry key.
        // The first pass fills slot 0, step k fills slot k+1, and step 9 publishes slots 0 to 10
        // in order.
        String[] decoded = new String[11];
        String encoded = "";
        int step = -1;
        int slot = 0;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int pending;
            if (length <= 1) {
                pending = 1;
            } else {
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int index = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = index % 5;
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 42 : 8 : 67 : 96 : 19));
                        index++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = index;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String text = new String(chars).intern();
                    switch (step) {
                        case 0:
                            decoded[slot] = text;
                            encoded = "";
                            slot = 2;
                            step = 1;
                            break;
                        case 1:
                            decoded[slot] = text;
                            encoded = "";
                            slot = 3;
                            step = 2;
                            break;
                        case 2:
                            decoded[slot] = text;
                            encoded = "";
                            slot = 4;
                            step = 3;
                            break;
                        case 3:
                            decoded[slot] = text;
                            encoded = "";
                            step = 4;
                            slot = 5;
                            break;
                        case 4:
                            decoded[slot] = text;
                            encoded = "";
                            slot = 6;
                            step = 5;
                            break;
                        case 5:
                            decoded[slot] = text;
                            encoded = "";
                            step = 6;
                            slot = 7;
                            break;
                        case 6:
                            decoded[slot] = text;
                            encoded = "";
                            slot = 8;
                            step = 7;
                            break;
                        case 7:
                            decoded[slot] = text;
                            encoded = "";
                            step = 8;
                            slot = 9;
                            break;
                        case 8:
                            decoded[slot] = text;
                            slot = 10;
                            encoded = "";
                            step = 9;
                            break;
                        case 9:
                            decoded[slot] = text;
                            STRINGS = decoded;
                            break decode;
                        default:
                            decoded[slot] = text;
                            encoded = "";
                            step = 0;
                            slot = 1;
                            break;
                    }
                    break;
                }
                pending = 1;
            }
        }
    }

    public final String getName() {
        return this.name;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final String getTag() {
        return this.tag;
    }

    /**
     * This class fixes no unit for duration; getDuration returns exactly what was last passed
     * here, or 0.
     */
    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final void setTag(String value) {
        this.tag = value;
    }

    public final String getAction() {
        return this.action;
    }

    public final void setRetries(int retries) {
        this.retries = retries;
    }

    public final void setAction(String value) {
        this.action = value;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final String getDetail() {
        return this.detail;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setDetail(String detail) {
        this.detail = detail;
    }

    public final int getCount() {
        return this.count;
    }

    /**
     * flags is replaced as a whole int; no bit operations are applied in this class.
     */
    public final void setFlags(int value) {
        this.flags = value;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final int getRetries() {
        return this.retries;
    }

    public final int getState() {
        return this.state;
    }

    public final int getCode() {
        return this.code;
    }

    public final int getFlags() {
        return this.flags;
    }

    @Override
    public final String toString() {
        // Fields appear in declaration order, name through flags, each preceded by its label. The
        // labels are taken in index order 7, 6, 10, 5, 1, 3, 2, 9, 8, 4, 0, so a new field needs
        // both a new slot and a place in this chain. Ints are appended in decimal: a count of 3
        // adds the digit 3 right after STRINGS[3], and a code of -5 adds -5 after STRINGS[4].
        return STRINGS[7] + this.name + STRINGS[6] + this.tag + STRINGS[10] + this.action + STRINGS[5] + this.value + STRINGS[1] + this.detail + STRINGS[3] + this.count + STRINGS[2] + this.duration + STRINGS[9] + this.retries + STRINGS[8] + this.state + STRINGS[4] + this.code + STRINGS[0] + this.flags + "";
    }
}
