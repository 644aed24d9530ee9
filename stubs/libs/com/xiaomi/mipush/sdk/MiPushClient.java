package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the Xiaomi push client (not served): registration gives this install an id while
 * push is enabled; nothing is delivered through it.
 */
public class MiPushClient {
    private static String regId;
    private static boolean enabled = true;

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        if (regId == null) {
            // Local id; real ids come from Xiaomi's servers.
            regId = UUID.nameUUIDFromBytes((appId + appKey + context.getPackageName()).getBytes()).toString();
        }
    }

    public static synchronized void enablePush(Context context) {
        enabled = true;
    }

    public static synchronized void disablePush(Context context) {
        enabled = false;
    }

    public static synchronized String getRegId(Context context) {
        return enabled ? regId : null;
    }
}
