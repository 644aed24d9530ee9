package com.norvaro.choice;

import lombok.Data;

/**
 * 列表项: 名称和索引字母 ("A".."Z" 或 "#")
 */
@Data
public class SortModel {
    private String name;
    /**
     * This must be non-empty. PinyinComparator compares it, and SortAdapter reads charAt(0).
     */
    private String sortLetters;
}
