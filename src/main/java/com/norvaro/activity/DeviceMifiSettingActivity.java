/*
 * Reads and sets the device's Wi-Fi name and password over a plain TCP socket, with one short
 * exchange for each button press. Each press starts a new thread running ClientSetThread or
 * ClientGetThread. That thread connects to the address from DeviceAPSettingActivity.deviceIp on
 * port 8888, writes one JSON line, reads one chunk of the reply and posts it as a Message to
 * handler. handler runs on the main thread, parses the reply with fastjson and updates tv_log. The
 * ssid and pas fields are shared: onClick writes them before the set thread starts, and handler
 * reads them to show what was sent once the device answers with ret 0.
 */
package com.norvaro.activity;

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
import com.norvaro.base.BaseActivity;
import com.norvaro.car.R;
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

public class DeviceMifiSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText et_ssid, et_pas;
	/**
	 * Values accepted by the send button; the set thread sends them and handler shows them when
	 * the set succeeds.
	 */
	private String ssid, pas;
	private TextView tv_log;

	private static String TAG = DeviceMifiSettingActivity.class
			.getSimpleName();
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_intsettings, null);
		addView(view);
		setTitle(getString(R.string.device_mifi_setting));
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

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * handleMessage may change views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map map;
			try {
				map = (Map) JSON.parse((String) msg.obj);
			} catch (RuntimeException e) {
				// A reply cut short or not a JSON object leaves the log text as it was.
				Log.e(TAG, "reply not read: " + msg.obj);
				return;
			}
			// An empty map leaves the log as it was.
			if (Utils.isNullOrEmpty(map)) {

			} else if (!Utils.isNullOrEmpty(map.get("ret"))) {
				String ret = String.valueOf(map.get("ret"));
				if (ret.equals("0")) {
					tv_log.setText("ssid:" + ssid + "\n密码:" + pas);
				}
			} else if (!Utils.isNullOrEmpty(map.get("passwd_r"))
					&& !Utils.isNullOrEmpty(map.get("ssid_r"))) {
				String passwd = String.valueOf(map.get("passwd_r"));
				// This local ssid shadows the field, so the field keeps the value last sent.
				String ssid = String.valueOf(map.get("ssid_r"));
				if (ssid.isEmpty() || passwd.isEmpty()) {
					tv_log.setText("");
				} else {
					tv_log.setText("ssid:" + ssid + "\n密码:" + passwd);
				}

			} else {
				tv_log.setText("");
			}

		}

	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_send:
			ssid = et_ssid.getText().toString().trim();
			pas = et_pas.getText().toString().trim();
			// Fields are trimmed first, so input made only of spaces counts as empty and no
			// request is sent.
			if (ssid.isEmpty() || pas.isEmpty()) {
				Toast.makeText(this, "所有信息不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(pas)) {
				return;
			}
			// A password shorter than 8 characters is refused: a 7-character password shows a
			// toast and no thread starts.
			if (pas.length() < 8) {
				Toast.makeText(this, "密码长度不能小于8", Toast.LENGTH_LONG).show();
			} else {
				new Thread(new ClientSetThread()).start();
			}
			break;
		case R.id.btn_get_ssid:
			// The get request needs no input. Each press starts a new thread, so repeated taps run
			// exchanges in parallel.
			new Thread(new ClientGetThread()).start();
			break;
		case R.id.imageView_back:
			finish();
			break;
		default:
			break;
		}
	}

	// set
	class ClientSetThread implements Runnable {

		public void run() {
			Socket socket = null;
			try {
				// Each request opens its own socket, closed when the exchange ends.
				socket = new Socket(DeviceAPSettingActivity.deviceIp(DeviceMifiSettingActivity.this), REMOTE_CONTROLLER_PORT);
				if (socket.isConnected()) {
					PrintWriter writer = new PrintWriter(
							new BufferedWriter(new OutputStreamWriter(socket
									.getOutputStream())), true);
					BufferedReader br = new BufferedReader(
							new InputStreamReader(socket.getInputStream()));
					if (!socket.isOutputShutdown()) {
						JSONObject reqJsonObject = new JSONObject();
						reqJsonObject.put("passwd_r", pas);
						reqJsonObject.put("ssid_r", ssid);
						reqJsonObject.put("set", 3);
						// This hand-built string is what gets sent, not reqJsonObject; the SSID and
						// password are quoted as JSON strings.
						String json = "{\"set\":3,\"ssid_r\":" + JSONObject.quote(ssid)
								+ ",\"passwd_r\":" + JSONObject.quote(pas) + "}";
						writer.println(json);
						Log.i(TAG, "set ssid_r:" + ssid);
						writer.flush();
						char[] charBuffer = new char[1024];
						// A single read takes at most 1024 chars; a longer reply is cut off. At
						// end of stream length is -1 and nothing is posted.
						int length = br.read(charBuffer);
						if (length > 0) {
							String retJsonString = new String(charBuffer, 0, length);
							Message message = new Message();
							message.obj = retJsonString;
							handler.sendMessage(message);

							Log.i(TAG, "retJsonString:" + retJsonString);
						}

					}

				}
			} catch (IOException e) {
				// Connection and read failures are only printed; the log view keeps its text.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// closeQuietly accepts null, so this also covers a connect that failed before
				// socket was assigned.
				IOUtils.closeQuietly(socket);
			}
		}
	}

	// get
	class ClientGetThread implements Runnable {

		public void run() {
			Socket socket = null;
			try {
				socket = new Socket(DeviceAPSettingActivity.deviceIp(DeviceMifiSettingActivity.this), REMOTE_CONTROLLER_PORT);
				if (socket.isConnected()) {
					PrintWriter writer = new PrintWriter(
							new BufferedWriter(new OutputStreamWriter(socket
									.getOutputStream())), true);
					BufferedReader br = new BufferedReader(
							new InputStreamReader(socket.getInputStream()));
					if (!socket.isOutputShutdown()) {
						JSONObject reqJsonObject = new JSONObject();
						// The get request is just {"get":3}; handler reads its reply through the
						// ssid_r and passwd_r branch.
						reqJsonObject.put("get", 3);
						writer.println(reqJsonObject.toString());
						writer.flush();
						char[] charBuffer = new char[1024];
						// Same single read of at most 1024 chars as in the set request.
						int length = br.read(charBuffer);
						if (length > 0) {
							String retJsonString = new String(charBuffer, 0, length);
							Message message = new Message();
							message.obj = retJsonString;
							handler.sendMessage(message);
						}

					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(socket);
			}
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

	/**
	 * Fixed control port on the device at the address of the IP setting.
	 */
	private static final int REMOTE_CONTROLLER_PORT = 8888;
	private static Socket socket;
}
