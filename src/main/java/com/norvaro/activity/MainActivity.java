/*
 * Runs the app's main tabbed screen, made of a top status bar, a bottom tab bar and a content
 * frame. onCreate creates every tab fragment once, and switchFragment later shows or hides them.
 * onCreate also handles the storage permission and asset copy, push registration, a connectivity
 * receiver, the car status service, the EventBus subscription and a delayed update check;
 * onDestroy undoes the receiver, service, EventBus and push steps. EventBus messages drive the top
 * bar: tunnel events set the status text and connection icon, car status JSON sets the key icon,
 * and a logout message finishes the activity. In login mode a presenter makes API calls whose
 * results return through operateSuccess and operateError.
 */
package com.norvaro.activity;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvaro.http.api.base.HttpDataStruct;
import cn.norvaro.http.api.base.HttpRuntimeVariable;
import cn.norvaro.http.api.http.NorvaroHttpConstant;
import cn.norvaro.http.api.model.entity.EntityUsersGet;
import cn.norvaro.http.api.model.entity.EntityUsersNotificationRegister;
import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.model.entity.MsgCodeReturn;
import cn.norvaro.http.api.present.NorvaroNewAPIPresenter;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.norvaro.base.NorvaroRunTime;
import com.norvaro.car.R;
import com.norvaro.fragment.AlarmListFragment;
import com.norvaro.fragment.HostListFragment;
import com.norvaro.fragment.TabAvmFragment;
import com.norvaro.fragment.TabCarStatusFragment;
import com.norvaro.fragment.TabMapFragment;
import com.norvaro.fragment.TabMediaFragment;
import com.norvaro.fragment.TabSettingsFragment;
import com.norvaro.message.NabtoMessage;
import com.norvaro.message.eventbus.CarStatusMessage;
import com.norvaro.message.eventbus.P2pInfoMessage;
import com.norvaro.message.eventbus.UserLogoutMessage;
import com.norvaro.receiver.ConnectionChangeReceiver;
import com.norvaro.receiver.JPushReceiver;
import com.norvaro.service.CarListIntentService;
import com.norvaro.service.NorvaroNabtoService;
import com.norvaro.service.CarStatusService;
import com.norvaro.service.NorvaroDeviceService;
import com.norvaro.utils.AssetsUtils;
import com.norvaro.utils.UtilSharedPreference;
import com.norvaro.utils.Utils;
import com.nabto.api.NabtoTunnelState;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.brirazo.utils.AppUpdateManager;
import org.brirazo.utils.DeviceUtil;

/**
 * Implements APIView so the presenter can report results back here. Implements OnClickListener so
 * one handler serves the five tab buttons and the two top-bar icons.
 */
public class MainActivity extends AppCompatActivity implements APIView, View.OnClickListener {

    private static String TAG = MainActivity.class.getSimpleName();
    private static boolean mFirstEventReceived = false;

    // 显示P2P连接状态
    private int mNabtoTunnelState = NabtoTunnelState.CLOSED.ordinal();

    public String nabtoHost = "";

    /**
     * These bars are static, so they are shared across instances and hold whichever views initView
     * assigned last; onConfigurationChanged hides them in landscape.
     */
    public static LinearLayout lyBottom;
    public static RelativeLayout lyTop;
    private FrameLayout lyContent;
    private RadioGroup mRadioBtn;
    private LinearLayout lyHostList;
    private LinearLayout lyAlarmList;
    private ImageView mImageViewKey;
    public ImageView mImageViewWifi;
    private ImageView mImageViewAlarm;
    private TextView mTextViewStatus;

    /**
     * Orientation is tracked by flipping this value on each configuration change, not by reading
     * the new configuration. It starts at portrait, so the first change is taken as landscape.
     */
    private int mCurrOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together under request code 1, but onRequestPermissionsResult
     * reads only the first result.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Checks if the app has permission to write to device storage
     * <p>
     * If the app does not has permission then the user will be prompted to
     * grant permissions
     *
     * @param activity
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        try {
            // The write permission alone decides whether to prompt. A prompt's answer arrives
            // asynchronously in onRequestPermissionsResult.
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            // Any exception is only printed, so onCreate carries on with the rest of its setup.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d("dev", "requestCoderesult:" + grantResults.toString());

        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // Only index 0 is examined. An empty result array, as from an interrupted request,
                // falls to the else branch and closes the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Copies the calibration folder from the APK assets to external storage once
                    // read access is granted.
                    AssetsUtils.copyFilesFromAssets(getApplication(),
                            "3603D/", "/sdcard/3603D/");
                }
                else {
                    // A refusal finishes the activity, so the screen cannot run without storage
                    // access.
                    finish();
                }
                break;
            }
        }
    }

    // 各标签页的fragment
    private Fragment fgHostList;
    /**
     * The host list and alarm list are overlays toggled from the top-bar icons rather than from
     * the tab buttons.
     */
    private Fragment fgAlarmList;
    TabAvmFragment mAvmFragment;
    TabMediaFragment mMediaVideoFragment;
    TabMapFragment mMapFragment;
    TabSettingsFragment mSettingsFragment;
    TabCarStatusFragment mCarStatusFragment;
    /**
     * The tab currently shown. switchFragment hides it first on every call and shows it again when
     * an overlay closes, so it must never be null.
     */
    Fragment mLastFragment; // 当前的fragment
    /**
     * The tab shown before the latest switch. It is used after the commit to call hideView on the
     * tab that was left.
     */
    Fragment mPreFragment;

    private JPushReceiver mJpushReceiver;
    private ConnectionChangeReceiver mNetworkReceiver;
    private NorvaroNewAPIPresenter  mNorvaroAPIPresenter;

    private FragmentManager fm;
    /**
     * A fresh transaction is begun into this field on every switchFragment call; a committed
     * transaction cannot be reused.
     */
    private FragmentTransaction ft;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        setContentView(R.layout.activity_main);

        initView();

        // 复制标定文件到sdcard
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23 on, storage is a runtime permission, so the asset copy waits for the
            // grant in onRequestPermissionsResult.
            verifyStoragePermissions(this);
        }
        else {
            AssetsUtils.copyFilesFromAssets(getApplication(),
                    "3603D/", "/sdcard/3603D/");
        }

        //在Activity中初始化Fragment
        fm = getSupportFragmentManager();
        // All tabs are added and hidden in a single transaction, so switching tabs only toggles
        // visibility and never recreates a fragment. The map tab is the only one shown at start.
        // Tabs the system restored into a recreated activity are removed first.
        ft = fm.beginTransaction();
        for (Fragment restored : fm.getFragments()) {
            ft.remove(restored);
        }

        fgHostList = new HostListFragment();
        ft.add(R.id.tab_fragment, fgHostList,"hostlist");
        ft.hide(fgHostList);

        fgAlarmList = new AlarmListFragment();
        ft.add(R.id.tab_fragment, fgAlarmList,"alarmlist");
        ft.hide(fgAlarmList);

        mAvmFragment = new TabAvmFragment();
        ft.add(R.id.tab_fragment, mAvmFragment,"avm");
        ft.hide(mAvmFragment);

        mMediaVideoFragment = new TabMediaFragment();
        ft.add(R.id.tab_fragment, mMediaVideoFragment,"media");
        ft.hide(mMediaVideoFragment);

        mMapFragment = new TabMapFragment();
        ft.add(R.id.tab_fragment, mMapFragment,"map");
        ft.hide(mMapFragment);

        mSettingsFragment = new TabSettingsFragment();
        ft.add(R.id.tab_fragment, mSettingsFragment,"setting");
        ft.hide(mSettingsFragment);

        mCarStatusFragment = new TabCarStatusFragment();
        ft.add(R.id.tab_fragment, mCarStatusFragment,"status");
        ft.hide(mCarStatusFragment);

        // The map is the starting tab, and switchFragment hides this reference first on its
        // initial call.
        mLastFragment = mMapFragment;
        // 默认显示地图界面
        if (DeviceUtil.isFlavorGeneral()) {
            mMapFragment.showView();
            ft.show(mLastFragment);
        }
        else {
            mMapFragment.showView();
            ft.show(mLastFragment);
        }

        // commit schedules the transaction, so the fragments are attached after onCreate returns,
        // not at this line.
        ft.commit();

        if (DeviceUtil.isInternalUser()) {
            // Switching to internal mode here happens before the IP default and push steps below,
            // so those steps see the new mode.
            NorvaroRunTime.currentAppMode = NorvaroRunTime.AppMode.APP_MODE_INTERNAL;
        }
        Log.d(TAG, "onCreate call norvaroUpdateDeviceSettings");
        NorvaroDeviceService.norvaroUpdateDeviceSettings(this);

        // 初始化iP地址
        if (NorvaroRunTime.currentAppMode != NorvaroRunTime.AppMode.APP_MODE_NO_LOGIN) {
            // Outside no-login mode, an empty stored IP is replaced with a fixed fallback so later
            // readers of this preference always find a value.
            String iPAddress = UtilSharedPreference.getStringValue(this, NorvaroHttpConstant.IP);
            if (TextUtils.isEmpty(iPAddress)) {
                UtilSharedPreference.saveString(this, NorvaroHttpConstant.IP, "127.0.0.1");
            }
        }
        if (NorvaroRunTime.currentAppMode == NorvaroRunTime.AppMode.APP_MODE_LOGIN) {

            // The presenter exists only in login mode. Its callbacks come back to operateSuccess
            // and operateError on this activity.
            mNorvaroAPIPresenter = new NorvaroNewAPIPresenterImpl(this);

            // The app id sent with the push registration is 1 for the general flavor and 2
            // otherwise.
            int appId;
            if (DeviceUtil.isFlavorGeneral()) {
                appId = 1;
            }
            else {
                appId = 2;
            }
                  EntityUsersNotificationRegister usersNotificationRegister = new EntityUsersNotificationRegister();

                  usersNotificationRegister.setAppId(appId);
                  // The push service's registration ID is sent as the client ID, with client type
                  // 0.
                  String deviceId = JPushInterface.getRegistrationID(this);

                  usersNotificationRegister.setClientId(deviceId);
                  usersNotificationRegister.setClientType(0);
                  mNorvaroAPIPresenter.userNotificationRegister(usersNotificationRegister);

                  // The user record is fetched only when no user is cached or the cached user has
                  // no mobile number. The reply is handled under USERS_GET in operateSuccess.
                  if ((NorvaroRunTime.currentNewUser == null) || (NorvaroRunTime.currentNewUser.getMobile() == null)) {
                      mNorvaroAPIPresenter.userGet();
                  }

            // 注册推送信息
            if (JPushInterface.isPushStopped(this)) {
                JPushInterface.resumePush(this);
            }
        }
        else {
            // 停止推送
            if (!JPushInterface.isPushStopped(this)) {
                JPushInterface.stopPush(this);
            }
        }
        // 隐藏车辆信息界面
        RadioButton rdButton = (RadioButton) findViewById(R.id.tab_rb_c);
        // The general flavor hides the car status tab button, so that tab cannot be reached there.
        if (DeviceUtil.isFlavorGeneral()) {
            rdButton.setVisibility(View.GONE);
        }

        // 切换按钮事件监听
        mRadioBtn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
            }
        });

        // The receiver, the car status service and the EventBus subscription started here are each
        // released in onDestroy.
        registerConnectReceiver();
        CarStatusService.norvaroStartCarStatus(this);
        EventBus.getDefault().register(this);
        checkUpdate();
    }

    private void registerConnectReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkReceiver = new ConnectionChangeReceiver();
        registerReceiver(mNetworkReceiver, filter);
    }

    /**
     * 检查app升级
     */
    private void checkUpdate() {
        // The Handler is created on the main thread, so the update check runs there 2000 ms after
        // onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUpdateManager manager = new AppUpdateManager(MainActivity.this, false);
                manager.checkUpdate();
            }
        }, 2000);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including returns from the background after the back key.
        NorvaroNabtoService.norvaroNabtoHasConnectedDevice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume start");
        // Refreshes the status text from the last stored tunnel state, which may have changed
        // while the activity was paused.
        mTextViewStatus.setText(convertNabtoTunnelStateToMessage(mNabtoTunnelState));

        // 登录后更新用户的车辆列表
        if (NorvaroRunTime.currentAppMode == NorvaroRunTime.AppMode.APP_MODE_LOGIN) {
            // Only login mode refreshes the car list.
            updateCarList();
        }
        // Map, media and AVM are the tabs with showView/hideView pairs, so the current one is
        // re-shown after a pause.
        if(mLastFragment == mMapFragment)
        {
            Log.i(TAG,"show map view");
            mMapFragment.showView();
        }
        else if(mLastFragment == mMediaVideoFragment)
        {
            mMediaVideoFragment.showView();
        }
        else if(mLastFragment == mAvmFragment)
        {
            mAvmFragment.showView();
        }

        Log.d(TAG, "onResume end");
    }

    private void updateCarList(){
        // The flag is one-shot: it is cleared once the service starts, so later resumes skip the
        // fetch until something sets it again.
        if(NorvaroRunTime.gServiceCarListNeedUpdate){
            CarListIntentService.startActionGetCarList(this);
            NorvaroRunTime.gServiceCarListNeedUpdate = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown mirrors onCreate, and the tunnels are closed last.
        CarStatusService.norvaroStopCarStatus(this);

        unregisterReceiver(mNetworkReceiver);
        EventBus.getDefault().unregister(this);

        // 停止推送
        JPushInterface.stopPush(this);
        NorvaroNabtoService.norvaroNabtoCloseAllTunnels(this);
    }

    // 屏幕方向发生变化
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This logs the requested orientation, not the one the device has just changed to.
        Log.d(TAG, "orientation:" + getRequestedOrientation());
        // 屏幕方向发生变化
        if (mCurrOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mCurrOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            mCurrOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        if (mCurrOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // 隐藏顶部与底部栏
            lyTop.setVisibility(View.GONE);
            lyBottom.setVisibility(View.GONE);
            Log.d(TAG, "landscape");
        } else {
            // show status & bottom
            lyTop.setVisibility(View.VISIBLE);
            lyBottom.setVisibility(View.VISIBLE);
            Log.d(TAG, "portrait");
        }
    }


    private void initView() {
        // The static bar fields are assigned here, so the last instance to run initView owns them.
        lyTop = (RelativeLayout) findViewById(R.id.top);
        lyBottom = (LinearLayout) findViewById(R.id.bottom);
        mRadioBtn = (RadioGroup) findViewById(R.id.tabs_rg);

        // 获取顶部控件
        mImageViewKey = (ImageView) findViewById(R.id.ImageView_key);
        mImageViewWifi = (ImageView) findViewById(R.id.ImageView_wifi);
        mImageViewAlarm = (ImageView) findViewById(R.id.ImageView_alarm);
        mTextViewStatus = (TextView) findViewById(R.id.textView_status);
        // The starting state is CLOSED, so the bar first shows the no-connection text.
        mTextViewStatus.setText(convertNabtoTunnelStateToMessage(mNabtoTunnelState));

        lyContent = (FrameLayout) findViewById(R.id.tab_content);
        ((RadioButton) findViewById(R.id.tab_rb_a)).setOnClickListener(this);
        ((RadioButton) findViewById(R.id.tab_rb_b)).setOnClickListener(this);
        ((RadioButton) findViewById(R.id.tab_rb_c)).setOnClickListener(this);
        ((RadioButton) findViewById(R.id.tab_rb_d)).setOnClickListener(this);
        ((RadioButton) findViewById(R.id.tab_rb_e)).setOnClickListener(this);


        // The CHANGING type animates size and position changes inside the content frame when
        // fragments are shown or hidden.
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        lyContent.setLayoutTransition(transition);

        // The wifi and alarm icons become clickable only in login mode. Their clicks reach
        // switchFragment through onClick and toggle the host and alarm overlays.
        if (NorvaroRunTime.currentAppMode == NorvaroRunTime.AppMode.APP_MODE_LOGIN) {
            mImageViewWifi.setOnClickListener(this);
            mImageViewAlarm.setOnClickListener(this);
        }

    }


    /**
     * 设置连接状态
     *
     * @param isConnected
     */
    public void setConnectStatus(boolean isConnected) {
        // On disconnect the key icon is also reset to off. The status text is refreshed whatever
        // the flag is, from the stored tunnel state.
        if (mImageViewWifi != null) {
            if (isConnected) {
                mImageViewWifi.setImageResource(R.drawable.title_wified);
            } else {
                mImageViewWifi.setImageResource(R.drawable.title_wifi);
                mImageViewKey.setImageResource(R.drawable.title_key);
            }
        }
        mTextViewStatus.setText(convertNabtoTunnelStateToMessage(mNabtoTunnelState));
    }

    /**
     * 设置车辆钥匙状态以及钥匙图标
     *
     * @param accOn
     */
    public void setAccStatus(boolean accOn) {
        if (mImageViewKey != null) {
            if (accOn) {
                mImageViewKey.setImageResource(R.drawable.title_keyed);
            } else {
                mImageViewKey.setImageResource(R.drawable.title_key);
            }
        }
    }

    /**
     * 转换p2p连接更新状态为消息
     *
     * @param tunnelState
     */
    private String convertNabtoTunnelStateToMessage(int tunnelState) {
        // The method compares enum ordinals, so callers pass getTunnelState values. For example,
        // both relay states give the relay text, and any unlisted ordinal gives the unknown-state
        // text.
        if (tunnelState == NabtoTunnelState.LOCAL.ordinal()) {
            return "连接：本地";
        } else if (tunnelState == NabtoTunnelState.REMOTE_P2P.ordinal()) {
            return "连接：远程";
        } else if (tunnelState == NabtoTunnelState.CLOSED.ordinal()) {
            return "无连接";
        } else if (tunnelState == NabtoTunnelState.REMOTE_RELAY.ordinal()
                || tunnelState == NabtoTunnelState.REMOTE_RELAY_MICRO.ordinal()) {
            return "连接：中转";
        } else if (tunnelState == NabtoTunnelState.CONNECTING.ordinal()) {
            return "正在连接...";
        } else if (tunnelState == NabtoTunnelState.READY_FOR_RECONNECT.ordinal()) {
            return "等待重新连接...";
        } else {
            return "未知状态";
        }
    }

    /**
     * 返回键将程序移至后台
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String str = String.format(getString(R.string.exit_message), getString(com.nabto.api.R.string.app_name));
        // The back key sends the task to the background instead of finishing, so the activity and
        // its services stay alive. Returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The presenter's progress callbacks are not shown to the user.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void operateSuccess(GeneralReturn<?> br) {
        Log.d(TAG, "br: "+br.getMessage() + " signature:" + br.getApi_signature());
        // Replies are routed by comparing the signature with an enum ordinal. Push registration
        // replies are ignored.
        if (br.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_USERS_NOTIFICATION_REGISTER.ordinal()){
            // 注册推送结果无需处理
        }
        else if (br.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_USERS_GET.ordinal()) {
            // The data is cast to the user entity. The user id is copied into the shared token,
            // then stored preferences are restored for that user.
            NorvaroRunTime.currentNewUser = (EntityUsersGet)br.getData();
            HttpRuntimeVariable.currentUserToken.setUser_id(NorvaroRunTime.currentNewUser.getUserId());
            NorvaroRunTime.restoreUserPreference(this);
        }
        else if (br.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_GET_NABTO_INFO.ordinal()) {
            // A null reply body is dropped without further handling.
            MsgCodeReturn msgCodeReturn = (MsgCodeReturn)br.getData();

            if (msgCodeReturn != null) {
                NorvaroRunTime.handleReturnNabtoInfo(this, "", "", msgCodeReturn);
            }
        }
    }

    @Override
    public void operateError(String errMsg) {
        // Every API error is passed to one shared handler.
        NorvaroRunTime.handleHttpErrorMessage(this, errMsg);
    }

    /**
     * 点击底部导航栏事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The clicked view's id selects the target. Ids not listed in switchFragment only hide the
        // current tab and commit.
        switchFragment(v.getId());

    }

    public void switchFragment(int checkId)
    {
        // Each call starts its own transaction on the support fragment manager.
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();

        // 切换标签页时关闭主机列表和报警列表
        if (checkId != R.id.ImageView_wifi && checkId != R.id.ImageView_alarm) {
            NorvaroRunTime.gHostListOpened = false;
            ft.hide(fgHostList);
            NorvaroRunTime.gAlarmListOpened = false;
            ft.hide(fgAlarmList);
        }

        // Example: on the map tab, tapping the wifi icon hides the map, shows the host list and
        // sets its flag. Tapping it again hides the list and shows the map. mLastFragment stays on
        // the map both times, so no hideView follows.
        ft.hide(mLastFragment);
        mPreFragment = mLastFragment;

        switch (checkId) {
            case R.id.tab_rb_a:
                mMapFragment.showView();
                ft.show(mMapFragment);
                mLastFragment = mMapFragment;
                break;

            case R.id.tab_rb_b:
                // Only the media tab lets the sensor choose the orientation. No other case here
                // changes the requested orientation.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                mMediaVideoFragment.showView();
                ft.show(mMediaVideoFragment);
                mLastFragment = mMediaVideoFragment;
                break;

            case R.id.tab_rb_c:
                // The car status and settings tabs have no showView call and are only made
                // visible.
                ft.show(mCarStatusFragment);
                mLastFragment = mCarStatusFragment;
                break;

            case R.id.tab_rb_d:
                mAvmFragment.showView();
                ft.show(mAvmFragment);
                mLastFragment = mAvmFragment;
                break;

            case R.id.tab_rb_e:
                ft.show(mSettingsFragment);
                mLastFragment = mSettingsFragment;
                break;
            case R.id.ImageView_wifi:
                // The host list and alarm list are exclusive: opening one hides the other and
                // clears its flag. The NorvaroRunTime flags must stay in step with what is actually
                // shown.
                if(!NorvaroRunTime.gHostListOpened)
                {
                    ft.hide(fgAlarmList);
                    NorvaroRunTime.gAlarmListOpened = false;

                    ft.show(fgHostList);
                    NorvaroRunTime.gHostListOpened = true;
                }
                else{
                    ft.hide(fgHostList);
                    ft.show(mLastFragment);

                    NorvaroRunTime.gHostListOpened = false;
                }
                break;
            case R.id.ImageView_alarm:
                // This mirrors the wifi case with the roles swapped: opening alarms closes the
                // host list and clears its flag.
                if(!NorvaroRunTime.gAlarmListOpened){
                    ft.hide(fgHostList);
                    NorvaroRunTime.gHostListOpened = false;
                    ft.show(fgAlarmList);
                    NorvaroRunTime.gAlarmListOpened = true;
                }
                else{
                    ft.hide(fgAlarmList);
                    ft.show(mLastFragment);

                    NorvaroRunTime.gAlarmListOpened = false;
                }
                break;
            default:
                break;
        }

        // The commit comes before the hideView calls below, so the previous tab's hideView runs
        // after the transaction is scheduled.
        ft.commit();

        // hideView runs only when the tab actually changed. Re-tapping the current tab or toggling
        // an overlay leaves the tab's view active.
        if(mPreFragment != mLastFragment)
        {
            if(mPreFragment == mMediaVideoFragment)
            {
                Log.i(TAG,"hide media video fragment");
                mMediaVideoFragment.hideView();
            }
            else if(mPreFragment ==mAvmFragment)
            {
                Log.i(TAG,"hide avm fragment");
                mAvmFragment.hideView();
            }
            else if(mPreFragment ==mMapFragment)
            {
                Log.i(TAG,"hide avm fragment");
                mMapFragment.hideView();
            }
        }


    }

    /**
     * 用户退出登录
     * @param logoutMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserLogoutMessage logoutMessage) {
        Log.d(TAG, "UserLogoutMessage:" + logoutMessage.toString());
        // Finishing leads to onDestroy, which unregisters the receivers and EventBus and stops
        // push.
        finish();
    }

    /**
     * 接收到远端设备连接信息
     * @param p2pInfoMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(P2pInfoMessage p2pInfoMessage) {
        Log.d(TAG, "P2pInfoMessage:" + p2pInfoMessage.toString());
        // Connection info is requested only when a current client ID is present. The reply arrives
        // in operateSuccess under GET_NABTO_INFO.
        if ((NorvaroNabtoService.norvaroNabtoGetCurrentClientID() != null) &&
                (!NorvaroNabtoService.norvaroNabtoGetCurrentClientID().isEmpty())) {
            // 获取nabto信息
            mNorvaroAPIPresenter.getNabtoInfo(NorvaroNabtoService.norvaroNabtoGetCurrentClientID());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCarStatusResult(CarStatusMessage carStatusMessage) {

        // A null or empty message, an empty result string or an empty parsed map all return
        // without changes.
        if (Utils.isNullOrEmpty(carStatusMessage)) return;

        String jsonString = carStatusMessage.getResult();
        if ( jsonString.isEmpty() ) return;
        // fastjson's parseObject returns a JSONObject, which implements Map.
        Map carStatusData = JSON.parseObject(jsonString);
        if ( Utils.isNullOrEmpty(carStatusData) ) return;

        // 处理钥匙状态改变的事件：以sensor的第一位作为ACC状态
        String sensorDoorStatus = String.valueOf(carStatusData.get("sensor"));
        if (sensorDoorStatus.length() >= 3) {
            String leftFrontDoorStatus = sensorDoorStatus.substring(0, 1);
            String  rightFrontDoorStatus = sensorDoorStatus.substring(1, 2);
            String rightBackDoorStatus = sensorDoorStatus.substring(2, 3);
            if (leftFrontDoorStatus.equals("1")) {
                this.setAccStatus(true);
            } else {
                this.setAccStatus(false);
            }
        }
    }


    // 更新显示P2P信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedNabtoMessage(NabtoMessage message)
    {
        Log.d(TAG,"onReceivedNabtoMessage");
        if(Utils.isNullOrEmpty(message)) return;

        // The tunnel state is stored before the switch so setConnectStatus shows the new text. It
        // is also stored for events the switch ignores, and onResume then shows it.
        mNabtoTunnelState = message.getTunnelState();

        switch (message.getEvent()){
            case 1: // 隧道已建立
                Log.d(TAG, "handleMessage EVENT_TUNNEL_HOST:" + message.getTunnelHost());
                this.setConnectStatus(true);
                break;
            // Events 2 and 3 both take the disconnect path, clearing the wifi and key icons.
            case 2:
            case 3: // 连接断开
                this.setConnectStatus(false);
                break;
            case 30: // 远端请求打开隧道
                // A remote request opens a tunnel through the service with this activity as
                // context.
                NorvaroNabtoService.norvaroNabtoOpenTunnel(this, "", false);
                break;
            default:
                break;
        }

    }

}
