/*
 * Collects device identifiers (telephony ids, Android id, MAC, storage and preference ids) and
 * turns them into one persistent device id. It also builds device-description strings, payloads
 * and hex digests, and checks and registers the push components, permissions, jobs, alarms and
 * wake lock the SDK needs. All literal text comes from a 176-entry string table that the static
 * initializer builds once. The table is shared by every method as log tags, keys, permissions and
 * paths. The device id lives in SdkState, in a Settings.System key and in a file on external
 * storage, and each lookup copies a found value back into the other stores. initPush must run
 * before registerPushReceiver and scheduleJob, because it sets the AppConstants flags those
 * methods read.
 */
package cn.jiguang.device;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import cn.jiguang.compat.AlarmCompat;
import cn.jiguang.core.AppConstants;
import cn.jiguang.service.boot.ServiceController;
import cn.jiguang.core.manager.WakeLockHolder;
import cn.jiguang.stat.model.SdkState;
import cn.jiguang.core.store.ConfigStore;
import cn.jiguang.log.Log2;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.PushJobService;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static state and static methods, so every caller in the process shares the receiver,
 * the wake-lock timing and the permission lists.
 */
public final class DeviceUtils {
    /**
     * Receiver registered at runtime when the manifest does not declare one; a non-null value
     * tells registerPushReceiver to skip registering again and tells unregisterPushReceiver there
     * is something to remove.
     */
    private static PushReceiver pushReceiver;
    /**
     * Table of 176 texts filled by the static initializer; methods read it by index for log tags,
     * preference and settings keys, permission names, actions and file suffixes.
     */
    private static final String[] strings;

    /**
     * Records which store the last getOrCreateDeviceId call took its id from, as a SourceType
     * constant minus one; it holds 1 until that method first runs.
     */
    public static int sourceType;
    /**
     * Permissions initPush requires to be granted; it starts with the three table entries added at
     * class load and gains the package-derived permission each time initPush reaches that step.
     */
    private static final ArrayList<String> requiredPermissions;
    /**
     * Ids that isValidId rejects, either on an exact match or as a leading prefix.
     */
    private static List<String> excludedPrefixes;
    /**
     * Permissions that initPush checks but only warns about when missing.
     */
    private static final ArrayList<String> optionalExtraActions;
    /**
     * Second group of optional permissions; initPush warns about each missing one with an extra
     * trailing message, and the static initializer appends table entry 13 to it.
     */
    private static final ArrayList<String> optionalExtraServices;
    /**
     * Time in milliseconds at which the current wake lock was acquired; acquireWakeLock sets it
     * and releaseWakeLock uses it to log how long the lock was held, then zeroes it.
     */
    private static long wakeLockStartTime;

    static {
        // decodes the string table entry by entry
        String[] raw = new String[176];
        // Encoded text for the slot being filled; each pass turns it into one table entry.
        String pending = "";
        // State counter that picks the next slot; -1 marks the first pass, which the switch
        // handles in its default branch.
        int key = -1;
        int idx = 0;

        decoding:
        while (true) {
            char[] chars = pending.toCharArray();
            int length = chars.length;
            // For text longer than one character the loop first checks bounds, then sets cont and
            // transforms one character per round.
            boolean cont = length <= 1;
            int i = 0;

            // Each round either transforms chars[i] and advances i, or stops once i reaches the
            // length, so every character is visited exactly once.
            while (true) {
                if (cont) {
                    do {
                        char c = chars[i];
                        // The key depends on the position modulo 5, so it repeats every five
                        // characters; for example position 7 gives 7 % 5 = 2 and uses the third
                        // key.
                        int mod = i % 5;
                        int base;
                        if (mod == 0) {
                            base = 95;
                        } else if (mod == 1) {
                            base = 16;
                        } else if (mod == 2) {
                            base = 42;
                        } else {
                            base = mod != 3 ? 7 : 114;
                        }

                        // XOR with the position key; applying the same key twice returns the
                        // original character, so the same routine serves both directions.
                        chars[i] = (char) (c ^ base);
                        ++i;
                    } while (length == 0);

                    cont = false;
                    continue;
                }

                if (length <= i) {
                    break;
                }

                cont = true;
            }

            // Interning makes equal table entries share one String instance.
            String value = (new String(chars)).intern();
            // Slot order traced: the first pass (key -1) takes the default branch and fills slot
            // 0, case k then fills slot k + 1, and case 174 fills slot 175 and leaves. That makes
            // 176 passes, one for each element of raw.
            switch (key) {
                case 0:
                    raw[idx] = value;
                    pending = "";
                    idx = 2;
                    key = 1;
                    continue;
                case 1:
                    raw[idx] = value;
                    pending = "";
                    idx = 3;
                    key = 2;
                    continue;
                case 2:
                    raw[idx] = value;
                    pending = "";
                    idx = 4;
                    key = 3;
                    continue;
                case 3:
                    raw[idx] = value;
                    pending = "";
                    idx = 5;
                    key = 4;
                    continue;
                case 4:
                    raw[idx] = value;
                    pending = "";
                    idx = 6;
                    key = 5;
                    continue;
                case 5:
                    raw[idx] = value;
                    pending = "";
                    idx = 7;
                    key = 6;
                    continue;
                case 6:
                    raw[idx] = value;
                    pending = "";
                    idx = 8;
                    key = 7;
                    continue;
                case 7:
                    raw[idx] = value;
                    pending = "";
                    idx = 9;
                    key = 8;
                    continue;
                case 8:
                    raw[idx] = value;
                    pending = "";
                    idx = 10;
                    key = 9;
                    continue;
                case 9:
                    raw[idx] = value;
                    pending = "";
                    idx = 11;
                    key = 10;
                    continue;
                case 10:
                    raw[idx] = value;
                    pending = "";
                    idx = 12;
                    key = 11;
                    continue;
                case 11:
                    raw[idx] = value;
                    pending = "";
                    idx = 13;
                    key = 12;
                    continue;
                case 12:
                    raw[idx] = value;
                    pending = "";
                    idx = 14;
                    key = 13;
                    continue;
                case 13:
                    raw[idx] = value;
                    pending = "";
                    idx = 15;
                    key = 14;
                    continue;
                case 14:
                    raw[idx] = value;
                    pending = "";
                    idx = 16;
                    key = 15;
                    continue;
                case 15:
                    raw[idx] = value;
                    pending = "";
                    idx = 17;
                    key = 16;
                    continue;
                case 16:
                    raw[idx] = value;
                    idx = 18;
                    pending = "";
                    key = 17;
                    continue;
                case 17:
                    raw[idx] = value;
                    idx = 19;
                    key = 18;
                    pending = "";
                    continue;
                case 18:
                    raw[idx] = value;
                    idx = 20;
                    key = 19;
                    pending = "";
                    continue;
                case 19:
                    raw[idx] = value;
                    idx = 21;
                    key = 20;
                    pending = "";
                    continue;
                case 20:
                    raw[idx] = value;
                    idx = 22;
                    key = 21;
                    pending = "";
                    continue;
                case 21:
                    raw[idx] = value;
                    idx = 23;
                    key = 22;
                    pending = "";
                    continue;
                case 22:
                    raw[idx] = value;
                    idx = 24;
                    key = 23;
                    pending = "";
                    continue;
                case 23:
                    raw[idx] = value;
                    idx = 25;
                    key = 24;
                    pending = "";
                    continue;
                case 24:
                    raw[idx] = value;
                    idx = 26;
                    key = 25;
                    pending = "";
                    continue;
                case 25:
                    raw[idx] = value;
                    idx = 27;
                    key = 26;
                    pending = "";
                    continue;
                case 26:
                    raw[idx] = value;
                    idx = 28;
                    key = 27;
                    pending = "";
                    continue;
                case 27:
                    raw[idx] = value;
                    idx = 29;
                    key = 28;
                    pending = "";
                    continue;
                case 28:
                    raw[idx] = value;
                    idx = 30;
                    key = 29;
                    pending = "";
                    continue;
                case 29:
                    raw[idx] = value;
                    idx = 31;
                    key = 30;
                    pending = "";
                    continue;
                case 30:
                    raw[idx] = value;
                    idx = 32;
                    key = 31;
                    pending = "";
                    continue;
                case 31:
                    raw[idx] = value;
                    idx = 33;
                    key = 32;
                    pending = "";
                    continue;
                case 32:
                    raw[idx] = value;
                    idx = 34;
                    key = 33;
                    pending = "";
                    continue;
                case 33:
                    raw[idx] = value;
                    idx = 35;
                    key = 34;
                    pending = "";
                    continue;
                case 34:
                    raw[idx] = value;
                    idx = 36;
                    key = 35;
                    pending = "";
                    continue;
                case 35:
                    raw[idx] = value;
                    idx = 37;
                    key = 36;
                    pending = "";
                    continue;
                case 36:
                    raw[idx] = value;
                    idx = 38;
                    key = 37;
                    pending = "";
                    continue;
                case 37:
                    raw[idx] = value;
                    idx = 39;
                    key = 38;
                    pending = "";
                    continue;
                case 38:
                    raw[idx] = value;
                    idx = 40;
                    key = 39;
                    pending = "";
                    continue;
                case 39:
                    raw[idx] = value;
                    idx = 41;
                    key = 40;
                    pending = "";
                    continue;
                case 40:
                    raw[idx] = value;
                    idx = 42;
                    key = 41;
                    pending = "";
                    continue;
                case 41:
                    raw[idx] = value;
                    idx = 43;
                    key = 42;
                    pending = "";
                    continue;
                case 42:
                    raw[idx] = value;
                    idx = 44;
                    key = 43;
                    pending = "";
                    continue;
                case 43:
                    raw[idx] = value;
                    idx = 45;
                    key = 44;
                    pending = "";
                    continue;
                case 44:
                    raw[idx] = value;
                    idx = 46;
                    key = 45;
                    pending = "";
                    continue;
                case 45:
                    raw[idx] = value;
                    idx = 47;
                    key = 46;
                    pending = "";
                    continue;
                case 46:
                    raw[idx] = value;
                    idx = 48;
                    key = 47;
                    pending = "";
                    continue;
                case 47:
                    raw[idx] = value;
                    idx = 49;
                    key = 48;
                    pending = "";
                    continue;
                case 48:
                    raw[idx] = value;
                    idx = 50;
                    key = 49;
                    pending = "";
                    continue;
                case 49:
                    raw[idx] = value;
                    idx = 51;
                    key = 50;
                    pending = "";
                    continue;
                case 50:
                    raw[idx] = value;
                    idx = 52;
                    key = 51;
                    pending = "";
                    continue;
                case 51:
                    raw[idx] = value;
                    idx = 53;
                    key = 52;
                    pending = "";
                    continue;
                case 52:
                    raw[idx] = value;
                    idx = 54;
                    key = 53;
                    pending = "";
                    continue;
                case 53:
                    raw[idx] = value;
                    idx = 55;
                    key = 54;
                    pending = "";
                    continue;
                case 54:
                    raw[idx] = value;
                    idx = 56;
                    key = 55;
                    pending = "";
                    continue;
                case 55:
                    raw[idx] = value;
                    idx = 57;
                    key = 56;
                    pending = "";
                    continue;
                case 56:
                    raw[idx] = value;
                    idx = 58;
                    key = 57;
                    pending = "";
                    continue;
                case 57:
                    raw[idx] = value;
                    idx = 59;
                    key = 58;
                    pending = "";
                    continue;
                case 58:
                    raw[idx] = value;
                    idx = 60;
                    key = 59;
                    pending = "";
                    continue;
                case 59:
                    raw[idx] = value;
                    idx = 61;
                    key = 60;
                    pending = "";
                    continue;
                case 60:
                    raw[idx] = value;
                    idx = 62;
                    key = 61;
                    pending = "";
                    continue;
                case 61:
                    raw[idx] = value;
                    idx = 63;
                    key = 62;
                    pending = "";
                    continue;
                case 62:
                    raw[idx] = value;
                    idx = 64;
                    key = 63;
                    pending = "";
                    continue;
                case 63:
                    raw[idx] = value;
                    idx = 65;
                    key = 64;
                    pending = "";
                    continue;
                case 64:
                    raw[idx] = value;
                    idx = 66;
                    key = 65;
                    pending = "";
                    continue;
                case 65:
                    raw[idx] = value;
                    idx = 67;
                    key = 66;
                    pending = "";
                    continue;
                case 66:
                    raw[idx] = value;
                    idx = 68;
                    key = 67;
                    pending = "";
                    continue;
                case 67:
                    raw[idx] = value;
                    idx = 69;
                    key = 68;
                    pending = "";
                    continue;
                case 68:
                    raw[idx] = value;
                    idx = 70;
                    key = 69;
                    pending = "";
                    continue;
                case 69:
                    raw[idx] = value;
                    idx = 71;
                    key = 70;
                    pending = "";
                    continue;
                case 70:
                    raw[idx] = value;
                    idx = 72;
                    key = 71;
                    pending = "";
                    continue;
                case 71:
                    raw[idx] = value;
                    idx = 73;
                    key = 72;
                    pending = "";
                    continue;
                case 72:
                    raw[idx] = value;
                    idx = 74;
                    key = 73;
                    pending = "";
                    continue;
                case 73:
                    raw[idx] = value;
                    idx = 75;
                    key = 74;
                    pending = "";
                    continue;
                case 74:
                    raw[idx] = value;
                    idx = 76;
                    key = 75;
                    pending = "";
                    continue;
                case 75:
                    raw[idx] = value;
                    idx = 77;
                    key = 76;
                    pending = "";
                    continue;
                case 76:
                    raw[idx] = value;
                    idx = 78;
                    key = 77;
                    pending = "";
                    continue;
                case 77:
                    raw[idx] = value;
                    idx = 79;
                    key = 78;
                    pending = "";
                    continue;
                case 78:
                    raw[idx] = value;
                    idx = 80;
                    key = 79;
                    pending = "";
                    continue;
                case 79:
                    raw[idx] = value;
                    idx = 81;
                    key = 80;
                    pending = "";
                    continue;
                case 80:
                    raw[idx] = value;
                    idx = 82;
                    key = 81;
                    pending = "";
                    continue;
                case 81:
                    raw[idx] = value;
                    idx = 83;
                    key = 82;
                    pending = "";
                    continue;
                case 82:
                    raw[idx] = value;
                    idx = 84;
                    key = 83;
                    pending = "";
                    continue;
                case 83:
                    raw[idx] = value;
                    idx = 85;
                    key = 84;
                    pending = "";
                    continue;
                case 84:
                    raw[idx] = value;
                    idx = 86;
                    key = 85;
                    pending = "";
                    continue;
                case 85:
                    raw[idx] = value;
                    idx = 87;
                    key = 86;
                    pending = "";
                    continue;
                case 86:
                    raw[idx] = value;
                    idx = 88;
                    key = 87;
                    pending = "";
                    continue;
                case 87:
                    raw[idx] = value;
                    idx = 89;
                    key = 88;
                    pending = "";
                    continue;
                case 88:
                    raw[idx] = value;
                    idx = 90;
                    key = 89;
                    pending = "";
                    continue;
                case 89:
                    raw[idx] = value;
                    idx = 91;
                    key = 90;
                    pending = "";
                    continue;
                case 90:
                    raw[idx] = value;
                    idx = 92;
                    key = 91;
                    pending = "";
                    continue;
                case 91:
                    raw[idx] = value;
                    idx = 93;
                    key = 92;
                    pending = "";
                    continue;
                case 92:
                    raw[idx] = value;
                    idx = 94;
                    key = 93;
                    pending = "";
                    continue;
                case 93:
                    raw[idx] = value;
                    idx = 95;
                    key = 94;
                    pending = "";
                    continue;
                case 94:
                    raw[idx] = value;
                    idx = 96;
                    key = 95;
                    pending = "";
                    continue;
                case 95:
                    raw[idx] = value;
                    idx = 97;
                    key = 96;
                    pending = "";
                    continue;
                case 96:
                    raw[idx] = value;
                    idx = 98;
                    key = 97;
                    pending = "";
                    continue;
                case 97:
                    raw[idx] = value;
                    idx = 99;
                    key = 98;
                    pending = "";
                    continue;
                case 98:
                    raw[idx] = value;
                    idx = 100;
                    key = 99;
                    pending = "";
                    continue;
                case 99:
                    raw[idx] = value;
                    idx = 101;
                    key = 100;
                    pending = "";
                    continue;
                case 100:
                    raw[idx] = value;
                    idx = 102;
                    key = 101;
                    pending = "";
                    continue;
                case 101:
                    raw[idx] = value;
                    idx = 103;
                    key = 102;
                    pending = "";
                    continue;
                case 102:
                    raw[idx] = value;
                    idx = 104;
                    key = 103;
                    pending = "";
                    continue;
                case 103:
                    raw[idx] = value;
                    idx = 105;
                    key = 104;
                    pending = "";
                    continue;
                case 104:
                    raw[idx] = value;
                    idx = 106;
                    key = 105;
                    pending = "";
                    continue;
                case 105:
                    raw[idx] = value;
                    idx = 107;
                    key = 106;
                    pending = "";
                    continue;
                case 106:
                    raw[idx] = value;
                    idx = 108;
                    key = 107;
                    pending = "";
                    continue;
                case 107:
                    raw[idx] = value;
                    idx = 109;
                    key = 108;
                    pending = "";
                    continue;
                case 108:
                    raw[idx] = value;
                    idx = 110;
                    key = 109;
                    pending = "";
                    continue;
                case 109:
                    raw[idx] = value;
                    idx = 111;
                    key = 110;
                    pending = "";
                    continue;
                case 110:
                    raw[idx] = value;
                    idx = 112;
                    key = 111;
                    pending = "";
                    continue;
                case 111:
                    raw[idx] = value;
                    idx = 113;
                    key = 112;
                    pending = "";
                    continue;
                case 112:
                    raw[idx] = value;
                    idx = 114;
                    key = 113;
                    pending = "";
                    continue;
                case 113:
                    raw[idx] = value;
                    idx = 115;
                    key = 114;
                    pending = "";
                    continue;
                case 114:
                    raw[idx] = value;
                    idx = 116;
                    key = 115;
                    pending = "";
                    continue;
                case 115:
                    raw[idx] = value;
                    idx = 117;
                    key = 116;
                    pending = "";
                    continue;
                case 116:
                    raw[idx] = value;
                    idx = 118;
                    key = 117;
                    pending = "";
                    continue;
                case 117:
                    raw[idx] = value;
                    idx = 119;
                    key = 118;
                    pending = "";
                    continue;
                case 118:
                    raw[idx] = value;
                    idx = 120;
                    key = 119;
                    pending = "";
                    continue;
                case 119:
                    raw[idx] = value;
                    idx = 121;
                    key = 120;
                    pending = "";
                    continue;
                case 120:
                    raw[idx] = value;
                    idx = 122;
                    key = 121;
                    pending = "";
                    continue;
                case 121:
                    raw[idx] = value;
                    idx = 123;
                    key = 122;
                    pending = "";
                    continue;
                case 122:
                    raw[idx] = value;
                    idx = 124;
                    key = 123;
                    pending = "";
                    continue;
                case 123:
                    raw[idx] = value;
                    idx = 125;
                    key = 124;
                    pending = "";
                    continue;
                case 124:
                    raw[idx] = value;
                    idx = 126;
                    key = 125;
                    pending = "";
                    continue;
                case 125:
                    raw[idx] = value;
                    idx = 127;
                    key = 126;
                    pending = "";
                    continue;
                case 126:
                    raw[idx] = value;
                    idx = 128;
                    key = 127;
                    pending = "";
                    continue;
                case 127:
                    raw[idx] = value;
                    idx = 129;
                    key = 128;
                    pending = "";
                    continue;
                case 128:
                    raw[idx] = value;
                    idx = 130;
                    key = 129;
                    pending = "";
                    continue;
                case 129:
                    raw[idx] = value;
                    idx = 131;
                    key = 130;
                    pending = "";
                    continue;
                case 130:
                    raw[idx] = value;
                    idx = 132;
                    key = 131;
                    pending = "";
                    continue;
                case 131:
                    raw[idx] = value;
                    idx = 133;
                    key = 132;
                    pending = "";
                    continue;
                case 132:
                    raw[idx] = value;
                    idx = 134;
                    key = 133;
                    pending = "";
                    continue;
                case 133:
                    raw[idx] = value;
                    idx = 135;
                    key = 134;
                    pending = "";
                    continue;
                case 134:
                    raw[idx] = value;
                    idx = 136;
                    key = 135;
                    pending = "";
                    continue;
                case 135:
                    raw[idx] = value;
                    idx = 137;
                    key = 136;
                    pending = "";
                    continue;
                case 136:
                    raw[idx] = value;
                    idx = 138;
                    key = 137;
                    pending = "";
                    continue;
                case 137:
                    raw[idx] = value;
                    idx = 139;
                    key = 138;
                    pending = "";
                    continue;
                case 138:
                    raw[idx] = value;
                    idx = 140;
                    key = 139;
                    pending = "";
                    continue;
                case 139:
                    raw[idx] = value;
                    idx = 141;
                    key = 140;
                    pending = "";
                    continue;
                case 140:
                    raw[idx] = value;
                    idx = 142;
                    key = 141;
                    pending = "";
                    continue;
                case 141:
                    raw[idx] = value;
                    idx = 143;
                    key = 142;
                    pending = "";
                    continue;
                case 142:
                    raw[idx] = value;
                    idx = 144;
                    key = 143;
                    pending = "";
                    continue;
                case 143:
                    raw[idx] = value;
                    idx = 145;
                    key = 144;
                    pending = "";
                    continue;
                case 144:
                    raw[idx] = value;
                    idx = 146;
                    key = 145;
                    pending = "";
                    continue;
                case 145:
                    raw[idx] = value;
                    idx = 147;
                    key = 146;
                    pending = "";
                    continue;
                case 146:
                    raw[idx] = value;
                    idx = 148;
                    key = 147;
                    pending = "";
                    continue;
                case 147:
                    raw[idx] = value;
                    idx = 149;
                    key = 148;
                    pending = "";
                    continue;
                case 148:
                    raw[idx] = value;
                    idx = 150;
                    key = 149;
                    pending = "";
                    continue;
                case 149:
                    raw[idx] = value;
                    idx = 151;
                    key = 150;
                    pending = "";
                    continue;
                case 150:
                    raw[idx] = value;
                    idx = 152;
                    key = 151;
                    pending = "";
                    continue;
                case 151:
                    raw[idx] = value;
                    idx = 153;
                    key = 152;
                    pending = "";
                    continue;
                case 152:
                    raw[idx] = value;
                    idx = 154;
                    key = 153;
                    pending = "";
                    continue;
                case 153:
                    raw[idx] = value;
                    idx = 155;
                    key = 154;
                    pending = "";
                    continue;
                case 154:
                    raw[idx] = value;
                    idx = 156;
                    key = 155;
                    pending = "";
                    continue;
                case 155:
                    raw[idx] = value;
                    idx = 157;
                    key = 156;
                    pending = "";
                    continue;
                case 156:
                    raw[idx] = value;
                    idx = 158;
                    key = 157;
                    pending = "";
                    continue;
                case 157:
                    raw[idx] = value;
                    idx = 159;
                    key = 158;
                    pending = "";
                    continue;
                case 158:
                    raw[idx] = value;
                    idx = 160;
                    key = 159;
                    pending = "";
                    continue;
                case 159:
                    raw[idx] = value;
                    idx = 161;
                    key = 160;
                    pending = "";
                    continue;
                case 160:
                    raw[idx] = value;
                    idx = 162;
                    key = 161;
                    pending = "";
                    continue;
                case 161:
                    raw[idx] = value;
                    idx = 163;
                    key = 162;
                    pending = "";
                    continue;
                case 162:
                    raw[idx] = value;
                    idx = 164;
                    key = 163;
                    pending = "";
                    continue;
                case 163:
                    raw[idx] = value;
                    idx = 165;
                    key = 164;
                    pending = "";
                    continue;
                case 164:
                    raw[idx] = value;
                    idx = 166;
                    key = 165;
                    pending = "";
                    continue;
                case 165:
                    raw[idx] = value;
                    idx = 167;
                    key = 166;
                    pending = "";
                    continue;
                case 166:
                    raw[idx] = value;
                    idx = 168;
                    key = 167;
                    pending = "";
                    continue;
                case 167:
                    raw[idx] = value;
                    idx = 169;
                    key = 168;
                    pending = "";
                    continue;
                case 168:
                    raw[idx] = value;
                    idx = 170;
                    key = 169;
                    pending = "";
                    continue;
                case 169:
                    raw[idx] = value;
                    idx = 171;
                    key = 170;
                    pending = "";
                    continue;
                case 170:
                    raw[idx] = value;
                    idx = 172;
                    key = 171;
                    pending = "";
                    continue;
                case 171:
                    raw[idx] = value;
                    idx = 173;
                    key = 172;
                    pending = "";
                    continue;
                case 172:
                    raw[idx] = value;
                    idx = 174;
                    key = 173;
                    pending = "";
                    continue;
                case 173:
                    raw[idx] = value;
                    idx = 175;
                    key = 174;
                    pending = "";
                    continue;
                case 174:
                    raw[idx] = value;
                    // Leaves both loops once the last slot is filled; the code after the loop
                    // relies on every slot being set.
                    break decoding;
                default:
                    // Reached only on the first pass, while key is still -1; it hands control to
                    // case 0 for slot 1.
                    raw[idx] = value;
                    pending = "";
                    idx = 1;
                    key = 0;
            }
        }

        // The table is published only after all slots are filled, and the list setup below reads
        // strings[13] from it.
        strings = raw;
        // Default source marker used until getOrCreateDeviceId records where it found or made an
        // id.
        sourceType = 1;
        excludedPrefixes = new ArrayList<>();
        wakeLockStartTime = 0L;
        requiredPermissions = new ArrayList<>();
        optionalExtraActions = new ArrayList<>();
        optionalExtraServices = new ArrayList<>();

        // four excluded ids, then three required, two optional and three further optional permissions
        for (int entry = 0; entry < 12; entry++) {
            pending = "";
            char[] chars = pending.toCharArray();
            int length = chars.length;
            boolean cont = length <= 1;
            int i = 0;

            while (true) {
                if (cont) {
                    do {
                        char c = chars[i];
                        int mod = i % 5;
                        int base;
                        if (mod == 0) {
                            base = 95;
                        } else if (mod == 1) {
                            base = 16;
                        } else if (mod == 2) {
                            base = 42;
                        } else {
                            base = mod != 3 ? 7 : 114;
                        }

                        chars[i] = (char) (c ^ base);
                        ++i;
                    } while (length == 0);

                    cont = false;
                    continue;
                }

                if (length <= i) {
                    break;
                }

                cont = true;
            }

            String value = (new String(chars)).intern();
            // Routing by entry number: entry 8 is not below 4 or 7 but is below 9, so it goes to
            // optionalExtraActions; entries 9 to 11 fall to optionalExtraServices.
            if (entry < 4) {
                excludedPrefixes.add(value);
            } else if (entry < 7) {
                requiredPermissions.add(value);
            } else if (entry < 9) {
                optionalExtraActions.add(value);
            } else {
                optionalExtraServices.add(value);
            }
        }
        // Entry 13 is also the permission getWifiMac and getInterfaceMac check before reading
        // Wi-Fi data, so initPush reports it as optional when missing.
        optionalExtraServices.add(strings[13]);
    }

    /**
     * Last-resort id source for resolveFallbackId, tried in order: the stored preference value,
     * then a preference UUID when no external storage is mounted, then the cached storage id, then
     * the id file on the card (when permitted), then the preference UUID.
     */
    private static String loadDeviceId(Context ctx) {
        String[] xs = strings;
        Log2.debug(xs[1], xs[32]);

        // Reads the same preference file (entry 31) and key (entry 33) that getPrefsUuid writes,
        // so a UUID created there is returned here directly on later calls.
        String stored = ctx.getSharedPreferences(strings[31], Context.MODE_PRIVATE).getString(strings[33], null);
        if (!StringChecker.isEmpty(stored)) {
            return stored;
        } else if (!isExternalStorageMounted()) {
            return getPrefsUuid(ctx);
        } else {
            // A storage id already cached in SdkState avoids touching the card;
            // readOrCreateSdCardId fills this cache.
            String generated = SdkState.getStorageId(ctx);
            String fallback;
            if (!TextUtils.isEmpty(generated)) {
                fallback = generated;
            } else if (Build.VERSION.SDK_INT < 23 || hasPermission(ctx, strings[17]) && hasPermission(ctx, strings[16])) {
                fallback = readOrCreateSdCardId(ctx);
            } else {
                fallback = getPrefsUuid(ctx);
            }

            return fallback;
        }
    }

    /**
     * Returns the id kept in a file on external storage, creating and writing a new one when the
     * file is missing or empty. Each outcome also stores the id in SdkState.
     */
    private static String readOrCreateSdCardId(Context context) {
        String idFilePath = null;
        final String cardPath = getStoragePath();
        // The path is null when no external storage path is available, and that leaves file null
        // as well.
        String path = (cardPath == null) ? null : cardPath + DeviceUtils.strings[162];
        File file = StringChecker.isEmpty(path) ? null : new File(path);
        try {
            // Reuses an existing id by taking the first line of the file; an empty file has no
            // lines and falls through to generation.
            if (file != null && file.exists()) {
                List<String> lines = IOUtils.readLines(new FileInputStream(file));
                if (lines.size() > 0) {
                    idFilePath = lines.get(0);
                    // Caching the value lets loadDeviceId skip the card on later calls.
                    SdkState.setStorageId(context, idFilePath);
                    Log2.info(DeviceUtils.strings[1],
                           DeviceUtils.strings[166] + idFilePath);
                    return idFilePath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A name-based UUID built from the text of the current millisecond, so two calls in the
        // same millisecond give the same UUID; StringChecker.hash then derives the stored id from
        // it.
        String uuid = UUID.nameUUIDFromBytes((System.currentTimeMillis() + "").getBytes()).toString();
        idFilePath = StringChecker.hash(uuid);
        // Stored before any file work, so the id survives even if creating or writing the file
        // fails below.
        SdkState.setStorageId(context, idFilePath);
        // With no usable path the id lives only in SdkState.
        if (file == null) {
            Log2.error(DeviceUtils.strings[1], DeviceUtils.strings[164]);
            return idFilePath;
        }
        try {
            // createNewFile returns false for an existing file rather than throwing, so only an
            // IOException stops the write.
            file.createNewFile();
        } catch (IOException e) {
            Log2.info(DeviceUtils.strings[1], DeviceUtils.strings[114], e);
            return idFilePath;
        }
        FileOutputStream fos = null;
        try {
            // Opening the stream truncates the file, so the new id replaces any earlier content.
            fos = new FileOutputStream(file);
            fos.write(idFilePath.getBytes());
            fos.flush();
            Log2.info(DeviceUtils.strings[1], DeviceUtils.strings[165]);
        } catch (IOException e) {
            Log2.info(DeviceUtils.strings[1], DeviceUtils.strings[163], e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return idFilePath;
    }

    /**
     * Reads the id from the private preference file, or creates a random UUID and saves it under
     * the same key when none is stored yet.
     */
    private static String getPrefsUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(strings[31], Context.MODE_PRIVATE);
        String deviceId = prefs.getString(strings[33], null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(strings[33], deviceId);
            // commit writes synchronously, so the saved UUID is on disk before it is returned and
            // later calls read the same value.
            edit.commit();
        }
        return deviceId;
    }

    /**
     * Registers pushReceiver at runtime for several filters when the manifest does not declare it.
     * Returns true if the receiver was registered now or earlier, and false if registration threw.
     */
    private static boolean registerPushReceiver(Context context) {
        String[] xs = strings;
        Log2.info(xs[1], xs[106]);
        boolean bRigister = true;
        try {
            // A non-null receiver means the registrations were already made, so they are not
            // repeated.
            if (pushReceiver == null) {
                // The field is set before the registerReceiver calls, so after a failure partway
                // through it stays set, and later calls report it as already registered and return
                // true.
                pushReceiver = new PushReceiver();
                context.registerReceiver(pushReceiver, new IntentFilter(DeviceUtils.strings[103]));
                // The entry-99 action is registered only while no job is scheduled; initPush sets
                // AppConstants.jobScheduled before it calls this method.
                if (!AppConstants.jobScheduled) {
                    context.registerReceiver(pushReceiver, new IntentFilter(DeviceUtils.strings[99]));
                }
                IntentFilter intentFilter = new IntentFilter(DeviceUtils.strings[102]);
                // With a data scheme set, the entry-102 and entry-105 filters match only intents
                // whose data URI uses scheme entry 104.
                intentFilter.addDataScheme(DeviceUtils.strings[104]);
                IntentFilter intentFilter2 = new IntentFilter(DeviceUtils.strings[105]);
                intentFilter2.addDataScheme(DeviceUtils.strings[104]);
                context.registerReceiver(pushReceiver, intentFilter);
                context.registerReceiver(pushReceiver, intentFilter2);
                IntentFilter intentFilter3 = new IntentFilter(DeviceUtils.strings[98]);
                // Priority 1000 and the package-name category; sendActionBroadcast adds that same
                // category, so its broadcasts match this filter.
                intentFilter3.setPriority(1000);
                intentFilter3.addCategory(context.getPackageName());
                context.registerReceiver(pushReceiver, intentFilter3);
                return true;
            }
            Log2.debugAlways(DeviceUtils.strings[1], DeviceUtils.strings[100]);
        } catch (Exception e) {
            String[] xs2 = strings;
            Log2.warnAlways(xs2[1], xs2[101] + e.getMessage());
            bRigister = false;
        }
        return bRigister;
    }

    /**
     * Masks the sign extension away; for example byte -1 becomes 255 and byte 16 stays 16.
     */
    public static int toUnsignedInt(byte value) {
        return value & 0xff;
    }

    /**
     * 整块屏幕的分辨率, 宽*高
     */
    public static String getResolution() {
        // Resources.getSystem gives the system-wide display metrics, not those of the app's own
        // configuration; the result has the form "1080*1920".
        DisplayMetrics dm = android.content.res.Resources.getSystem().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * Uses the app's own resource metrics, and returns table entry 77 when no metrics are
     * available.
     */
    public static String getScreenSize(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        if (dm == null) {
            return strings[77];
        } else {
            return dm.widthPixels + "" + dm.heightPixels;
        }
    }

    /**
     * Builds one delimited device record: Android release and SDK level, model, a config value,
     * device name, app key, channel, a system-app flag and the screen size. The fields are
     * separated by table entry 65.
     */
    public static String getDeviceInfo(Context context, String channel) {
        // The release string and the SDK level are joined into one field.
        String androidVersion = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        String id = ConfigReader.read(context, strings[68], strings[69]);
        String device = Build.DEVICE;
        // Blank fields are replaced by a single space so every field between separators is
        // non-empty; channel is not replaced, and a null channel is appended as the text "null".
        if (TextUtils.isEmpty(model)) {
            model = " ";
        }
        if (TextUtils.isEmpty(device)) {
            device = " ";
        }
        if (TextUtils.isEmpty(id)) {
            id = " ";
        }
        String appKey = SdkState.getAppKey();
        if (StringChecker.isEmpty(appKey)) {
            appKey = " ";
        }
        String deviceInfo = androidVersion + strings[65] + model + strings[65] + id + strings[65] + device + strings[65] + appKey + strings[65] + channel + strings[65];
        String sourceDir = context.getApplicationInfo().sourceDir;
        Boolean isSystemApp = false;
        // The install path decides the system-app flag: a path starting with entry 62 sets it, and
        // a path matching neither entry 62 nor entry 64 is only logged.
        if (StringChecker.isEmpty(sourceDir)) {
            Log2.error(strings[1], strings[66]);
        } else {
            Log2.debug(strings[1], strings[63] + sourceDir);
            if (sourceDir.startsWith(strings[62])) {
                isSystemApp = true;
            } else if (!sourceDir.startsWith(strings[64])) {
                Log2.info(strings[1], strings[67]);
            }
        }
        // The flag is written as 1 or 0, followed by a separator and the screen size as the last
        // field.
        deviceInfo = deviceInfo + (isSystemApp ? 1 : 0) + strings[65];
        String screenSize = getScreenSize(context);
        deviceInfo = deviceInfo + screenSize;
        return deviceInfo;
    }

    /**
     * Hex digest of a string using the algorithm named by table entry 59, built from one byte per
     * char. Returns an empty string if the digest cannot be made.
     */
    public static String md5Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance(strings[59]);
            char[] charArray = text.toCharArray();
            byte[] bytes = new byte[charArray.length];
            for (int i = 0; i < charArray.length; i++) {
                // The cast keeps only the low 8 bits: 'é' (0xE9) stays 0xE9, but 'Ā' (0x100)
                // becomes 0x00. Texts that differ only above code 255 can therefore give the same
                // digest; md5HexUtf8 encodes properly instead.
                bytes[i] = (byte) charArray[i];
            }
            byte[] hash = digest.digest(bytes);
            StringBuffer hexString = new StringBuffer();
            for (int j = 0; j < hash.length; j++) {
                // Unsigned conversion keeps negative bytes short in hex: -1 prints as ff instead
                // of ffffffff.
                int unsignedInt = toUnsignedInt(hash[j]);
                if (unsignedInt < 16) {
                    hexString.append("");
                }
                hexString.append(Integer.toHexString(unsignedInt));
            }
            return hexString.toString();
        } catch (Exception e) {
            Log2.debug(strings[1], strings[61]);
            return "";
        }
    }

    /**
     * Same digest and hex formatting as the String variant, applied directly to the given bytes.
     */
    public static String md5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance(strings[59]).digest(data);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                int unsignedInt = toUnsignedInt(digest[i]);
                if (unsignedInt < 16) {
                    hexString.append("");
                }
                hexString.append(Integer.toHexString(unsignedInt));
            }
            return hexString.toString();
        } catch (Exception e) {
            Log2.debug(strings[1], strings[61]);
            return "";
        }
    }

    /**
     * Lists the class names of receivers matching the intent, keeping only those whose package
     * holds requiredPermission when one is given.
     */
    private static List<String> queryReceiverNames(Context context, Intent intent, String requiredPermission) {
        List<String> receiverNames = new ArrayList<>();
        try {
            List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            PackageManager pm = context.getPackageManager();
            for (ResolveInfo resolveInfo : receivers) {
                if (resolveInfo.activityInfo != null) {
                    // activityInfo.name is the receiver's class name, despite the local variable's
                    // name.
                    String packageName = resolveInfo.activityInfo.name;
                    if (!TextUtils.isEmpty(packageName)) {
                        boolean hasPermission = true;
                        // The permission is checked against the receiver's own package, not the
                        // caller's.
                        if (!TextUtils.isEmpty(requiredPermission) && pm.checkPermission(requiredPermission, resolveInfo.activityInfo.packageName) != PackageManager.PERMISSION_GRANTED) {
                            hasPermission = false;
                        }
                        if (hasPermission) {
                            receiverNames.add(packageName);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return receiverNames;
    }

    /**
     * Wraps a string value with its action and the current SDK time under keys 25, 26 and 24;
     * callers must handle null, which is returned for an empty value or a JSON failure.
     */
    public static JSONObject buildStringPayload(String action, String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put(strings[25], value);
            payload.put(strings[26], action);
            payload.put(strings[24], SdkState.getCurrentTime());
            return payload;
        } catch (Exception e) {
            Log2.error(strings[1], e.getMessage());
            return null;
        }
    }

    /**
     * Same payload shape as buildStringPayload, but with an array value; a null or empty array
     * yields null.
     */
    public static JSONObject buildArrayPayload(String action, JSONArray values) {
        if (values == null || values.length() == 0) {
            return null;
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put(strings[25], values);
            payload.put(strings[26], action);
            payload.put(strings[24], SdkState.getCurrentTime());
            return payload;
        } catch (Exception e) {
            Log2.error(strings[1], e.getMessage());
            return null;
        }
    }

    /**
     * Releases the shared wake lock if it is held and logs how long it was held; every error is
     * logged rather than thrown.
     */
    public static void releaseWakeLock() {
        try {
            WakeLock wakeLock = WakeLockHolder.getInstance().getWakeLock();
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    try {
                        wakeLock.release();
                        // Held duration is measured from wakeLockStartTime, which acquireWakeLock
                        // sets.
                        long release2 = System.currentTimeMillis() - wakeLockStartTime;
                        // Zeroed so a stale start time is not reused for the next lock.
                        wakeLockStartTime = 0;
                        Log2.verbose(strings[1], strings[73] + release2);
                    } catch (RuntimeException e) {
                        Log2.debug(strings[1], strings[71], e);
                    }
                } else {
                    Log2.verbose(strings[1], strings[72]);
                }
            }
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
            Log2.debug(strings[1], strings[74]);
        } catch (Exception e) {
            e.printStackTrace();
            Log2.debug(strings[1], strings[70]);
        }
    }

    /**
     * Shows msg in one of three ways. A failed signature check only logs. A missing PushReceiver
     * declaration posts NotificationTask to the main thread. Otherwise an ongoing notification is
     * built whose tap sends a broadcast to PushReceiver.
     */
    public static void showNotification(Context context, String msg, int i) {
        Notification notification;
        NotificationManager nm = null;
        // Nothing is shown unless hasValidSignature accepts one of the package's signing
        // certificates.
        if (!hasValidSignature(context)) {
            Log2.verbose(strings[1], strings[89]);
        } else if (!hasBroadcastReceiver(context, PushReceiver.class)) {
            Handler handler = new Handler(Looper.getMainLooper());
            // Posting to the main looper runs the task on the UI thread whatever thread calls this
            // method.
            handler.post(new NotificationTask(context, msg));
        } else {
            Log2.debug(strings[1], strings[94]);
            Intent intent = new Intent(context, PushReceiver.class);
            intent.setAction(DeviceUtils.strings[88]);
            intent.putExtra(DeviceUtils.strings[95], true);
            intent.putExtra(DeviceUtils.strings[92], msg);
            // Key 26 is the same key the payload builders use for the action; here it carries -1.
            intent.putExtra(DeviceUtils.strings[26], -1);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every call,
            // because extras do not distinguish intents; the newest message's extras therefore
            // replace those of earlier notifications.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            nm = (NotificationManager) context.getSystemService(DeviceUtils.strings[86]);
            int smallIconId;
            try {
                // The app's own icon is preferred; if it cannot be read, a framework drawable is
                // used.
                smallIconId = context.getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), 0).icon;
            } catch (Exception e) {
                Log2.infoAlways(strings[1], strings[96], e);
                smallIconId = android.R.drawable.ic_menu_share;
            }
            String title = DeviceUtils.strings[91];
            String text = DeviceUtils.strings[93];
            long when = System.currentTimeMillis();
            // From API 11 on, the builder is used; getNotification is the builder's older name for
            // build.
            if (Build.VERSION.SDK_INT >= 11) {
                Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
                builder.setContentTitle(title).setContentText(text).setContentIntent(broadcast).setSmallIcon(smallIconId)
                      .setTicker(msg).setWhen(when);
                notification = builder.getNotification();
                // 34 is FLAG_NO_CLEAR (32) plus FLAG_ONGOING_EVENT (2), so the user cannot swipe
                // the notification away.
                notification.flags = 34;
            } else {
                notification = new Notification(smallIconId, msg, when);
                notification.flags = 34;
                try {
                    // Before API 11 the event info is set through reflection on class entry 87 and
                    // method entry 90, with parameters Context, two CharSequences and a
                    // PendingIntent; failures are only printed.
                    Class<?> class1 = Class.forName(DeviceUtils.strings[87]);
                    Method method = class1.getDeclaredMethod(DeviceUtils.strings[90], new Class[]{Context.class, CharSequence.class, CharSequence.class,
                            PendingIntent.class});
                    method.invoke(notification, new Object[]{context, title, text, broadcast});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (notification != null) {
                // The id comes from the message hash, so showing the same message again replaces
                // its earlier notification instead of adding another.
                nm.notify(msg.hashCode(), notification);
            }
        }
    }

    /**
     * Broadcasts action with the bundle plus the app key, limited to receivers with the
     * package-name category. If sending throws, it falls back to explicit per-receiver broadcasts.
     */
    public static void sendActionBroadcast(Context context, String action, Bundle bundle) {
        if (bundle == null) {
            Log2.errorAlways(strings[1], strings[170]);
            return;
        }
        Intent intent = new Intent(action);
        try {
            // The app key is added to the caller's own bundle, which is changed in place.
            bundle.putString(strings[171], SdkState.getAppKey());
            intent.putExtras(bundle);
            // The package-name category restricts delivery to filters that list it, such as the
            // one registerPushReceiver adds.
            intent.addCategory(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Throwable e) {
            String[] strArr = strings;
            Log2.warnAlways(strArr[1], strArr[168] + e.getMessage() + strings[169] + action);
            // The fallback addresses receivers by component; broadcastToReceivers acts only for
            // action entry 152.
            broadcastToReceivers(context, intent, null);
        }
    }

    /**
     * A null key still sends the broadcast, with a bundle that holds only the app key
     * sendActionBroadcast adds.
     */
    public static void sendBroadcastWithExtra(Context context, String action, String key, String value) {
        Bundle bundle = new Bundle();
        if (key != null) {
            bundle.putString(key, value);
        }
        sendActionBroadcast(context, action, bundle);
    }

    /**
     * Schedules jobInfo with JobScheduler and returns true when the scheduler reports success.
     * Returns false below API 21, for null arguments, when the job service check fails, or on any
     * error.
     */
    private static boolean scheduleJob(Context context, JobInfo jobInfo) {
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        if (context == null || jobInfo == null) {
            return false;
        }
        // The job service declaration is verified only while AppConstants.jobScheduled is false;
        // once initPush has set it true, scheduling goes straight to the scheduler.
        if (!AppConstants.jobScheduled) {
            try {
                // Flag 128 is PackageManager.GET_META_DATA; a missing component throws, which the
                // catch below reports as undeclared.
                ServiceInfo serviceInfo = context.getPackageManager().getServiceInfo(new ComponentName(context.getPackageName(), PushJobService.class.getName()), 128);
                if (serviceInfo == null) {
                    Log2.warnAlways(strings[1], strings[51] + PushJobService.class.getName());
                    return false;
                } else if (!strings[154].equals(serviceInfo.permission)) {
                    Log2.warnAlways(strings[1], PushJobService.class.getName() + strings[159]);
                    return false;
                }
            } catch (Throwable e) {
                Log2.warnAlways(strings[1], strings[51] + PushJobService.class.getName());
                return false;
            }
        }
        try {
            int result = ((JobScheduler) context.getSystemService(strings[157])).schedule(jobInfo);
            // JobScheduler.schedule returns RESULT_SUCCESS (1) on success and RESULT_FAILURE (0)
            // otherwise, so a positive result means the job was accepted.
            if (result > 0) {
                return true;
            }
            Log2.warnAlways(strings[1], strings[156] + jobInfo.getId() + strings[155] + result);
            return false;
        } catch (Exception e) {
            Log2.errorAlways(strings[1], strings[156] + jobInfo.getId() + strings[158] + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * True when the manifest declares a receiver for the exact class; errors count as not
     * declared.
     */
    private static boolean hasBroadcastReceiver(Context context, Class<?> targetClass) {
        try {
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryBroadcastReceivers(new Intent(context, targetClass), 0);
            return !resolveInfos.isEmpty();
        } catch (Throwable e) {
            Log2.warnAlways(strings[1], strings[75] + e.getMessage());
            return false;
        }
    }

    /**
     * Searches only this package's receivers for the action and matches them by class name.
     */
    private static boolean hasReceiverForAction(Context context, String receiverName, String action) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            for (ResolveInfo resolveInfo : packageManager.queryBroadcastReceivers(intent, 0)) {
                if (resolveInfo.activityInfo != null) {
                    if (resolveInfo.activityInfo.name.equals(receiverName)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            Log2.warnAlways(strings[1], strings[173] + e.getMessage());
        }
        return false;
    }

    /**
     * An implicit query across all installed packages, so a service for the action in any app
     * counts.
     */
    private static boolean hasServiceForAction(Context context, String action, boolean flag) {
        try {
            List<ResolveInfo> queryIntentServices = context.getPackageManager().queryIntentServices(new Intent(action), 0);
            return !queryIntentServices.isEmpty();
        } catch (Throwable e) {
            Log2.warnAlways(strings[1], strings[127] + e.getMessage());
            return false;
        }
    }

    /**
     * Reads file entry 83 line by line and, from each line containing entry 82, appends the
     * trimmed text after the position found on that line. The pieces are joined without
     * separators. A missing file or a read error returns whatever was gathered up to that point.
     */
    public static String readSystemFileValue() {
        StringBuffer stringBuffer = new StringBuffer();
        if (new File(strings[83]).exists()) {
            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(strings[83])));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    } else if (readLine.contains(strings[82])) {
                        int indexOf = readLine.indexOf("");
                        if (indexOf >= 0 && indexOf < readLine.length() - 1) {
                            stringBuffer.append(readLine.substring(indexOf + 1).trim());
                        }
                    }
                }
                bufferedReader.close();
            } catch (IOException e) {
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Same hex digest as md5Hex, but the text is encoded with the charset named by entry 60, so
     * characters above 255 are not truncated.
     */
    public static String md5HexUtf8(String text) {
        try {
            byte[] digest = MessageDigest.getInstance(strings[59]).digest(text.getBytes(strings[60]));
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                int unsignedInt = toUnsignedInt(digest[i]);
                if (unsignedInt < 16) {
                    stringBuffer.append("");
                }
                stringBuffer.append(Integer.toHexString(unsignedInt));
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            Log2.debug(strings[1], strings[61]);
            return "";
        }
    }

    /**
     * Explicit fallback delivery: for action entry 152 only, every receiver matching the intent
     * gets its own copy, addressed by component in this package. Other actions are not sent.
     */
    private static void broadcastToReceivers(Context context, Intent intent, String targetPackage) {
        String action = intent.getAction();
        if (strings[152].equals(action)) {
            List<String> receiverNames = queryReceiverNames(context, intent, null);
            // With no matching receivers, only a warning is logged.
            if (receiverNames.isEmpty()) {
                Log2.warnAlways(strings[1], strings[151] + action);
                return;
            }
            for (String receiverName : receiverNames) {
                try {
                    // Each receiver gets a clone, so setting one component does not affect the
                    // copies sent to the others.
                    Intent copy = (Intent) intent.clone();
                    copy.setComponent(new ComponentName(context.getPackageName(), receiverName));
                    // TextUtils.isEmpty(null) returns true, so each copy is sent with the
                    // permission-free sendBroadcast.
                    if (TextUtils.isEmpty(null)) {
                        context.sendBroadcast(copy);
                    } else {
                        context.sendBroadcast(copy, null);
                    }
                } catch (Exception e) {
                    Log2.warnAlways(strings[1], strings[153] + e.getMessage() + strings[150] + action);
                }
            }
        }
    }

    /**
     * Any error, including a missing ConnectivityManager, is reported as not connected.
     */
    public static boolean isNetworkConnected(Context ctx) {
        boolean connected = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(strings[4]);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                connected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connected;
    }

    /**
     * True when the manifest declares the exact service class; errors count as absent.
     */
    private static boolean hasServiceComponent(Context context, Class<?> serviceClass) {
        try {
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(new Intent(context, serviceClass), 0);
            return !resolveInfos.isEmpty();
        } catch (Throwable e) {
            Log2.warnAlways(strings[1], strings[160] + e.getMessage());
            return false;
        }
    }

    /**
     * Checks whether this app's own package holds the permission. A null context or an empty
     * permission throws inside the try, so the method returns false instead of raising an
     * exception.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean ret = false;
        try {
            if (context == null || TextUtils.isEmpty(permission)) {
                throw new IllegalArgumentException(strings[10]);
            } else if (context.getPackageManager()
                              .checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Packs a three-part version into one int as major << 16 plus minor << 8 plus patch, splitting
     * on regex entry 174. For example 3, 1 and 2 give 196608 + 256 + 2 = 196866. Parts above 255
     * overlap the next field: 1, 300, 0 and 2, 44, 0 both give 142336. Fewer than three parts, or
     * non-numeric text, throws.
     */
    public static int parseVersionCode(String version) {
        String[] vStr = version.split(strings[174]);
        return (Integer.parseInt(vStr[0]) << 16) + (Integer.parseInt(vStr[1]) << 8) + Integer.parseInt(vStr[2]);
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or an empty
     * string if there is none or enumeration fails.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaceEnum = NetworkInterface.getNetworkInterfaces();
            while (interfaceEnum.hasMoreElements()) {
                Enumeration<InetAddress> addressEnum = interfaceEnum.nextElement().getInetAddresses();
                while (addressEnum.hasMoreElements()) {
                    InetAddress inetAddress = addressEnum.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
            Log2.warn(strings[1], strings[172]);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the active network's type name, with its subtype appended when non-empty. Entry 97
     * is returned when there is no active network, no type name, or an error.
     */
    public static String getNetworkType(Context ctx) {
        String networkType = strings[97];
        try {
            ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(strings[4]);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null) {
                return networkType;
            }
            String primary = info.getTypeName();
            String sub = info.getSubtypeName();
            return (primary == null) ? networkType : (StringChecker.isEmpty(sub)) ? primary : (primary + "" + sub);
        } catch (Exception e) {
            e.printStackTrace();
            return networkType;
        }
    }

    /**
     * Tries the Wi-Fi manager first and scans network interfaces only if that gives nothing;
     * defaultVal is returned when both come back empty.
     */
    public static String getMacAddress(Context context, String defaultVal) {
        String macAddress = getWifiMac(context);
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = getInterfaceMac(context);
        }
        if (!TextUtils.isEmpty(macAddress)) {
            defaultVal = macAddress;
        }
        return defaultVal;
    }

    /**
     * Hashes the lower-cased MAC plus Build.MODEL, the same formula getInterfaceMac uses to
     * compare against SdkState.getMacHash. Returns null when there is no MAC or an error occurs.
     */
    public static String getDeviceHash(Context context) {
        try {
            String macAdd = getMacAddress(context, "");
            if (macAdd != null && !macAdd.equals("")) {
                Log2.info(strings[1], strings[27] + macAdd);
                return md5Hex(macAdd.toLowerCase() + Build.MODEL);
            }
        } catch (Exception e) {
            Log2.info(strings[1], "", e);
        }
        return null;
    }

    /**
     * Returns the SIM serial when permission entry 81 is granted. Otherwise, or on error, it
     * returns the passed default; the telephony call itself may return null.
     */
    public static String getSimSerial(Context context, String simSerial) {
        try {
            if (hasPermission(context, strings[81])) {
                simSerial = ((TelephonyManager) context.getSystemService(strings[80])).getSimSerialNumber();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simSerial;
    }

    /**
     * Compares the external storage state with entry 78 and logs when it does not match.
     */
    private static boolean isExternalStorageMounted() {
        boolean bMounted = Environment.getExternalStorageState().equals(strings[78]);
        if (!bMounted) {
            Log2.debug(strings[1], strings[79]);
        }
        return bMounted;
    }

    /**
     * Rejects empty ids, ids shorter than 10 characters, and ids equal to or starting with any
     * excluded entry. For example a 9-character id fails on length before the prefixes are
     * checked.
     */
    private static boolean isValidId(String id) {
        if (StringChecker.isEmpty(id)) {
            return false;
        } else if (id.length() < 10) {
            return false;
        } else {
            for (int i = 0; i < excludedPrefixes.size(); i++) {
                if (id.equals(excludedPrefixes.get(i)) || id.startsWith(excludedPrefixes.get(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Returns the battery level only while the device is charging or full; otherwise, or when the
     * status cannot be read, it returns -1. For example a discharging battery at level 80 gives
     * -1.
     */
    public static int getBatteryLevel(Context context) {
        boolean isCharging;
        if (context == null) {
            return -1;
        }
        Intent batteryStatus = null;
        try {
            // A null receiver returns the current sticky intent for the filter without registering
            // anything, so nothing needs to be unregistered.
            batteryStatus = context.registerReceiver(null, new IntentFilter(strings[9]));
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (batteryStatus == null) {
            return -1;
        }
        final int intExtra = batteryStatus.getIntExtra(strings[7], -1);
        isCharging = intExtra == BatteryManager.BATTERY_STATUS_CHARGING ||
                intExtra == BatteryManager.BATTERY_STATUS_FULL;
        if (!isCharging) {
            return -1;
        } else {
            return batteryStatus.getIntExtra(strings[8], -1);
        }
    }

    /**
     * External storage directory plus suffix entry 167, or null when the directory cannot be read.
     */
    private static String getStoragePath() {
        String dir = null;
        try {
            dir = Environment.getExternalStorageDirectory().getPath();
        } catch (ArrayIndexOutOfBoundsException ae) {
            ae.printStackTrace();
        } catch (Exception e) {
        }
        if (!StringChecker.isEmpty(dir)) {
            dir = dir + strings[167];
        }
        return dir;
    }

    /**
     * Returns the telephony device id when permission entry 81 is granted, or the passed default
     * otherwise or on error.
     */
    public static String getImei(Context context, String imei) {
        try {
            if (hasPermission(context, strings[81])) {
                imei = ((TelephonyManager) context.getSystemService(strings[80])).getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Writes id as the only content of the id file, replacing any earlier file. Returns id on
     * success, or null if the path, file creation or the write fails.
     */
    private static String writeIdFile(String id) {
        String filePath = getStoragePath();
        if (StringChecker.isEmpty(filePath)) {
            Log2.error(strings[1], strings[117]);
            return null;
        }
        File dir = new File(filePath);
        if (!dir.exists()) {
            try {
                // mkdir creates only the last directory level; its failure is logged but writing
                // is still attempted.
                dir.mkdir();
            } catch (Exception e) {
                Log2.info(strings[1], strings[119], e);
            }
        }
        if (StringChecker.isEmpty(getIdFilePath())) {
            Log2.errorAlways(strings[1], strings[118]);
            return null;
        }
        File file = new File(filePath + strings[85]);
        if (file.exists()) {
            try {
                // The old file is deleted first so the new file starts empty.
                file.delete();
            } catch (SecurityException e) {
                return null;
            }
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log2.info(strings[1], strings[114], e);
            return null;
        }
        String bReturn = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // getBytes uses the platform default charset; an empty id leaves an empty file, which
            // readIdFile treats as having no id because it has no lines.
            fos.write(id.getBytes());
            fos.flush();
            Log2.info(strings[1], strings[116]);
            bReturn = id;
        } catch (IOException e) {
            Log2.info(strings[1], strings[115], e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
        return bReturn;
    }

    /**
     * Classifies an id by the first matching pattern: 0 for empty or pattern 108, 1 for pattern
     * 109, 2 for pattern 111, and 0 when none match. Because pattern 108 is tested first, it wins
     * for an id that also matches another pattern.
     */
    private static int getIdType(String id) {
        if (StringChecker.isEmpty(id)) {
            Log2.warn(strings[1], strings[113]);
            return 0;
        } else if (Pattern.matches(strings[108], id)) {
            Log2.info(strings[1], strings[110]);
            return 0;
        } else if (Pattern.matches(strings[109], id)) {
            Log2.info(strings[1], strings[112]);
            return 1;
        } else if (Pattern.matches(strings[111], id)) {
            Log2.info(strings[1], strings[107]);
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Full path of the id file: the storage path plus entry 85, or null when there is no storage
     * path.
     */
    private static String getIdFilePath() {
        String filePath = getStoragePath();
        if (filePath == null) {
            return null;
        }
        return filePath + strings[85];
    }

    /**
     * Returns the id cached in SdkState when it passes isValidId; otherwise it derives a new one
     * through resolveFallbackId and caches it.
     */
    public static String getDeviceId(Context ctx) {
        String id = SdkState.getUdid(ctx);
        if (StringChecker.isEmpty(id) || !isValidId(id)) {
            id = resolveFallbackId(ctx);
            SdkState.setUdid(ctx, id);
        }
        return id;
    }

    /**
     * Returns the subscriber id when permission entry 81 is granted, or the passed default
     * otherwise or on error.
     */
    public static String getImsi(Context context, String imsi) {
        try {
            if (hasPermission(context, strings[81])) {
                imsi = ((TelephonyManager) context.getSystemService(strings[80])).getSubscriberId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imsi;
    }

    /**
     * Returns the first line of the id file, or null when the path, the file or any line is
     * missing, or when reading fails.
     */
    private static String readIdFile() {
        String filePath = getIdFilePath();
        if (StringChecker.isEmpty(filePath)) {
            Log2.errorAlways(strings[1], strings[118]);
            return null;
        }
        File file = new File(filePath);
        if (file.exists()) {
            try {
                List<String> lines = IOUtils.readLines(new FileInputStream(file));
                if (lines.size() > 0) {
                    String id = lines.get(0);
                    Log2.info(strings[1], strings[134] + id);
                    return id;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Reads Settings.Secure key entry 142; an exception gives an empty string, but the provider
     * may still return null.
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            return Settings.Secure.getString(context.getContentResolver(), strings[142]);
        } catch (Exception e) {
            return androidId;
        }
    }

    /**
     * Saves a non-empty id to Settings.System, the id file (when allowed) and SdkState. Neither
     * store throws on failure, so SdkState is updated in every case; an empty id changes nothing.
     */
    public static void saveDeviceId(Context context, String deviceId) {
        if (!StringChecker.isEmpty(deviceId)) {
            writeSettingsId(context, deviceId);
            writeIdFileIfAllowed(context, deviceId);
            SdkState.setDeviceId(deviceId);
        }
    }

    /**
     * Returns the device id from the first source that has one: SdkState, then Settings.System,
     * then the external id file, and otherwise a new hash. A value found in one store is copied to
     * the stores after it, and sourceType records which source supplied it.
     */
    public static String getOrCreateDeviceId(Context context) {
        int defaultSourceType = SourceType.GENERATED - 1;
        // fetch current deviceId
        String deviceId = SdkState.getDeviceId();
        if (!StringChecker.isEmpty(deviceId)) {
            sourceType = SourceType.STORED - 1;
            return deviceId;
        }
        // A settings id is copied to the file and to SdkState, so the next call finds it in
        // memory.
        deviceId = readSettingsId(context, deviceId);
        if (!StringChecker.isEmpty(deviceId)) {
            sourceType = SourceType.SETTINGS - 1;
            writeIdFileIfAllowed(context, deviceId);
            SdkState.setDeviceId(deviceId);
            return deviceId;
        }
        // then the id file on external storage
        String fileId = null;
        if (!isExternalStorageMounted()) {
            Log2.error(strings[1], strings[175]);
        } else if (hasPermission(context, strings[17])) {
            // Reading the file needs storage permission entry 17, and from API 23 on also entry
            // 16.
            if (Build.VERSION.SDK_INT < 23 || hasPermission(context, strings[17]) && hasPermission(context, strings[16])) {
                fileId = readIdFile();
            }
        }
        if (!StringChecker.isEmpty(fileId)) {
            sourceType = SourceType.EXTERNAL_FILE - 1;
            // A file id is copied back into settings and SdkState, so it survives if the file is
            // removed later.
            writeSettingsId(context, fileId);
            SdkState.setDeviceId(fileId);
            return fileId;
        }
        String imei = "";
        // The telephony id is included only below API 23.
        if (Build.VERSION.SDK_INT < 23) {
            imei = getImei(context, fileId);
        }
        String androidId = getAndroidId(context);
        String macAddress = getMacAddress(context, "");
        String uuid = UUID.randomUUID().toString();
        // The random UUID makes every generated id different, even on identical hardware.
        deviceId = md5Hex(imei + androidId + macAddress + uuid);
        if (StringChecker.isEmpty(deviceId)) {
            // An empty hash, which means the digest failed, falls back to the raw UUID.
            deviceId = uuid;
        }
        SdkState.setDeviceId(deviceId);
        sourceType = defaultSourceType;
        // A new id is written to SdkState, settings and the file, so later calls find it at the
        // first step.
        writeSettingsId(context, deviceId);
        writeIdFileIfAllowed(context, deviceId);
        return deviceId;
    }

    /**
     * True when the permission is declared by an installed package; getPermissionInfo throws for
     * unknown names. Unlike hasPermission, a null context or empty name throws to the caller.
     */
    private static boolean isPermissionDefined(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException(strings[10]);
        } else {
            try {
                context.getPackageManager().getPermissionInfo(permission, 128);
                return true;
            } catch (Throwable e) {
                Log2.warnAlways(strings[1], strings[84] + e.getMessage());
                return false;
            }
        }
    }

    /**
     * Sets a one-shot wake-up alarm for AlarmReceiver, a number of milliseconds ahead equal to
     * SdkState.getAlarmInterval() times 1000. The call used depends on the API level, and failures
     * are logged.
     */
    public static void scheduleAlarm(Context context) {
        Log2.debug(strings[1], strings[132]);
        // The interval is in seconds; for example 290 becomes 290000 ms.
        long triggerTime = SdkState.getAlarmInterval() * 1000;
        long nextAlarm = System.currentTimeMillis() + triggerTime;
        Log2.info(strings[1], strings[129] + triggerTime + strings[128]);
        // Request code 0 and flags 0 yield the same PendingIntent that cancelAlarm builds, so a
        // new alarm replaces the old one and cancel finds it.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
        AlarmManager am = (AlarmManager) context.getSystemService(strings[3]);
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    // From API 23 on, method entry 131 is invoked through AlarmCompat with type 0
                    // (RTC_WAKEUP), the trigger time and the intent. If that throws, setWindow
                    // with a zero-length window is used instead.
                    AlarmCompat.invokeMethod(am, strings[131], Integer.valueOf(0), Long.valueOf(nextAlarm), alarmIntent);
                } catch (Throwable e) {
                    Log2.warn(strings[1], strings[133] + e.getMessage());
                    am.setWindow(0, nextAlarm, 0, alarmIntent);
                }
            } else if (Build.VERSION.SDK_INT >= 19) {
                // On API 19 to 22, setWindow with a zero-length window requests delivery at the
                // trigger time.
                am.setWindow(0, nextAlarm, 0, alarmIntent);
            } else {
                // Below API 19 a repeating inexact alarm is set, using the same interval as its
                // period.
                am.setInexactRepeating(0, nextAlarm, triggerTime, alarmIntent);
            }
        } catch (Exception e) {
            Log2.warnAlways(strings[1], strings[130] + e.getMessage());
        }
    }

    /**
     * True when the manifest declares the named receiver; getReceiverInfo throws for an undeclared
     * one.
     */
    private static boolean isReceiverDeclared(Context context, String name) {
        try {
            context.getPackageManager().getReceiverInfo(new ComponentName(context.getPackageName(), name), PackageManager.GET_META_DATA);
            return true;
        } catch (Throwable e) {
            Log2.warnAlways(strings[1], strings[15] + e.getMessage());
            return false;
        }
    }

    /**
     * Writes the id file only when storage is mounted and permission entry 17 is granted, plus
     * entry 16 from API 23 on. Returns the written id, or null.
     */
    private static String writeIdFileIfAllowed(Context context, String id) {
        if (isExternalStorageMounted() && hasPermission(context, strings[17])) {
            if (Build.VERSION.SDK_INT < 23) {
                return writeIdFile(id);
            }
            if (hasPermission(context, strings[17]) && hasPermission(context, strings[16])) {
                return writeIdFile(id);
            }
        }
        return null;
    }

    /**
     * Schedules job 123, which runs when any network is available; it is not persisted, and below
     * API 24 nothing is scheduled and false is returned.
     */
    public static boolean scheduleNetworkJob(Context context) {
        if (Build.VERSION.SDK_INT < 24) {
            return false;
        }
        JobInfo jobInfo = new JobInfo.Builder(123, new ComponentName(context, PushJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
        return scheduleJob(context, jobInfo);
    }

    /**
     * Returns the Settings.System value under key 29 when permission entry 30 is granted. It
     * returns defaultId otherwise or on error, and may return null when the key is unset.
     */
    private static String readSettingsId(Context context, String defaultId) {
        if (hasPermission(context, strings[30])) {
            try {
                defaultId = Settings.System.getString(context.getContentResolver(), strings[29]);
            } catch (Exception e) {
                Log2.error(strings[1], strings[28]);
            }
        }
        return defaultId;
    }

    /**
     * Schedules job 124 for unmetered networks, persisted across reboots; it needs API 21 and
     * permission entry 161. Its id differs from the network job's, so both can be pending at once.
     */
    public static boolean scheduleMeteredJob(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        if (!hasPermission(context, strings[161])) {
            return false;
        }
        JobInfo jobInfo = new JobInfo.Builder(124, new ComponentName(context, PushJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED).setPersisted(true).build();
        return scheduleJob(context, jobInfo);
    }

    /**
     * Returns the active network info, or null when there is no ConnectivityManager; the manager
     * itself may also report no active network.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(DeviceUtils.strings[4]);
        if (connectivityManager == null) {
            Log2.warn(DeviceUtils.strings[1], DeviceUtils.strings[18]);
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Returns id when Settings.System accepts it under key 29, or null when permission entry 30 is
     * missing, the write is refused, or it throws.
     */
    private static String writeSettingsId(Context context, String id) {
        if (hasPermission(context, DeviceUtils.strings[30])) {
            try {
                if (Settings.System.putString(context.getContentResolver(), DeviceUtils.strings[29], id)) {
                    return id;
                }
            } catch (Exception e) {
                Log2.error(DeviceUtils.strings[1], DeviceUtils.strings[58]);
            }
        }
        return null;
    }

    /**
     * Builds the same PendingIntent as scheduleAlarm so the pending alarm is matched and removed.
     */
    public static void cancelAlarm(Context context) {
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
        try {
            ((AlarmManager) context.getSystemService(DeviceUtils.strings[3])).cancel(alarmIntent);
        } catch (Exception e) {
            Log2.warn(DeviceUtils.strings[1], DeviceUtils.strings[2]);
        }
    }

    /**
     * Checks whether the declared process name of the given service contains a name built from
     * this package. False is returned when the service is not found or has no process name.
     */
    private static boolean isServiceInCurrentProcess(Context context, String serviceToCheck) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), serviceToCheck);
        try {
            ServiceInfo serviceInfo = pm.getServiceInfo(componentName, PackageManager.GET_META_DATA);
            Log2.verbose(strings[1], strings[5] + serviceInfo.processName);
            return serviceInfo.processName.contains(context.getPackageName() + "");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (NullPointerException e) {
            Log2.verbose(strings[1], strings[6] + serviceToCheck);
            return false;
        }
    }

    /**
     * Replaces any earlier wake lock with a new partial wake lock and acquires it, recording the
     * start time. The lock has no timeout, so it stays held until releaseWakeLock runs.
     */
    public static void acquireWakeLock(Context context) {
        // Releasing first ensures the lock about to be replaced in the holder is not left held.
        releaseWakeLock();
        try {
            PowerManager manager = (PowerManager) context.getSystemService(DeviceUtils.strings[37]);
            WakeLock wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                                    AppConstants.tagPrefix + DeviceUtils.strings[35]);
            // Without reference counting, one release frees the lock however many times it was
            // acquired.
            wakeLock.setReferenceCounted(false);
            WakeLockHolder.getInstance().setWakeLock(wakeLock);
            // A newly created lock is not yet held, so the acquire branch runs in normal use.
            if (WakeLockHolder.getInstance().getWakeLock().isHeld()) {
                Log2.verbose(DeviceUtils.strings[1], DeviceUtils.strings[36]);
            } else {
                WakeLockHolder.getInstance().getWakeLock().acquire();
                wakeLockStartTime = System.currentTimeMillis();
                Log2.verbose(DeviceUtils.strings[1], DeviceUtils.strings[38]);
            }
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
            Log2.debug(DeviceUtils.strings[1], DeviceUtils.strings[39]);
        } catch (Exception e) {
            e.printStackTrace();
            Log2.debug(DeviceUtils.strings[1], DeviceUtils.strings[34]);
        }
    }

    /**
     * Prefers AppConstants.appKey and otherwise reads manifest meta-data key entry 0; returns null
     * when neither has a value.
     */
    public static String getAppKey(Context context) {
        String appKey = AppConstants.appKey;
        if (StringChecker.isEmpty(appKey)) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (!(ai == null || ai.metaData == null)) {
                    appKey = ai.metaData.getString(strings[0]);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return appKey;
    }

    /**
     * Compares the current telephony id, Android id and MAC with cached values and resets the
     * device id when they no longer match. It does nothing when SdkState says the check is
     * skipped.
     */
    public static void refreshDeviceIdIfChanged(Context context) {
        if (!SdkState.isDeviceCheckSkipped()) {
            String imsi = getImei(context, "");
            String cachedId = SdkState.getCachedImei();
            String currentId = getAndroidId(context);
            if (StringChecker.isEmpty(currentId)) {
                currentId = " ";
            }
            String macAddress = getMacAddress(context, "");
            if (StringChecker.isEmpty(macAddress)) {
                macAddress = " ";
            }
            int cachedType = getIdType(cachedId);
            int currentIdType = getIdType(imsi);
            // Both ids have a known type (1 or 2) only when neither getIdType call returned 0.
            boolean isRegCacheIdType = (cachedType != 0 && currentIdType != 0);
            // A crossed pair of known types (cached 1 and current 2, or cached 2 and current 1)
            // skips the check entirely, so no reset happens. For example cached type 1 with
            // current type 2 makes this condition false.
            if (!isRegCacheIdType || ((1 != cachedType || 2 != currentIdType) && (2 != cachedType || 1 != currentIdType))) {
                if (isRegCacheIdType && cachedType == currentIdType) {
                    // Same type and same telephony id: the id is kept if SdkState matches it with
                    // the Android id; otherwise the code falls through to the reset.
                    if (imsi.equals(cachedId)) {
                        if (SdkState.matchesImeiAndAndroidId(imsi, currentId)) {
                            return;
                        }
                    } else if (SdkState.matchesAndroidIdAndMac(currentId, macAddress)) {
                        return;
                    }
                } else if (!isRegCacheIdType && SdkState.matchesAndroidIdAndMac(currentId, macAddress)) {
                    return;
                }
                resetDeviceId(context);
            }
        }
    }

    /**
     * Clears the id from SdkState, blanks the settings value and the id file, and clears
     * registration, so the next getOrCreateDeviceId call generates a new id.
     */
    public static void resetDeviceId(Context context) {
        Log2.debug(strings[1], strings[76]);
        SdkState.clearDeviceId();
        writeSettingsId(context, "");
        writeIdFileIfAllowed(context, "");
        SdkState.clearRegistration();
    }

    /**
     * Returns false only when property 145 equals entry 146, property 147 is non-empty, and
     * property 149 starts with entry 148; every other combination returns true.
     */
    public static boolean isDeviceSafe(Context context) {
        String firstProperty = ConfigReader.read(context, strings[145]);
        Log2.debug(strings[1], strings[143] + firstProperty);
        String secondProperty = ConfigReader.read(context, strings[147]);
        if (!(TextUtils.isEmpty(firstProperty) || !strings[146]
                .equals(firstProperty) || TextUtils.isEmpty(secondProperty))) {
            String prefixedProperty = ConfigReader.read(context, strings[149]);
            if (!(TextUtils.isEmpty(prefixedProperty) || !prefixedProperty.startsWith(strings[148]))) {
                Log2.warn(strings[1], strings[144]);
                return false;
            }
        }
        return true;
    }

    /**
     * Diagonal in inches, computed as the square root of (width / xdpi) squared plus (height /
     * ydpi) squared. For example 1080 by 1920 pixels at 480 dpi gives 2.25 and 4, so about 4.59.
     * An Activity supplies the real display size, while any other context uses the resource
     * metrics.
     */
    public static double getScreenDiagonal(Context context) {
        Point size = new Point();
        boolean isActivity = context instanceof Activity;
        if (isActivity) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= 17) {
                // From API 17 on, getRealSize includes system decorations, so it can exceed the
                // resource metrics used for a non-Activity context.
                display.getRealSize(size);
            } else if (Build.VERSION.SDK_INT >= 13) {
                display.getSize(size);
            } else {
                size.x = display.getWidth();
                size.y = display.getHeight();
            }
            Log2.debug(strings[1], strings[136] + size.x + strings[137] + size.y);
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Log2.debug(strings[1], strings[140] + dm.xdpi + strings[139] + dm.ydpi);
        double diagonal = 0.0d;
        if (isActivity) {
            diagonal = Math.sqrt(Math.pow(size.x / dm.xdpi, 2.0d) +
                                         Math.pow(size.y / dm.ydpi, 2.0d));
        } else {
            Log2.debug(strings[1], strings[135] + dm.widthPixels + strings[138]
                               + dm.heightPixels);
            diagonal = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2.0d) +
                                         Math.pow(dm.heightPixels / dm.ydpi, 2.0d));
        }
        Log2.debug(strings[1], strings[141] + diagonal);
        return diagonal;
    }

    /**
     * True when the manifest declares PushService.
     */
    public static boolean isPushServiceRegistered(Context context) {
        if (!hasServiceComponent(context, PushService.class)) {
            return false;
        }
        return true;
    }

    /**
     * Checks the SDK's setup and returns false at the first fatal problem. When the service is
     * enabled, it checks the declared components, sets AppConstants.serviceInAppProcess and
     * AppConstants.jobScheduled, and registers PushReceiver at runtime if needed. It then checks
     * the required permissions and only warns about the optional ones.
     */
    public static boolean initPush(Context context) {
        Log2.debugAlways(strings[1], strings[47]);

        if (ConfigStore.getInstance().isServiceEnabled()) {
            if (!hasServiceComponent(context, PushService.class)) {
                Log2.errorAlways(strings[1], strings[51] + PushService.class.getCanonicalName());
                return false;
            }
            // The process check decides AppConstants.serviceInAppProcess for code that runs later.
            if (isServiceInCurrentProcess(context, PushService.class.getCanonicalName())) {
                Log2.verbose(strings[1], strings[56]);
                AppConstants.serviceInAppProcess = true;
            } else {
                Log2.verbose(strings[1], strings[42]);
                AppConstants.serviceInAppProcess = false;
            }
            // scheduleNetworkJob runs while jobScheduled still holds its earlier value, so the job
            // service check in scheduleJob runs when that value is false. The result then sets the
            // flag that registerPushReceiver reads below.
            if (scheduleNetworkJob(context)) {
                Log2.verbose(strings[1], strings[52]);
                AppConstants.jobScheduled = true;
            } else {
                Log2.verbose(strings[1], strings[57]);
                AppConstants.jobScheduled = false;
            }
            // A service handling action entry 53 must exist in some installed package, or setup
            // fails.
            if (!hasServiceForAction(context, DeviceUtils.strings[53], false)) {
                Log2.errorAlways(strings[1], strings[50]);
                return false;
            }
            if (!SdkState.isComponentCheckSkipped(context)) {
                ServiceController.setComponentsEnabled(context, true);
                // AlarmReceiver must be declared; PushReceiver may instead be registered at
                // runtime when it is missing from the manifest.
                if (hasBroadcastReceiver(context, AlarmReceiver.class)) {
                    if (!hasBroadcastReceiver(context, PushReceiver.class)) {
                        Log2.errorAlways(strings[1], strings[44] + PushReceiver.class.getCanonicalName());
                        if (!registerPushReceiver(context)) {
                            return false;
                        }
                    }
                    if (hasReceiverForAction(context, PushReceiver.class.getCanonicalName(), DeviceUtils.strings[41])) {
                        Log2.warnAlways(strings[1], strings[49]);
                    }
                } else {
                    Log2.errorAlways(strings[1], strings[44] + AlarmReceiver.class.getCanonicalName());
                    return false;
                }
            }
            // The permission name is the package name plus entry 55; it must be declared before it
            // is added to the required list.
            String perm = context.getPackageName() + DeviceUtils.strings[55];
            if (isPermissionDefined(context, perm)) {
                requiredPermissions.add(perm);
            } else {
                Log2.errorAlways(strings[1], strings[45] + perm);
                return false;
            }
        }
        // Every required permission must be granted to the application context, or setup fails at
        // the first missing one.
        for (String perm : requiredPermissions) {
            if (!hasPermission(context.getApplicationContext(), perm)) {
                Log2.errorAlways(strings[1], strings[48] + perm);
                return false;
            }
        }
        // Below API 23, storage permission 17 and settings permission 30 are also required.
        if (Build.VERSION.SDK_INT < 23) {
            if (!hasPermission(context.getApplicationContext(), DeviceUtils.strings[17])) {
                Log2.errorAlways(strings[1], strings[46]);
                return false;
            }
            if (!hasPermission(context.getApplicationContext(), DeviceUtils.strings[30])) {
                Log2.errorAlways(strings[1], strings[54]);
                return false;
            }
        }
        // Missing optional permissions are only logged, so they never make setup fail.
        for (String perm : optionalExtraActions) {
            if (!hasPermission(context.getApplicationContext(), perm)) {
                Log2.warn(strings[1], strings[43] + perm);
            }
        }
        for (String perm : optionalExtraServices) {
            if (!hasPermission(context.getApplicationContext(), perm)) {
                Log2.warn(strings[1], strings[43] + perm + strings[40]);
            }
        }
        return true;
    }

    /**
     * Unregisters only a receiver registered at runtime; when the manifest declares PushReceiver,
     * the field is left unchanged. If unregistering throws, the field stays set.
     */
    public static void unregisterPushReceiver(Context context) {
        if (pushReceiver != null && !isReceiverDeclared(context, PushReceiver.class.getCanonicalName())) {
            try {
                context.unregisterReceiver(pushReceiver);
                // Clearing the field lets registerPushReceiver register again later.
                pushReceiver = null;
            } catch (Exception e) {
                Log2.error(strings[1], e.getMessage());
            }
        }
    }

    /**
     * Reads the MAC through WifiManager only below API 23 and with permission entry 13; otherwise,
     * or on error, it returns an empty string.
     */
    private static String getWifiMac(Context context) {
        String mac = "";
        if (Build.VERSION.SDK_INT < 23 && hasPermission(context,
                                                        DeviceUtils.strings[13])) {
            try {
                mac = ((WifiManager) context.getSystemService(DeviceUtils.strings[14])).getConnectionInfo().getMacAddress();
                Log2.debug(DeviceUtils.strings[1], DeviceUtils.strings[12] + mac);
            } catch (Exception e) {
                Log2.debug(DeviceUtils.strings[1], DeviceUtils.strings[11], e);
            }
        }
        return mac;
    }

    /**
     * Scans network interfaces for the one named entry 125 and formats its hardware address. When
     * Wi-Fi is off or not readable, the result is kept only if its hash matches the one in
     * SdkState.
     */
    private static String getInterfaceMac(Context context) {
        String macAdd = "";
        boolean wifiEnabled = hasPermission(context, strings[13]) && ((WifiManager) context.getSystemService(strings[14])).isWifiEnabled();
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            while (ifaces.hasMoreElements()) {
                NetworkInterface iface = ifaces.nextElement();
                // The name comparison ignores case, and the scan stops at the first matching
                // interface with a non-empty address.
                if (strings[125].equalsIgnoreCase(iface.getName())) {
                    byte[] mac = iface.getHardwareAddress();
                    if (!(mac == null || mac.length == 0)) {
                        StringBuilder buf = new StringBuilder();
                        for (byte b : mac) {
                            // Each byte is formatted with pattern entry 122; for a 6-byte address
                            // that gives six pieces.
                            buf.append(String.format(strings[122], new Object[]{Byte.valueOf(b)}));
                        }
                        if (buf.length() > 0) {
                            // Removes the last character, the separator left after the final byte.
                            buf.deleteCharAt(buf.length() - 1);
                        }
                        macAdd = buf.toString();
                        Log2.debug(strings[1], strings[126] + macAdd);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log2.debug(strings[1], strings[121], e);
        }
        // Without Wi-Fi enabled, the MAC is returned only when lower-case MAC plus Build.MODEL
        // hashes to SdkState.getMacHash, the same formula as getDeviceHash. Otherwise an empty
        // string is returned.
        if (!wifiEnabled) {
            boolean isEqual = true;
            String lastMacMd5 = SdkState.getMacHash();
            if (TextUtils.isEmpty(lastMacMd5) || TextUtils.isEmpty(macAdd)) {
                isEqual = false;
            } else if (!lastMacMd5.equals(md5Hex(macAdd.toLowerCase() + Build.MODEL))) {
                isEqual = false;
            }
            if (isEqual) {
                Log2.debug(strings[1], strings[124] + macAdd);
            } else {
                Log2.debug(strings[1], strings[123] + macAdd);
                macAdd = "";
            }
        }
        return macAdd;
    }

    /**
     * True when a signing certificate's subject equals principal entry 22, or its name contains
     * all three of entries 23, 21 and 19. Any error returns false.
     */
    private static boolean hasValidSignature(Context context) {
        try {
            X500Principal sp = new X500Principal(strings[22]);
            String[] targetStrings = new String[]{strings[23], strings[21], strings[19]};
            Signature[] rawSignatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Certificates are parsed with the factory type named by entry 20.
            CertificateFactory fc = CertificateFactory.getInstance(strings[20]);
            for (Signature sign : rawSignatures) {
                X509Certificate cert = (X509Certificate) fc.generateCertificate(new ByteArrayInputStream(sign.toByteArray()));
                if (cert.getSubjectX500Principal().equals(sp)) {
                    return true;
                }
                String subject = null;
                // A failure to read the subject name skips only the substring test for this
                // certificate.
                try {
                    subject = cert.getSubjectX500Principal().getName();
                } catch (Exception e) {
                }
                if (subject != null && subject.contains(targetStrings[0]) && subject.contains(targetStrings[1]) && subject.contains(targetStrings[2])) {
                    return true;
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Picks the first usable id in this order: telephony id, Android id, device hash, then
     * loadDeviceId, with a single space if that returns null. Candidates must pass isValidId.
     */
    private static String resolveFallbackId(Context context) {
        String fallbackId;
        try {
            String imei = getImei(context, "");
            if (isValidId(imei)) {
                fallbackId = imei;
            } else {
                String androidId = getAndroidId(context);
                // The Android id is also rejected when its lower-cased form equals entry 120.
                if (!StringChecker.isEmpty(androidId) && isValidId(androidId) && !strings[120].equals(androidId.toLowerCase(Locale.getDefault())))
                {
                    fallbackId = androidId;
                } else {
                    String deviceHash = getDeviceHash(context);
                    if (!StringChecker.isEmpty(deviceHash) && isValidId(deviceHash)) {
                        fallbackId = deviceHash;
                    } else {
                        fallbackId = loadDeviceId(context);
                        if (fallbackId == null) {
                            fallbackId = " ";
                        }
                    }
                }
            }
            return fallbackId;
        } catch (Exception e) {
            Log2.info(strings[1], "", e);
            fallbackId = loadDeviceId(context);
            return fallbackId;
        }
    }
}
