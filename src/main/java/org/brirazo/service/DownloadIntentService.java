/*
 * Downloads a file in the background, shows its progress in a notification, and passes the
 * finished file to DeviceUtil.installAPK. A caller uses startActionDownload, which packs the URL
 * and title into an intent and stores the context in a static field; the IntentService worker
 * thread then calls onHandleIntent, which hands off to handleActionDownload. That method builds
 * the save path from the URL's last segment and starts a FileDownloader task. The task's
 * notification listener creates NotificationItem entries, and on completion it cancels the
 * notification and calls installApk, which reads the static save path set earlier.
 */
package org.brirazo.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.norvaro.car.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.File;

import org.brirazo.app.AppConfig;
import org.brirazo.utils.DeviceUtil;
import org.brirazo.utils.StringUtils;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DownloadIntentService extends IntentService {
    /**
     * The action and extra keys must match between startActionDownload and onHandleIntent; intents
     * carrying any other action are ignored.
     */
    private final static String ACTION_DOWNLOAD = "org.org.brirazo.service.action.DOWNLOAD.START_DOWNLOAD";

    private final static String EXTRA_PARAM1 = "org.org.brirazo.service.extra.DONW_URL";
    private final static String EXTRA_PARAM2 = "org.org.brirazo.service.extra.TITLE";

    private static String TAG = "DownloadIntentSiervice";

    /**
     * Holds the id returned by start(); the completed callback cancels the notification posted
     * under this id.
     */
    private int downloadId = 0;

    private FileDownloadNotificationHelper<NotificationItem> notificationHelper;
    /**
     * Static so that installApk, running later in a listener callback, can reach the context
     * passed to startActionDownload.
     */
    private static Context mContext;
    /**
     * Static path shared with installApk; each new download overwrites it.
     */
    private static String mSaveFileName;

    public DownloadIntentService() {
        super("DownloadIntentService");
    }

    /**
     * Starts this service to download the given url, shown with the given title.
     *
     * @see IntentService
     */
    public static void startActionDownload(Context context, String param1, String param2) {
        Intent intent = new Intent(context, DownloadIntentService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_PARAM1, param1);
        intent.putExtra(EXTRA_PARAM2, param2);
        context.startService(intent);
        // The context is stored only after the intent is queued; installApk reads it once the
        // download completes.
        mContext = context;
        Log.d(TAG, "startActionDownload");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService may hand over a null intent when the service is restarted, so it is
        // checked before the action is read.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD.equals(action)) {
                Log.d(TAG, "onHandleIntent");
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                handleActionDownload(param1, param2);
            }
        }
    }

    private String getSaveFileName(String uri) {
        String fileName = "";
        if (uri != null && !StringUtils.isEmpty(uri)) {
            fileName = uri.substring(uri.lastIndexOf("/"));
        }
        return fileName;
    }

    /**
     * Downloads the file in the background thread and installs it when done.
     */
    private void handleActionDownload(final String downurl, final String title) {
        // setPath below recomputes the same string; installApk only finds the file while both stay
        // identical.
        mSaveFileName = AppConfig.DEFAULT_SAVE_FILE_PATH + getSaveFileName(downurl);
        Log.d(TAG, "handleActionDownload: saveto:" + mSaveFileName);

        notificationHelper = new FileDownloadNotificationHelper<>();
        // start() queues the task and returns its id without waiting, so this method, and
        // onHandleIntent with it, returns before the file exists; the listener callbacks fire as
        // the download proceeds.
        downloadId = FileDownloader.getImpl().create(downurl)
                .setPath(AppConfig.DEFAULT_SAVE_FILE_PATH + getSaveFileName(downurl))
                .setListener(new FileDownloadNotificationListener(notificationHelper) {
                    @Override
                    protected BaseNotificationItem create(BaseDownloadTask task) {
                        // The title comes from the intent, and the description is a fixed
                        // in-progress text.
                        final DownloadIntentService.NotificationItem item = new DownloadIntentService.NotificationItem(task.getDownloadId(), title, "正在下载");
                        return item;
                    }

                    @Override
                    public void addNotificationItem(BaseDownloadTask task) {
                        super.addNotificationItem(task);
                    }

                    @Override
                    public void destroyNotification(BaseDownloadTask task) {
                        super.destroyNotification(task);
                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // The super call runs the helper's own completion handling before the
                        // notification is cancelled and the install starts.
                        super.completed(task);
                        Log.d(TAG, "download: completed!");
                        final NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // The notification is ongoing, so the user cannot dismiss it; it is
                        // removed here instead.
                        notificationManager.cancel(downloadId);
                        installApk();
                    }

                    @Override
                    protected boolean disableNotification(BaseDownloadTask task) {
                        // Returning false keeps notifications enabled for every task.
                        return false;
                    }

                    @Override
                    protected boolean interceptCancel(BaseDownloadTask task, BaseNotificationItem n) {
                        return true;
                    }

                })
                .start();
    }

    private void installApk() {
        // Returns without action when no file exists at the saved path.
        Log.d(TAG, "installApk: " + mSaveFileName);
        File file = new File(mSaveFileName);
        if (!file.exists())
            return;

        DeviceUtil.installAPK(mContext, file);
    }


    /**
     * Renders the progress notification each time the helper asks it to show the task's state.
     */
    public static class NotificationItem extends BaseNotificationItem {

        private NotificationItem(int id, String title, String desc) {
            super(id, title, desc);
        }

        @Override
        public void show(boolean statusChanged, int status, boolean isShowProgress) {
            NotificationCompat.Builder builder = new NotificationCompat
                    .Builder(FileDownloadHelper.getAppContext());

            String desc = getDesc();

            // Ongoing at minimum priority, so it stays low in the shade and cannot be swiped away
            // until the completed callback cancels it.
            builder.setDefaults(Notification.DEFAULT_LIGHTS)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setContentTitle(getTitle())
                    .setContentText(desc)
                    .setSmallIcon(R.drawable.ic_launcher);


            // The ticker is set only when the status changes, not on each progress update.
            if (statusChanged) {
                builder.setTicker(desc);
            }

            // With isShowProgress false the bar is indeterminate; otherwise, for example, 512 of
            // 1024 bytes draws half a bar.
            builder.setProgress(getTotal(), getSofar(), !isShowProgress);

            // Posting under the same id replaces the earlier notification, so repeated calls
            // update a single entry.
            getManager().notify(getId(), builder.build());
        }

    }
}
