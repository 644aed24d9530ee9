/*
 * Sends one command to the local file-operation server and returns its reply, off the main thread:
 * doInBackground connects to IP on PORT_VIDEO_FILE_OPERATION, writes the first message's command
 * as a line, and reads until a chunk ends with '}'. The reply is stored in that same message,
 * which onPostExecute posts on the default EventBus; any failure yields null and no event.
 */
package com.norvaro.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;

import static com.norvaro.base.NorvaroConstants.IP;
import static com.norvaro.base.NorvaroConstants.PORT_VIDEO_FILE_OPERATION;

public class SocketServerAsyncTask extends AsyncTask<FileServerSocketMessage, Void, FileServerSocketMessage> {
    private final String TAG = SocketServerAsyncTask.class.getSimpleName();

    private Socket socket;

    @Override
    protected FileServerSocketMessage doInBackground(FileServerSocketMessage... params) {
        String sendString;

        Log.i(TAG, "Enter doInBackground");

        // Only the first argument is used; it carries the command and is returned holding the
        // reply.
        sendString = params[0].getCmd();
        try {
            InetAddress serverIp = InetAddress.getByName(IP);
            socket = new Socket(serverIp, PORT_VIDEO_FILE_OPERATION);
            if (socket != null && socket.isConnected()) {
                Log.i(TAG, "isConnected");
                // socket通讯
                OutputStream outputStream = socket.getOutputStream();
                InputStream inputStream = socket.getInputStream();

                Log.i(TAG, "send --->" + sendString);

                PrintWriter printWriter = new PrintWriter(outputStream);
                printWriter.println(sendString);
                // PrintWriter buffers, so without flush the command might not be sent before the
                // blocking read below.
                printWriter.flush();


                // 接收server传回的包以'}'为结尾
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(inputStream));
                String line;
                char[] tmp = new char[8192];
                StringBuffer buf = new StringBuffer();

                // Reads arrive in chunks of up to 8192 chars; e.g. a reply arriving as '{"s":' and
                // then '1}' takes two passes, and end of stream (-1) also stops the loop.
                do {
                    int ret = bufferedReader.read(tmp);
                    if (ret == -1)
                        break;
                    line = new String(tmp, 0, ret);
                    buf.append(line);
                } while (line.lastIndexOf("}") != line.length() - 1);
                bufferedReader.close();

                params[0].setResult(String.valueOf(buf));
                Log.i(TAG, "get <---" + params[0].getResult());

                return params[0];
            } else {
                Log.i(TAG, "Not connect socket: ");
            }
        } catch (UnknownHostException e) {
            Log.i(TAG, "UnknownHostException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.i(TAG, "IOException" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.i(TAG, "Exception " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every path; closeQuietly skips a null socket, as when the host lookup or the
            // connect throws.
            IOUtils.closeQuietly(socket);
        }
        Log.i(TAG, "Exit doInBackground");
        return null;
    }


    /**
     * Runs on the main thread; null from doInBackground means the exchange failed, so nothing is
     * posted.
     */
    protected void onPostExecute(FileServerSocketMessage result) {
        if (result == null) {
            return;
        }

        EventBus.getDefault().post(result);
    }
}
