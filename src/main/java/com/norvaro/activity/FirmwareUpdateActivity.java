/*
 * Runs an Android screen that checks, downloads, uploads and installs two firmware images, keyed
 * "app" and "sys", for a device reached over HTTP on the loopback address, using a firmware API
 * server as the source of the expected MD5 values. A button click resets the shared state, picks a
 * start state and a work mode, and calls dealFirmwareUpgradeState, which runs one step of the
 * FirmwareUpdateState chain. Synchronous steps chain straight on, while a step that starts an
 * xUtils request, a download or an upload stops there and waits for it. Each asynchronous callback
 * posts a result code to the FirmwareHandler, which either runs the next step or cancels the run
 * and re-enables the buttons. The Firmware records in mFirmwareMap, mDeviceHwVer and the
 * mStopFirmwareUpgrade flag are the state these callbacks and the step runner share.
 */
package com.norvaro.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvaro.http.api.http.NorvaroHttpConstant;
import cn.norvaro.http.api.model.entity.BaseReturn;
import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.model.entity.HwVersReturn;
import cn.norvaro.http.api.present.NorvaroNewAPIPresenter;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;
import cn.norvaro.http.api.view.UserView;

import com.alibaba.fastjson.JSON;
import com.norvaro.adapter.PopUpListAdapter;
import com.norvaro.base.BaseActivity;
import com.norvaro.base.NorvaroRunTime;
import com.norvaro.car.R;
import com.norvaro.service.NorvaroNabtoService;
import com.norvaro.ui.CarDialog;
import com.norvaro.utils.UtilSharedPreference;
import com.norvaro.utils.Utils;
import com.lordador.download.DownloadInfo;
import com.lordador.download.DownloadManager;
import com.lordador.download.DownloadState;
import com.lordador.download.DownloadViewHolder;
import com.lordador.download.UploadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.brirazo.utils.DeviceUtil;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Also receives presenter results through UserView and APIView; only the BaseReturn success path
 * and the error path do real work, and both fill the hardware-version drop-down.
 */
public class FirmwareUpdateActivity extends BaseActivity implements UserView, APIView {
    private static final String TAG = "FirmwareUpdateActivity";
    boolean downloading = false;
    private View view;

    private Timer timer;

    TextView logView;
    private DownloadManager downloadManager;
    UploadCallback mUploadCallBack;

    /**
     * Result codes sent to myHandler as Message.what; FirmwareHandler dispatches on exactly these
     * seven values.
     */
    private static final int MSG_OP_SUCCESS = 0;
    private static final int MSG_OP_FAIL = 1;
    private static final int MSG_OP_STOP = 2;
    private static final int MSG_OP_UPDATE_EXPIRED = 3;
    private static final int MSG_OP_WAIT_SYS_UPDATE_FINISH_FAIL = 4;
    private static final int MSG_OP_WAIT_SYS_UPDATE_FINISH_OK = 5;
    private static final int MSG_OP_WAIT_SYS_UPDATE_FINISH_TIMEOUT= 6;

    /**
     * Decides whether a click on any of the three action buttons starts a run (UPGRADE) or cancels
     * the running one (STOP); enableButton resets it to UPGRADE.
     */
    private static final int BTN_MODE_UPGRADE = 0;
    private static final int BTN_MODE_STOP = 1;
    private int btnMode = BTN_MODE_UPGRADE;

    /**
     * These codes share the numeric range 1..6 with the MSG_OP_* codes, so a Handler call using
     * one of them acts on the MSG_OP_* message with the same value.
     */
    private static final int MSG_CHECK_VERSION = 1;
    private static final int MSG_GET_SERVER_VERSION = 2;
    private static final int MSG_DOWNLOAD_APP = 3;
    private static final int MSG_DOWNLOAD_SYS = 4;
    private static final int MSG_UPLOAD_APP = 5;
    private static final int MSG_UPLOAD_SYS = 6;
    /**
     * Static, so every instance shares one handler and each onCreate replaces it; all
     * postOperateMessage calls and the background runnable send through it.
     */
    private static Handler myHandler;    // 属于主线程的handler（也可以用Looper.prepare()和Loop.loop()方法创建handler）
    /**
     * Online or offline only changes which input layout is shown and whether a finished download
     * writes its MD5 into the offline text fields.
     */
    private static final int MODE_UPGRADE_ONLINE = 0;
    private static final int MODE_UPGRADE_OFFLINE = 1;
    private int mFirmwareUpgradeMode = MODE_UPGRADE_ONLINE;     // 默认在线升级

    /**
     * FULL runs every state, ONLY_DOWNLOAD is remapped to server query plus the two downloads, and
     * FORCE_UPDATE skips the server query and download states at the end of
     * dealFirmwareUpgradeState.
     */
    private static final int WORK_MODE_FULL= 0;
    private static final int WORK_MODE_ONLY_DOWNLOAD= 1;
    private static final int WORK_MODE_FORCE_UPDATE= 2;
    private int mFirmwareWorkMode = WORK_MODE_FULL;             // 默认全流程

    /**
     * Path suffixes appended by getCmdURL to serverURL (server commands) or deviceURL (device
     * commands).
     */
    private static String cmdServerDownloadSw = "download_sw";
    private static String cmdServerGetSwVers = "get_sw_vers";
    private static String cmdDeviceUpdateSw = "update_sw";
    private static String cmdDeviceUploadSw = "upload_sw";
    private static String cmdDeviceGetAllVers = "get_all_vers";
    private static String cmdDeviceGetUploadSwVers = "get_upload_sw_vers";

    private static String swTypeApp = "app";
    private static String swTypeSys = "sys";
    /**
     * Base for server commands, e.g. base + "firmware/" + "get_sw_vers".
     */
    private static String serverURL = NorvaroHttpConstant.NORVARO_API_HTTPS_SERVICE + "firmware/";
    String deviceHost = "127.0.0.1";
    String deviceURL = "http://" + deviceHost +  ":8668/";
    private static String fwDevice = "device";
    private static String fwServer = "server";

    /**
     * Holds exactly two Firmware records, keyed by swTypeApp and swTypeSys, created in setupData;
     * the rest of the code casts the raw values back to Firmware.
     */
    private Map mFirmwareMap = new HashMap();

    /**
     * The step that dealFirmwareUpgradeState runs next; it advances before the asynchronous work
     * of the current step completes, so callbacks find it already pointing at the following state.
     */
    private NorvaroRunTime.FirmwareUpdateState mFwState = NorvaroRunTime.FirmwareUpdateState.FW_QUERY_DEVICE;
    private NorvaroRunTime.FirmwareUpdateState mFwStopState = NorvaroRunTime.FirmwareUpdateState.FW_LAST;

    /**
     * Once true, dealFirmwareUpgradeState only stops background tasks, and the callbacks stop
     * posting MSG_OP_SUCCESS; prepareUpgrade clears it for a new run.
     */
    private boolean mStopFirmwareUpgrade = false;
    public static long timeSpan;

    /**
     * Static and written by the device query, the download-only button, the force button and the
     * EventBus hardware-version event; it feeds the file name, the saved-MD5 key and the server
     * query.
     */
    private static String mDeviceHwVer;

    private EditText mEditInput,mEditTextHwVer;
    View lyOffline,lyOnline;
    private NorvaroNewAPIPresenter mAPIPresenter;

    private PopupWindow popHwVers;
    private ListView mlvHwVers;
    private EditText etHwVer,etSavedAppMd5, etSavedSysMd5;
    private ImageButton imgbtnHwVer;
    private Button btnOpt;
    private View lyHwVers;
    /**
     * Versions shown in the drop-down; set from a presenter success or from the cached JSON copy
     * on error.
     */
    private List<String> listHwVers;

    /**
     * Builds lowercase hex with two digits per byte and no separator, e.g. {10, -1} gives "0aff";
     * a 16-byte MD5 digest yields 32 characters.
     */
    public static String byteArrayToHex(byte[] byteArray) {
        String md5Str = "";
        for (int i = 0; i < byteArray.length; i++) {
            // Masking with 0xff turns a negative byte into 0..255, so -1 becomes "ff" instead of a
            // sign-extended "ffffffff".
            String singleStr = Integer.toHexString(byteArray[i] & 0xff);
            if (singleStr.length() == 1) {
                md5Str += "0" + singleStr;
            } else {
                md5Str += singleStr;
            }
            if (i < byteArray.length - 1) {
                md5Str += "";
            }
        }

        return md5Str;
    }

    /**
     * Streams the file through a DigestInputStream in 256 KiB reads so the digest is updated
     * without loading the whole file; read errors propagate as IOException to the caller.
     */
    public static String fileMD5(String inputFile) throws IOException {
        int bufferSize = 256 * 1024;
        FileInputStream fileInputStream = null;
        DigestInputStream digestInputStream = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(inputFile);
            digestInputStream = new DigestInputStream(fileInputStream, messageDigest);
            byte[] buffer = new byte[bufferSize];
            while (digestInputStream.read(buffer) > 0) ;
            // The loop above only drains the stream; every byte read has already gone into the
            // digest, and digest() here finishes it and resets it.
            messageDigest = digestInputStream.getMessageDigest();
            byte[] resultByteArray = messageDigest.digest();
            return byteArrayToHex(resultByteArray);
        } catch (NoSuchAlgorithmException e) {
            // Only a missing MD5 provider gives null; checkTargetFileExist then compares serverMd5
            // with null and treats the file as absent.
            return null;
        } finally {
            // Close failures are swallowed so they can't replace the returned hash or the original
            // exception.
            try {
                digestInputStream.close();
            } catch (Exception e) {
            }
            try {
                fileInputStream.close();
            } catch (Exception e) {
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen layout is inflated and added through the BaseActivity addView rather than set
        // as the content view directly.
        view = View.inflate(this, R.layout.eriton_firmware_update, null);
        addView(view);
        setTitle(this.getString(R.string.device_firmware_update));
        downloadManager = DownloadManager.getInstance();
        setupViews();
        setupData();
        // myHandler is created after setupViews, which may already have started the first device
        // query; that query only posts through the handler from its callbacks.
        myHandler = new FirmwareHandler();
    }

    /**
     * Builds the two Firmware records and resets the state to the first query step before any
     * button is used.
     */
    private void setupData()
    {
        Firmware fwSavedApp = new Firmware();
        fwSavedApp.swType = swTypeApp;
        fwSavedApp.layoutID = R.id.layout_app;
        fwSavedApp.msgDownloadID = MSG_DOWNLOAD_APP;
        fwSavedApp.msgUploadID = MSG_UPLOAD_APP;
        fwSavedApp.fwMd5 = new HashMap();
        mFirmwareMap.put(fwSavedApp.swType, fwSavedApp);

        Firmware fwSavedSys = new Firmware();
        fwSavedSys.swType = swTypeSys;
        // Both records use R.id.layout_app, so app and sys transfers show progress in the same
        // view.
        fwSavedSys.layoutID = R.id.layout_app;
        fwSavedSys.msgDownloadID = MSG_DOWNLOAD_SYS;
        fwSavedSys.msgUploadID = MSG_UPLOAD_SYS;
        fwSavedSys.fwMd5 = new HashMap();
        mFirmwareMap.put(fwSavedSys.swType, fwSavedSys);

        // The presenter gets this activity as its view and later calls operateSuccess or
        // operateError.
        mFwState = NorvaroRunTime.FirmwareUpdateState.FW_QUERY_DEVICE;
        mAPIPresenter = new NorvaroNewAPIPresenterImpl(this);
    }

    /**
     * Creates a new list adapter over listHwVers and rebinds the drop-down button; the popup
     * itself is built on the first click.
     */
    private void setPopUpListAdapter() {
        final ListView listView = new ListView(this);
        mlvHwVers = listView;
        PopUpListAdapter adapter = new PopUpListAdapter(this, etHwVer, imgbtnHwVer,listHwVers);
        mlvHwVers.setAdapter(adapter);

        imgbtnHwVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popHwVers == null) {
                    // Popup height is the entry count times the row view height, e.g. 4 versions
                    // and a 50 px row give 200 px; the size is fixed when first built.
                    popHwVers = new PopupWindow(listView, lyHwVers.getWidth(), listHwVers.size() * lyHwVers.getHeight());
                    v.setTag(v.getId(), popHwVers);
                    popHwVers.showAsDropDown(lyHwVers);
                } else if (popHwVers.isShowing()) {
                    popHwVers.dismiss();
                } else {
                    // Later openings anchor under the text field, while the first one anchors
                    // under the row layout.
                    popHwVers.showAsDropDown(etHwVer);
                }
            }
        });
    }
    private String getCmdURL(String urlPrefix, String urlSuffix)
    {
        return urlPrefix + urlSuffix;
    }

    /**
     * Progress holder shared by downloads and uploads; every transfer callback funnels into
     * refresh, which turns the transfer state into a handler result code.
     */
    public class DownloadItemViewHolder extends DownloadViewHolder
    {
        private Firmware fwSavedFile;
        /**
         * Set to false for uploads; refresh only logs it and does not branch on it.
         */
        private boolean isDownloading = true;
        @ViewInject(R.id.download_pb)
        ProgressBar progressBar;

        public DownloadItemViewHolder(View view, DownloadInfo downloadInfo) {
            super(view, downloadInfo);
            // This field shadows the activity's own view field, so refresh shows and hides only
            // the transfer layout passed in.
            this.view = view;
        }

        @Override
        public void update(DownloadInfo downloadInfo) {
            super.update(downloadInfo);
            refresh();
        }

        public void updateFirmware(Firmware tmp)
        {
            this.fwSavedFile = tmp;
        }

        public void setIsDownloading(boolean b)
        {
            this.isDownloading = b;
        }
        private View view;

        @Override
        public void onWaiting() {
            refresh();
        }

        @Override
        public void onStarted() {
            refresh();
        }

        @Override
        public void onLoading(long total, long current) {
            refresh();
        }

        @Override
        public void onSuccess(File file) {
            refresh();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            refresh();
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            refresh();
        }

        /**
         * Reads the holder's downloadInfo, updates the bar and posts FAIL on ERROR, STOP on a
         * counted STOPPED, and SUCCESS or STOP on FINISHED depending on the stop flag.
         */
        public void refresh() {
            // 更新进度
            Log.e(TAG, "refresh downloadInfo.getProgress():" + downloadInfo.getProgress() + " state:" + downloadInfo.getState());
            progressBar.setProgress(downloadInfo.getProgress());
            view.setVisibility(View.VISIBLE);

            DownloadState state = downloadInfo.getState();
            switch (state) {
                case ERROR:
                    postOperateMessage(MSG_OP_FAIL);
                    view.setVisibility(View.INVISIBLE);
                    break;
                case STOPPED:
                    // A STOPPED report at 0% progress that the user did not ask for is ignored, so
                    // the run keeps waiting; with the stop flag set, or any progress made, it ends
                    // the run.
                    if (downloadInfo.getProgress()==0 && !mStopFirmwareUpgrade)
                        break;
                    view.setVisibility(View.INVISIBLE);
                    postOperateMessage(MSG_OP_STOP);
                    break;
                case FINISHED:
                    view.setVisibility(View.INVISIBLE);

                    Log.e(TAG, "refresh isDownloading:" + isDownloading);
                    Log.e(TAG, "refresh mStopFirmwareUpgrade:" + mStopFirmwareUpgrade);
                    // A transfer that finishes after the user asked to stop reports STOP, so the
                    // state chain does not advance.
                    if (mStopFirmwareUpgrade) {
                        view.setVisibility(View.INVISIBLE);
                        postOperateMessage(MSG_OP_STOP);
                    } else {
                        postOperateMessage(MSG_OP_SUCCESS, "refresh");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The string goes into the "msg" bundle key; only the MSG_OP_SUCCESS branch reads it, and only
     * for logging.
     */
    private void postOperateMessage(int messageId, String o) {
        Message message = new Message();
        message.what = messageId;
        Bundle data = new Bundle();
        data.putString("msg", o);
        message.setData(data);
        myHandler.sendMessage(message);
    }

    /**
     * Same as above but delivered after delayMillis; used for the 1 s poll retry and the 3 minute
     * wait timeout.
     */
    private void postOperateMessage(int messageId, final String o, int delayMillis) {
        Message message = new Message();
        message.what = messageId;
        Bundle data = new Bundle();
        data.putString("msg", o);
        message.setData(data);
        myHandler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * No bundle is attached, so data.getString("msg") in the handler logs null for these messages.
     */
    private void postOperateMessage(int messageId) {
        Message message = new Message();
        message.what = messageId;
        myHandler.sendMessage(message);
    }

    /**
     * Puts all buttons back to their idle labels and enabled state, and the mode back to UPGRADE
     * so the next click starts a run.
     */
    private void enableButton() {

        btnMode = BTN_MODE_UPGRADE;

        Button btnOtaCheckUpdate = ((Button) findViewById(R.id.btn_check_update));
        btnOtaCheckUpdate.setEnabled(true);
        btnOtaCheckUpdate.setText(R.string.firmware_one_key_update);

        Button btnFWDownload = ((Button) findViewById(R.id.btn_download_fw));
        btnFWDownload.setEnabled(true);
        btnFWDownload.setText(R.string.download_firmware);

        Button btnFWForceUpdate = ((Button) findViewById(R.id.btn_force_update_fw));
        btnFWForceUpdate.setEnabled(true);
        btnFWForceUpdate.setText(R.string.force_update_firmware);

        ((Button) findViewById(R.id.btn_switch_mode)).setEnabled(true);
    }

    /**
     * Stops every download in the manager and cancels the current upload if one was started.
     */
    private void stopAllBackgroundTasks() {
        downloadManager.stopAllDownload();
        if (mUploadCallBack !=null)
            mUploadCallBack.cancel();
        // MSG_UPLOAD_SYS has the value 6, the same as MSG_OP_WAIT_SYS_UPDATE_FINISH_TIMEOUT, so
        // this removes a pending wait timeout.
        myHandler.removeMessages(MSG_UPLOAD_SYS);
    }

    /**
     * Runs the current state, advances mFwState with getNext(), applies the work-mode remapping
     * and, if the step set no wait, recurses into the next state on the same call stack.
     */
    private void dealFirmwareUpgradeState() {
        boolean dealNext = true;
        if (mFwState == null)
            return;

        Log.e(TAG, "dealFirmwareUpgradeState mStopFirmwareUpgrade:" + mStopFirmwareUpgrade + " mFwState:" + mFwState.toString());
        // A stop request is honoured here without advancing, so a later callback re-entering this
        // method does nothing new.
        if (mStopFirmwareUpgrade) {
            stopAllBackgroundTasks();
            return;
        }

        Log.d(TAG, mFwState.getText());
        setLog("<--- " + mFwState.getText());
        switch (mFwState) {
            // Starting the device query ends this pass; its success callback posts MSG_OP_SUCCESS,
            // which runs the state that follows.
            case FW_QUERY_DEVICE:
                {
                    dealNext = false;
                    getDeviceAllVers(cmdDeviceGetAllVers);
                }
                break;

            case FW_QUERY_SERVER:
                {
                    dealNext = false;
                    // In download-only mode the hardware version came from the picker, so the
                    // device field is not overwritten.
                    if (mFirmwareWorkMode != WORK_MODE_ONLY_DOWNLOAD)
                        mEditTextHwVer.setText(mDeviceHwVer);
                    getServerSwVers(cmdServerGetSwVers, mDeviceHwVer);
                }
                break;

            case FW_COMPARE_APP_VERSION: {
                    String deviceMd5 = ((Firmware)mFirmwareMap.get(swTypeApp)).deviceMd5;
                    String serverMd5 = ((Firmware)mFirmwareMap.get(swTypeApp)).serverMd5;
                    // An empty server MD5 means no app image for this hardware; the state jumps to
                    // the AGAIN check, and the getNext() below then moves past it, so that check
                    // is not run here.
                    if (serverMd5 != null && serverMd5.isEmpty())
                    {
                        setLog("服务器缺失应用固件！");
                        mFwState = NorvaroRunTime.FirmwareUpdateState.FW_COMPARE_APP_VERSION_AGAIN;
                        break;
                    }

                    // Differing MD5s fall through to the normal advance into the following state;
                    // equal ones jump past the AGAIN check as above.
                    if (!deviceMd5.equals(serverMd5)) {
                        setLog("需要更新应用固件");
                        Log.e(TAG, "App FW need update. deviceMd5:" +deviceMd5 + " serverMd5:" + serverMd5);
                        break;
                    } else {
                        setLog("应用固件已经是最新！");
                        mFwState = NorvaroRunTime.FirmwareUpdateState.FW_COMPARE_APP_VERSION_AGAIN;
                        break;
                    }
                }

            case FW_DOWNLOAD_APP_FW:
                    // Downloads only when no file with the expected MD5 is on disk; otherwise the
                    // step completes synchronously and the chain continues at once.
                    if (!checkTargetFileExist(swTypeApp)) {
                        dealNext = false;
                        try {
                            downloadFirmware(cmdServerDownloadSw, ((Firmware)mFirmwareMap.get(swTypeApp)).serverMd5, swTypeApp);
                        } catch (DbException e) {
                                e.printStackTrace();
                        }
                        break;
                    }

                    // The saved-MD5 record under the hardware-version key is written only on this
                    // branch, when a matching file is already present.
                    if (mFirmwareUpgradeMode == MODE_UPGRADE_OFFLINE) {
                        etSavedAppMd5.setText(((Firmware)mFirmwareMap.get(swTypeApp)).serverMd5);
                    }
                    // 保存了本地文件的信息
                    UtilSharedPreference.saveString(FirmwareUpdateActivity.this,
                                    getSavedFirmwareKey(mDeviceHwVer, swTypeApp),
                                    ((Firmware)mFirmwareMap.get(swTypeApp)).serverMd5);

                    setLog("---> 固件已下载");
                    break;

            // Upload completion is reported through the holder's refresh, which posts the result
            // that moves to the install step.
            case FW_UPLOAD_APP_FW:
                    uploadFirmware(cmdDeviceUploadSw, ((Firmware)mFirmwareMap.get(swTypeApp)).serverMd5, swTypeApp);
                dealNext = false;
                break;

            // The progress dialog stays up until FW_QUERY_DEVICE_SECOND or FW_LAST dismisses it.
            case FW_EXECUTE_APP_UPGRADE:
                dealNext = false;
                CarDialog.getInstance(this).showProgressDialog(this);
                updateFirmware(cmdDeviceUpdateSw, swTypeApp);
                break;

            // Re-reads device versions after the app install so the AGAIN check compares the new
            // device MD5.
            case FW_QUERY_DEVICE_SECOND:
                CarDialog.getInstance(this).dismissProgressDialog();
                dealNext = false;
                try {
                    // Sleeps one second on the calling thread before the query; this pass stops
                    // afterwards and the query callback drives the next step.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getDeviceAllVers(cmdDeviceGetAllVers);
                break;

            case FW_COMPARE_APP_VERSION_AGAIN: {
                        String deviceMd5 = ((Firmware)mFirmwareMap.get(swTypeApp)).deviceMd5;
                        String serverMd5 = ((Firmware)mFirmwareMap.get(swTypeApp)).serverMd5;
                        // Same comparison as the first app check, but the result is only logged;
                        // both branches advance to the sys checks.
                        if (serverMd5 != null && serverMd5.isEmpty())
                        {
                            setLog("服务器缺失应用固件！");
                            break;
                        }

                        if (!deviceMd5.equals(serverMd5)) {
                            setLog("更新应用固件失败，请稍后重新尝试");
                            Log.e(TAG, "App FW need update. deviceMd5:" +deviceMd5 + " serverMd5:" + serverMd5);
                            break;
                        } else {
                            setLog("应用固件成功最新！");
                            break;
                        }
                    }

            case FW_COMPARE_SYS_VERSION: {
                    String deviceMd5 = ((Firmware)mFirmwareMap.get(swTypeSys)).deviceMd5;
                    String serverMd5 = ((Firmware)mFirmwareMap.get(swTypeSys)).serverMd5;
                    // As for the app, an empty or matching sys MD5 jumps to the wait state, and
                    // the advance below then moves past it.
                    if (serverMd5 != null && serverMd5.isEmpty())
                    {
                        setLog("服务器缺失系统固件！");
                        mFwState = NorvaroRunTime.FirmwareUpdateState.FW_WAIT_SYS_UPGRADE;
                        break;
                    }

                    if (!deviceMd5.equals(serverMd5)) {
                        setLog("需要更新系统固件");
                        Log.e(TAG, "Sys FW need update. deviceMd5:" +deviceMd5 + " serverMd5:" + serverMd5);
                        break;
                    } else {
                        setLog("系统固件已经是最新！");
                        mFwState = NorvaroRunTime.FirmwareUpdateState.FW_WAIT_SYS_UPGRADE;
                        break;
                    }
                }

            // Mirrors the app download step: download when the matching file is absent, otherwise
            // record the MD5 and continue synchronously.
            case FW_DOWNLOAD_SYS_FW:
                if (!checkTargetFileExist(swTypeSys)) {
                    dealNext = false;
                    try {
                        downloadFirmware(cmdServerDownloadSw, ((Firmware)mFirmwareMap.get(swTypeSys)).serverMd5, swTypeSys);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                {
                    if (mFirmwareUpgradeMode == MODE_UPGRADE_OFFLINE) {
                        etSavedSysMd5.setText(((Firmware)mFirmwareMap.get(swTypeSys)).serverMd5);
                    }
                    // 保存了本地文件的信息
                    UtilSharedPreference.saveString(FirmwareUpdateActivity.this,
                                    getSavedFirmwareKey(mDeviceHwVer, swTypeSys),
                                    ((Firmware)mFirmwareMap.get(swTypeSys)).serverMd5);
                    setLog("---> 固件已下载");
                }
                break;

            case FW_UPLOAD_SYS_FW:
                dealNext = false;
                uploadFirmware(cmdDeviceUploadSw, ((Firmware)mFirmwareMap.get(swTypeSys)).serverMd5, swTypeSys);
                break;

            case FW_EXECUTE_SYS_UPGRADE:
                dealNext = false;
                CarDialog.getInstance(this).showProgressDialog(this);
                updateFirmware(cmdDeviceUpdateSw, swTypeSys);
                break;

            // Polls the device and arms a fallback timeout; the advance below moves the state on,
            // and the handler's wait branches check for FW_LAST.
            case FW_WAIT_SYS_UPGRADE:
                dealNext = false;
                waitSystemUpdate(cmdDeviceGetAllVers);
                // 3 * 60 * 1000 = 180000 ms; if no poll reply reports the device gone by then, the
                // handler runs the final step anyway.
                postOperateMessage(MSG_OP_WAIT_SYS_UPDATE_FINISH_TIMEOUT, "wait sys update finish timeout", 3 * 60 * 1000);
                break;

            // Final step: closes the dialog and restores the buttons; the advance below moves past
            // FW_LAST, so late wait replies are not acted on.
            case FW_LAST:
                CarDialog.getInstance(this).dismissProgressDialog();
                enableButton();
                dealNext = false;
                break;

            default:
                dealNext = false;
                break;
        }

        // A null next state ends the chain; both the work-mode remap and the recursion need a
        // non-null state.
        mFwState = mFwState.getNext();
        if (mFwState == null)
            return;

        // With the chain FW_QUERY_SERVER, FW_DOWNLOAD_APP_FW, FW_DOWNLOAD_SYS_FW, FW_LAST, each
        // landing just after one of these is redirected to the next item, so no device step runs
        // in download-only mode.
        if (mFirmwareWorkMode == WORK_MODE_ONLY_DOWNLOAD) {
            if (mFwState.equals(NorvaroRunTime.FirmwareUpdateState.FW_QUERY_SERVER.getNext())) {
                mFwState = NorvaroRunTime.FirmwareUpdateState.FW_DOWNLOAD_APP_FW;
            } else if (mFwState.equals(NorvaroRunTime.FirmwareUpdateState.FW_DOWNLOAD_APP_FW.getNext())) {
                    mFwState = NorvaroRunTime.FirmwareUpdateState.FW_DOWNLOAD_SYS_FW;
            } else if (mFwState.equals(NorvaroRunTime.FirmwareUpdateState.FW_DOWNLOAD_SYS_FW.getNext())) {
                mFwState = NorvaroRunTime.FirmwareUpdateState.FW_LAST;
            }
        } else if (mFirmwareWorkMode == WORK_MODE_FORCE_UPDATE) {
            // Landing on the server query or either download state steps once more past it, so a
            // forced run uses the MD5s already loaded from saved preferences.
            if (mFwState.equals(NorvaroRunTime.FirmwareUpdateState.FW_QUERY_SERVER)) {
                mFwState = mFwState.getNext();
            } else if (mFwState.equals(NorvaroRunTime.FirmwareUpdateState.FW_DOWNLOAD_APP_FW)) {
                mFwState = mFwState.getNext();
            } else if (mFwState.equals(NorvaroRunTime.FirmwareUpdateState.FW_DOWNLOAD_SYS_FW)) {
                mFwState = mFwState.getNext();
            }
        }

        // Recursion, not a loop, chains the synchronous steps; each asynchronous step sets
        // dealNext to false and waits for the handler.
        if (dealNext && mFwState != null)
            dealFirmwareUpgradeState();
    }

    /**
     * Sets the stop flag before stopping tasks so callbacks triggered by the stop see it and
     * report STOP rather than SUCCESS.
     */
    private void cancelFirmwareUpgrade() {
        mStopFirmwareUpgrade = true;
        stopAllBackgroundTasks();
    }

    /**
     * Common reset before any run: cancels leftovers, clears the stop flag and the log, and
     * disables every button; the caller then re-enables its own button as the stop control.
     */
    private void prepareUpgrade()
    {
        // With a null state, dealFirmwareUpgradeState returns at once until the caller sets the
        // start state.
        mFwState  = null;
        stopAllBackgroundTasks();
        btnMode = BTN_MODE_STOP;
        mStopFirmwareUpgrade = false;
        logClean("");
        findViewById(R.id.btn_switch_mode).setEnabled(false);

        findViewById(R.id.btn_check_update).setEnabled(false);
        findViewById(R.id.btn_download_fw).setEnabled(false);
        findViewById(R.id.btn_force_update_fw).setEnabled(false);
    }

    /**
     * Wires the four buttons, looks up the input views, and, if a device is connected, queries its
     * versions once for display only.
     */
    private void setupViews() {
        // The online/offline switch is offered only to internal users; others stay in online mode.
        if (!DeviceUtil.isInternalUser())
            findViewById(R.id.btn_switch_mode).setVisibility(View.GONE);

        findViewById(R.id.btn_check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A full run needs a connected device; without one the click does nothing further.
                if (!NorvaroRunTime.checkDeviceConnected(FirmwareUpdateActivity.this))
                    return;
                if (btnMode == BTN_MODE_UPGRADE) {
                    prepareUpgrade();
                    mFirmwareWorkMode = WORK_MODE_FULL;
                    mFwState = NorvaroRunTime.FirmwareUpdateState.FW_QUERY_DEVICE;
                    ((Button) findViewById(R.id.btn_check_update)).setText("停止更新");
                    findViewById(R.id.btn_check_update).setEnabled(true);
                    dealFirmwareUpgradeState();
                } else {
                    ((Button) findViewById(R.id.btn_check_update)).setText("正在停止更新");
                    (findViewById(R.id.btn_check_update)).setEnabled(false);
                    cancelFirmwareUpgrade();
                }
            }
        });

        findViewById(R.id.btn_download_fw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download-only needs no device: it takes the hardware version from the picker
                // field and starts at the server query.
                mDeviceHwVer = etHwVer.getText().toString();
                if (mDeviceHwVer.isEmpty()) {
                    Toast.makeText(FirmwareUpdateActivity.this, "请选择硬件版本", Toast.LENGTH_LONG).show();
                    return;
                }
                if (btnMode == BTN_MODE_UPGRADE) {
                    prepareUpgrade();
                    mFirmwareWorkMode = WORK_MODE_ONLY_DOWNLOAD;
                    mFwState = NorvaroRunTime.FirmwareUpdateState.FW_QUERY_SERVER;
                    ((Button) findViewById(R.id.btn_download_fw)).setText("停止下载");
                    findViewById(R.id.btn_download_fw).setEnabled(true);
                    dealFirmwareUpgradeState();
                } else {
                    ((Button) findViewById(R.id.btn_download_fw)).setText("正在停止下载");
                    (findViewById(R.id.btn_download_fw)).setEnabled(false);
                    cancelFirmwareUpgrade();
                }
            }
        });

        findViewById(R.id.btn_force_update_fw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NorvaroRunTime.checkDeviceConnected(FirmwareUpdateActivity.this))
                    return;
                if (btnMode == BTN_MODE_UPGRADE) {
                    prepareUpgrade();
                    // A hardware version typed into the device field overrides the current one and
                    // loads the MD5s saved for it; if the field is empty the existing values are
                    // used.
                    if (!mEditTextHwVer.getText().toString().isEmpty()) {
                        mDeviceHwVer = mEditTextHwVer.getText().toString();
                        updateFirmwareMapFromSavedFirmware();
                        etHwVer.setText(mDeviceHwVer);
                    }
                    mFirmwareWorkMode = WORK_MODE_FORCE_UPDATE;
                    mFwState = NorvaroRunTime.FirmwareUpdateState.FW_QUERY_DEVICE;
                    ((Button) findViewById(R.id.btn_force_update_fw)).setText("停止升级");
                    findViewById(R.id.btn_force_update_fw).setEnabled(true);
                    dealFirmwareUpgradeState();
                } else {
                    ((Button) findViewById(R.id.btn_force_update_fw)).setText("正在停止升级");
                    (findViewById(R.id.btn_force_update_fw)).setEnabled(false);
                    cancelFirmwareUpgrade();
                }
            }
        });

        findViewById(R.id.btn_switch_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button btnSwitch = ((Button) findViewById(R.id.btn_switch_mode));
                // Each click flips between the two layouts and clears the log; the button label
                // names the mode a click will switch to.
                if (mFirmwareUpgradeMode == MODE_UPGRADE_ONLINE) {
                    mFirmwareUpgradeMode = MODE_UPGRADE_OFFLINE;
                    btnSwitch.setText(String.format(getString(R.string.firmware_switch_mode), "在线升级"));
                    lyOnline.setVisibility(View.GONE);
                    lyOffline.setVisibility(View.VISIBLE);
                } else {
                    mFirmwareUpgradeMode = MODE_UPGRADE_ONLINE;
                    btnSwitch.setText(String.format(getString(R.string.firmware_switch_mode), "离线升级"));

                    lyOffline.setVisibility(View.GONE);
                    lyOnline.setVisibility(View.VISIBLE);
                }

                logClean("");
            }
        });

        mFirmwareUpgradeMode = MODE_UPGRADE_ONLINE;
        ((Button) findViewById(R.id.btn_switch_mode)).setText(String.format(getString(R.string.firmware_switch_mode), "离线升级"));
        mEditTextHwVer = (EditText)findViewById(R.id.et_hw_ver);
        etHwVer = (EditText)findViewById(R.id.et_hw_vers);
        etSavedAppMd5 = (EditText)findViewById(R.id.et_app_fw_ver);
        etSavedSysMd5 = (EditText)findViewById(R.id.et_sys_fw_ver);
        imgbtnHwVer = (ImageButton) findViewById(R.id.imgbtn_hw_vers);
        lyHwVers = findViewById(R.id.ly_hw_vers);

        lyOnline =findViewById(R.id.ly_online);
        lyOffline =findViewById(R.id.ly_offline);

        ((TextView)findViewById(R.id.logView)).setMovementMethod(new ScrollingMovementMethod());

        // Setting the stop flag first keeps the reply from posting MSG_OP_SUCCESS, so it only
        // fills the device fields and does not start the state chain.
        if (NorvaroRunTime.checkDeviceConnected(FirmwareUpdateActivity.this)) {
            mStopFirmwareUpgrade = true;
            getDeviceAllVers(cmdDeviceGetAllVers);
        }
    }

    /**
     * Prepends, so the newest line is at the top of the log view.
     */
    private void setLog(String msg)
    {
        TextView logView = (TextView)findViewById(R.id.logView);
        logView.setText(msg + "\n" + logView.getText());
    }

    /**
     * Replaces the whole log text, used with "" to clear it.
     */
    private void logClean(String msg)
    {
        TextView logView = (TextView)findViewById(R.id.logView);
        logView.setText(msg);
    }

    /**
     * Posts {"hw_ver": hwVer} to the server and stores the returned app and sys MD5s as serverMd5
     * and under "server" in fwMd5.
     */
    private void getServerSwVers(String cmdSuffix, String hwVer)
    {
        String cmd = getCmdURL(serverURL, cmdSuffix);
        RequestParams entity = new RequestParams(cmd);
        JSONObject body = new JSONObject();
        try {
            body.put("hw_ver", hwVer);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getServerSwVers:exception");
        }

        Log.e(TAG, "param:" + body.toString());
        entity.setBodyContent(body.toString());

        x.http().post(entity, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject jsonInfo;
                try {
                    // A non-zero "ret", a missing key (JSONException from getString) or a
                    // transport error all post FAIL and end the run.
                    if (result.getInt("ret") ==0) {
                        jsonInfo = result.getJSONObject("info");
                        ((Firmware)mFirmwareMap.get(swTypeApp)).fwMd5.put(fwServer, jsonInfo.getString(swTypeApp));
                        ((Firmware)mFirmwareMap.get(swTypeSys)).fwMd5.put(fwServer, jsonInfo.getString(swTypeSys));

                        ((Firmware)mFirmwareMap.get(swTypeApp)).serverMd5 = jsonInfo.getString(swTypeApp);
                        ((Firmware)mFirmwareMap.get(swTypeSys)).serverMd5 = jsonInfo.getString(swTypeSys);

                        Log.e(TAG, "getServerSwVers success:" + result.toString());
                        // If either image is missing for this hardware the run stops with a
                        // message naming the version, even in download-only mode.
                        if (jsonInfo.getString(swTypeApp).isEmpty() || jsonInfo.getString(swTypeSys).isEmpty()) {
                            postOperateMessage(MSG_OP_STOP, "服务器缺失硬件版本"+mDeviceHwVer+"的固件信息");
                        }
                        else {
                            // Success is posted only while no stop was requested, so a cancelled
                            // run does not advance on a late reply.
                            if (!mStopFirmwareUpgrade) {
                                Log.e(TAG, "getServerSwVers mStopFirmwareUpgrade:" + mStopFirmwareUpgrade);
                                postOperateMessage(MSG_OP_SUCCESS, "getServerSwVers");
                            }
                        }
                    } else {
                        postOperateMessage(MSG_OP_FAIL);
                        Log.e(TAG, "getServerSwVers fail: " + result.toString());
                    }
                } catch (JSONException e) {
                    postOperateMessage(MSG_OP_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                postOperateMessage(MSG_OP_FAIL);
                Log.e(TAG, "Can't connect to server or server service doesn't start.");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                Log.e(TAG, "cancelled");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Posts an empty request to the device and reads "hw_ver", "app" and "sys" from "info"; the
     * hardware version goes to mDeviceHwVer and to the sys record only.
     */
    private void getDeviceAllVers(String cmdSuffix)
    {
        String cmd = getCmdURL(deviceURL, cmdSuffix);
        RequestParams entity = new RequestParams(cmd);
        x.http().post(entity, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject jsonInfo;
                try {
                    if (result.getInt("ret") ==0) {
                        jsonInfo = result.getJSONObject("info");

                        // Chained assignment: the same string is stored in both the static field
                        // and the sys Firmware record.
                        mDeviceHwVer = ((Firmware)mFirmwareMap.get(swTypeSys)).hwVer = jsonInfo.getString("hw_ver");
                        ((Firmware)mFirmwareMap.get(swTypeApp)).fwMd5.put(fwDevice, jsonInfo.getString(swTypeApp));
                        ((Firmware)mFirmwareMap.get(swTypeSys)).fwMd5.put(fwDevice, jsonInfo.getString(swTypeSys));

                        ((Firmware)mFirmwareMap.get(swTypeSys)).deviceMd5 = jsonInfo.getString(swTypeSys);
                        ((Firmware)mFirmwareMap.get(swTypeApp)).deviceMd5 = jsonInfo.getString(swTypeApp);

                        Log.e(TAG, "getDeviceAllVers success: " + result.toString());

                        // 显示设备当前使用的硬件版本
                        mEditTextHwVer.setText(mDeviceHwVer);
                            // The field is filled even when stopped, which is how the initial
                            // query in setupViews shows the version without running any step.
                            if (!mStopFirmwareUpgrade) {
                                Log.e(TAG, "getDeviceAllVers mStopFirmwareUpgrade:" + mStopFirmwareUpgrade);
                                postOperateMessage(MSG_OP_SUCCESS, "getDeviceAllVers");
                            }
                    } else {
                        postOperateMessage(MSG_OP_FAIL);
                        Log.e(TAG, "getDeviceAllVers fail: " + result.toString());
                    }
                } catch (JSONException e) {
                    postOperateMessage(MSG_OP_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                postOperateMessage(MSG_OP_FAIL);
                Log.e(TAG, "Can't connect to device or device service doesn't start.");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                Log.e(TAG, "cancelled");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * True only when the path check passes, the file exists and its MD5 equals serverMd5; any read
     * error counts as absent so the caller downloads again.
     */
    private boolean checkTargetFileExist(String swType)
    {
        Firmware firmware = ((Firmware)mFirmwareMap.get(swType));
        String filePath = getFirmwarePath(firmware);
        if (filePath == null)
            return false;

        File f = new File(filePath);
        if (!f.exists())
            return false;

        try {
            // fileMD5 gives lowercase hex, so a server MD5 in another letter case never matches
            // and forces a new download.
            if (!firmware.serverMd5.equals(fileMD5(filePath)))
                return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;

    }

    /**
     * Sends md5 and sw_type with the file as the multipart "software" part; the upload progress
     * goes through a fresh holder on the transfer layout.
     */
    private void uploadFirmware(String cmdSuffix, String md5, String sw_type)
    {
        String cmd = getCmdURL(deviceURL, cmdSuffix);
        RequestParams entity = new RequestParams(cmd);

        entity.addBodyParameter("md5", md5);
        entity.addBodyParameter("sw_type", sw_type);

        Firmware firmware = ((Firmware)mFirmwareMap.get(sw_type));
        String filePath = getFirmwarePath(firmware);
        Log.e(TAG, "uploadFirmware: " + getFileName(firmware));
        // A rejected path ends the run with FAIL before any request is built.
        if (filePath == null) {
            postOperateMessage(MSG_OP_FAIL);
            return;
        }
        entity.setMultipart(true);
        // The third argument is the content type, left null here.
        entity.addBodyParameter("software", new File(filePath), null);

        DownloadInfo downloadInfo = new DownloadInfo();
        view = findViewById(firmware.layoutID);
        view.setVisibility(View.VISIBLE);
        DownloadItemViewHolder holder = new DownloadItemViewHolder(view, downloadInfo);
        view.setTag(holder);
        holder.updateFirmware(firmware);
        holder.setIsDownloading(false);

        // The cancelable is kept in the callback so stopAllBackgroundTasks can cancel the upload
        // via mUploadCallBack.
        mUploadCallBack = new UploadCallback(holder);
        Callback.Cancelable cancelable= x.http().post(entity, mUploadCallBack);
        mUploadCallBack.setCancelable(cancelable);
        mUploadCallBack.setDownloadManager(downloadManager);
    }

    /**
     * Posts {"sw_type": ...} to the device's update command; the reply decides whether the chain
     * moves on, stops or fails.
     */
    private void updateFirmware(String cmdSuffix, String sw_type)
    {
        Log.e(TAG, "updateFirmware:" + sw_type);
        String cmd = getCmdURL(deviceURL, cmdSuffix);
        RequestParams entity = new RequestParams(cmd);
        Firmware firmware = ((Firmware)mFirmwareMap.get(sw_type));
        JSONObject body = new JSONObject();
        try {
            body.put("sw_type", sw_type);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "updateFirmware:exception");
        }

        entity.setBodyContent(body.toString());

        x.http().post(entity, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // ret 0 advances unless stopped, in which case STOP is posted instead; any
                    // other ret fails the run.
                    if (result.getInt("ret") != 0) {
                        postOperateMessage(MSG_OP_FAIL);
                    } else if (!mStopFirmwareUpgrade) {
                        Log.e(TAG, "updateFirmware mStopFirmwareUpgrade:" + mStopFirmwareUpgrade);
                        postOperateMessage(MSG_OP_SUCCESS, "updateFirmware");
                    } else {
                        postOperateMessage(MSG_OP_STOP, "updateFirmware");
                    }
                    Log.e(TAG, "onSuccess:" + result.toString());
                } catch (JSONException e) {
                    postOperateMessage(MSG_OP_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport error is not treated as failure: UPDATE_EXPIRED makes the handler
                // run the next state as if the call had succeeded.
                if (!mStopFirmwareUpgrade) {
                    Log.e(TAG, "updateFirmware mStopFirmwareUpgrade:" + mStopFirmwareUpgrade);
                    postOperateMessage(MSG_OP_UPDATE_EXPIRED, "updateFirmware");        // 下一步继续
                }

                if (ex != null) {
                    Log.e(TAG, "updateFirmware expired");
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                Log.e(TAG, "cancelled");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Joins a fixed prefix, the type, the first four hardware-version characters and the server
     * MD5, e.g. type "app", version "V123X" and MD5 "ab12" give "...-app-V123-ab12.tar.bz2".
     */
    private String getFileName(Firmware tmp)
    {
        return "norvaro-" + tmp.swType + "-" + getStripDeviceHwVer(mDeviceHwVer)
                + "-" + tmp.serverMd5 + ".tar.bz2";

    }

    /**
     * Returns a path under /sdcard/norvaro, or null when the generated name does not resolve
     * directly inside that folder.
     */
    private String getFirmwarePath(Firmware tmp)
    {
        String fileName = getFileName(tmp);
        File base = new File("/sdcard/norvaro");
        try {
            File parent = new File(base, fileName).getCanonicalFile().getParentFile();
            // The canonical parent must equal the canonical base; a name containing "/" or "..",
            // e.g. from an MD5 of "x/y", resolves elsewhere and yields null.
            if (parent == null || !parent.equals(base.getCanonicalFile()))
                return null;
        } catch (IOException e) {
            return null;
        }
        // Returned as a plain string built from the same base and name that passed the check.
        return "/sdcard/norvaro/" + fileName;
    }

    /**
     * Asks the server for the image whose MD5 is sw_ver and saves it to the path from
     * getFirmwarePath; completion is reported by the holder's refresh.
     */
    private void downloadFirmware(String cmdSuffix, String sw_ver, String sw_type) throws DbException {

        String cmd = getCmdURL(serverURL, cmdSuffix);
        // Adding System.nanoTime() gives each download a distinct label, e.g. "app" followed by
        // the current nanosecond counter.
        String fileName = sw_type + System.nanoTime();

        Firmware firmware = ((Firmware)mFirmwareMap.get(sw_type));
        String filePath = getFirmwarePath(firmware);
        if (filePath == null) {
            postOperateMessage(MSG_OP_FAIL);
            return;
        }

        JSONObject body = new JSONObject();
        try {
            // The server selects the image by MD5, sent under the key "sw_ver".
            body.put("sw_ver", sw_ver);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "downloadFirmware:exception");
        }

        Log.e(TAG, "downloadFirmware url:" + cmd + " and to file:" + filePath);

        view = findViewById(firmware.layoutID);
        view.setVisibility(View.VISIBLE);

        // The holder starts with no DownloadInfo; it gets one from the update call after the
        // download is registered.
        final DownloadItemViewHolder holder = new DownloadItemViewHolder(view, null);
        view.setTag(holder);

        DownloadManager.getInstance().startDownload(cmd,
                        fileName,
                          filePath,
                        body.toString(),
                        true
                        , false
                        , holder);

        // Takes the manager's last entry, index count - 1, as this download's info.
        firmware.downloadInfo = downloadManager.getDownloadInfo(downloadManager.getDownloadListCount() - 1);
        // 刷新置界面ViewHolder
        holder.update(firmware.downloadInfo);
        holder.updateFirmware(firmware);
    }

    /**
     * Posts MSG_OP_SUCCESS from a new thread; since myHandler was created on the UI thread, the
     * next state runs there.
     */
    public void doRequestThread() {
        Thread thread = new Thread(new HandleRequestThread());
        thread.start();
    }

    public class HandleRequestThread implements Runnable {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = MSG_OP_SUCCESS;
            myHandler.sendMessage(msg);
        }
    }

    @Override
    public void operateSuccess(GeneralReturn<?> generalReturn) {

    }

    /**
     * Caches the hardware-version list as JSON under FIRMWARE_ALL_HWVERS so operateError can
     * rebuild the drop-down later.
     */
    @Override
    public void operateSuccess(BaseReturn baseReturn) {
        if (baseReturn instanceof HwVersReturn) {
            HwVersReturn hwVersReturn = (HwVersReturn) baseReturn;
            String newValue = JSON.toJSONString(hwVersReturn.getData().getHw_vers());
            UtilSharedPreference.saveString(this, NorvaroHttpConstant.FIRMWARE_ALL_HWVERS, newValue);
            Log.e(TAG, "newValue:" + newValue);

            listHwVers = hwVersReturn.getData().getHw_vers();
            setPopUpListAdapter();
        }
    }

    /**
     * Falls back to the cached list; with no cache, or a cache that fastjson can't parse, the
     * drop-down is left unchanged.
     */
    @Override
    public void operateError(String error) {
        String saveValue = UtilSharedPreference.getStringValue(this, NorvaroHttpConstant.FIRMWARE_ALL_HWVERS);
        Log.e(TAG, "saveValue:" + saveValue);

        if (!(Utils.isNullOrEmpty(saveValue))) {
            try {
                listHwVers = JSON.parseArray(saveValue, String.class);
                setPopUpListAdapter();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "saveValue:" + e.toString());
            }
        }

    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    /**
     * Created on the UI thread in onCreate, so every result code is handled there, where views and
     * state are touched.
     */
    class FirmwareHandler extends Handler {
        public FirmwareHandler() {
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Logs success and runs the current state, which the posting step has already
                // advanced to.
                case MSG_OP_SUCCESS:
                    Bundle data = msg.getData();
                    setLog("--->成功");
                    Log.e(TAG, "handleMessage, msg:" + data.getString("msg"));
                    dealFirmwareUpgradeState();
                    break;
                // Failure and stop both cancel the run and re-enable the buttons; they differ only
                // in the log text.
                case MSG_OP_FAIL:
                    setLog("--->失败");
                    cancelFirmwareUpgrade();
                    enableButton();
                    break;
                case MSG_OP_STOP:
                    setLog("--->停止");
                    cancelFirmwareUpgrade();
                    enableButton();
                    break;
                // Same effect as success without the success log line.
                case MSG_OP_UPDATE_EXPIRED:
                    setLog("--->继续");
                    dealFirmwareUpgradeState();
                    break;

                // While the system update is awaited the state has already moved on to FW_LAST;
                // replies after a timeout or in a later run are not acted on.
                case MSG_OP_WAIT_SYS_UPDATE_FINISH_FAIL:
                    if (!mStopFirmwareUpgrade && mFwState == NorvaroRunTime.FirmwareUpdateState.FW_LAST) {
                        waitSystemUpdate(cmdDeviceGetAllVers);
                    }
                    break;

                case MSG_OP_WAIT_SYS_UPDATE_FINISH_OK:
                    if (!mStopFirmwareUpgrade && mFwState == NorvaroRunTime.FirmwareUpdateState.FW_LAST) {
                        // The device stopped answering, taken as the restart after a system
                        // update: the timeout is dropped, open tunnels are closed, and the final
                        // step runs.
                        myHandler.removeMessages(MSG_OP_WAIT_SYS_UPDATE_FINISH_TIMEOUT);
                        setLog("--->系统更新完成，正在重启");
                        NorvaroNabtoService.norvaroNabtoCloseAllTunnels(FirmwareUpdateActivity.this);
                        dealFirmwareUpgradeState();
                    }
                    break;

                // Not tied to FW_LAST, but stopAllBackgroundTasks and the OK branch remove this
                // message, so normally it fires only when the wait ran out.
                case MSG_OP_WAIT_SYS_UPDATE_FINISH_TIMEOUT:
                    if (!mStopFirmwareUpgrade) {
                        setLog("--->系统更新超时");
                        dealFirmwareUpgradeState();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One poll of the device; a reply means it is still up and schedules another poll, while a
     * connection error means it went down.
     */
    private void waitSystemUpdate(String cmdDeviceGetAllVers) {
        String cmd = getCmdURL(deviceURL, cmdDeviceGetAllVers);
        RequestParams entity = new RequestParams(cmd);
        x.http().post(entity, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // A retry 1 s later, handled by the FAIL wait branch, which polls again only while
                // stop is not set and the state is FW_LAST.
                postOperateMessage(MSG_OP_WAIT_SYS_UPDATE_FINISH_FAIL, "waitSystemUpdate", 1000);
                Log.e(TAG, "connect to device, reconnect result:" + result.toString());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any error counts as the device having gone down for its restart.
                postOperateMessage(MSG_OP_WAIT_SYS_UPDATE_FINISH_OK, "waitSystemUpdate");
                Log.e(TAG, "Can't connect to device, now system restart");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                Log.e(TAG, "cancelled");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Unregistering here means onSelectHwVer receives events only while the screen is in the
     * foreground.
     */
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registers for EventBus events each time the screen resumes and keeps the soft keyboard
     * hidden.
     */
    public void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        EventBus.getDefault().register(this);
    }

    /**
     * Keeps at most four characters, e.g. "V123X" gives "V123" and "V12" stays "V12"; versions
     * sharing a prefix share file names and saved keys.
     */
    private String getStripDeviceHwVer(String hwVer)
    {
        if (hwVer.length() > 4)
            return hwVer.substring(0, 4);
        return hwVer;
    }

    /**
     * Preference key for the last MD5 recorded per hardware prefix and type, e.g. "V123" + "app"
     * gives "V123app".
     */
    private String getSavedFirmwareKey(String hwVer, String swType)
    {
        return getStripDeviceHwVer(hwVer) + swType;
    }


    /**
     * Loads the saved MD5s for the current hardware version into serverMd5 and the offline fields;
     * a missing value becomes "", which the compare states treat as a missing image.
     */
    private void updateFirmwareMapFromSavedFirmware()
    {
        String app = UtilSharedPreference.getStringValue(FirmwareUpdateActivity.this,
                getSavedFirmwareKey(mDeviceHwVer, swTypeApp));
        String sys = UtilSharedPreference.getStringValue(FirmwareUpdateActivity.this,
                getSavedFirmwareKey(mDeviceHwVer, swTypeSys));

        // Both app and sys follow the same rule, so a version never recorded leaves both fields
        // and both serverMd5 values empty.
        if (!Utils.isNullOrEmpty(app)) {
            ((Firmware) mFirmwareMap.get(swTypeApp)).serverMd5 = app;
            etSavedAppMd5.setText(app);
        } else {
            ((Firmware)mFirmwareMap.get(swTypeApp)).serverMd5 = "";
            etSavedAppMd5.setText("");
        }

        if (!Utils.isNullOrEmpty(sys)) {
            ((Firmware) mFirmwareMap.get(swTypeSys)).serverMd5 = sys;
            etSavedSysMd5.setText(sys);
        } else {
            ((Firmware)mFirmwareMap.get(swTypeSys)).serverMd5 = "";
            etSavedSysMd5.setText("");
        }

    }

    /**
     * Handles any String event: the string becomes the hardware version, and the saved MD5s for it
     * are loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)  //在ui线程执行
    public void onSelectHwVer(final String msg){
        mDeviceHwVer = msg;
        updateFirmwareMapFromSavedFirmware();
    }

    /**
     * Per-type record held in mFirmwareMap; the state steps compare deviceMd5 with serverMd5 and
     * use serverMd5 for file names and transfers.
     */
    private class Firmware {
        String swType;
        String hwVer;
        /**
         * Expected image MD5, set by the server query or from saved preferences.
         */
        String serverMd5;
        /**
         * Current image MD5 reported by the device query.
         */
        String deviceMd5;
        /**
         * Copies of the MD5 values keyed by "server" and "device".
         */
        Map fwMd5;
        int msgDownloadID;
        int msgUploadID;
        DownloadInfo downloadInfo;
        /**
         * Id of the layout shown as the transfer progress view.
         */
        int layoutID;
    }
}
