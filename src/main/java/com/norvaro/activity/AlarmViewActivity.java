/*
 * Shows an alarm that arrived as a push notification and lets the user open a remote tunnel to the
 * vehicle it names. On creation the push extras are checked against the logged-in user. If they
 * pass, the message, time, serial and plate are shown and then filled out from the cached car
 * list; if not, a dialog closes the screen. The connect button reads the shown serial into
 * mCarSerial and asks the Nabto service for a tunnel. The answer comes back as a NabtoMessage on
 * EventBus while the activity sits between onStart and onStop, and each resume also starts a
 * car-list refresh when the shared runtime flag asks for one.
 */
package com.norvaro.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.model.entity.VehicleInfo;
import cn.norvaro.http.api.present.NorvaroNewAPIPresenter;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;
import cn.jpush.android.api.JPushInterface;

import com.norvaro.base.BaseActivity;
import com.norvaro.base.NorvaroRunTime;
import com.norvaro.car.R;
import com.norvaro.message.NabtoMessage;
import com.norvaro.receiver.JPushReceiver;
import com.norvaro.service.CarListIntentService;
import com.norvaro.service.NorvaroNabtoService;
import com.norvaro.ui.CarDialog;
import com.norvaro.utils.Utils;

import java.net.Socket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.brirazo.utils.DialogHelp;

public class AlarmViewActivity extends BaseActivity implements View.OnClickListener, APIView {

    private static final int REMOTE_CONTROLLER_PORT = 8888;
    private static final String TAG = "AlarmViewActivity";
    private static Socket socket;
    private NorvaroNewAPIPresenter mNorvaroAPIPresenter;
    private String mCarSerial;
    private TextView tvAlarmCreateTime, tvAlarmMessage, tvCarSerial, tvCarName, tvCarLicense, tvCarType;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(this, R.layout.activity_alarm_info, null);
        addView(view);
        setTitle(getString(R.string.alarm_info));
        initView();
        initData();
    }

    private void initView() {
        tvAlarmMessage = (TextView) view.findViewById(R.id.tv_alarm_message);
        tvAlarmCreateTime = (TextView) view.findViewById(R.id.tv_alarm_create_time);
        tvCarSerial = (TextView) view.findViewById(R.id.tv_car_serial);
        tvCarName = (TextView) view.findViewById(R.id.tv_car_name);
        tvCarLicense = (TextView) view.findViewById(R.id.tv_car_license);
        tvCarType = (TextView) view.findViewById(R.id.tv_car_type);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_connect).setOnClickListener(this);
    }

    /**
     * The push fields are read through JPushReceiver from the intent extras, and they are shown
     * only when checkLoginUser accepts the bundle for the current login.
     */
    private void initData() {
        if(getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            boolean bCheckLoginUser = JPushReceiver.checkLoginUser(bundle);
            if(bCheckLoginUser) {
                String alarmMessage = JPushReceiver.getValueFromPushData(bundle, "message");
                String msgTime = JPushReceiver.getValueFromPushData(bundle, "time");
                String carSerial = JPushReceiver.getValueFromPushData(bundle, "car_serial");
                String carLicense = JPushReceiver.getValueFromPushData(bundle, "car_license");
                tvAlarmMessage.setText(alarmMessage);
                tvAlarmCreateTime.setText(msgTime);
                tvCarSerial.setText(carSerial);
                tvCarLicense.setText(carLicense);
                bundle.getString(JPushInterface.EXTRA_MSG_ID);
                mNorvaroAPIPresenter = new NorvaroNewAPIPresenterImpl(this);
                // A cached car found by this serial supplies the name and type, and its plate
                // replaces the one from the push data. An unknown serial keeps the push values and
                // leaves the name and type empty.
                VehicleInfo carById = CarListIntentService.getCar(carSerial);
                if(carById != null){
                    tvCarName.setText(carById.getVehicleName());
                    tvCarLicense.setText(carById.getLicensePlate());
                    tvCarType.setText(carById.getVehicleTypeString());
                }
            }else {
                // The dialog's button finishes the activity, so a rejected notification leaves no
                // screen behind.
                DialogHelp.getMessageDialog(this, "程序已退出或用户已经退出登陆，请重新启动程序并登陆后再查看!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect:
                // This progress dialog is dismissed in onReceivedMessage by the next non-empty
                // NabtoMessage, whatever its event.
                CarDialog.getInstance(this).showProgressDialog(this);
                // The serial comes from the label filled in initData. It is kept in mCarSerial
                // because onReceivedMessage compares it with each event's tunnel host and ignores
                // tunnels for other cars.
                mCarSerial = tvCarSerial.getText().toString();
                Log.d(TAG," CarSerial:"+mCarSerial);
                NorvaroNabtoService.norvaroNabtoOpenTunnel(this,mCarSerial, false);
                break;
            case R.id.btn_ok:
            // The back image shares the close path with the OK button.
            case R.id.imageView_back:
                finish();
                break;
        }
    }

    /**
     * Registering here and unregistering in onStop keeps tunnel events limited to the time the
     * screen is visible. The two calls must stay paired, because EventBus rejects a second
     * registration of the same subscriber.
     */
    @Override
    public void onStart() {
        super.onStart();
        //注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 更新车辆列表
        updateCarList();
    }
    private void updateCarList() {
        // The shared flag is cleared right after the fetch starts. Later resumes therefore skip
        // the fetch until something sets the flag again.
        if (NorvaroRunTime.gServiceCarListNeedUpdate) {
            CarListIntentService.startActionGetCarList(this);
            NorvaroRunTime.gServiceCarListNeedUpdate = false;
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        //取消注册事件
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收到隧道连接事件后进行页面跳转
     *
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedMessage(NabtoMessage message) {
        if(Utils.isNullOrEmpty(message)){
            return;
        }
        // The dialog is dismissed before the event is checked, so it goes away even for events
        // this screen otherwise ignores.
        CarDialog.getInstance(this).dismissProgressDialog();
        int event = message.getEvent();
        // Event 1 with a matching host shows a short toast and closes the screen. Event 2 with a
        // matching host shows the disconnect reason and keeps the screen open for another try. Any
        // other event, or a host other than mCarSerial, changes nothing more.
        switch(event){
            case 1:
                if(message.getTunnelHost().equals(mCarSerial)){
                    Toast.makeText(this, "连接成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 2:
                if(message.getTunnelHost().equals(mCarSerial)){
                    Toast.makeText(this,getString(R.string.device_disconnect_reason), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void operateSuccess(GeneralReturn<?> result) {

    }

    @Override
    public void operateError(String message) {

    }
}
