/*
 * Posts a network-changed NabtoMessage on EventBus when connectivity goes from down to up. Other
 * transitions only update the stored state.
 */
package com.norvaro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvaro.base.NabtoConstants;
import com.norvaro.message.NabtoMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络恢复时发出 NabtoMessage 事件 30 (EVENT_NETWORK_STATE_CHANGED)
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    /**
     * This starts as true, so the first broadcast after launch never posts even when connected.
     * The field is static, so it is shared by every receiver instance in the process.
     */
    private static boolean sConnected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager or no active network both count as disconnected.
        boolean connected = info != null && info.isConnected();
        if (connected && !sConnected) {
            NabtoMessage message = new NabtoMessage();
            message.setEvent(NabtoConstants.EVENT_NETWORK_STATE_CHANGED);
            EventBus.getDefault().post(message);
        }
        // The state is saved on every broadcast, so repeated "connected" broadcasts post only once
        // until a drop is seen.
        sConnected = connected;
    }
}
