/*
 * Keeps one process-wide store for records kept in a single SQLite table, reached through
 * getInstance and backed by a CacheDbOpenHelper. Callers must call openDatabase first: it sets the
 * shared database handle that every insert, update, query and clear method uses, and close
 * releases it. All instance methods are synchronized on the store, so calls from different threads
 * run one at a time. Table name, column keys and SQL fragments come from the strings table built
 * in the static initializer, and columns is the projection used by queryByName. Database errors
 * are caught inside the data methods, which then return 0, false or null, or nothing for clearAll.
 */
package cn.jiguang.stat.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jiguang.log.Log2;

public final class CacheStore {
    /**
     * Filled once with 23 entries by the static block: slot 9 is the table name, slots 13, 4, 14,
     * 12, 5, 7, 11, 10, 8, 15 and 6 are the column keys written by insert and update, and the
     * remaining slots hold SQL text and log strings.
     */
    private static String[] strings;
    /**
     * Twelve entries: slot 0 is the key insert uses for name, slot 1 is a separately decoded
     * entry, and slots 2 to 11 follow insert's remaining keys in the same order.
     */
    public static final String[] columns;
    private static CacheStore instance;
    /**
     * Assigned as the last step of the static block, so it exists before getInstance can run; it
     * guards only the creation of instance.
     */
    private static Object lock;
    private Context context;
    private CacheDbOpenHelper helper;
    /**
     * Null until an open succeeds; each successful open replaces it, so the last openDatabase call
     * decides which handle later operations use.
     */
    private SQLiteDatabase database;

    // Decodes the obfuscated string table, then builds the column list from it.
    static {
        String[] table = new String[23];
        String encoded = "";
        int stage = -1;
        int index = 0;
        decoding: while (true) {
            char[] chars = encoded.toCharArray();
            int length;
            int pos;
            int decodePending;
            if ((length = chars.length) <= 1) {
                pos = 0;
                decodePending = 1;
            } else {
                pos = 0;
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
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 76 : 28 : 8 : 32 : 56));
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
                    // Stage -1, handled by default, fills slot 0, and stages 0 to 20 each fill the
                    // next slot; for example, stage 3 stores at index 4 and moves on to index 5.
                    // These cases continue the outer loop directly, so the index = 1 line after
                    // the switch is skipped.
                    switch (stage) {
                        case 0:
                            table[index] = decoded;
                            encoded = "";
                            index = 2;
                            stage = 1;
                            continue decoding;
                        case 1:
                            table[index] = decoded;
                            encoded = "";
                            index = 3;
                            stage = 2;
                            continue decoding;
                        case 2:
                            table[index] = decoded;
                            encoded = "";
                            stage = 3;
                            index = 4;
                            continue decoding;
                        case 3:
                            table[index] = decoded;
                            encoded = "";
                            stage = 4;
                            index = 5;
                            continue decoding;
                        case 4:
                            table[index] = decoded;
                            encoded = "";
                            index = 6;
                            stage = 5;
                            continue decoding;
                        case 5:
                            table[index] = decoded;
                            encoded = "";
                            index = 7;
                            stage = 6;
                            continue decoding;
                        case 6:
                            table[index] = decoded;
                            encoded = "";
                            stage = 7;
                            index = 8;
                            continue decoding;
                        case 7:
                            table[index] = decoded;
                            encoded = "";
                            index = 9;
                            stage = 8;
                            continue decoding;
                        case 8:
                            table[index] = decoded;
                            encoded = "";
                            stage = 9;
                            index = 10;
                            continue decoding;
                        case 9:
                            table[index] = decoded;
                            encoded = "";
                            index = 11;
                            stage = 10;
                            continue decoding;
                        case 10:
                            table[index] = decoded;
                            encoded = "";
                            index = 12;
                            stage = 11;
                            continue decoding;
                        case 11:
                            table[index] = decoded;
                            encoded = "";
                            index = 13;
                            stage = 12;
                            continue decoding;
                        case 12:
                            table[index] = decoded;
                            encoded = "";
                            index = 14;
                            stage = 13;
                            continue decoding;
                        case 13:
                            table[index] = decoded;
                            encoded = "";
                            index = 15;
                            stage = 14;
                            continue decoding;
                        case 14:
                            table[index] = decoded;
                            encoded = "";
                            stage = 15;
                            index = 16;
                            continue decoding;
                        case 15:
                            table[index] = decoded;
                            encoded = "";
                            stage = 16;
                            index = 17;
                            continue decoding;
                        case 16:
                            table[index] = decoded;
                            encoded = "";
                            stage = 17;
                            index = 18;
                            continue decoding;
                        case 17:
                            table[index] = decoded;
                            encoded = "";
                            stage = 18;
                            index = 19;
                            continue decoding;
                        case 18:
                            table[index] = decoded;
                            encoded = "";
                            stage = 19;
                            index = 20;
                            continue decoding;
                        case 19:
                            table[index] = decoded;
                            encoded = "";
                            stage = 20;
                            index = 21;
                            continue decoding;
                        case 20:
                            table[index] = decoded;
                            index = 22;
                            encoded = "";
                            stage = 21;
                            continue decoding;
                        case 21:
                            table[index] = decoded;
                            strings = table;
                            // Once all 23 entries exist, the table variable is reused for the
                            // 12-entry columns array; breaking out of the switch sets index to 1,
                            // so the next decoded string becomes columns[1].
                            table = new String[12];
                            table[0] = CacheStore.strings[13];
                            stage = 22;
                            encoded = "";
                            break;
                        case 22:
                            {
                                table[index] = decoded;
                                // The rest of columns is copied from entries decoded earlier.
                                String[] decodedStrings = CacheStore.strings;
                                table[2] = decodedStrings[4];
                                table[3] = decodedStrings[14];
                                table[4] = decodedStrings[12];
                                table[5] = decodedStrings[5];
                                table[6] = decodedStrings[7];
                                table[7] = decodedStrings[11];
                                table[8] = decodedStrings[10];
                                table[9] = decodedStrings[8];
                                table[10] = decodedStrings[15];
                                table[11] = decodedStrings[6];
                                columns = table;
                                lock = new Object();
                                break decoding;
                            }
                        default:
                            table[index] = decoded;
                            encoded = "";
                            stage = 0;
                            break;
                    }
                    index = 1;
                    break;
                }
                decodePending = 1;
            }
        }
    }

    /**
     * Only builds the helper; no database is opened until openDatabase is called.
     */
    private CacheStore(Context context) {
        this.context = context;
        this.helper = new CacheDbOpenHelper(context);
    }

    public static CacheStore getInstance(Context context) {
        // The first context passed wins: later calls return the existing store and ignore their
        // argument.
        synchronized (lock) {
            if (instance == null) {
                instance = new CacheStore(context);
            }
        }
        return instance;
    }

    /**
     * On failure the error is logged with its message and false is returned, leaving database at
     * its previous value, which is null if nothing was opened before.
     */
    private synchronized boolean openWritable() {
        try {
            this.database = this.helper.getWritableDatabase();
        } catch (Exception e) {
            Log2.error(strings[1], strings[20] + e.getMessage());
            return false;
        }
        return true;
    }

    private synchronized boolean openReadable() {
        try {
            this.database = this.helper.getReadableDatabase();
        } catch (Exception e) {
            Log2.error(strings[1], strings[21] + e.getMessage());
            return false;
        }
        return true;
    }

    public final synchronized long insert(String name, String tag, String action, String value, String detail, int count, int duration, int retries, int state, int code, int flags) {
        long rowId;
        ContentValues contentValues = new ContentValues();
        contentValues.put(strings[13], name);
        contentValues.put(strings[4], tag);
        contentValues.put(strings[14], action);
        contentValues.put(strings[12], value);
        contentValues.put(strings[5], detail);
        contentValues.put(strings[7], Integer.valueOf(count));
        contentValues.put(strings[11], Integer.valueOf(duration));
        contentValues.put(strings[10], Integer.valueOf(retries));
        contentValues.put(strings[8], Integer.valueOf(state));
        contentValues.put(strings[15], Integer.valueOf(code));
        contentValues.put(strings[6], Integer.valueOf(flags));
        // Starts at 0, so a thrown exception, including one from a call before openDatabase,
        // yields 0. SQLiteDatabase.insert itself reports a failed insert as -1, and any positive
        // value is the new row ID.
        rowId = 0;
        try {
            rowId = this.database.insert(strings[9], null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * Reads whatever row the cursor is already on and never moves it; the query methods here leave
     * their cursors on the first row.
     */
    public final synchronized StatRecord parseEntry(Cursor cursor) {
        StatRecord statRecord;
        // A null cursor or one with no rows gives null after a debug log.
        if (cursor == null || cursor.getCount() == 0) {
            Log2.debug(strings[1], strings[0]);
            statRecord = null;
        } else {
            statRecord = new StatRecord();
            // Columns are read by fixed positions 1 to 11, not by name. If one read throws, the
            // fields set so far stay, and the partly filled record is still logged and returned.
            try {
                statRecord.setName(cursor.getString(1));
                statRecord.setTag(cursor.getString(2));
                statRecord.setAction(cursor.getString(3));
                statRecord.setValue(cursor.getString(4));
                statRecord.setDetail(cursor.getString(5));
                statRecord.setCount(cursor.getInt(6));
                statRecord.setDuration(cursor.getInt(7));
                statRecord.setRetries(cursor.getInt(8));
                statRecord.setState(cursor.getInt(9));
                statRecord.setCode(cursor.getInt(10));
                statRecord.setFlags(cursor.getInt(11));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log2.info(strings[1], statRecord.toString());
        }
        return statRecord;
    }

    /**
     * Closes the shared handle but keeps the field, so data calls made before the next
     * openDatabase hit a closed database and fall into their catch blocks.
     */
    public final synchronized void close() {
        if (this.database != null) {
            this.database.close();
        }
    }

    public final synchronized boolean exists(String name) {
        boolean found;
        // The name is appended straight into the SQL text, with no bound arguments.
        String query = strings[3] + name + "";
        Cursor cursor = null;
        found = false;
        try {
            cursor = this.database.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // Any nonzero value in the first column of the first row means found. With no
                // rows, getInt throws, the catch absorbs it and the result stays false.
                if (cursor.getInt(0) != 0) {
                    found = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    public final synchronized boolean openDatabase(boolean writeable) {
        return writeable ? openWritable() : openReadable();
    }

    public final synchronized int queryColumnValue(boolean oldCache) {
        String query;
        int result = 0;
        Cursor cursor = null;
        // True selects the key insert fills from duration, false the one filled from count. For
        // example, true builds strings[17] + strings[11] + strings[16].
        String column = oldCache ? strings[11] : strings[7];
        query = strings[17] + column + strings[16];
        try {
            cursor = this.database.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // Only the first column of the first row is returned; an empty result makes getInt
                // throw, so the result stays 0, the same as on any other error.
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public final synchronized Cursor queryByName(String name) {
        Cursor cursor;
        cursor = null;
        try {
            String selection = strings[19] + name + "";
            // A distinct query with the columns projection and no grouping, order or limit. The
            // returned cursor stays open for the caller to close, and it is null if the query
            // throws.
            cursor = this.database.query(true, strings[9], columns, selection, null, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public final synchronized void clearAll() {
        String query = strings[18];
        try {
            // Any error, including having no open database, is printed and ignored.
            this.database.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized boolean update(String name, String tag, String action, String value, String detail, int count, int duration, int retries, int state, int code, int flags) {
        // Same selection as queryByName, so it targets the rows that query would return.
        String selection = strings[19] + name + "";
        ContentValues contentValues = new ContentValues();
        contentValues.put(strings[13], name);
        contentValues.put(strings[4], tag);
        contentValues.put(strings[14], action);
        contentValues.put(strings[12], value);
        contentValues.put(strings[5], detail);
        contentValues.put(strings[7], Integer.valueOf(count));
        contentValues.put(strings[11], Integer.valueOf(duration));
        contentValues.put(strings[10], Integer.valueOf(retries));
        contentValues.put(strings[8], Integer.valueOf(state));
        contentValues.put(strings[15], Integer.valueOf(code));
        contentValues.put(strings[6], Integer.valueOf(flags));
        boolean updated = false;
        try {
            // True only when at least one row changed; no matching row or an error gives false.
            // The name column is rewritten with the same name it was matched on.
            if (this.database.update(strings[9], contentValues, selection, null) > 0) {
                updated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }

    public final synchronized Cursor queryAll() {
        Cursor cursor = null;
        // Runs slot 2 as raw SQL. The cursor is left open on its first row for the caller to
        // close, or is null after an error.
        String query = strings[2];
        try {
            cursor = this.database.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public final synchronized Cursor queryRecent() {
        Cursor cursor = null;
        // Same pattern as queryAll, using slot 22.
        String query = strings[22];
        try {
            cursor = this.database.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
}
