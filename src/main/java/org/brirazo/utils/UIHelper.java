/*
 * Thin entry point that starts the download service with a file URL and notification title.
 */
package org.brirazo.utils;

import android.content.Context;

import org.brirazo.service.DownloadIntentService;

public class UIHelper {

    public static void openDownLoadService(Context context, String url, String tilte) {
        DownloadIntentService.startActionDownload(context, url, tilte);
    }
}
