/*
 * Creates, finds, writes and prunes files and cache directories for the app. getOrCreateCacheDir
 * uses external storage when StorageChecker.isMounted() reports it, building a path from the
 * storage root, a fixed segment, the package name and the cache type. Otherwise it prunes the
 * internal app directory (appDirSegment under getFilesDir) and hands off to getInternalDir.
 * findExternalDir builds the same external path without a trailing separator and returns it only
 * if it already exists. saveTextFile and saveBytesFile replace a file's whole content. The static
 * block sets the message array and then appDirSegment.
 */
package cn.jpush.android.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class FileUtil {
	
	/**
	 * Ten messages, indexes 0 to 9, filled by the static block below.
	 */
	private final static String[] strings;

    /**
     * 创建App文件夹的名字
     */
    public final static String appDirSegment;

    /**
     * 在app内部文件夹files下创建指定名称的文件夹
     *
     * @param context    上下文
     * @param subdirPath 子文件夹路径
     * @return 文件路径
     */
    public static String getFilesSubdirPath(Context context, String subdirPath) {
        // The files directory and subdirPath are joined with no separator in between, so
        // subdirPath must begin with one to name a child directory.
        final String filePath = context.getFilesDir() + "" + subdirPath;
        try {
            final File file = new File(filePath);
            if (!file.exists()) {
                // mkdir creates only the last path level, so missing parents make it fail quietly;
                // the path is returned either way.
                file.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath + "";
    }

    /**
     * 获取文件名
     *
     * @param filePath 文件的路径
     */
    public static String getFileName(String filePath) {
        // A null or empty path gives an empty name instead of an exception.
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        return filePath.substring(filePath.lastIndexOf("") + 1, filePath.length());
    }

    /**
     * 递归删除文件和文件夹
     */
    private static boolean deleteRecursively(File file) {
        try {
            // A path that does not exist reports false instead of throwing.
            if (!file.exists()) {
                return false;
            }

            if (file.isFile()) {
                return file.delete();
            }

            // Children are removed first because File.delete cannot remove a non-empty directory;
            // failures on children are ignored, and only the final delete decides the result.
            String[] filePathList = file.list();
            // list returns null for a non-directory or on an I/O error; then only the final delete
            // is tried.
            if (filePathList != null) {
                for (String filePath : filePathList) {
                    File childFile = new File(file, filePath);
                    if (childFile.isDirectory()) {
                        deleteRecursively(childFile);
                    } else {
                        childFile.delete();
                    }
                }
            }
            return file.delete();
        } catch (Exception e) {
            Logger.info(strings[0], strings[1]);
        }

        return false;
    }

    /**
     * 保存内容为文本的文件
     *
     * @param filePath 文件路径
     * @param content  内容
     * @param context  上下文
     * @return 是否保存成功
     */
    public static boolean saveTextFile(String filePath, String content, Context context) {
        if (context == null) {
            // The context is only checked for null here and is not otherwise used.
            throw new IllegalArgumentException(strings[9]);
        }
        FileOutputStream fileOutputStream = null;
        Logger.debug(strings[0], strings[8] + filePath + strings[6] + content);
        // An empty path or empty content returns false without touching the disk; the debug log
        // above already includes the content.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(content)) {
            return false;
        }

        try {
            final File file = new File(filePath);
            // FileOutputStream opens in overwrite mode, so any earlier content is replaced, not
            // appended to.
            if (!file.exists()) {
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file);
            try {
                // The charset name comes from strings[7]; an unknown name throws
                // UnsupportedEncodingException, an IOException, which is caught below and turns
                // into false.
                fileOutputStream.write(content.getBytes(strings[7]));
                fileOutputStream.flush();
            } finally {
                // The inner finally closes the stream even when write or flush fails, before the
                // outer catch runs.
                fileOutputStream.close();
            }
            return true;
        } catch (IOException e) {
            Logger.debug(strings[0], "", e);
        }
        return false;
    }

    /**
     * 保存内容为字节的文件
     *
     * @param filePath     文件路径
     * @param contentBytes 内容字节数组
     * @return 是否保存成功
     */
    public static boolean saveBytesFile(String filePath, byte[] contentBytes) throws IOException {
        FileOutputStream fileOutputStream = null;
        // An empty array returns false; unlike saveTextFile, I/O errors here reach the caller.
        if (TextUtils.isEmpty(filePath) || contentBytes.length <= 0) {
            return false;
        }

        final File file = new File(filePath);
        if (!file.exists()) {
            file.createNewFile();
        }
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(contentBytes);
            fileOutputStream.flush();
            return true;
        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    /**
     * 获取或创建文件缓存目录，外部存储空间为空时会默认缓存到内部存储
     *
     * @param context   上下文
     * @param cacheType 缓存类型
     * @return 返回文件缓存目录的绝对路径
     */
    public static String getOrCreateCacheDir(Context context, String cacheType) {
        try {
            // The external path ends with a separator, but the internal path from getInternalDir
            // does not, so callers see both forms.
            if (StorageChecker.isMounted()) {
                String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + strings[5] + context.getPackageName() +
                        File.separator + cacheType + File.separator;
                final File externalFile = new File(sdcardPath);
                if (!externalFile.exists()) {
                    externalFile.mkdirs();
                }
                return sdcardPath;
            } else {
                // appDirSegment starts and ends with a separator, so appending it to getFilesDir
                // names a child directory.
                String filePath = context.getFilesDir() + appDirSegment;
                File appDir = new File(filePath);
                if (appDir.exists() && appDir.isDirectory()) {
                    File[] files = appDir.listFiles();
                    // 目录过多时删除排序后的最后一个
                    if (files != null && files.length > 10) {
                        Arrays.sort(files, new FileAgeComparator());
                        deleteRecursively(files[files.length - 1]);
                    }
                }
                // Creates the cacheType subdirectory, with parents, under the same app directory
                // that was just pruned.
                String internalPath = getInternalDir(context, cacheType);
                return internalPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception in either branch ends here and yields an empty path.
        return "";
    }

    /**
     * 查找外部存储中已存在的缓存目录，不存在时返回空串
     */
    public static String findExternalDir(Context context, String cacheType) {
        try {
            if (StorageChecker.isMounted()) {
                String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + strings[5] + context.getPackageName() +
                        File.separator + cacheType;
                File externalFile = new File(sdcardPath);
                if (!externalFile.exists()) {
                    Logger.error(strings[0], strings[2]);
                    return "";
                } else {
                    return sdcardPath;
                }
            } else {
                // Without mounted external storage there is no fallback to internal storage.
                Logger.error(strings[0], strings[4]);
                return "";
            }
        } catch (Exception e) {
            Logger.error(strings[0], strings[3]);
            e.printStackTrace();
            return "";
        }
    }

    private static String getInternalDir(Context context, String cacheType) {
        // cacheType is appended directly after appDirSegment's trailing separator; mkdirs also
        // creates the app directory if it is missing.
        String filePath = context.getFilesDir() + appDirSegment + cacheType;

        try {
            final File internalFile = new File(filePath);
            if (!internalFile.exists()) {
                internalFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The path is returned even if mkdirs failed or threw.
        return filePath + "";
    }

    static {
        String[] decoded = new String[10];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        decoded[7] = decode("");
        decoded[8] = decode("");
        decoded[9] = decode("");
        strings = decoded;
        // appDirSegment is set after strings and places one decoded name between two
        // File.separator characters.
        appDirSegment = File.separator + decode("") + File.separator;
    }

    /**
     * 按字符位置异或还原字符串，至少处理第一个字符
     */
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its position modulo 5 (97, 86, 64, 63,
        // 115), and the result is interned; for example, position 6 uses 86.
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 115;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
