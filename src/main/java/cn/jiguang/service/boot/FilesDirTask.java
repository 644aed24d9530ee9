/*
 * Creates a named subdirectory inside the app's files directory on its own thread, started from
 * ServiceController.ensureFilesDir so the caller does not wait on disk work.
 */
package cn.jiguang.service.boot;

import android.content.Context;

import java.io.File;

final class FilesDirTask extends Thread {
    private static final String DIR_NAME;
    final Context context;

    // Builds the directory name.
    static {
        // Each character is XORed with one of five key values, picked by its position modulo 5,
        // and the interned result becomes DIR_NAME.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            do {
                int index = pos;
                while (true) {
                    char ch = chars[pos];
                    int keyIndex = index % 5;
                    chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 75 : 92 : 16 : 55 : 122));
                    index++;
                    if (length != 0) {
                        break;
                    }
                    pos = length;
                }
                pos = index;
            } while (length > pos);
        }
        DIR_NAME = new String(chars).intern();
    }

    FilesDirTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        File filesDir = this.context.getFilesDir();
        // A null files directory skips creation entirely, and the result of mkdirs is not checked.
        if (filesDir != null) {
            filesDir = new File(filesDir, DIR_NAME);
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }
        }
    }
}
