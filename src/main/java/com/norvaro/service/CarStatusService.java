/*
 * Runs a background poller that asks a local status server on loopback port 18003 for GPS data
 * every five seconds and posts each reply as a CarStatusMessage on the default EventBus. Start and
 * stop intents are handled one at a time on the IntentService worker. Start stops any running
 * poller and starts a new ClientThread. Stop sets the static threadDisable flag, interrupts the
 * thread and waits for it to finish. The poller posts a message with an empty string when a
 * request fails, so subscribers see failures as well as replies.
 */
package com.norvaro.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.norvaro.message.eventbus.CarStatusMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;

public class CarStatusService extends IntentService {
    private static String   TAG = "CarStatusService";
    private static final String ACTION_START_CAR_STATUS = "com.norvaro.service.action.START_CAR_STATUS";
    private static final String ACTION_STOP_CAR_STATUS = "com.norvaro.service.action.STOP_CAR_STATUS";
    /**
     * Loop condition of the poller; stopThread sets it before interrupting, and the start handler
     * clears it before starting a new thread.
     */
    private static boolean  threadDisable = false;

    private OutputStream outputStream = null;
    private InputStream inputStream   = null;

    /**
     * Static so a stop intent, possibly handled by a later service instance, still reaches the
     * thread started earlier.
     */
    private static Thread mCarStatusThread  = null;
    public CarStatusService() {
        super("CarStatusService");
    }

    public static void norvaroStartCarStatus(Context context) {
        Log.d(TAG, "norvaroStartCarStatus");
        Intent intent = new Intent(context, CarStatusService.class);
        intent.setAction(ACTION_START_CAR_STATUS);
        context.startService(intent);
    }

    public static void norvaroStopCarStatus(Context context) {
        Log.d(TAG, "norvaroStopCarStatus");
        Intent intent = new Intent(context, CarStatusService.class);
        intent.setAction(ACTION_STOP_CAR_STATUS);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_START_CAR_STATUS.equals(action)) {
                handleActionStartCarStatus();
            } else if (ACTION_STOP_CAR_STATUS.equals(action)) {
                handleActionStopCarStatus();
            }
        }
    }

    /**
     * Polls the local status socket every five seconds and posts each reply.
     */
    class ClientThread implements Runnable {
        /**
         * Kept per thread, so each new poller opens its own connection rather than reusing one
         * from an earlier poller.
         */
        private Socket socket = null;

        @Override
        public void run() {
            Log.d(TAG, "ClientThread enter");
            while (!threadDisable) {
                try {
                    // The wait comes first, so the first request goes out five seconds after
                    // start. An interrupt from stopThread during this sleep ends the loop at once.
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }

                try {
                    if(socket == null || !socket.isConnected()) {
                        Log.i(TAG, "New socket");
                        InetAddress serverAddress = InetAddress.getByName("127.0.0.1");
                        socket = new Socket(serverAddress, 18003);
                    }
                    if (socket != null && socket.isConnected()) {

                        outputStream = socket.getOutputStream();
                        inputStream = socket.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                        PrintWriter out = new PrintWriter(outputStream);
                        // request: {"topic":"gps_cmd","data":{"cmd":"get"}}
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("topic", "gps_cmd");
                        JSONObject dataJsonObject = new JSONObject();
                        dataJsonObject.put("cmd", "get");
                        jsonObject.put("data", dataJsonObject);
                        String carGpsCmd = jsonObject.toJSONString();
                        out.println(carGpsCmd);
                        out.flush();

                        char[] buffer = new char[1024];
                        int avail = 0;
                        boolean flag = false;
                        int i = 0;

                        // Waits up to about two seconds in 100 ms steps and reads once into the
                        // 1024-char buffer, so a reply longer than that, or split across packets,
                        // is posted only in part. An interrupt during these sleeps lands in the
                        // catch-all below, which posts an empty message before the loop sees
                        // threadDisable and exits.
                        for (i = 0; i < 20; i++) {
                            if (inputStream.available() > 0) {
                                avail = br.read(buffer);
                                flag = true;
                                break;
                            }
                            Thread.sleep(100);
                        }

                        if (avail > 0) {
                            String data = new String(buffer, 0, avail);
                            if (!TextUtils.isEmpty(data)) {
                                final CarStatusMessage carStatusMessage = new CarStatusMessage(data);
                                if (EventBus.getDefault().hasSubscriberForEvent(CarStatusMessage.class)) {
                                    EventBus.getDefault().post(carStatusMessage);
                                }
                            }
                        }

                        // If no reply comes within the wait, the connection is closed and the next
                        // pass reconnects; after a reply the connection is kept for reuse.
                        if (!flag) {
                            socket.close();
                            socket = null;
                        }
                    }
                } catch (UnknownHostException e) {
                    // Here socket is left as it was, since the name lookup fails before any socket
                    // is created.
                    postEmptyMessage();

                    e.printStackTrace();
                } catch (IOException e) {
                    postEmptyMessage();
                    // A broken connection is dropped so the next pass reconnects.
                    socket = null;
                    e.printStackTrace();
                } catch (Exception e) {
                    postEmptyMessage();
                    socket = null;
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "ClientThread exit");
        }
    }

    private void stopThread() {
        if (mCarStatusThread != null) {
            synchronized (mCarStatusThread) {
                threadDisable = true;
                mCarStatusThread.interrupt();
                try {
                    // Blocks the IntentService worker until the poller leaves its current pass,
                    // which the interrupt cuts short when the poller is sleeping.
                    mCarStatusThread.join();
                    Log.d(TAG, "mCarStatusThread join");
                } catch (InterruptedException e) {
                    Log.d(TAG, "mCarStatusThread exit");
                    e.printStackTrace();
                }
            }
        }
        // Cleared even if the join was interrupted, so the next start builds a new thread.
        mCarStatusThread = null;
    }

    private void handleActionStartCarStatus() {
        Log.d(TAG, "handleActionStartCarStatus");
        stopThread();
        // After stopThread the field is null, so each start creates a new ClientThread.
        if (mCarStatusThread == null) {
            mCarStatusThread = new Thread(new ClientThread());
        }

        if(mCarStatusThread.isAlive()) {
            return;
        }

        synchronized (mCarStatusThread) {
            // Must follow stopThread, which set the flag to true; otherwise the new loop would
            // exit before its first pass.
            threadDisable = false;
        }

        Log.d(TAG, "mCarStatusThread run");
        mCarStatusThread.start();
    }

    private void handleActionStopCarStatus() {
        stopThread();
    }

    private void postEmptyMessage() {
        Log.d(TAG, "postEmptyMessage");
        // An empty payload marks a failed poll for subscribers, and like a real reply it is posted
        // only when a subscriber is registered.
        final CarStatusMessage carStatusMessage = new CarStatusMessage("");
        if (EventBus.getDefault().hasSubscriberForEvent(CarStatusMessage.class)) {
            EventBus.getDefault().post(carStatusMessage);
        }
    }
}
