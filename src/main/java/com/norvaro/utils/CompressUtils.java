/*
 * Holds small path and file-read helpers and a streaming reader for gzip-compressed tar archives.
 * unTarGzFile reads 512-byte headers with readBlock and takes text fields out of them with field.
 * It uses copy both to write an entry's data and to skip data or padding it does not keep, so the
 * stream stays aligned on 512-byte blocks.
 */
package com.norvaro.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * 文件名与文件内容的小工具, 以及 .tar.gz 的解压
 */
public class CompressUtils {

    /**
     * 路径的最后一段, 如 "/a/b/x.tar.gz" 得到 "x.tar.gz"
     */
    public static String getFileName(String path) {
        // With no slash, lastIndexOf gives -1 and the whole string comes back.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 去掉最后一个扩展名, 如 "x.tar.gz" 得到 "x.tar"
     */
    public static String getFileBaseName(String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot, such as ".profile", whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * 整个文件的文本 (UTF-8), 读不到时为 ""
     */
    public static String readToString(String path) {
        try (InputStream in = new FileInputStream(path)) {
            // The buffer is sized from File.length(). A file that yields fewer bytes makes
            // readFully throw, which also ends in "".
            return new String(readFully(in, new File(path).length()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static byte[] readFully(InputStream in, long size) throws IOException {
        byte[] data = new byte[(int) size];
        int off = 0;
        for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
            off += n;
        }
        if (off < data.length) throw new IOException("unexpected end of file");
        return data;
    }

    /**
     * 把 .tar.gz 解到 destDir 下, 保留条目的相对路径; 指向 destDir 之外的条目被拒绝
     */
    public static boolean unTarGzFile(File archive, String destDir) throws IOException {
        // Canonical paths on both sides let the prefix check below compare resolved paths, with
        // ".." and links already applied.
        File dest = new File(destDir).getCanonicalFile();
        try (InputStream in = new BufferedInputStream(new GZIPInputStream(new FileInputStream(archive)))) {
            byte[] header = new byte[512];
            while (true) {
                // Stops at the end of the stream, or at a header whose first byte is zero, as in
                // the zero blocks that end a tar archive.
                if (readBlock(in, header) < 512 || header[0] == 0) {
                    return true;
                }
                String name = field(header, 0, 100);
                String prefix = field(header, 345, 155);
                // The ustar prefix field, when set, is joined in front of the name to allow paths
                // longer than 100 bytes.
                if (!prefix.isEmpty()) name = prefix + "/" + name;
                // Size is octal text, so "00000001750" parses as 1000. An empty field reads as 0.
                long size = Long.parseLong(field(header, 124, 12).trim().isEmpty() ? "0" : field(header, 124, 12).trim(), 8);
                char type = (char) header[156];
                File target = new File(dest, name).getCanonicalFile();
                // Appending the separator keeps a sibling such as /data/out2 from passing for
                // /data/out. An entry like "../x" resolves outside and is refused.
                if (!target.getPath().startsWith(dest.getPath() + File.separator) && !target.equals(dest)) {
                    throw new IOException("entry outside the target folder: " + name);
                }
                if (type == '5') {
                    target.mkdirs();
                } else if (type == '0' || type == 0) {
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        copy(in, out, size);
                    }
                } else {
                    copy(in, null, size);
                }
                // Data is padded to a whole block. A 1000-byte entry leaves 1000 % 512 = 488, so
                // 24 bytes are skipped and the next header starts 1024 bytes after the data began.
                // A size that is a multiple of 512 skips nothing.
                long pad = (512 - size % 512) % 512;
                copy(in, null, pad);
            }
        }
    }

    private static int readBlock(InputStream in, byte[] block) throws IOException {
        int off = 0;
        for (int n; off < block.length && (n = in.read(block, off, block.length - off)) > 0; ) {
            off += n;
        }
        return off;
    }

    private static String field(byte[] header, int off, int len) {
        // Reads up to the first NUL or the end of the field, whichever comes first.
        int end = off;
        while (end < off + len && header[end] != 0) end++;
        return new String(header, off, end - off, StandardCharsets.UTF_8);
    }

    /**
     * With out null the bytes are only consumed. A stream that ends before size bytes raises an
     * IOException.
     */
    private static void copy(InputStream in, OutputStream out, long size) throws IOException {
        byte[] buf = new byte[8192];
        while (size > 0) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, size));
            if (n < 0) throw new IOException("unexpected end of archive");
            if (out != null) out.write(buf, 0, n);
            size -= n;
        }
    }
}
