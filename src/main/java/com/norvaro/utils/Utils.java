package com.norvaro.utils;

import java.util.regex.Pattern;

public class Utils {

    /**
     * 是否含有中文字符
     */
    public static boolean checkNameChinese(String name) {
        return Pattern.compile("[\u4e00-\u9fa5]").matcher(name).find();
    }
}
