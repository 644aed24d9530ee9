/*
 * Defines two directory paths under external storage, each ending with a separator so that a file
 * name can be appended; the download directory receives files saved by the download service.
 */
package org.brirazo.app;

import android.os.Environment;

import java.io.File;

public class AppConfig {
    /**
     * 图片默认保存路径
     */
    public static final String DEFAULT_SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory()
            + File.separator + "org/brirazo" + File.separator + "osc_img" + File.separator;
    /**
     * 应用程序默认下载路径
     */
    public static final String DEFAULT_SAVE_FILE_PATH = Environment.getExternalStorageDirectory()
            + File.separator + "org/brirazo" + File.separator + "download" + File.separator;
}
