/*
 * Copies an assets subtree to the file system by recursion. A path whose list() is non-empty is
 * treated as a folder, and each entry is copied under the matching destination path. Any other
 * path is opened as a file and streamed across. A path that cannot be opened becomes an empty
 * folder.
 */
package com.norvaro.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtils {

    /**
     * 把 assets 下的 assetDir 整个 (含子目录, 含空目录) 复制到 destDir
     */
    public static void copyFilesFromAssets(Context context, String assetDir, String destDir) {
        // Drops trailing slashes, so "www/" becomes "www" and joined child paths get a single
        // slash.
        String dir = assetDir.replaceAll("/+$", "");
        File dest = new File(destDir);
        try {
            String[] names = context.getAssets().list(dir);
            if (names != null && names.length > 0) {
                dest.mkdirs();
                for (String name : names) {
                    copyFilesFromAssets(context, dir + "/" + name, new File(dest, name).getPath());
                }
            } else {
                try (InputStream in = context.getAssets().open(dir)) {
                    dest.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(dest)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                } catch (IOException e) {
                    // an empty folder: list() gives nothing and open() fails
                    dest.mkdirs();
                }
            }
        } catch (IOException e) {
            // A failing list() is only printed, so that subtree is skipped and the caller is not
            // told.
            e.printStackTrace();
        }
    }
}
