/*
 * Validation helpers that return TagAliasError codes, with 0 meaning valid.
 */
package cn.jpush.android.helper;

import java.util.Set;
import java.util.regex.Pattern;

import cn.jpush.android.api.TagAliasError;

/**
 * 别名与标签的检查: 1 到 40 字节的字母, 数字, 下划线或汉字
 */
public final class TagAliasChecker {
    private static final Pattern VALID = Pattern.compile("[\\w\\u4e00-\\u9fa5]+");

    /** 别名, 0 为合法 */
    public static int checkAlias(String alias) {
        return isValid(alias) ? 0 : TagAliasError.INVALID_ALIAS;
    }

    /** 标签集合, 0 为全部合法 */
    public static int checkTags(Set<String> tags) {
        // An empty set passes, since no tag can fail.
        for (String tag : tags) {
            if (!isValid(tag)) {
                return TagAliasError.INVALID_TAGS;
            }
        }
        return 0;
    }

    public static boolean isValid(String tag) {
        // Length counts bytes from getBytes, which is UTF-8 by default on Android: 13 CJK
        // characters make 39 bytes and pass, while 14 make 42 and fail. The + rejects an empty
        // string.
        return tag != null && tag.getBytes().length <= 40 && VALID.matcher(tag).matches();
    }
}
