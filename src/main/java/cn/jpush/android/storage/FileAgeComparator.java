/*
 * Sorts files newest first by last-modified time.
 */
package cn.jpush.android.storage;

import java.io.File;
import java.util.Comparator;

/**
 * 新的在前, 最旧的排在最后
 */
final class FileAgeComparator implements Comparator<File> {

    @Override
    public int compare(File a, File b) {
        // Swapping the arguments reverses Long.compare's ascending order, so larger timestamps
        // come first.
        return Long.compare(b.lastModified(), a.lastModified());
    }
}
