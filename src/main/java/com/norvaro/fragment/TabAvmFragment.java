/*
 * Hosts a 3D surround-view surface and shows the progress of a remote photo capture. onCreateView
 * initialises the avmManage singleton, wires three buttons, starts the native phone SDK and the
 * device-info thread, and starts a worker thread that pulls JSON from a ZeroMQ socket on port
 * 19008. The worker turns "photo_info" messages into Handler messages, which update the status
 * text and refresh the photo on the main thread. Button clicks and EventBus events drive reset,
 * refresh, car colour and rotation; events arrive only between onResume and onPause. A rotation
 * sets a static flag that onConfigurationChanged consumes to re-create the renderer, and
 * onDestroyView releases the renderer and stops the worker.
 */
package com.norvaro.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvaro.avm.AvmConfigManage;
import com.norvaro.car.R;
import com.norvaro.message.eventbus.AvmUIMessage;
import com.norvaro.message.eventbus.P2pInfoMessage;
import com.norvaro.sdk.nativelib.PhoneSdkNative;
import com.norvaro.service.NorvaroNabtoService;
import com.norvaro.thread.DeviceInfoThread;
import com.norvaro.utils.CompressUtils;
import com.norvaro.utils.TimeUtils;

import norvaro.cn.ivicaravm.avm3DInterface;
import norvaro.cn.ivicaravm.avmManage;
import norvaro.cn.ivicaravm.avmSurfaceView;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

public class TabAvmFragment extends Fragment {

    private static final String TAG = TabAvmFragment.class.getSimpleName();

    private Handler mHandler;
    private avmSurfaceView graphicsView;
    /**
     * Set true by the reset button and false by the refresh button; while true, every
     * configuration change restores the vendor config and resets the photo.
     */
    private boolean mResetAvm = false;
    /**
     * Static, so it is shared by every instance; the rotate button sets it and
     * onConfigurationChanged clears it after re-initialising the renderer.
     */
    private static boolean isUserRotation = false;
    /**
     * Orientation last requested by the rotate button; it starts as portrait and only that button
     * changes it.
     */
    private int mCurrOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;


    /**
     * Both are created on the worker thread but read from onDestroyView on the main thread.
     */
    ZMQ.Socket mZeroSocket;
    ZContext mZeroContext;
    private Thread mThreadZmqPhoto;
    /**
     * The same field is reused while wiring all three buttons, so after onCreateView it refers to
     * the refresh button.
     */
    private Button mBtnRotate;
    private TextView mTvPhotoStatus;
    private PhoneSdkNative phoneSdkNative;

    /**
     * 可以调用DeviceInfoThread.sendXxxCmd方法来获取设备的最新数据。
     */
    private DeviceInfoThread mDeviceInfoThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG,"onPause");
        // Pairs with the register in onResume, so AvmUIMessage and P2pInfoMessage events posted
        // while paused are not delivered here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");

        EventBus.getDefault().register(this);
    }

    /**
     * Each view starts its own photo status thread, so each view's end releases it. Closing the
     * context closes the worker's socket and ends its wait; the context may not exist yet if the
     * worker has not run.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG,"onDestroyView");

        // Pairs with the init in onCreateView, once per created view.
        avmManage.getInstance().release();

        // The interrupt flag is only checked between receives, so it alone does not end a receive
        // that is waiting.
        mThreadZmqPhoto.interrupt();
        if (mZeroContext != null) {
            mZeroContext.close();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG,"onStop");
        if(null != graphicsView){
            // GONE on stop; showView is what makes the surface visible again.
            graphicsView.setVisibility(View.GONE);
        }
    }

    public void showView(){
        if(null != graphicsView){
            // Asks the handler to re-apply the car colour 500 ms later; mHandler exists whenever
            // graphicsView does, because both are set in onCreateView.
            mHandler.sendEmptyMessageDelayed(AvmUIMessage.AvmUIEventType.AVM_UI_EVENT_TYPE_SET_CAR_COLOR.ordinal(), 500);
            graphicsView.setVisibility(View.VISIBLE);
        }
    }

    public void hideView(){
        if(null != graphicsView){
            // INVISIBLE keeps the surface's layout space, unlike the GONE used in onStop.
            graphicsView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The vendor config is restored before any re-init, and the photo is reset only after the
        // renderer has been re-created.
        if (mResetAvm) {
            AvmConfigManage.restoreVendorConfig();
        }
        // Only a change that follows the rotate button re-creates the renderer; any other
        // configuration change just re-applies the colour below.
        if (isUserRotation) {
            graphicsView.setWillDestroy(true);
            avmManage.getInstance().release();
            avmManage.getInstance().init();
            isUserRotation = false;
        }
        if (mResetAvm) {
            graphicsView.resetPhoto();
        }
        mHandler.sendEmptyMessageDelayed(AvmUIMessage.AvmUIEventType.AVM_UI_EVENT_TYPE_SET_CAR_COLOR.ordinal(), 500);
        Log.i(TAG,"onConfigurationChanged");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_avm, container, false);

        Log.i(TAG,"onCreateView");

        graphicsView = (avmSurfaceView) view.findViewById(R.id.avm_norvaro);

        avmManage.getInstance().init();

        mBtnRotate = (Button)view.findViewById(R.id.btn_reset_avm);
        mBtnRotate.setOnClickListener(mOnClickListener);
        mBtnRotate = (Button)view.findViewById(R.id.btn_rotate_avm);
        mBtnRotate.setOnClickListener(mOnClickListener);
        mBtnRotate = (Button)view.findViewById(R.id.btn_refresh_avm);
        mBtnRotate.setOnClickListener(mOnClickListener);

        mTvPhotoStatus = (TextView)view.findViewById(R.id.tv_photo_status);

        // Must exist before the worker starts, because the worker posts its photo status through
        // mHandler.
        mHandler = new FragmentHelperHandler(this);

        phoneSdkNative = PhoneSdkNative.getInstance();
        phoneSdkNative.start();
        // A new worker is started for each view; onDestroyView stops it.
        mThreadZmqPhoto = new Thread(new photoInfoServerZmq());
        mThreadZmqPhoto.start();

        /**
         * 在需要使用到DeviceInfoThread第一次调用getInstance的时候传递ContExt。
         */
        mDeviceInfoThread = DeviceInfoThread.getInstance(getContext());
        mDeviceInfoThread.startThread();

        return view;
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_reset_avm:
                    Log.i(TAG,"reset avm");
                    // The reset itself happens in onMessageEvent on the main thread, since this
                    // fragment subscribes to its own post.
                    setAvmUIMessage(AvmUIMessage.AvmUIEventType.AVM_UI_EVENT_TYPE_RESET_AVM);
                    mResetAvm = true;
                    break;
                case R.id.btn_refresh_avm:
                    Log.i(TAG,"refresh avm");
                    mResetAvm = false;
                    // The toast covers the case of no current client ID; the config sync below
                    // still runs whenever a device is connected.
                    if(!getAvmPhoto()){
                        Toast.makeText(getActivity(), "请先选择需要连接设备", Toast.LENGTH_LONG).show();
                    }
                    if(NorvaroNabtoService.norvaroNabtoHasConnectedDevice()){
                        mDeviceInfoThread.syncAvmConfig();
                    }
                    break;
                case R.id.btn_rotate_avm:
                    Log.i(TAG,"rotate avm");
                    // The flag is set before the orientation request so that the configuration
                    // change that follows re-creates the renderer.
                    isUserRotation = true;
                    // Toggle: landscape becomes portrait, and any other value becomes landscape.
                    if (mCurrOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        mCurrOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else {
                        mCurrOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }

                    getActivity().setRequestedOrientation(mCurrOrientation);

                    // The native renderer is told the same orientation that was requested from the
                    // activity.
                    if (mCurrOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        avm3DInterface.SetScreenOrientation(avm3DInterface.AVM_RV_ScreenOrientation_LandscapeLeft);
                    } else {
                        avm3DInterface.SetScreenOrientation(avm3DInterface.AVM_RV_ScreenOrientation_Portrait);
                    }
                    break;
                default:
            }
        }
    };

    private void setAvmUIMessage(AvmUIMessage.AvmUIEventType eventType){
        AvmUIMessage message = new AvmUIMessage();
        message.setEventType(eventType);
        EventBus.getDefault().post(message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AvmUIMessage message) {

        // A model path is applied only if the file exists; the colour is then set to yellow and
        // the settings are saved.
        switch (message.getEventType()){
            case AVM_UI_EVENT_TYPE_UPDATE_MODEL_FILE:
                Log.d(TAG, "update model:" + message.getModelBinaryFilePath());
                if (CompressUtils.fileExists(message.getModelBinaryFilePath())){
                    avm3DInterface.SettingCarModelStr(message.getModelBinaryFilePath());
                    avm3DInterface.SettingCarColour(avm3DInterface.AVM_SETTING_RV_Color_Yellow);
                    avm3DInterface.AVMSettingParamSave(1);
                }
                break;
            case AVM_UI_EVENT_TYPE_RESET_AVM:
                AvmConfigManage.restoreVendorConfig();
                avm3DInterface.SettingCarColour(avm3DInterface.AVM_SETTING_RV_Color_Yellow);
                graphicsView.resetPhoto();
                break;
            case AVM_UI_EVENT_TYPE_SET_CAR_COLOR:
                avm3DInterface.SettingCarColour(avm3DInterface.AVM_SETTING_RV_Color_Yellow);
                break;
            default:
        }

    }

    /**
     * Returns false when the current client ID is null or empty; otherwise it sends the photo
     * command for that ID and returns true.
     */
    public boolean getAvmPhoto(){
        if(null == NorvaroNabtoService.norvaroNabtoGetCurrentClientID() ||
                NorvaroNabtoService.norvaroNabtoGetCurrentClientID().isEmpty()){
            return false;
        }
        DeviceInfoThread.sendPhotoCmd(NorvaroNabtoService.norvaroNabtoGetCurrentClientID());
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(P2pInfoMessage message){
        Log.d(TAG, "P2pInfoMessage:" + message.toString());
        getAvmPhoto();
    }

    /**
     * Static and holding the fragment weakly, so delayed messages do not keep it alive; messages
     * that arrive after it is collected are dropped.
     */
    static class FragmentHelperHandler extends Handler{

        private WeakReference<TabAvmFragment> mOuter;

        public FragmentHelperHandler(TabAvmFragment outer){
            mOuter = new WeakReference<TabAvmFragment>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            TabAvmFragment outer = mOuter.get();
            if(null == outer){
                return;
            }

            // msg.what holds an AvmUIEventType ordinal, matching what the worker and showView
            // send.
            if (msg.what == AvmUIMessage.AvmUIEventType.AVM_UI_EVENT_TYPE_UPDATE_AVM_PHOTO.ordinal()){
                String text = (String)msg.obj;
                if (null == text) {
                    return;
                }
                // Unknown phase texts are shown unchanged; for example, "take" becomes "发送中..."
                // while "abc" is displayed as "abc".
                String status = text;

                if(text.equals("status")){
                    status = "拍照中...";
                    Log.d(TAG, "take photo phase:" + status);
                }else if(text.equals("take")){
                    status = "发送中...";
                    Log.d(TAG, "take photo phase:" + status);
                }else if(text.equals("downloading")){
                    status = "下载中...";
                    Log.d(TAG, "take photo phase:" + status);
                }else if(text.equals("timeout")){
                    status = "拍照超时";
                }else if(text.equals("downloaded")){
                    Log.d(TAG, "update photo:" + text);
                    // The "downloaded" phase is the only one that refreshes the photo; its status
                    // also carries the current time.
                    outer.graphicsView.setUpdatePhoto();
                    status = "下载完成" + ", " + "时间"+ ":" + TimeUtils.getNowTime();
                }
                Log.d(TAG, "mTvPhotoStatus:" + String.valueOf(outer.mTvPhotoStatus));
                outer.mTvPhotoStatus.setText(status);
            }else if(msg.what == AvmUIMessage.AvmUIEventType.AVM_UI_EVENT_TYPE_SET_CAR_COLOR.ordinal()) {
                Log.d(TAG, "set avm model color");
                avm3DInterface.SettingCarColour(avm3DInterface.AVM_SETTING_RV_Color_Yellow);
            }
        }
    }

    class photoInfoServerZmq implements Runnable {
        @Override

        public void run() {
            // Created inside the worker, so onDestroyView can find it still null if the thread has
            // not run yet.
            mZeroContext = new ZContext(1);
            try {
                mZeroSocket = mZeroContext.createSocket(ZMQ.PULL);
                // Binds every interface; if the bind fails, the exception skips the loop and the
                // thread ends after logging it.
                mZeroSocket.bind("tcp://*:19008");    //打开socket，设置端口
                Log.d(TAG, "bind successfully");

                while (!Thread.currentThread().isInterrupted()) {
                    String jsonMsg = mZeroSocket.recvStr();
                    Log.d(TAG, "receive jsonMsg");
                    // A null receive is skipped, and the loop checks for interrupt again.
                    if (jsonMsg == null) {
                        continue;
                    }
                    Log.d(TAG, jsonMsg);
                    JSONObject msg;
                    try {
                        // Malformed JSON is logged and skipped rather than ending the loop.
                        msg = JSON.parseObject(jsonMsg);
                    } catch (RuntimeException e) {
                        Log.d(TAG, "invalid jsonMsg");
                        continue;
                    }
                    if(msg != null && msg.containsKey("topic") && msg.containsKey("data")){
                        Log.d(TAG, "contains topic and data");
                        String topic = msg.getString("topic");
                        Object dataObj = msg.get("data");
                        Log.d(TAG, "topic:" + topic);

                        // For example, {"topic":"photo_info","data":{"sn":"x","cmd":"downloaded"}}
                        // passes and posts "downloaded" to the handler; a missing "sn" or "cmd"
                        // drops the message.
                        if("photo_info".equals(topic) && dataObj instanceof JSONObject
                                && ((JSONObject) dataObj).containsKey("sn")) {
                            JSONObject  data= (JSONObject) dataObj;
                            final String cmd = data.getString("cmd");
                            if (cmd == null) {
                                continue;
                            }
                            Log.d(TAG, "photo ready:" + topic);
                            Message message = new Message();
                            message.obj = cmd;
                            message.what = AvmUIMessage.AvmUIEventType.AVM_UI_EVENT_TYPE_UPDATE_AVM_PHOTO.ordinal();
                            mHandler.sendMessage(message);
                        }
                    }
                }
                // Reached only when the loop ends through interrupt; an exception skips this
                // close.
                mZeroSocket.close();
            }catch (Exception e){
                // Any failure, including the one raised when onDestroyView closes the context,
                // ends the worker with only a log line.
                Log.d(TAG, String.valueOf(e.getMessage()));
            }
        }

    }
}
