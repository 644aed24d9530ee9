/*
 * Reads the stopped flag from SdkState and hands alias and tag requests to PushService. Each
 * request goes as a RUN intent with alias, tags and rid extras, which onStartCommand passes on as
 * a bundle.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import cn.jiguang.stat.model.SdkState;

/**
 * 推送模块对推送服务的调用
 */
public final class ServiceInterface {

    public static boolean isStopped(Context context) {
        return SdkState.isStopped(context);
    }

    /** 把别名与标签请求交给推送服务 */
    public static void setAliasAndTags(Context context, String alias, ArrayList<String> tags, long rid) {
        Intent intent = new Intent(context, PushService.class).setAction(PushService.ACTION_RUN);
        intent.putExtra("alias", alias);
        intent.putStringArrayListExtra("tags", tags);
        intent.putExtra("rid", rid);
        context.startService(intent);
    }
}
