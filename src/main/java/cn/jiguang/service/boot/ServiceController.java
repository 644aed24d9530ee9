/*
 * Holds the static entry points around push-service start-up. bootState is shared with BootTask:
 * it starts at -1, scheduleCheck hands BootTask to the shared thread pool, and that task later
 * writes 0 or 1, which isStopped and isReady read. ensureFilesDir and setComponentsEnabled change
 * state on the device: the first runs a background FilesDirTask, and the second toggles the two
 * receiver components and the alarm. getProcessName looks up the name of the current process.
 */
package cn.jiguang.service.boot;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.jiguang.device.DeviceUtils;
import cn.jiguang.log.Log2;
import cn.jiguang.executor.ThreadPoolManager;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.PushReceiver;

public final class ServiceController {
    /**
     * Ten strings filled once by the static block. The field is package-private because BootTask
     * reads its log tag and messages from here, and index 4 is the log tag used in both classes.
     */
    static final String[] STRINGS;
    /**
     * A plain static written by BootTask from a pool thread, where -1 means undecided; while it
     * holds -1, isStopped and isReady both return false.
     */
    public static int bootState = -1;

    // Builds the string table.
    static {
        // Uses the same decoding state machine as the other string tables, with its own five-entry
        // key. The first pass fills slot 0, step k fills slot k+1, and step 8 publishes slots 0 to
        // 9. The switch break leaves the inner loop so that the outer loop starts on the next
        // literal.
        String[] decoded = new String[10];
        String encoded = "";
        int step = -1;
        int slot = 0;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int pending;
            if (length <= 1) {
                pending = 1;
            } else {
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int index = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = index % 5;
                        int key = 52;
                        if (keyIndex != 0 && keyIndex != 1) {
                            key = keyIndex != 2 ? keyIndex != 3 ? 19 : 92 : 1;
                        }
                        chars[pos] = (char) (ch ^ key);
                        index++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = index;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String text = new String(chars).intern();
                    switch (step) {
                        case 0:
                            decoded[slot] = text;
                            encoded = "";
                            slot = 2;
                            step = 1;
                            break;
                        case 1:
                            decoded[slot] = text;
                            encoded = "";
                            slot = 3;
                            step = 2;
                            break;
                        case 2:
                            decoded[slot] = text;
                            encoded = "";
                            slot = 4;
                            step = 3;
                            break;
                        case 3:
                            decoded[slot] = text;
                            encoded = "";
                            step = 4;
                            slot = 5;
                            break;
                        case 4:
                            decoded[slot] = text;
                            encoded = "";
                            slot = 6;
                            step = 5;
                            break;
                        case 5:
                            decoded[slot] = text;
                            encoded = "";
                            step = 6;
                            slot = 7;
                            break;
                        case 6:
                            decoded[slot] = text;
                            encoded = "";
                            step = 7;
                            slot = 8;
                            break;
                        case 7:
                            decoded[slot] = text;
                            slot = 9;
                            encoded = "";
                            step = 8;
                            break;
                        case 8:
                            decoded[slot] = text;
                            STRINGS = decoded;
                            break decode;
                        default:
                            decoded[slot] = text;
                            encoded = "";
                            step = 0;
                            slot = 1;
                            break;
                    }
                    break;
                }
                pending = 1;
            }
        }
    }

    public static void ensureFilesDir(Context context) {
        // Starts a new thread on each call and returns at once; nothing waits for the directory to
        // exist.
        new FilesDirTask(context).start();
    }

    public static void setComponentsEnabled(Context context, boolean enable) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ComponentName receiver = new ComponentName(context.getApplicationContext(), PushReceiver.class);
            ComponentName alarmReceiver = new ComponentName(context.getApplicationContext(), AlarmReceiver.class);
            // Enabling turns on both receivers before scheduling the alarm; DONT_KILL_APP keeps
            // the app process running through the change.
            if (enable) {
                Log2.info(STRINGS[4], STRINGS[9]);
                packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                packageManager.setComponentEnabledSetting(alarmReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                DeviceUtils.scheduleAlarm(context.getApplicationContext());
                return;
            }
            // Disabling follows the same order, then also cancels the alarm and unregisters the
            // push receiver.
            Log2.info(STRINGS[4], STRINGS[8]);
            packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(alarmReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            DeviceUtils.cancelAlarm(context.getApplicationContext());
            DeviceUtils.unregisterPushReceiver(context);
        } catch (Throwable e) {
            Log2.warn(STRINGS[4], STRINGS[7] + e.getMessage());
        }
    }

    public static void scheduleCheck() {
        // Only queues the check, so isReady and isStopped can both still be false right after this
        // returns.
        ThreadPoolManager.getInstance().execute(new BootTask());
    }

    public static boolean isStopped() {
        return bootState == 0;
    }

    public static boolean isReady() {
        return bootState == 1;
    }

    /**
     * Finds the entry whose pid matches this process and returns its name. No match, a null
     * process list, or any Throwable (such as a failed cast of the service named by STRINGS[5])
     * gives an empty string.
     */
    public static String getProcessName(Context context) {
        try {
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : ((ActivityManager) context.getSystemService(STRINGS[5])).getRunningAppProcesses()) {
                if (runningAppProcessInfo.pid == myPid) {
                    return runningAppProcessInfo.processName;
                }
            }
            return "";
        } catch (Throwable e) {
            Log2.debug(STRINGS[4], STRINGS[6] + e.getMessage());
            return "";
        }
    }
}
