/*
 * Static helpers that read and write single int, long, String and boolean values in one named
 * SharedPreferences file shared by every caller. Each call first checks that the context is
 * non-null, and then initPrefs obtains or refreshes the shared handle before the read or write.
 * With a null context, writes are dropped and reads return the caller's default, after two warning
 * logs. Writes go through apply, so in-memory values change at once and the file is written in the
 * background.
 */
package cn.jiguang.stat.model;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jiguang.core.AppConstants;
import cn.jiguang.log.Log2;

public final class SharedPrefs {

    /**
     * Four entries built once by the static block: slot 0 is the preferences file name, slot 2 the
     * log tag, and slots 1 and 3 the warnings logged for a rejected call and for a null context.
     */
    private static final String[] strings;

    /**
     * One handle for the whole process, shared by all methods; it starts null and is first set by
     * initPrefs.
     */
    private static SharedPreferences prefs;

    // Decodes the obfuscated string table.
    static {
        String[] table = new String[4];
        String encoded = "";
        int stage = -1;
        int index = 0;
        decoding: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int decodePending;
            if (length <= 1) {
                decodePending = 1;
            } else {
                decodePending = 0;
            }
            while (true) {
                if (decodePending != 0) {
                    int next = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = next % 5;
                        // XORs one character per pass with one of five fixed values, chosen by the
                        // character's position modulo 5.
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 75 : 98 : 109 : 125 : 37));
                        next++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = next;
                    decodePending = 0;
                    continue;
                }
                if (length <= pos) {
                    String decoded = new String(chars).intern();
                    // Stage -1 fills slot 0, stages 0 and 1 fill slots 1 and 2, and stage 2 fills
                    // slot 3, publishes the table and clears prefs.
                    if (stage != 0) {
                        if (stage != 1) {
                            if (stage == 2) {
                                table[index] = decoded;
                                strings = table;
                                prefs = null;
                                break decoding;
                            }
                            table[index] = decoded;
                            encoded = "";
                            stage = 0;
                            index = 1;
                        } else {
                            table[index] = decoded;
                            encoded = "";
                            index = 3;
                            stage = 2;
                        }
                    } else {
                        table[index] = decoded;
                        encoded = "";
                        index = 2;
                        stage = 1;
                    }
                    break;
                }
                decodePending = 1;
            }
        }
    }

    public static void putInt(Context context, String name, int value) {
        if(isContextValid(context)){
            initPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(name, value);
            editor.apply();
        }else {
            // Reached only for a null context, after isContextValid has logged its own warning, so
            // the value is dropped.
            Log2.warn(strings[2], strings[1]);
        }
    }

    public static void putLong(Context context, String name, long value) {
        if(isContextValid(context)){
            initPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(name, value);
            editor.apply();
        }else {
            Log2.warn(strings[2], strings[1]);
        }
    }

    public static void putString(Context context, String name, String value) {
        if(isContextValid(context)){
            initPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(name, value);
            editor.apply();
        }else {
            Log2.warn(strings[2], strings[1]);
        }
    }

    public static void putBoolean(Context context, String name, boolean value) {
        if(isContextValid(context)){
            initPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(name, value);
            editor.apply();
        }else {
            Log2.warn(strings[2], strings[1]);
        }
    }

    private static boolean isContextValid(Context context){
        if(context == null){
            // Logged through warnAlways, separately from the warn that each caller adds next.
            Log2.warnAlways(strings[2], strings[3]);
            return false;
        }
        return true;
    }

    public static int getInt(Context context, String name, int defValue) {
        if(isContextValid(context)){
            initPrefs(context);
            return prefs.getInt(name, defValue);
        }else {
            Log2.warn(strings[2], strings[1]);
            // For example, getInt(null, key, 5) returns 5 without touching the preferences file.
            return defValue;
        }

    }

    public static long getLong(Context context, String name, long defValue) {
        if(isContextValid(context)){
            initPrefs(context);
            return prefs.getLong(name, defValue);
        }else {
            Log2.warn(strings[2], strings[1]);
            return defValue;
        }

    }

    public static String getString(Context context, String name, String defValue) {
        if(isContextValid(context)){
            initPrefs(context);
            return prefs.getString(name, defValue);
        }else {
            Log2.warn(strings[2], strings[1]);
            return defValue;
        }

    }

    public static boolean getBoolean(Context context, String name, boolean defValue) {
        if(isContextValid(context)){
            initPrefs(context);
            return prefs.getBoolean(name, defValue);
        }else {
            Log2.warn(strings[2], strings[1]);
            return defValue;
        }

    }

    private static void initPrefs(Context context) {
        // Reuse of the cached handle depends on AppConstants.thirdService: when it is null, the
        // handle is fetched again on every call; otherwise the first one is kept.
        boolean enableThirdService = AppConstants.thirdService != null;
        if (prefs != null) {
            if (!enableThirdService) {
                // Fetching again with MODE_MULTI_PROCESS lets the framework reload the file if
                // another process changed it since the last load.
                prefs = context.getSharedPreferences(strings[0], Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            }
        } else {
            prefs = context.getSharedPreferences(strings[0], Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }
    }
}
