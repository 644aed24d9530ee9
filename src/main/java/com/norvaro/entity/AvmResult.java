/*
 * Holds the result and file name reported once a file download ends.
 */
package com.norvaro.entity;

import lombok.Data;

/**
 * 文件下载完成后合成的 avm_result 数据
 */
@Data
public class AvmResult {
    private String result;
    private String file;
}
