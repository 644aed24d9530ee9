/*
 * Opens a local SQLite database through Android's SQLiteOpenHelper, taking the file name and every
 * statement it runs from a string table built once in the static initializer. The framework calls
 * onCreate when the file is new, onUpgrade when the stored version is below 1, and onDowngrade
 * when it is above. onUpgrade chains into onCreate after its own statement.
 */
package cn.jiguang.stat.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jiguang.log.Log2;

final class CacheDbOpenHelper extends SQLiteOpenHelper {
    /**
     * Five entries, each written once by the static block: slot 3 names the database file, slot 2
     * is run by onCreate, slot 4 is run by onUpgrade, and slots 1 and 0 are the tag and message
     * logged when creation fails.
     */
    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] table = new String[5];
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
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 38 : 111 : 1 : 65 : 17));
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
                    // Starting at stage -1 the result goes to slot 0, then stages 0 to 3 fill
                    // slots 1 to 4; stage 3 also publishes the table and leaves the block.
                    if (stage != 0) {
                        if (stage != 1) {
                            if (stage != 2) {
                                if (stage == 3) {
                                    table[index] = decoded;
                                    strings = table;
                                    break decoding;
                                }
                                table[index] = decoded;
                                encoded = "";
                                stage = 0;
                                index = 1;
                            } else {
                                table[index] = decoded;
                                index = 4;
                                encoded = "";
                                stage = 3;
                            }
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

    public CacheDbOpenHelper(Context context) {
        this(context, strings[3], null, 1);
    }

    private CacheDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Always uses the default cursor factory and schema version 1; the factory and version
        // arguments are not passed on.
        super(context, name, null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        try {
            database.execSQL(strings[2]);
        } catch (Exception e) {
            // The exception is logged and not rethrown, so opening the database still completes.
            Log2.verbose(strings[1], strings[0]);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // An exception from this statement propagates to the framework and onCreate is then
        // skipped.
        database.execSQL(strings[4]);
        onCreate(database);
    }

    /**
     * The empty body replaces the base helper's default, which throws on a downgrade, so a file
     * with a higher stored version opens unchanged.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
