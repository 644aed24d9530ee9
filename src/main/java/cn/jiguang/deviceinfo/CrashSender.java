/*
 * Background thread started by CrashHandler.uncaughtException that uploads the cached crash report
 * while holding CrashHandler's two locks. It also serves as its own ReportCallback, deleting the
 * cache file only when the result code is 0.
 */
package cn.jiguang.deviceinfo;

import cn.jiguang.cache.store.ReportCache;
import cn.jiguang.cache.store.ReportCallback;
import cn.jiguang.log.Log2;

import org.json.JSONArray;
import org.json.JSONObject;

final class CrashSender extends Thread implements ReportCallback {
    private static final String[] STRINGS;
    /**
     * Supplies the context, the locks and the cache helpers that this thread uses.
     */
    final CrashHandler crashHandler;

    static {
        // 解码混淆后的字符串常量：按字符位置循环异或五个固定值
        String[] encoded = {"", "", "", ""};
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mod = j % 5;
                chars[j] = (char) (chars[j] ^ (mod == 0 ? 18 : mod == 1 ? 110 : mod == 2 ? 111 : mod == 3 ? 72 : 88));
            }
            encoded[i] = new String(chars).intern();
        }
        STRINGS = encoded;
    }

    CrashSender(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public final void onResult(int code) {
        Log2.warn(STRINGS[2], STRINGS[3] + code);
        // Any code other than 0 keeps the cache file, so a later reportCrash or crash can send it
        // again.
        if (code == 0) {
            CrashHandler.deleteCache(this.crashHandler.context);
        }
    }

    @Override
    public final void run() {
        if (this.crashHandler.context == null) {
            Log2.warn(STRINGS[2], STRINGS[1]);
        } else if (this.crashHandler.tryLock(this.crashHandler.context)) {
            JSONObject buildReport = CrashHandler.buildReport(this.crashHandler.context);
            if (buildReport != null) {
                // The report is wrapped in a one-element array, and this object receives the
                // result code.
                ReportCache.reportArrayWithCallback(this.crashHandler.context, new JSONArray().put(buildReport), this);
            }
            // Released after the hand-off, without waiting for onResult.
            this.crashHandler.releaseLock();
        } else {
            Log2.debug(STRINGS[2], STRINGS[0]);
        }
    }
}
