/*
 * Contract for an SDK module attached to the core. SdkUtil keeps these by SdkType name, asks
 * isSupportedCMD before handing a server command to dispatchMessage, and fans connection events
 * out through onEvent.
 */
package cn.jiguang.api;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import java.nio.ByteBuffer;

/**
 * 挂在核心上的 SDK 模块: 收到的命令, 连接事件与超时交给它处理
 */
public interface JAction {
    /**
     * From MessageDispatcher, head is the packet's JResponse.Head and body the decoded body.
     * SdkUtil returns this value as its own result.
     */
    long dispatchMessage(Context context, long wakedMsgId, int type, Object head, ByteBuffer body);

    void onEvent(Context context, long wakedMsgId, int type);

    void dispatchTimeOutMessage(Context context, long wakedMsgId, long msgId, int bizCode);

    void handleMessage(Context context, long msgId, Object extra);

    boolean isSupportedCMD(int cmd);

    void onActionRun(Context context, long wakedMsgId, Bundle bundle, Object extra);

    String getSdkVersion();

    IBinder getBinderByType(String type);
}
