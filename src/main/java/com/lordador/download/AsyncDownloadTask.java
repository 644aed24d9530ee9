/*
 * Streams an HTTP response to a file in 8 KB chunks on a background thread and publishes
 * whole-percent progress to the UI thread. The index parameter selects both the URL and the
 * progress bar, so the two static lists must stay aligned.
 */
package com.lordador.download;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载 listUri 中第 index 个地址到手机 car 目录, 进度显示在 listPb 的第 index 个进度条上; 参数为 index
 */
public class AsyncDownloadTask extends AsyncTask<String, Integer, Boolean> {
    public static List<String> listUri = new ArrayList<>();
    public static List<ProgressBar> listPb = new ArrayList<>();

    private int index;

    @Override
    protected Boolean doInBackground(String... params) {
        index = Integer.parseInt(params[0]);
        String uri = listUri.get(index);
        File dir = new File(Environment.getExternalStorageDirectory(), "car");
        // Creates the folder and any missing parents when absent.
        dir.mkdirs();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            // -1 when the server sends no length, which switches progress reporting off below.
            long total = connection.getContentLength();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(new File(dir, Uri.parse(uri).getLastPathSegment()))) {
                byte[] buf = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // Multiplied in long before dividing: 500 of 2000 bytes gives 50000 / 2000 =
                    // 25.
                    if (total > 0) publishProgress((int) (done * 100 / total));
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread, so touching the ProgressBar is allowed.
        listPb.get(index).setProgress(values[0]);
    }
}
