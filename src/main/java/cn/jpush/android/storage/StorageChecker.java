/*
 * True only when the external storage state is exactly MEDIA_MOUNTED, so read-only media counts as
 * unavailable.
 */
package cn.jpush.android.storage;

import android.os.Environment;

/**
 * 外部存储是否可用
 */
final class StorageChecker {

    static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
