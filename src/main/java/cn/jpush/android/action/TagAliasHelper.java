package cn.jpush.android.action;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.device.DeviceUtils;
import cn.jpush.android.action.d;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.Global;
import cn.jpush.android.helper.CommandCallbacks;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.storage.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public final class TagAliasHelper {

    private static final String[] strings;
    private static ConcurrentLinkedQueue<Long> recentCallTimes;

    static {
        // Obfuscated strings, decoded at class load with a rotating five-value XOR key
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", ""
        };
        String[] strArr = new String[25];
        for (int i3 = 0; i3 < 25; i3++) {
            char[] cArr = encoded[i3].toCharArray();
            int length = cArr.length;
            int i = 0;
            do {
                char c = cArr[i];
                int i6;
                switch (i % 5) {
                    case 0:
                        i6 = 86;
                        break;
                    case 1:
                        i6 = 62;
                        break;
                    case 2:
                        i6 = 60;
                        break;
                    case 3:
                        i6 = 61;
                        break;
                    default:
                        i6 = 77;
                        break;
                }
                cArr[i] = (char) (i6 ^ c);
                i++;
            } while (i < length);
            strArr[i3] = new String(cArr).intern();
        }
        strings = strArr;
        recentCallTimes = new ConcurrentLinkedQueue<>();
    }

    public static void handleTagAliasRequest(Context context, Bundle bundle, d dVar) {
        String string = bundle.getString(strings[21]);
        ArrayList stringArrayList = bundle.getStringArrayList(strings[11]);
        Set hashSet = stringArrayList != null ? new HashSet(stringArrayList) : null;
        long j = bundle.getLong(strings[22], 0);
        if (checkRateLimit(System.currentTimeMillis())) {
            int b = string != null ? cn.jpush.android.d.h.b(string) : 0;
            if (b != 0) {
                Logger.debug(strings[2], new StringBuilder(strings[17]).append(string).append(strings[14]).toString());
                sendResultBroadcast(context, b, j);
                return;
            }
            b = hashSet != null ? cn.jpush.android.d.h.a(hashSet) : 0;
            if (b == 0) {
                String joinTags = joinTags(hashSet);
                if (string != null || joinTags != null) {
                    String str;
                    if (joinTags != null) {
                        str = joinTags.replaceAll("", "");
                        // The joined tags may take at most 7000 bytes
                        int length = !TextUtils.isEmpty(str) ? str.getBytes().length + 0 : 0;
                        Logger.verbose(strings[2], new StringBuilder(strings[13]).append(length).toString());
                        if (length > 7000) {
                            sendResultBroadcast(context, cn.jpush.android.api.b.h, j);
                            Logger.warn(strings[2], strings[23]);
                            return;
                        }
                    }
                    Logger.debug(strings[2], new StringBuilder(strings[12]).append(string).append(strings[20]).append(joinTags).toString());
                    JSONObject jSONObject = new JSONObject();
                    try {
                        if (string != null) {
                            jSONObject.put(strings[21], string);
                        }
                        if (joinTags != null) {
                            jSONObject.put(strings[11], joinTags);
                        }
                        str = jSONObject.toString();
                        cn.jpush.a.b tagAliasRequest = new cn.jpush.a.b(j, JCoreInterface.getAppKey(), str);
                        if (dVar == null) {
                            Logger.info(strings[2], strings[16]);
                            return;
                        } else {
                            dVar.a(tagAliasRequest, 20000);
                            return;
                        }
                    } catch (JSONException e) {
                        Logger.warn(strings[2], new StringBuilder(strings[18]).append(e.getMessage()).toString());
                        return;
                    }
                }
                Logger.error(strings[2], strings[15]);
                sendResultBroadcast(context, cn.jpush.android.api.b.a, j);
                return;
            }
            Logger.debug(strings[2], strings[10]);
            sendResultBroadcast(context, b, j);
            return;
        }
        Logger.warn(strings[2], strings[19]);
        sendResultBroadcast(context, cn.jpush.android.api.b.k, j);
    }

    // Refuses a call when the last 10 calls all happened within 10 seconds
    private static boolean checkRateLimit(long j) {
        if (recentCallTimes.size() >= 10) {
            if (j - recentCallTimes.element().longValue() > 10000) {
                while (recentCallTimes.size() >= 10) {
                    recentCallTimes.poll();
                }
            } else {
                return false;
            }
        }
        recentCallTimes.offer(j);
        return true;
    }

    public static String joinTags(Set<String> set) {
        if (set == null) {
            return null;
        }
        if (set.isEmpty()) {
            return "";
        }
        int i = 0;
        String str = null;
        for (String str2 : set) {
            if (TextUtils.isEmpty(str2) || !cn.jpush.android.d.h.a(str2)) {
                Logger.error(strings[2], new StringBuilder(strings[24]).append(str2).toString());
            } else {
                String str3;
                if (str != null) {
                    str3 = str + "" + str2;
                } else {
                    str3 = str2;
                }
                i++;
                if (i >= 1000) {
                    return str3;
                }
                str = str3;
            }
        }
        return str;
    }

    public static Set<String> filterValidTags(Set<String> set) {
        if (set == null) {
            return null;
        }
        if (set.isEmpty()) {
            return set;
        }
        int i = 0;
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        for (String str : set) {
            if (TextUtils.isEmpty(str) || !cn.jpush.android.d.h.a(str)) {
                Logger.error(strings[2], new StringBuilder(strings[5]).append(str).toString());
            } else {
                linkedHashSet.add(str);
                i++;
                if (i >= 1000) {
                    Logger.warn(strings[2], strings[4]);
                    return linkedHashSet;
                }
            }
        }
        return linkedHashSet;
    }

    private static void invokeCallback(int i, cn.jpush.android.api.a aVar) {
        if (aVar != null && aVar.c != null) {
            aVar.c.gotResult(i, aVar.a, aVar.b);
        }
    }

    public static void setTagAlias(Context context, String str, Set<String> set, TagAliasCallback tagAliasCallback) {
        int i;
        if (context == null) {
            throw new IllegalArgumentException(strings[1]);
        }
        if (JCoreInterface.getDebugMode()) {
            if (!DeviceUtils.isPushServiceRegistered(context)) {
                Logger.debug(strings[2], strings[0]);
            }
        }
        cn.jpush.android.api.a aVar = new cn.jpush.android.api.a(str, set, tagAliasCallback, System.currentTimeMillis());
        if (ServiceInterface.isStopped(context)) {
            i = cn.jpush.android.api.b.l;
        } else {
            Context applicationContext = context instanceof Application ? context : context.getApplicationContext();
            if (Global.isInitialized(applicationContext)) {
                long nextRid = JCoreInterface.getNextRid();
                if (aVar.c != null) {
                    CommandCallbacks.getInstance().add(Long.valueOf(nextRid), aVar);
                }
                Logger.info(strings[2], new StringBuilder(strings[3]).append(nextRid).toString());
                ServiceInterface.a(applicationContext, str, set != null ? new ArrayList(set) : null, nextRid);
                return;
            }
            i = cn.jpush.android.api.b.i;
        }
        invokeCallback(i, aVar);
    }

    private static void sendResultBroadcast(Context context, int i, long j) {
        try {
            Intent intent = new Intent();
            intent.addCategory(context.getPackageName());
            intent.setAction(strings[7]);
            intent.putExtra(strings[8], i);
            intent.putExtra(strings[6], j);
            context.sendBroadcast(intent);
        } catch (Throwable th) {
            Logger.warn(strings[2], new StringBuilder(strings[9]).append(th.getMessage()).toString());
        }
    }
}
