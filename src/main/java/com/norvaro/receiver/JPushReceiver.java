/*
 * Handles the JPush broadcast for an opened notification by starting the alarm screen with all of
 * the push's extras. Static helpers check whether a push may be shown, based on app mode and saved
 * login, and read one key from the push's custom JSON.
 */
package com.norvaro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvaro.activity.AlarmViewActivity;
import com.norvaro.base.NorvaroRunTime;

/**
 * 用户点开报警通知时打开报警信息界面, 带上推送的全部内容
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only opened-notification broadcasts are handled; received messages and other actions do
        // nothing.
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent alarm = new Intent(context, AlarmViewActivity.class);
            if (intent.getExtras() != null) {
                // Every extra is forwarded, so AlarmViewActivity can read the custom JSON through
                // getValueFromPushData.
                alarm.putExtras(intent.getExtras());
            }
            // NEW_TASK is required to start an activity from a receiver's non-activity context.
            // CLEAR_TOP reuses an existing alarm screen in the task rather than stacking another.
            alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(alarm);
        }
    }

    /**
     * 推送只给登陆的用户看: 程序在登陆状态且保存着登陆信息
     */
    public static boolean checkLoginUser(Bundle bundle) {
        // All three must hold; a null bundle fails even when logged in.
        return bundle != null && NorvaroRunTime.currentAppMode == NorvaroRunTime.AppMode.APP_MODE_LOGIN
                && NorvaroRunTime.hasUserLoginInfo();
    }

    /**
     * 推送自定义内容 (EXTRA_EXTRA 里的 JSON) 中 key 的值, 没有时为 ""
     */
    public static String getValueFromPushData(Bundle bundle, String key) {
        // A null bundle, a missing extra and an empty string all give "".
        String extra = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (extra == null || extra.isEmpty()) {
            return "";
        }
        try {
            JSONObject data = JSON.parseObject(extra);
            // A key that is present with a JSON null value also yields null from getString rather
            // than "".
            return data.containsKey(key) ? data.getString(key) : "";
        } catch (RuntimeException e) {
            return "";
        }
    }
}
