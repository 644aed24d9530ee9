/*
 * Validates and forwards tag and alias requests for push messaging, and reports failures back to
 * the app. setTagAlias is the entry point on the app side: it records the caller's callback under
 * a fresh request id and hands the alias and tags to ServiceInterface. handleTagAliasRequest
 * receives such a request as a Bundle, applies a shared rate limit and the TagAliasChecker rules,
 * and builds a JSON TagAliasRequest for a TagAliasSender. Each rejection is reported as an error
 * code through a package-scoped broadcast carrying the request id. The rate limit keeps its
 * timestamps in one static queue shared by all callers.
 */
package cn.jpush.android.action;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.device.DeviceUtils;
import cn.jpush.android.api.PendingTagAlias;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.api.TagAliasError;
import cn.jpush.android.Global;
import cn.jpush.android.helper.CommandCallbacks;
import cn.jpush.android.helper.TagAliasChecker;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.storage.Logger;
import cn.jpush.protocol.TagAliasRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public final class TagAliasHelper {

    /**
     * Text table filled once at class load; its entries serve as log tags, Bundle keys, JSON keys
     * and broadcast action and extra names below.
     */
    private static final String[] strings;
    /**
     * Timestamps of accepted requests, oldest first; checkRateLimit keeps at most ten.
     */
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
            // Interned, so every use of an entry refers to the same String instance.
            strArr[i3] = new String(cArr).intern();
        }
        strings = strArr;
        recentCallTimes = new ConcurrentLinkedQueue<>();
    }

    /**
     * The checks run in a fixed order: rate limit, alias, tags, combined size, then send. The
     * first check that fails broadcasts its error code with the request id rid, which defaults to
     * 0 when the Bundle has none. A JSON failure or a null sender only logs and broadcasts
     * nothing.
     */
    public static void handleTagAliasRequest(Context context, Bundle bundle, TagAliasSender sender) {
        String alias = bundle.getString(strings[21]);
        ArrayList<String> tagList = bundle.getStringArrayList(strings[11]);
        Set<String> tags = tagList != null ? new HashSet<>(tagList) : null;
        long rid = bundle.getLong(strings[22], 0);
        if (checkRateLimit(System.currentTimeMillis())) {
            int code = alias != null ? TagAliasChecker.checkAlias(alias) : 0;
            if (code != 0) {
                Logger.debug(strings[2], strings[17] + alias + strings[14]);
                sendResultBroadcast(context, code, rid);
                return;
            }
            code = tags != null ? TagAliasChecker.checkTags(tags) : 0;
            if (code == 0) {
                String joinedTags = joinTags(tags);
                // An empty tag set joins to "" and is therefore not null, so a request with no
                // alias and an empty tag set still gets past this check. A set whose tags are all
                // invalid joins to null and is rejected here.
                if (alias != null || joinedTags != null) {
                    if (joinedTags != null) {
                        String tagsText = joinedTags.replaceAll("", "");
                        // The joined tags may take at most 7000 bytes
                        int length = !TextUtils.isEmpty(tagsText) ? tagsText.getBytes().length : 0;
                        Logger.verbose(strings[2], strings[13] + length);
                        if (length > 7000) {
                            sendResultBroadcast(context, TagAliasError.TAGS_TOO_LONG, rid);
                            Logger.warn(strings[2], strings[23]);
                            return;
                        }
                    }
                    Logger.debug(strings[2], strings[12] + alias + strings[20] + joinedTags);
                    JSONObject json = new JSONObject();
                    try {
                        if (alias != null) {
                            json.put(strings[21], alias);
                        }
                        if (joinedTags != null) {
                            json.put(strings[11], joinedTags);
                        }
                        TagAliasRequest tagAliasRequest = new TagAliasRequest(rid, JCoreInterface.getAppKey(), json.toString());
                        if (sender == null) {
                            Logger.info(strings[2], strings[16]);
                            return;
                        } else {
                            // The request is sent with a 20000 timeout argument; any later result
                            // comes from the sender side, not from this method.
                            sender.send(tagAliasRequest, 20000);
                            return;
                        }
                    } catch (JSONException e) {
                        Logger.warn(strings[2], strings[18] + e.getMessage());
                        return;
                    }
                }
                Logger.error(strings[2], strings[15]);
                sendResultBroadcast(context, TagAliasError.NO_ALIAS_OR_TAGS, rid);
                return;
            }
            Logger.debug(strings[2], strings[10]);
            sendResultBroadcast(context, code, rid);
            return;
        }
        Logger.warn(strings[2], strings[19]);
        sendResultBroadcast(context, TagAliasError.TOO_FREQUENT, rid);
    }

    // Refuses a call when the last 10 calls all happened within 10 seconds
    private static boolean checkRateLimit(long now) {
        if (recentCallTimes.size() >= 10) {
            if (now - recentCallTimes.element() > 10000) {
                // Removing down to nine makes room for exactly one new entry, so the queue never
                // holds more than ten.
                while (recentCallTimes.size() >= 10) {
                    recentCallTimes.poll();
                }
            } else {
                return false;
            }
        }
        recentCallTimes.offer(now);
        return true;
    }

    /**
     * Returns null for a null set, "" for an empty set, and null when no tag passes validation.
     * Invalid or empty tags are logged and skipped. Joining stops after 1000 valid tags and
     * silently drops the rest. Tags appear in the set's iteration order.
     */
    public static String joinTags(Set<String> set) {
        if (set == null) {
            return null;
        }
        if (set.isEmpty()) {
            return "";
        }
        int count = 0;
        String joined = null;
        for (String tag : set) {
            if (TextUtils.isEmpty(tag) || !TagAliasChecker.isValid(tag)) {
                Logger.error(strings[2], strings[24] + tag);
            } else {
                if (joined != null) {
                    joined = joined + "" + tag;
                } else {
                    joined = tag;
                }
                count++;
                if (count >= 1000) {
                    return joined;
                }
            }
        }
        return joined;
    }

    /**
     * Gives the same result rules as joinTags but returns a set. An empty input is returned as the
     * same instance, not a copy. The LinkedHashSet keeps the input's iteration order, and only the
     * first 1000 valid tags are kept, with a warning logged at the cap.
     */
    public static Set<String> filterValidTags(Set<String> set) {
        if (set == null) {
            return null;
        }
        if (set.isEmpty()) {
            return set;
        }
        int count = 0;
        LinkedHashSet<String> validTags = new LinkedHashSet<>();
        for (String tag : set) {
            if (TextUtils.isEmpty(tag) || !TagAliasChecker.isValid(tag)) {
                Logger.error(strings[2], strings[5] + tag);
            } else {
                validTags.add(tag);
                count++;
                if (count >= 1000) {
                    Logger.warn(strings[2], strings[4]);
                    return validTags;
                }
            }
        }
        return validTags;
    }

    /**
     * Without a callback, the error code is dropped without notice.
     */
    private static void invokeCallback(int code, PendingTagAlias request) {
        if (request != null && request.callback != null) {
            request.callback.gotResult(code, request.alias, request.tags);
        }
    }

    /**
     * A null context is rejected with an exception. Every other failure is reported through the
     * callback, synchronously on the caller's thread. The debug-mode check only logs and never
     * blocks the request.
     */
    public static void setTagAlias(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        int code;
        if (context == null) {
            throw new IllegalArgumentException(strings[1]);
        }
        if (JCoreInterface.getDebugMode()) {
            if (!DeviceUtils.isPushServiceRegistered(context)) {
                Logger.debug(strings[2], strings[0]);
            }
        }
        PendingTagAlias request = new PendingTagAlias(alias, tags, callback, System.currentTimeMillis());
        if (ServiceInterface.isStopped(context)) {
            code = TagAliasError.PUSH_STOPPED;
        } else {
            // The application context is used for the initialization check and the service call,
            // so the request does not hold on to an Activity.
            Context applicationContext = context instanceof Application ? context : context.getApplicationContext();
            if (Global.isInitialized(applicationContext)) {
                long nextRid = JCoreInterface.getNextRid();
                if (request.callback != null) {
                    // The callback is stored under the same rid passed to the service, so a later
                    // result for that rid can find it. Requests without a callback are not stored.
                    CommandCallbacks.getInstance().add(nextRid, request);
                }
                Logger.info(strings[2], strings[3] + nextRid);
                ServiceInterface.setAliasAndTags(applicationContext, alias, tags != null ? new ArrayList<>(tags) : null, nextRid);
                return;
            }
            code = TagAliasError.NOT_INITIALIZED;
        }
        invokeCallback(code, request);
    }

    private static void sendResultBroadcast(Context context, int code, long rid) {
        try {
            Intent intent = new Intent();
            // Adding the app's package name as a category limits the broadcast to receivers that
            // declare that category.
            intent.addCategory(context.getPackageName());
            intent.setAction(strings[7]);
            intent.putExtra(strings[8], code);
            intent.putExtra(strings[6], rid);
            context.sendBroadcast(intent);
        } catch (Throwable e) {
            Logger.warn(strings[2], strings[9] + e.getMessage());
        }
    }
}
