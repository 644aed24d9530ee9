package cn.jiguang.deviceinfo;

import android.content.Context;

import cn.jiguang.stat.model.SharedPrefs;
import cn.jiguang.core.AppConstants;
import cn.jiguang.stat.model.SdkState;
import cn.jiguang.cache.store.ReportCache;
import cn.jiguang.device.AppChangeJson;
import cn.jiguang.device.StringChecker;
import cn.jiguang.log.Log2;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppListSync extends Thread {
    private static final String[] strings;

    static {
        String[] decoded = new String[27];
        String encoded = "";
        int state = -1;
        int slot = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length;
            int count = length = chars.length;
            int pos = 0;
            int pending;
            if (count <= 1) {
                pending = 1;
            } else {
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int keyIndex = pos;
                    while (true) {
                        char ch = chars[pos];
                        int mod = keyIndex % 5;
                        chars[pos] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 101 : 127 : 96 : 109 : 114));
                        keyIndex++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyIndex;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (state) {
                        case 0:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 2;
                            state = 1;
                            break;
                        case 1:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 3;
                            state = 2;
                            break;
                        case 2:
                            decoded[slot] = value;
                            encoded = "";
                            state = 3;
                            slot = 4;
                            break;
                        case 3:
                            decoded[slot] = value;
                            encoded = "";
                            state = 4;
                            slot = 5;
                            break;
                        case 4:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 6;
                            state = 5;
                            break;
                        case 5:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 7;
                            state = 6;
                            break;
                        case 6:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 8;
                            state = 7;
                            break;
                        case 7:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 9;
                            state = 8;
                            break;
                        case 8:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 10;
                            state = 9;
                            break;
                        case 9:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 11;
                            state = 10;
                            break;
                        case 10:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 12;
                            state = 11;
                            break;
                        case 11:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 13;
                            state = 12;
                            break;
                        case 12:
                            decoded[slot] = value;
                            encoded = "";
                            state = 13;
                            slot = 14;
                            break;
                        case 13:
                            decoded[slot] = value;
                            encoded = "";
                            state = 14;
                            slot = 15;
                            break;
                        case 14:
                            decoded[slot] = value;
                            encoded = "";
                            state = 15;
                            slot = 16;
                            break;
                        case 15:
                            decoded[slot] = value;
                            encoded = "";
                            state = 16;
                            slot = 17;
                            break;
                        case 16:
                            decoded[slot] = value;
                            encoded = "";
                            state = 17;
                            slot = 18;
                            break;
                        case 17:
                            decoded[slot] = value;
                            encoded = "";
                            state = 18;
                            slot = 19;
                            break;
                        case 18:
                            decoded[slot] = value;
                            encoded = "";
                            state = 19;
                            slot = 20;
                            break;
                        case 19:
                            decoded[slot] = value;
                            encoded = "";
                            state = 20;
                            slot = 21;
                            break;
                        case 20:
                            decoded[slot] = value;
                            slot = 22;
                            encoded = "";
                            state = 21;
                            break;
                        case 21:
                            decoded[slot] = value;
                            slot = 23;
                            state = 22;
                            encoded = "";
                            break;
                        case 22:
                            decoded[slot] = value;
                            slot = 24;
                            state = 23;
                            encoded = "";
                            break;
                        case 23:
                            decoded[slot] = value;
                            slot = 25;
                            state = 24;
                            encoded = "";
                            break;
                        case 24:
                            decoded[slot] = value;
                            slot = 26;
                            state = 25;
                            encoded = "";
                            break;
                        case 25:
                            decoded[slot] = value;
                            strings = decoded;
                            lock = new Object();
                            writeLock = new Object();
                            break decode;
                        default:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 1;
                            state = 0;
                            break;
                    }
                    break;
                }
                pending = 1;
            }
        }
    }

    private static Object lock;
    private static Object writeLock;
    private Context context;
    private String selfPackage;

    public AppListSync(Context context, String selfPackage) {
        this.context = context;
        this.selfPackage = selfPackage;
    }

    private static String readCacheFile(Context context) {
        FileInputStream stream = null;
        byte[] buffer;
        if (context == null) {
            Log2.warn(strings[4], strings[10]);
            return null;
        }
        try {
            stream = context.openFileInput(strings[8]);
            buffer = new byte[(stream.available() + 1)];
            stream.read(buffer);
        } catch (FileNotFoundException e) {
            Log2.debug(strings[4], strings[23] + e.getMessage());
            return null;
        } catch (IOException e) {
            Log2.debug(strings[4], strings[26] + e.getMessage());
            return null;
        } finally {
            ReportCache.closeQuietly(stream);
        }
        try {
            String content = new String(buffer, strings[0]);
            if (!StringChecker.isEmpty(content)) {
                return content;
            }
            Log2.debug(strings[4], strings[25]);
            return null;
        } catch (UnsupportedEncodingException e) {
            Log2.debug(strings[4], strings[24] + e.getMessage());
            return null;
        }
    }

    private static HashSet<String> parsePackages(String content) {
        if (content == null) {
            Log2.verbose(strings[4], strings[22]);
            return null;
        }
        String[] split = content.replace("", "").split(strings[15]);
        HashSet<String> packages = new HashSet<>();
        for (String packageName : split) {
            packages.add(packageName);
        }
        return packages;
    }

    private void saveAppList(ArrayList<AppInfo> apps) {
        if (apps == null || apps.isEmpty()) {
            Log2.verbose(strings[4], strings[16]);
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < apps.size(); i++) {
            sb.append(apps.get(i).packageName);
            if (i != apps.size() - 1) {
                sb.append(strings[15]);
            }
        }
        Log2.debug(strings[4], strings[17] + sb.toString());
        if (writeCacheFile(this.context, sb.toString())) {
            Log2.debug(strings[4], strings[14]);
        }
    }

    private void uploadChanges(HashSet<String> cachedPackages) {
        if (this.context == null) {
            Log2.warn(strings[4], strings[10]);
        } else if (cachedPackages == null || cachedPackages.isEmpty()) {
            Log2.warn(strings[4], strings[20]);
        } else {
            Log2.debug(strings[4], strings[19] + cachedPackages.size());
            JSONArray changes = new JSONArray();
            ArrayList<AppInfo> installedApps = AppInfoCollector.getInstalledApps(this.context, true);
            ArrayList newApps = new ArrayList();
            newApps.addAll(installedApps);
            // Afterwards the set holds cached packages that are no longer installed,
            // and the list holds installed apps missing from the cache.
            Iterator<AppInfo> it = installedApps.iterator();
            while (it.hasNext()) {
                AppInfo next = it.next();
                if (cachedPackages.remove(next.packageName)) {
                    newApps.remove(next);
                }
                if (!StringChecker.isEmpty(this.selfPackage) && next.packageName.equals(this.selfPackage)) {
                    newApps.remove(next);
                }
            }
            if (!StringChecker.isEmpty(this.selfPackage)) {
                cachedPackages.remove(this.selfPackage);
            }
            Log2.debug(strings[4], strings[21] + cachedPackages.toString() + strings[18] + newApps.toString());
            Iterator<String> it2 = cachedPackages.iterator();
            while (it2.hasNext()) {
                JSONObject entry = AppChangeJson.removedEntry(it2.next());
                if (entry != null) {
                    changes.put(entry);
                }
            }
            Iterator<AppInfo> it3 = newApps.iterator();
            while (it3.hasNext()) {
                JSONObject entry = AppChangeJson.addedEntry(it3.next().packageName);
                if (entry != null) {
                    changes.put(entry);
                }
            }
            if (changes.length() > 0) {
                ReportCache.reportArray(this.context, changes);
            }
            if (changes.length() > 0 || !StringChecker.isEmpty(this.selfPackage)) {
                saveAppList(installedApps);
            }
        }
    }

    private static boolean writeCacheFile(Context context, String content) {
        if (context == null) {
            Log2.warn(strings[4], strings[10]);
            return false;
        }
        synchronized (writeLock) {
            if (content != null) {
                try {
                    Log2.verbose(strings[4], strings[3] + content);
                } catch (Exception e) {
                    Log2.debugThrowable(strings[4], strings[1], e);
                }
                FileOutputStream stream = null;
                try {
                    stream = context.openFileOutput(strings[8], Context.MODE_PRIVATE);
                    stream.write(content.getBytes(strings[0]));
                } catch (FileNotFoundException e) {
                    Log2.debug(strings[4], strings[6] + e.getMessage());
                    return false;
                } catch (UnsupportedEncodingException e) {
                    Log2.debug(strings[4], strings[7] + e.getMessage());
                    return false;
                } catch (IOException e) {
                    Log2.debug(strings[4], strings[9] + e.getMessage());
                    return false;
                } catch (NullPointerException e) {
                    Log2.debug(strings[4], strings[2] + e.getMessage());
                    return false;
                } finally {
                    ReportCache.closeQuietly(stream);
                }
                return true;
            }
            Log2.debug(strings[4], strings[5]);
            return false;
        }
    }

    @Override
    public final void run() {
        try {
            synchronized (lock) {
                if (this.context == null) {
                    Log2.warn(strings[4], strings[10]);
                } else {
                    String cachedList = readCacheFile(this.context);
                    Log2.debug(strings[4], strings[12] + cachedList);
                    if (cachedList == null) {
                        saveAppList(AppInfoCollector.getInstalledApps(this.context, true));
                    } else if (SdkState.canReport()) {
                        SharedPrefs.putLong(AppConstants.appContext, strings[13], System.currentTimeMillis());
                        uploadChanges(parsePackages(cachedList));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log2.debug(strings[4], strings[11] + e.getMessage());
        }
    }
}
