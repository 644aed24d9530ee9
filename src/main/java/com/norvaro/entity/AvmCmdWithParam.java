package com.norvaro.entity;

import java.io.FileOutputStream;

import lombok.Data;

/**
 * 正在进行的 AVM 命令 (cmd 为已发出的 JSON) 和文件下载的状态: 目标 path+file, 期望 size, 已写入 writeSize, 打开的文件流 out
 */
@Data
public class AvmCmdWithParam {
    private String cmd;
    private int operation;
    private String file;
    private String md5;
    private String name;
    private int size;
    /**
     * This counts up toward size as data is written to out.
     */
    private int writeSize;
    private String path;
    private FileOutputStream out;
}
