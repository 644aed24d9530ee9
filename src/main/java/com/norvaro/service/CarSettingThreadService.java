/*
 * Sends one text command per call to a local setting server on loopback port 8888 and posts the
 * reply as a CarSettingSocketMessage on the default EventBus. Each start method stores the
 * command, and for set and query also the operation type, then launches a new ClientThread. That
 * thread reads those fields when it runs, not when it is started. The static socket is shared by
 * all instances and threads and is reused between commands until an I/O error or
 * norvaroCarSettingReset drops it.
 */
package com.norvaro.service;

import android.text.TextUtils;
import android.util.Log;

import com.norvaro.asynctask.CarSettingSocketMessage;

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

public class CarSettingThreadService {
    private static String   TAG = "CarSettingThreadService";
    private static Socket socket = null;
    private static boolean  threadDisable = false;

    private OutputStream outputStream = null;
    private InputStream inputStream   = null;

    private String   mCarOperationCmd;
    /**
     * Static and reused by every thread. startActionCarSetRtspCh leaves it unchanged, so that
     * command is reported with whichever operation ran last, or with set if none did.
     */
    private static int      mCarOperate = CarSettingSocketMessage.CAR_SETTING_OPERATE_SET;

    public CarSettingThreadService() {
    }

    public void startActionCarSetting(String param1) {
        Log.d(TAG, "startActionCarSetting");
        mCarOperationCmd = param1;
        threadDisable = false;
        mCarOperate = CarSettingSocketMessage.CAR_SETTING_OPERATE_SET;
        new Thread(new ClientThread()).start();
    }

    public void startActionCarQuery(String param1) {
        Log.d(TAG, "startActionCarQuery");
        mCarOperationCmd = param1;
        threadDisable = false;
        mCarOperate = CarSettingSocketMessage.CAR_SETTING_OPERATE_QUERY;
        new Thread(new ClientThread()).start();
    }

    public void startActionCarSetRtspCh(String param1) {
        Log.d(TAG, "startActionCarSetRtspCh");
        mCarOperationCmd = param1;
        threadDisable = false;
        new Thread(new ClientThread()).start();
    }

    /**
     * Only drops the reference without closing the socket, so the next command opens a new
     * connection.
     */
    public static void norvaroCarSettingReset() {
        Log.d(TAG, "norvaroCarSettingReset");
        socket = null;
    }

    /**
     * Sends the command once to the local setting socket and posts the reply.
     */
    class ClientThread implements Runnable {
        @Override
        public void run() {
            Log.d(TAG, "ClientThread enter");

            final CarSettingSocketMessage carSettingSocketMessage = new CarSettingSocketMessage();
            // Starts as an empty string, so subscribers get an empty result when no reply arrives.
            carSettingSocketMessage.setResult("");
            carSettingSocketMessage.setOperate(mCarOperate);

            // The body runs once, because the end of each pass sets this thread's own flag.
            boolean sent = false;
            while (!sent) {
                try {
                    // A once-connected socket keeps reporting isConnected() as true after closing,
                    // so reconnection happens only after socket has been set to null.
                    if (socket == null || !socket.isConnected()) {
                        InetAddress serverAddress = InetAddress.getByName("127.0.0.1");
                        socket = new Socket(serverAddress, 8888);
                        Log.d(TAG, "New socket");
                    }
                    if (socket != null && socket.isConnected()) {
                        Log.d(TAG, "send cmd:" + mCarOperationCmd);
                        outputStream = socket.getOutputStream();
                        inputStream = socket.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                        PrintWriter out = new PrintWriter(outputStream);
                        out.println(mCarOperationCmd);
                        out.flush();

                        char[] buffer = new char[1024 ];
                        int avail = 0;
                        Log.d(TAG, "before read in");
                        int i =0;
                        // Polls available() up to 20 times at 100 ms, about two seconds, then
                        // reads once into the 1024-char buffer. A longer or split reply yields
                        // only its first chunk, and no reply leaves avail at 0 and the result
                        // empty.
                        for (i=0; i< 20; i++) {
                            if (inputStream.available() > 0) {
                                avail = br.read(buffer);
                                Log.d(TAG, "read len:" + avail);
                                break;
                            }
                            Thread.sleep(100);
                        }
                        Log.d(TAG, "after read in");
                        String data = new String(buffer, 0, avail);
                        if(!TextUtils.isEmpty(data)) {
                            carSettingSocketMessage.setResult(data);
                        }
                        // Marks success once the command is written, whether or not a reply came
                        // back.
                        carSettingSocketMessage.setOperateResult(true);
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    carSettingSocketMessage.setOperateResult(false);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Dropping the socket makes the next command reconnect; UnknownHostException,
                    // caught first, keeps it.
                    socket = null;
                    carSettingSocketMessage.setOperateResult(false);
                } catch (Exception e) {
                    socket = null;
                    carSettingSocketMessage.setOperateResult(false);
                    e.printStackTrace();
                }

                sent = true;
            }

            // With no subscriber registered the message is discarded; otherwise it is posted from
            // this background thread.
            if(EventBus.getDefault().hasSubscriberForEvent(CarSettingSocketMessage.class)) {
                EventBus.getDefault().post(carSettingSocketMessage);
            }
            Log.d(TAG, "ClientThread exit");
        }
    }
}
