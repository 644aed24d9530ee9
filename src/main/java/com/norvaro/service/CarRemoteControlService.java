/*
 * Keeps a single TCP connection to port 8889 on the loopback address and sends one-byte key codes
 * over it. Static starters queue start, stop and send-key intents, which the IntentService worker
 * handles one at a time, and all three share the static socket and output stream. Start closes the
 * old connection before opening a new one, and a failed send reconnects once and retries.
 */
package com.norvaro.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class CarRemoteControlService extends IntentService {
    private static String TAG = "CarRemoteControlService";
    private static final String ACTION_START_CAR_REMOTE_CONTROL = "com.norvaro.service.action.START_CAR_REMOTE_CONTROL";
    private static final String ACTION_STOP_CAR_REMOTE_CONTROL = "com.norvaro.service.action.STOP_CAR_REMOTE_CONTROL";
    private static final String ACTION_CAR_REMOTE_CONTROL_SEND_KEY = "com.norvaro.service.action.CAR_REMOTE_CONTROL_SEND_KEY";

    private static final String PARAM1 = "com.norvaro.service.extra.param1";

    /**
     * Static so the connection lasts across intents and service instances. It is set to null
     * whenever a fresh connection must be forced, since a Java socket that was once connected
     * keeps reporting isConnected() as true even after it is closed.
     */
    private static Socket socket = null;
    /**
     * Stays null until a connection succeeds. Stop does not clear it, so a key sent after stop
     * writes to the closed stream, fails, and takes the reconnect path.
     */
    private static OutputStream outputStream = null;

    public CarRemoteControlService() {
        super("CarRemoteControlService");
    }

    public static void norvaroStartCarRemoteControl(Context context) {
        Log.d(TAG, "norvaroStartCarRemoteControl");
        Intent intent = new Intent(context, CarRemoteControlService.class);
        intent.setAction(ACTION_START_CAR_REMOTE_CONTROL);
        context.startService(intent);
    }

    public static void norvaroStopCarRemoteControl(Context context) {
        Log.d(TAG, "norvaroStopCarRemoteControl");
        Intent intent = new Intent(context, CarRemoteControlService.class);
        intent.setAction(ACTION_STOP_CAR_REMOTE_CONTROL);
        context.startService(intent);
    }

    public static void norvaroCarRemoteControlSendKey(Context context, byte[] key) {
        Intent intent = new Intent(context, CarRemoteControlService.class);
        intent.setAction(ACTION_CAR_REMOTE_CONTROL_SEND_KEY);
        intent.putExtra(PARAM1, key);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_START_CAR_REMOTE_CONTROL.equals(action)) {
                handleActionStopCarRemoteControl(); // close any old connection first
                // Because the stop handler has just left socket null, the null check in the start
                // handler opens a new connection here.
                handleActionStartCarRemoteControl();
            } else if (ACTION_STOP_CAR_REMOTE_CONTROL.equals(action)) {
                handleActionStopCarRemoteControl();
            } else if (ACTION_CAR_REMOTE_CONTROL_SEND_KEY.equals(action)) {
                final byte[] key = intent.getByteArrayExtra(PARAM1);
                handleActionCarRemoteControlSendKey(key);
            }
        }
    }

    private static void handleActionStartCarRemoteControl() {
        Log.d(TAG, "handleActionStartCarRemoteControl");
        try {
            if(socket == null || !socket.isConnected()) {
                Log.i(TAG, "is not Connected, connecting..." + socket);
                InetAddress serverAddress = InetAddress.getByName("127.0.0.1");
                // Connects blocking; if this throws, socket keeps its previous value and
                // outputStream keeps its old stream.
                socket = new Socket(serverAddress, 8889);
            }

            // isClosed is checked too, because isConnected alone stays true for a closed socket.
            if (socket != null && socket.isConnected() && !socket.isClosed()) {
                outputStream = socket.getOutputStream();
                Log.i(TAG, "isConnected outputStream: " + outputStream);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            socket = null;
            e.printStackTrace();
        }
    }

    private void handleActionStopCarRemoteControl() {
        try {
            if(socket != null && socket.isConnected()) {
                socket.close();
            }
            socket = null;
        } catch (IOException e) {
            socket = null;
            e.printStackTrace();
        }
    }

    private static void handleActionCarRemoteControlSendKey(byte[] param1) {
        try {
            if(outputStream == null) {
                Log.i(TAG, "outputStream is null");
                return ;
            }
            Log.i(TAG, "outputStream is OK");
            // Only the first byte of the array is written, so a key must hold at least one byte.
            outputStream.write(param1, 0 , 1);
        } catch (IOException e) {
            Log.i(TAG, "outputStream is error");
            e.printStackTrace();
            // sending failed, so reconnect and send again.
            socket = null;
            handleActionStartCarRemoteControl();

            try {
                // There is only one retry. It uses the new stream if the reconnect succeeded,
                // otherwise the old stream, whose failure is just logged.
                outputStream.write(param1, 0 , 1);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

}
