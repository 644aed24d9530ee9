/*
 * Reads and sets the Wi-Fi hotspot name and password of a device over a plain TCP socket on port
 * 8888. onClick checks the entered SSID and password on the UI thread, then starts a
 * ClientSetThread that sends a set command, or a ClientGetThread that sends a get command. Each
 * thread opens its own socket to deviceIp, writes one line of JSON, reads one reply of up to 1024
 * chars and closes. The reply string goes through the Handler to the UI thread, where fastjson
 * parses it and it is turned into the log text. The ssid and pas fields are written by onClick and
 * read by the set thread and the handler, so they hold the values of the latest send.
 */
package com.norvaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import cn.norvaro.http.api.http.NorvaroHttpConstant;

import com.norvaro.base.BaseActivity;
import com.norvaro.base.NorvaroConstants;
import com.norvaro.car.R;
import com.norvaro.utils.UtilSharedPreference;
import com.norvaro.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程遥控设备，AP模式参数设置
 */
public class DeviceAPSettingActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = DeviceAPSettingActivity.class.getSimpleName();
    /**
     * Port the device listens on; both threads connect to it.
     */
    private static final int REMOTE_CONTROLLER_PORT = 8888;//远程控制器监听端口
    private View view;
    private TextView tv_log;//日志输出
    private EditText et_ssid,et_pas;
    /**
     * Last values accepted by onClick; the set thread sends them and the handler echoes them on
     * success.
     */
    private String ssid,pas;
    private static Socket socket;
    /**
     * Created on the UI thread with that thread's looper, so messages from the worker threads are
     * handled where tv_log may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String s = (String) msg.obj;
            Map map;
            try {
                map = (Map) JSON.parse(s);
            } catch (RuntimeException e) {
                // A reply cut short or not a JSON object leaves the log text as it was.
                Log.e(TAG, "reply not read: " + s);
                return;
            }
            if (!Utils.isNullOrEmpty(map)){
                //写入成功
                if(!Utils.isNullOrEmpty(map.get("ret"))){
                    String ret = String.valueOf(map.get("ret"));
                    if (ret.equals("0")){
                        tv_log.setText("ssid:"+ssid+"\n密码:"+pas);
                    }
                    //读取ssid
                }else if(!Utils.isNullOrEmpty(map.get("passwd_l")) && !Utils.isNullOrEmpty(map.get("ssid_l"))){
                    String passwd_l = String.valueOf(map.get("passwd_l"));
                    String ssid_l = String.valueOf(map.get("ssid_l"));
                    if (ssid_l.isEmpty() || passwd_l.isEmpty()){
                        tv_log.setText("");
                    }else {
                        tv_log.setText("ssid:"+ssid_l+"\n密码:"+passwd_l);
                    }

                }else {
                    tv_log.setText("");
                }
            }
        }
    };

    /**
     * 设备地址: IP 设置里的值, 没有设置时为设备热点的默认地址
     */
    static String deviceIp(Context context) {
        // Read on each connection, so a changed IP setting applies to the next button press
        // without reopening this screen.
        String ip = UtilSharedPreference.getStringValue(context, NorvaroHttpConstant.IP);
        return TextUtils.isEmpty(ip) ? NorvaroConstants.DEFAULT_DEVICE_AP_IP : ip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加view ,获取自定义视图
        view = View.inflate(this, R.layout.activity_cardevicesettings, null);
        addView(view);
        setTitle(getString(R.string.device_ap_setting));
        findViewId();
        setOnListener();
    }

    private void findViewId() {
        et_ssid = (EditText) view.findViewById(R.id.et_ssid);
        et_pas = (EditText) view.findViewById(R.id.et_pas);

        tv_log = (TextView) view.findViewById(R.id.logView);

    }

    private void setOnListener() {

        view.findViewById(R.id.btn_send).setOnClickListener(this);

        view.findViewById(R.id.btn_get_ssid).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 发送远程指令
            case R.id.btn_send:
                // Both fields are trimmed, so spaces around them are dropped before the checks and
                // before sending.
                ssid=et_ssid.getText().toString().trim();
                pas=et_pas.getText().toString().trim();
                if ((ssid.isEmpty() || pas.isEmpty())){
                    Toast.makeText(DeviceAPSettingActivity.this,"所有信息不能为空",Toast.LENGTH_LONG).show();
                    return;
                }

                // Only the SSID is checked for Chinese characters; the password is not.
                if (Utils.checkNameChinese(ssid)){
                    Toast.makeText(DeviceAPSettingActivity.this,"不能输入中文",Toast.LENGTH_LONG).show();
                    return;
                }

                if (TextUtils.isEmpty(ssid)|| TextUtils.isEmpty(pas)){
                    return;
                }
                // Example: a 7-character password is refused with a toast, while 8 or more starts
                // the set thread.
                if (pas.length()>=8){
                    new Thread(new ClientSetThread()).start();
                }else {
                    Toast.makeText(DeviceAPSettingActivity.this,"密码长度不能小于8",Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.btn_get_ssid:
                // Reading needs no input, so the get thread starts at once.
                new Thread(new ClientGetThread()).start();
                break;
            // 返回
            case R.id.imageView_back:
                finish();
                break;

        }
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();


    }

    class ClientSetThread implements Runnable {

        public void run() {
            // Local socket, separate from the static field, so each exchange has its own
            // connection.
            Socket socket = null;
            try {
                // Both threads connect to the device address from the IP setting, each on its own
                // socket, closed when the exchange ends.
                socket = new Socket(deviceIp(DeviceAPSettingActivity.this), REMOTE_CONTROLLER_PORT);

                // The Socket constructor returns only once connected, so this check passes
                // whenever no exception was thrown.
                if (socket.isConnected()) {
                    PrintWriter out = new PrintWriter(new BufferedWriter(
                            new OutputStreamWriter(socket.getOutputStream())), true);
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                    if (!socket.isOutputShutdown()) {
                        JSONObject json = new JSONObject();

                        json.put("passwd_l", pas);
                        json.put("ssid_l", ssid);
                        json.put("set", 3);

                        // JSONObject.quote wraps the user's text in quotes and escapes quotes and
                        // backslashes, so the line stays valid JSON. Example: the SSID ab"c is
                        // written as "ab\"c".
                        String s = String.format("{\"set\":3,\"ssid_l\":%s,\"passwd_l\":%s}",
                                JSONObject.quote(ssid), JSONObject.quote(pas));
                        // println adds a line separator after the command.
                        out.println(s);
                        Log.i(TAG, "set ssid_l:" + ssid);
                        out.flush();

                        char[] buffer = new char[1024];
                        // One read takes whatever has arrived, up to 1024 chars; a reply split
                        // across packets is seen only in part, and the handler then fails to parse
                        // it and leaves the log unchanged. If the device closes without replying,
                        // len is -1 and nothing is posted.
                        int len = in.read(buffer);
                        if (len > 0) {
                            String cmdRet = new String(buffer, 0, len);

                            Log.i(TAG, "retJsonString:" + cmdRet);
                            Message msg = new Message();
                            msg.obj = cmdRet;
                            // sendMessage queues the reply for handleMessage on the UI thread.
                            handler.sendMessage(msg);
                        }
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, closing the socket whether or not the exchange finished;
                // closeQuietly accepts null when the connect failed.
                IOUtils.closeQuietly(socket);
            }
        }
    }

    class ClientGetThread implements Runnable {

        public void run() {
            Socket socket = null;
            try {
                socket = new Socket(deviceIp(DeviceAPSettingActivity.this), REMOTE_CONTROLLER_PORT);

                if (socket.isConnected()) {
                    PrintWriter out = new PrintWriter(new BufferedWriter(
                            new OutputStreamWriter(socket.getOutputStream())), true);
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                    if (!socket.isOutputShutdown()) {
                        JSONObject json = new JSONObject();

                        // The get command is just {"get":3}; the handler looks for ssid_l and
                        // passwd_l in the reply.
                        json.put("get", 3);

                        out.println(json.toString());
                        out.flush();

                        char[] buffer = new char[1024];
                        int len = in.read(buffer);
                        if (len > 0) {
                            String cmdRet = new String(buffer, 0, len);
                            Message msg = new Message();
                            msg.obj = cmdRet;
                            handler.sendMessage(msg);
                        }
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(socket);
            }
        }
    }


}
