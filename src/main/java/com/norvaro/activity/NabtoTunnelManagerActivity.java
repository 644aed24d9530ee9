/*
 * Lets the user choose a device ID and ask NorvaroNabtoService to open a tunnel to it, with
 * previously tried IDs shown in a reorderable RecyclerView backed by DatabaseManager. Tapping a
 * row copies its tag into the input field. The open button saves that text as mCurrNabtoId, sets
 * the client ID, starts the tunnel and records the attempt. Results arrive later as NabtoMessage
 * events on the main thread, received only between onStart and onStop. They dismiss the progress
 * dialog and then either save the ID and close, report a disconnect, or fill the input from a
 * local device scan. A separate helper posts a device name to a server and writes the returned
 * online state into the status label.
 */
package com.norvaro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvaro.adapter.P2pHostAdapter;
import com.norvaro.base.BaseActivity;
import com.norvaro.base.NorvaroRunTime;
import com.norvaro.car.R;
import com.norvaro.help.DividerItemDecoration;
import com.norvaro.help.OnStartDragListener;
import com.norvaro.help.SimpleItemTouchHelperCallback;
import com.norvaro.message.NabtoMessage;
import com.norvaro.service.NorvaroNabtoService;
import com.norvaro.sqlite.DatabaseManager;
import com.norvaro.ui.CarDialog;
import com.norvaro.utils.UtilSharedPreference;
import com.norvaro.utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NabtoTunnelManagerActivity extends BaseActivity implements  OnStartDragListener {
    private static final String TAG = NabtoTunnelManagerActivity.class.getSimpleName();
    private TextView mTextViewConnectionStatus;
    private RecyclerView mRecyclerView;
    private P2pHostAdapter mP2pHostAdapter;
    private ItemTouchHelper mItemTouchHelper;
    private View view;
    private EditText mEditInput;
    /**
     * ID of the tunnel last requested, or the one saved under "nabtoHost" at start; incoming
     * tunnel events act only when their host equals this exact string.
     */
    public String mCurrNabtoId = "";
    private static  String devicesServerURL = "http://devices.carlink.example/";
    /**
     * Path appended to devicesServerURL by getCmdURL to form the request address.
     */
    private static  String  cmdGetDeviceOnline ="get_device_online";

    /**
     * Results of the last local device scan; the selection dialog's click handler indexes this
     * same list, so it must not change while the dialog is open.
     */
    private ArrayList<String> mLocalDevices;
    private DatabaseManager dataBaseDao;
    private String mDeviceID;

    /**
     * Row-click handler given to the adapter. It uses mEditInput and mTextViewConnectionStatus,
     * which are only looked up near the end of onCreate, but clicks can only come after that.
     */
    private AdapterView.OnItemClickListener mRecyclerViewListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
            Log.d(TAG, "mRecyclerViewListener  position:" + position + " tag:" + (String)view.getTag());
            // The row's tag carries the device ID string, so a tap pre-fills the field that the
            // open button reads.
            mEditInput.setText((String)view.getTag());
            mTextViewConnectionStatus.setText("");

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen's content is inflated and handed to BaseActivity.addView, so findViewById
        // below can reach views from this layout.
        view = View.inflate(this, R.layout.activity_nabto_tunnel_manager, null);
        addView(view);
        setTitle("车辆管理");
        dataBaseDao = DatabaseManager.getInstance(this);
        mP2pHostAdapter = new P2pHostAdapter(this,this);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.nabtoHostRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mP2pHostAdapter);
        mP2pHostAdapter.setOnClick(mRecyclerViewListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,null));
        // Drag and swipe gestures go through SimpleItemTouchHelperCallback to the adapter;
        // onStartDrag forwards manual drag starts to this same helper.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback( mP2pHostAdapter );
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        findViewById(R.id.btn_open_tunnel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is rejected before the progress dialog is shown, so no dialog is
                // left waiting on an event that will never come.
                if(mEditInput.getText().toString().isEmpty()) {
                    Toast.makeText(NabtoTunnelManagerActivity.this, String.format("%s不能为空",
                            getString(R.string.tunnel_id)), Toast.LENGTH_LONG).show();
                    return;
                }
                CarDialog.getInstance(NabtoTunnelManagerActivity.this).showProgressDialog(
                        NabtoTunnelManagerActivity.this);
                mCurrNabtoId = mEditInput.getText().toString();
                // The client ID is set before the tunnel is opened and is the typed ID with a
                // "clientId-" prefix, e.g. "abc" becomes "clientId-abc".
                NorvaroNabtoService.norvaroNabtoSetCurrentClientID("clientId-" + mCurrNabtoId);
                NorvaroNabtoService.norvaroNabtoOpenTunnel(NabtoTunnelManagerActivity.this, mCurrNabtoId,false);
                // Each attempt is stored before its outcome is known. The adapter's items are then
                // replaced by a fresh query and the list redrawn.
                dataBaseDao.insertAData(mCurrNabtoId);
                // The list is replaced wholesale rather than appended, so it always mirrors the
                // stored table, including any duplicate inserts.
                mP2pHostAdapter.mItems = dataBaseDao.QueryAllData();
                mP2pHostAdapter.notifyDataSetChanged();

            }
        });

        findViewById(R.id.btn_get_tunnel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarDialog.getInstance(NabtoTunnelManagerActivity.this).showProgressDialog(
                        NabtoTunnelManagerActivity.this);
                // Only starts a scan; the device list comes back later as a NabtoMessage, and that
                // handler also dismisses the progress dialog.
                NorvaroNabtoService.norvaroNabtoGetLocalDevices(NabtoTunnelManagerActivity.this);
            }
        });
        mEditInput = (EditText) findViewById(R.id.et_tunnel_id);
        // A previously connected ID, saved only after a successful tunnel event, becomes the
        // default target.
        String tmp = UtilSharedPreference.getStringValue(this, "nabtoHost");
        if (!TextUtils.isEmpty(tmp)) {
            mCurrNabtoId = tmp;
        }
        // In no-login mode the input is disabled and the history hidden, so mCurrNabtoId is not
        // shown in the field; a stored ID still becomes the tunnel-event comparison value.
        if(NorvaroRunTime.currentAppMode == NorvaroRunTime.AppMode.APP_MODE_NO_LOGIN) {
            mEditInput.setEnabled(false);
            mRecyclerView.setVisibility(View.GONE);
        }
        else
            mEditInput.setText(mCurrNabtoId);
        mTextViewConnectionStatus = (TextView)findViewById(R.id.tvConnectionStatus);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to the visible lifetime, so tunnel or scan results posted while the
        // screen is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 取域名的第一段作为设备ID
    private String getDeviceIDFromDomain(String deviceID) {

        // The dot is escaped because split takes a regex, e.g. "car01.example.net" gives "car01".
        // A string of only dots splits to an empty array and yields "".
        final String[] tmp = deviceID.split("\\.");
        Log.d(TAG, "setTextDeviceID  deviceID:" + deviceID);
        if (tmp.length >= 1) {
            return tmp[0];
        }
        else return "";
    }
    private void setTextDeviceID(String deviceID){
        // Same first-segment rule as getDeviceIDFromDomain, but the result goes straight into the
        // input field.
        final String[] tmp = deviceID.split("\\.");
        if (tmp.length >= 1) {
            mEditInput.setText(tmp[0]);
        }
        else {
            mEditInput.setText("");
        }
        Log.d(TAG, "setTextDeviceID  tmp[0]:" + tmp[0]);
    }
    private String getCmdURL(String baseURL, String subCmdURL) {
        String cmdUrl = baseURL + subCmdURL
                ;
        return cmdUrl;
    }
    /**
     * Posts {"device_name": deviceName} as the body to devicesServerURL + subCmdURL and reports
     * the answer in the status label. The JSON put only fails for unusual values, and then the
     * body is just "{}".
     */
    private void getDeviceAndServerConnection(String subCmdURL, String deviceName){
        String cmdUVR = getCmdURL(devicesServerURL,subCmdURL);
        RequestParams ccontent = new RequestParams(cmdUVR);
        JSONObject obj = new JSONObject();
        try {
            obj.put("device_name", deviceName);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getServerConnection:exception");
        }
        Log.e(TAG, "param:" + obj.toString());
        ccontent.setBodyContent(obj.toString());
        x.http().post(ccontent, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Return code 0 means success, and then the online state comes from
                    // data.timestamp (e.g. 0 shows offline, any positive value shows online). Code
                    // 2 shows not registered, code 3 shows offline, and any other code is only
                    // logged.
                    int resCode = result.getInt("ret");
                    if (resCode == 0) {
                        Log.e(TAG, "getServerConnection succeed. msg: " + result.getString("message"));
                        int connectionStatus = result.getJSONObject("data").getInt("timestamp");
                        if (connectionStatus > 0 ) {
                            mTextViewConnectionStatus.setText("设备在线");
                        }
                        else {
                            mTextViewConnectionStatus.setText("设备不在线");
                        }
                    } else if(resCode == 2){
                        mTextViewConnectionStatus.setText("设备未注册");
                        Log.e(TAG, "getServerConnection fail. msg: " + result.getString("message"));
                    }
                    else if(resCode == 3){
                        mTextViewConnectionStatus.setText("设备不在线");
                        Log.e(TAG, "getServerConnection fail. msg: " + result.getString("message"));
                    }
                    else {
                        Log.e(TAG, "getServerConnection fail. msg: " + result.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mTextViewConnectionStatus.setText("无法连接服务器");
                Log.e(TAG, "Can't connect to server or server service doesn't start.");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e(TAG, "cancelled");
            }

            @Override
            public void onFinished() {
            }
        });
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedNabtoMessage(NabtoMessage msg) {

        // Dismissed before anything else, so every event type, even a null one, clears the dialog
        // started by either button.
        CarDialog.getInstance(this).dismissProgressDialog();

        if (Utils.isNullOrEmpty(msg)) {
            return;
        }
        final int event = msg.getEvent();
        switch (event) {
            case 1:
                Log.d(TAG, "handleMessage EVENT_TUNNEL_HOST:" + msg.getTunnelHost());

                // Events for a host other than the one last requested are ignored. On a match, the
                // ID is saved so the next visit pre-fills it, and the screen closes.
                if (msg.getTunnelHost().equals(mCurrNabtoId)) {
                    //隧道连接成功
                    UtilSharedPreference.saveString(this, "nabtoHost", mCurrNabtoId);
                    Toast.makeText(this, "连接成功", Toast.LENGTH_SHORT).show();
                    mP2pHostAdapter.notifyDataSetChanged();
                    finish();

                }

                break;
            case 2:
                //隧道断开
                Log.d(TAG, "handleMessage EVENT_TUNNEL_HOST:" + msg.getTunnelHost());
                // Only a disconnect of the current host updates the status; other hosts' drops are
                // ignored.
                if (msg.getTunnelHost().equals(mCurrNabtoId)) {
                    Toast.makeText(this, getString(R.string.device_disconnect_reason), Toast.LENGTH_LONG).show();
                    mP2pHostAdapter.notifyDataSetChanged();
                    mTextViewConnectionStatus.setText("无法连接");
                }
                break;
            case 10:
                //获取局域网内的设备
                mLocalDevices = msg.getDevices();
                if (mLocalDevices.size() > 0) {
                    // A single device fills the field at once. With several, only first segments
                    // are listed, and the choice maps back by index to the full entry in
                    // mLocalDevices.
                    if (mLocalDevices.size() == 1) {
                        mDeviceID = mLocalDevices.get(0);
                        setTextDeviceID( mDeviceID);
                    } else {
                        final String[] tmp = new String[mLocalDevices.size()];
                        for (int i = 0; i < mLocalDevices.size(); i += 1) {
                            tmp[i] = getDeviceIDFromDomain(mLocalDevices.get(i));
                        }
                        // Skipped when the activity is finishing, because showing a dialog then
                        // could fail.
                        if(!isFinishing())
                        {
                            new AlertDialog.Builder(this).setTitle("设备列表")
                                    .setItems(tmp, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int i) {
                                            mDeviceID = mLocalDevices.get(i);
                                            Log.d(TAG, "OnClickListener i:" + i + " mDeviceID:" + mDeviceID);
                                            setTextDeviceID(mDeviceID);
                                        }
                                    }).show();
                        }
                    }
                } else {
                    Toast.makeText(this, "查询不到任何设备", Toast.LENGTH_SHORT).show();
                }
                break;
        }


    }
}
