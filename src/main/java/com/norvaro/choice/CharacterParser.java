/*
 * Converts a string to plain lowercase pinyin one char at a time through pinyin4j, using one
 * shared output format. Each Chinese character is replaced by its first listed reading with no
 * tone. Any char pinyin4j has no reading for is copied through as it is.
 */
package com.norvaro.choice;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音: 小写, 不带声调, 不加分隔符, 非汉字原样保留
 */
public class CharacterParser {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share the one format below.
     */
    private static CharacterParser characterParser = new CharacterParser();

    /**
     * The format is set up once in the constructor and then only read.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public static CharacterParser getInstance() {
        return characterParser;
    }

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as the letter "v", so every output char stays plain ASCII for Chinese
        // input.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        // chs must not be null; an empty string gives "".
        for (char c : chs.toCharArray()) {
            String[] pinyins = null;
            try {
                // A polyphonic character returns several readings, and only the first is used
                // below. Non-Chinese chars such as "A" or "3" give null.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // On a format error pinyins stays null, so the char is appended unchanged instead
                // of being dropped.
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                buffer.append(pinyins[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
