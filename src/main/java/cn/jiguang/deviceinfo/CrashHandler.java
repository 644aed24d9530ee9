/*
 * Installs itself as the process-wide default uncaught-exception handler. When a throwable reaches
 * it, it merges the stack trace into a JSON array kept in a private app file, starts a CrashSender
 * thread to upload that file, and waits up to two seconds before passing the throwable to the
 * handler that was installed before. Entries are deduplicated by their full stack trace, so a
 * repeat raises a counter instead of adding a row. Every upload path, whether reportCrash or
 * CrashSender, must first win tryLock and then call releaseLock, so only one sender reads the
 * cache at a time.
 */
package cn.jiguang.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jiguang.stat.model.SdkState;
import cn.jiguang.cache.store.ReportCache;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.StringChecker;
import cn.jiguang.log.Log2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileLock;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 崩溃消息管理器
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Table filled once by the static block and read by index as log tags, messages, file names
     * and JSON keys.
     */
    private static final String[] STRINGS;

    /**
     * Keeps upload paths inside this process from overlapping. tryLock takes it without blocking
     * and releaseLock gives it back, so it is unlocked only after a successful tryLock.
     */
    private Lock threadLock = new ReentrantLock();
    /**
     * Handler that was in place before the first register call. It is captured once, so repeated
     * register calls never record this object as its own predecessor.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    /**
     * Set by register, enable or disable. uncaughtException and CrashSender both read it, so a
     * crash before any of these calls runs with a null context.
     */
    Context context;
    /**
     * File lock from the latest successful tryLock, released again in releaseLock.
     */
    private FileLock fileLock;
    private static CrashHandler instance;
    /**
     * When false, uncaughtException records nothing and goes straight to the previous handler.
     */
    public boolean enabled = true;

    static {
        // 解码混淆后的字符串常量：按字符位置循环异或五个固定值
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mod = j % 5;
                chars[j] = (char) (chars[j] ^ (mod == 0 ? 81 : mod == 1 ? 80 : mod == 2 ? 106 : mod == 3 ? 29 : 73));
            }
            // Interned so that equal table entries share a single instance.
            encoded[i] = new String(chars).intern();
        }
        STRINGS = encoded;
        // Eager singleton, created once when the class is initialised.
        instance = new CrashHandler();
    }

    /**
      * 私有构造方法，只初始化崩溃上报启用状态
      */
    private CrashHandler() {
        enabled = SdkState.isCrashReportEnabled();
    }

    /**
     * 获取CrashHandler的唯一实例
     *
     * @return 返回CrashHandler的实例
     */
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 追加错误信息
     *
     * @param context         Context
     * @param errors          JSONArray
     * @param throwable       Throwable
     * @param appkey          拼接在异常描述前的字符串
     * @return  返回JSONArray
     */
    private JSONArray appendError(Context context, JSONArray errors, Throwable throwable, String appkey) {
        // The complete printed trace is the identity of an entry: two crashes count as the same
        // only when their traces match character for character.
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        String sTrace = stringWriter.toString();

        // A null array means there was no readable cache, so a fresh list is started.
        if (errors == null) {
            errors = new JSONArray();
        }

        String name = appkey + throwable.toString();
        // Any exception while narrowing the name is ignored, and the full prefixed name is kept.
        try {
            String[] parts = name.split("");
            if (parts.length > 1) {
                for (int i = parts.length - 1; i >= 0; i--) {
                    String part = parts[i];
                    if (part.endsWith(STRINGS[10]) || part.endsWith(STRINGS[5])) {
                        name = parts[i];
                        break;
                    }
                }
            }
        } catch (NullPointerException | PatternSyntaxException e) {
        }

        int position = -1;
        JSONObject found = null;

        try {
            JSONObject item;
            // Linear scan in which the first entry with an equal trace wins. An item missing a key
            // makes getString throw, which ends the whole try and returns the array as it stands.
            for (int index = 0; index < errors.length(); index++) {
                item = errors.optJSONObject(index);
                if (item != null && sTrace.equals(item.getString(STRINGS[12]))) {
                    // For example, a count of 3 becomes 4 and the entry's time is reset to now.
                    item.put(STRINGS[13], item.getInt(STRINGS[13]) + 1);
                    item.put(STRINGS[8], SdkState.getCurrentTime());
                    found = item;
                    position = index;
                    break;
                }
            }

            // Moves the matched entry to the end, so [A,B,C] with B matched becomes [A,C,B] and
            // the array stays ordered by most recent occurrence.
            if (found != null) {
                errors = removeItem(errors, position);
                errors.put(found);
            } else {
                JSONObject entry = new JSONObject();
                entry.put(STRINGS[8], SdkState.getCurrentTime());
                entry.put(STRINGS[12], sTrace);
                entry.put(STRINGS[11], name);
                entry.put(STRINGS[13], 1);
                if (this.context != null || context != null) {
                    entry.put(STRINGS[7], DeviceUtils.getNetworkType(context));
                }

                // Version fields are filled only from the context stored by register, not from the
                // parameter.
                if (this.context != null) {
                    PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_ACTIVITIES);
                    String versionName = null;
                    String versionCode = null;

                    if (packageInfo != null) {
                        // A null versionName is replaced by a fixed table string, and versionCode
                        // is stored as text.
                        versionName = packageInfo.versionName == null ? STRINGS[6] : packageInfo.versionName;
                        versionCode = "" + packageInfo.versionCode;
                        entry.put(STRINGS[9], versionName);
                        entry.put(STRINGS[4], versionCode);
                    }
                }
                errors.put(entry);
            }
        } catch (JSONException | PackageManager.NameNotFoundException e) {
        }

        // The caller writes this array to the cache file whole, replacing what was there.
        return errors;
    }

    /**
     * 删除数组中指定位置的一个元素
     *
     * @param array         JSONArray
     * @param position      int
     * @return  返回JSONArray
     */
    private static JSONArray removeItem(JSONArray array, int position) {
        if (array == null) {
            return null;
        }

        // Copies every element except the one at position, so an out-of-range position yields a
        // full copy. Elements whose get fails are dropped silently.
        JSONArray result = new JSONArray();

        for (int i = 0; i < array.length(); i++) {
            if (i != position) {
                try {
                    result.put(array.get(i));
                } catch (JSONException e) {
                }
            }
        }
        return result;
    }

    /**
     * 上报崩溃消息
     *
     * @param context       Context
     * @param type          String
     * @param appKey        String
     */
    public static void reportCrash(Context context, String type, String appKey) {
        // Explicit upload entry point. It proceeds only for the single accepted type, which is the
        // same constant buildReport writes as the report type, and only with a context,
        // SdkState.canReport and both locks.
        Log2.debug(STRINGS[1], STRINGS[21] + type + STRINGS[16] + appKey);
        if (StringChecker.isEmpty(type)) {
            Log2.debug(STRINGS[1], STRINGS[17]);
            return;
        }

        if (type.equals(STRINGS[20])) {
            CrashHandler instance = CrashHandler.getInstance();
            if (context != null) {
                if (SdkState.canReport()) {
                    // If another thread or process holds the locks, the upload is skipped, not
                    // queued.
                    if (instance.tryLock(context)) {
                        JSONObject buildReport = buildReport(context);
                        if (buildReport != null) {
                            ReportCache.reportObject(context, buildReport);
                            // The cache is deleted as soon as the report is handed to ReportCache,
                            // without waiting for a result code as CrashSender does.
                            deleteCache(context);
                        }
                        // Released even when there was nothing to report.
                        instance.releaseLock();
                    } else {
                        Log2.debug(STRINGS[1], STRINGS[18]);
                    }
                }
            } else {
                Log2.warn(STRINGS[1], STRINGS[15]);
            }
        } else {
            Log2.warn(STRINGS[1], STRINGS[19]);
        }
    }

    /**
     * 保存崩溃消息到本地文件
     *
     * @param context       Context
     * @param errors        JSONArray
     */
    private static void saveCache(Context context, JSONArray errors) {
        // Overwrites the whole cache file with the array text, encoded in the platform default
        // charset. Write failures are ignored.
        String cacheContent = errors.toString();
        if (cacheContent != null && cacheContent.length() > 0 && context != null) {
            try {
                FileOutputStream openFileOutput = context.openFileOutput(STRINGS[3], Context.MODE_PRIVATE);
                openFileOutput.write(cacheContent.getBytes());
                openFileOutput.flush();
                openFileOutput.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 释放当前任务锁
     */
    final void releaseLock() {
        // Releases the file lock first and the thread lock second. Unlocking a ReentrantLock the
        // thread does not hold throws IllegalMonitorStateException, so call this only after
        // tryLock returned true.
        if (this.fileLock != null) {
            try {
                this.fileLock.release();
            } catch (IOException e) {
            }
        }
        this.threadLock.unlock();
    }

    /**
     * 主动删除崩溃消息的缓存文件
     *
     * @param context       Context
     */
    public static void deleteCache(Context context) {
        if (context == null) {
            Log2.warn(STRINGS[1], STRINGS[14]);
            return;
        }

        // Same file name that saveCache writes and readCache reads, resolved in the app's files
        // directory. The result of delete is not checked.
        File file = new File(context.getFilesDir(), STRINGS[3]);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 读取崩溃消息，并拼装崩溃消息的固定信息
     *
     * @param context       Context
     * @return  返回JSONObject
     */
    public static JSONObject buildReport(Context context) {
        JSONArray errors = readCache(context);
        // A missing, empty or unparseable cache gives null, so callers upload nothing.
        if (errors == null) {
            return null;
        }

        JSONObject report = new JSONObject();
        // Any failure while adding the fixed fields is swallowed, and the partly filled report is
        // still returned.
        try {
            report.put(STRINGS[24], errors);
            report.put(STRINGS[26], SdkState.getSdkVersion());
            report.put(STRINGS[23], STRINGS[20]);
            report.put(STRINGS[22], DeviceUtils.getNetworkType(context));
            // The device info string is parsed as JSON and attached only if it has at least one
            // field.
            JSONObject deviceInfo = new JSONObject(DeviceInfoReporter.collectDeviceInfo(context));
            if (deviceInfo.length() > 0) {
                report.put(STRINGS[25], deviceInfo);
            }
        } catch (Exception e) {
        }
        return report;
    }

    /**
     * 读取崩溃消息的本地文件
     *
     * @param context       Context
     * @return  返回JSONArray
     */
    private static JSONArray readCache(Context context) {
        JSONArray cache = null;
        if (!new File(context.getFilesDir(), STRINGS[3]).exists()) {
            return null;
        }

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = context.openFileInput(STRINGS[3]);
            // Reads in chunks of 1024 bytes and appends each chunk as text until end of stream.
            byte[] bytes = new byte[1024];
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                int read = fileInputStream.read(bytes);
                if (read == -1) {
                    break;
                }
                stringBuffer.append(new String(bytes, 0, read));
            }
            // An empty file leaves the result null.
            if (stringBuffer.toString().length() > 0) {
                cache = new JSONArray(stringBuffer.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cache;
    }

    /**
     * 尝试获取线程锁和文件锁
     *
     * @param context       Context
     * @return  返回boolean
     */
    final boolean tryLock(Context context) {
        // Two levels of exclusion: the ReentrantLock separates threads in this process, and
        // FileChannel.tryLock on a separate lock file separates processes.
        boolean locked = false;
        if (context == null) {
            Log2.warn(STRINGS[1], STRINGS[2]);
        } else if (this.threadLock.tryLock()) {
            try {
                // openFileOutput creates or truncates the lock file. tryLock returns null when
                // another process already holds it.
                this.fileLock = context.openFileOutput(STRINGS[0], Context.MODE_PRIVATE).getChannel().tryLock();
                if (this.fileLock != null) {
                    locked = true;
                }
            } catch (IOException e) {
            }
            // Hands the thread lock back if the file lock failed, so a true result always means
            // both locks are held.
            if (!locked) {
                this.threadLock.unlock();
            }
        }
        return locked;
    }

    /**
     * 注册SDK崩溃消息监听
     *
     * @param context       Context
     */
    public final void register(Context context) {
        this.context = context;
        // Only the first call captures the previous handler. Every call reinstalls this one and
        // updates the context.
        if (this.defaultHandler == null) {
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Stores the context, and flips and forwards the flag to SdkState only when the state actually
     * changes.
     */
    public final void enable(Context context) {
        this.context = context;
        if (!this.enabled) {
            this.enabled = true;
            SdkState.setCrashReportEnabled(true);
        }
    }

    /**
     * Mirror of enable: it stores the context and writes to SdkState only on a change from enabled
     * to disabled.
     */
    public final void disable(Context context) {
        this.context = context;
        if (this.enabled) {
            this.enabled = false;
            SdkState.setCrashReportEnabled(false);
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        if (this.enabled) {
            Log2.debug(STRINGS[1], STRINGS[27]);
            // Reads the existing cache, merges in the new throwable, then deletes and rewrites the
            // file, so the merged list is on disk before the sender reads it.
            JSONArray errors = appendError(this.context, readCache(this.context), throwable, "");
            deleteCache(this.context);
            saveCache(this.context, errors);
            // The sender thread takes the locks itself. join gives up after 2000 ms, so a slow
            // upload cannot hold the crashing thread indefinitely.
            CrashSender sender = new CrashSender(this);
            sender.start();
            try {
                sender.join(2000L);
            } catch (InterruptedException e) {
            }
        } else {
            Log2.debug(STRINGS[1], STRINGS[28]);
        }
        // Skips delegation when the stored handler is this object.
        if (this.defaultHandler != this) {
            this.defaultHandler.uncaughtException(thread, throwable);
        }
        throw new RuntimeException(throwable);
    }
}
