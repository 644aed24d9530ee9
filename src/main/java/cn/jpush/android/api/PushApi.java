/*
 * Launches an installed package's launch activity and skips packages that have none;
 * FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not an activity.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

/**
 * 推送下载的应用装好后把它打开
 */
public final class PushApi {

    public static void process(Context context, String packageName) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
