/*
 * Turns a push payload into a system notification. parse reads title, message and extras from the
 * JSON text and returns null when it cannot. process builds a broadcast carrying the message ID
 * and extras, wraps it in a PendingIntent, and posts the notification. The message ID's hashCode
 * is both the PendingIntent request code and the notification ID, so a later message with the same
 * ID replaces the earlier notification and its tap action.
 */
package cn.jpush.android.action;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.PushMessage;

/**
 * 推送消息: 从 JSON {title, message, extras} 读出, 发成通知; 点开通知时把消息 ID 与自定义内容广播给应用
 */
final class MessageProcessor {
    private static final String CHANNEL = "push";

    static PushMessage parse(Context context, String msgId, String appId, String json, String senderId) {
        try {
            JSONObject data = new JSONObject(json);
            PushMessage message = new PushMessage();
            message.msgId = msgId;
            // optString gives "" for a missing title or message.
            message.title = data.optString("title");
            message.message = data.optString("message");
            JSONObject extras = data.optJSONObject("extras");
            // Extras stay as JSON text; a missing extras field, or one that is not an object,
            // becomes null.
            message.extras = extras == null ? null : extras.toString();
            return message;
        } catch (JSONException | NullPointerException e) {
            // On either failure the caller gets null and shows no notification.
            return null;
        }
    }

    static void process(Context context, PushMessage message) {
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        opened.setPackage(context.getPackageName());
        // Package and category both set to the app's own package limit delivery to this app's
        // receivers that declare that category.
        opened.addCategory(context.getPackageName());
        opened.putExtra(JPushInterface.EXTRA_MSG_ID, message.msgId);
        opened.putExtra(JPushInterface.EXTRA_EXTRA, message.extras);
        PendingIntent tap = PendingIntent.getBroadcast(context, message.msgId.hashCode(), opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels exist from API 26 on; the platform allows creating the same channel ID
            // again on every message.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "推送", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // Uses the app's own icon as the small icon; auto-cancel removes the notification when it
        // is tapped.
        builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(message.title)
                .setContentText(message.message).setContentIntent(tap).setAutoCancel(true);
        nm.notify(message.msgId.hashCode(), builder.build());
    }
}
