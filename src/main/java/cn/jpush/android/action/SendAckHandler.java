/*
 * Casts the response to SendAck and shows it as a notification when its content parses. It returns
 * the response's rid in every case.
 */
package cn.jpush.android.action;

import android.content.Context;

import cn.jiguang.api.JResponse;
import cn.jpush.android.data.PushMessage;
import cn.jpush.protocol.SendAck;

/**
 * 处理长连接上收到的推送消息
 */
final class SendAckHandler {

    static long handle(Context context, long wakedMsgId, JResponse response) {
        SendAck ack = (SendAck) response;
        PushMessage message = MessageProcessor.parse(context, ack.getMsgId(), null, ack.getContent(), null);
        if (message != null) {
            MessageProcessor.process(context, message);
        }
        return response.getRid();
    }
}
