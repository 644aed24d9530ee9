package cn.jpush.android.d;

import java.util.Set;
import java.util.regex.Pattern;

import cn.jpush.android.api.b;

/**
 * 别名与标签的检查: 1 到 40 字节的字母, 数字, 下划线或汉字
 */
public final class h {
    private static final Pattern VALID = Pattern.compile("[\\w\\u4e00-\\u9fa5]+");

    /** 别名, 0 为合法 */
    public static int b(String alias) {
        return a(alias) ? 0 : b.b;
    }

    /** 标签集合, 0 为全部合法 */
    public static int a(Set<String> tags) {
        for (String tag : tags) {
            if (!a(tag)) {
                return b.c;
            }
        }
        return 0;
    }

    public static boolean a(String tag) {
        return tag != null && tag.getBytes().length <= 40 && VALID.matcher(tag).matches();
    }
}
