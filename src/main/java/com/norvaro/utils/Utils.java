/*
 * Static helpers for empty checks, detecting Chinese characters, deleting a file and toggling an
 * activity's full-screen window flag.
 */
package com.norvaro.utils;

import android.app.Activity;
import android.view.WindowManager;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

public class Utils {

    /**
     * null, 空字符串, 空集合或空 Map 为 true; 其他对象 (包括数字 0) 为 false
     */
    public static boolean isNullOrEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        // Arrays are not covered: an empty array is none of these types and returns false.
        return obj instanceof Map && ((Map<?, ?>) obj).isEmpty();
    }

    /**
     * 是否含有中文字符
     */
    public static boolean checkNameChinese(String name) {
        // Matches any single character from U+4E00 to U+9FA5 anywhere in the string. The pattern
        // is compiled on each call, and a null name throws.
        return Pattern.compile("[\u4e00-\u9fa5]").matcher(name).find();
    }

    public static boolean deleteFile(String path) {
        // Returns false when nothing was deleted, for example when the path does not exist or is a
        // non-empty folder.
        return new File(path).delete();
    }

    /**
     * 全屏或取消全屏
     */
    public static void makeWindowFull(boolean full, Activity activity) {
        if (full) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
