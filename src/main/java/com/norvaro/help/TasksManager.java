/*
 * A process-wide singleton that tracks the history video downloads. Each row's file name gives a
 * URL under the device file server and a local path under the car directory, and the download id
 * is derived from that URL and path. Task models are loaded from the database once, and initDemo
 * adds any missing ones for the current day's rows. Live download tasks are kept by id so a
 * recycled VideoListHolder can be re-attached as a task's tag. The media fragment binds the
 * download service through onCreateNew and releases it with onDestroy.
 */
package com.norvaro.help;

import android.os.Environment;
import android.util.SparseArray;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.norvaro.fragment.TabMediaFragment;
import com.norvaro.holder.VideoListHolder;
import com.norvaro.model.TasksManagerModel;
import com.norvaro.sqlite.TasksManagerDBController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * 历史视频的下载任务: 每一行 {文件名: 标志} 对应一个下载任务, url 为设备上的文件, path 为手机 car 目录下的同名文件.
 * 行列表与媒体页共用同一个对象, 删除一行后其后各行的任务 id 随之对应
 */
public class TasksManager {
    /**
     * Device files are fetched over HTTP from this localhost port, followed by day/name.
     */
    private static final String DEVICE_FILE_URL = "http://127.0.0.1:8667/";

    private static TasksManager sInstance;

    /**
     * Creation is lazy and synchronized, so concurrent first calls still build one instance and
     * read the database once.
     */
    public static synchronized TasksManager getImpl() {
        if (sInstance == null) {
            sInstance = new TasksManager();
        }
        return sInstance;
    }

    private final TasksManagerDBController dbController = new TasksManagerDBController();
    /**
     * Models are keyed by download id and are never removed, so they outlive day changes and
     * onDestroy.
     */
    private final SparseArray<TasksManagerModel> models = new SparseArray<>();
    /**
     * Live tasks are tracked only while a holder is bound; onDestroy clears them.
     */
    private final SparseArray<BaseDownloadTask> taskSparseArray = new SparseArray<>();
    /**
     * mRows is the same list object the media page shows, so removing a row there shifts every
     * later position here as well.
     */
    private List<Map<String, Object>> mRows;
    private String mDay;
    private FileDownloadConnectListener listener;

    private TasksManager() {
        for (TasksManagerModel model : dbController.getAllTasks()) {
            models.put(model.getId(), model);
        }
    }

    public void onCreateNew(final WeakReference<TabMediaFragment> reference) {
        // A service that is already connected returns early, so the listener is added once per
        // binding.
        if (FileDownloader.getImpl().isServiceConnected()) {
            return;
        }
        FileDownloader.getImpl().bindService();
        // Any previous listener is dropped before the new one is added, so at most one stays
        // registered.
        if (listener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(listener);
        }
        listener = new FileDownloadConnectListener() {
            @Override
            public void connected() {
                // The fragment is held only weakly, so a listener left registered does not keep a
                // destroyed fragment alive; when it is gone the callback does nothing.
                if (reference.get() != null) {
                    reference.get().postNotifyDataChanged();
                }
            }

            @Override
            public void disconnected() {
                if (reference.get() != null) {
                    reference.get().postNotifyDataChanged();
                }
            }
        };
        FileDownloader.getImpl().addServiceConnectListener(listener);
    }

    public void onDestroy() {
        if (listener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(listener);
            listener = null;
        }
        // Only live tasks are dropped here; the models loaded from the database stay.
        taskSparseArray.clear();
    }

    /**
     * 为这一天的每一行准备下载任务, 已有的任务沿用
     */
    public void initDemo(String day, List<Map<String, Object>> rows) {
        // This must run before getId or getStatus, because urlOf and pathOf read mDay and mRows.
        mDay = day;
        mRows = rows;
        for (int i = 0; i < rows.size(); i++) {
            String url = urlOf(i);
            String path = pathOf(i);
            // The id is a pure function of URL and path, so the same file on the same day maps to
            // the same id across launches and matches the stored model.
            int id = FileDownloadUtils.generateId(url, path);
            if (models.get(id) == null) {
                TasksManagerModel model = dbController.addTask(url, path);
                // When addTask returns null the row gets no model, and getById for that id returns
                // null.
                if (model != null) {
                    models.put(id, model);
                }
            }
        }
    }

    private String nameOf(int position) {
        // The first key of the row map is the file name, so each row map is expected to hold
        // exactly one entry.
        return mRows.get(position).keySet().iterator().next();
    }

    private String urlOf(int position) {
        return DEVICE_FILE_URL + mDay + "/" + nameOf(position);
    }

    private String pathOf(int position) {
        // The name is the same as on the device but without the day, so equal names from different
        // days share one local file.
        return Environment.getExternalStorageDirectory() + "/car/" + nameOf(position);
    }

    public int getId(int position) {
        // The id is computed again from the current row list, so it follows any shifts after a row
        // is removed.
        return FileDownloadUtils.generateId(urlOf(position), pathOf(position));
    }

    public TasksManagerModel getById(int id) {
        return models.get(id);
    }

    public boolean isReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    public int getStatus(int id) {
        // This needs a model for the id; an id unknown to models throws here.
        return FileDownloader.getImpl().getStatus(id, getById(id).getPath());
    }

    public boolean isDownloaded(int status) {
        return status == FileDownloadStatus.completed;
    }

    public boolean isDownloading(int status) {
        // isIng is true for any in-progress state, such as pending, connected or progress.
        return FileDownloadStatus.isIng(status);
    }

    public boolean isExist(int id) {
        return new File(getById(id).getPath()).exists();
    }

    public long getSoFar(int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    public long getTotal(int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    public void addTaskForViewHolder(BaseDownloadTask task) {
        taskSparseArray.put(task.getId(), task);
    }

    public void removeTaskForViewHolder(int id) {
        taskSparseArray.remove(id);
    }

    public void updateViewHolder(int id, VideoListHolder holder) {
        BaseDownloadTask task = taskSparseArray.get(id);
        if (task != null) {
            // The holder is stored as the task's tag so download callbacks update the row that is
            // on screen now, not a recycled one.
            task.setTag(holder);
        }
    }
}
