/*
 * Collects vehicle details for a bind request and submits them through the API presenter. The
 * serial field is read-only and is filled only from local device discovery. Tapping the discovery
 * label asks the Nabto service for nearby devices, and the result arrives as EventBus event 10: it
 * fills the serial directly, or offers a picker when several devices are found. The province
 * prefix comes back from ChoiceActivity through onActivityResult with request code 0. On bind, the
 * province and number are joined, upper-cased and validated before an EntityVehiclesBind is sent,
 * and the outcome returns through the APIView callbacks.
 */
package com.norvaro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.norvaro.http.api.model.entity.EntityVehiclesBind;
import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.present.NorvaroNewAPIPresenter;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;

import com.norvaro.base.BaseActivity;
import com.norvaro.base.NorvaroRunTime;
import com.norvaro.car.R;
import com.norvaro.message.NabtoMessage;
import com.norvaro.service.NorvaroNabtoService;
import com.norvaro.ui.CarDialog;
import com.norvaro.utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.brirazo.utils.DialogHelp;

public class CarBindActivity extends BaseActivity implements View.OnClickListener, APIView{
    private final String TAG = "CarBindActivity";

    private NorvaroNewAPIPresenter mNorvaroAPIPresenter;
    private View view;
    private String mDeviceID;
    private EditText mEditTextCarName,mEditTextCarLicense,mEditTextLicenseProvince ,mEditTextCarSerial;
    private ArrayList<String> mLocalDevices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNorvaroAPIPresenter = new NorvaroNewAPIPresenterImpl(this);
        view = View.inflate(this, R.layout.activity_bind_car, null);
        addView(view);
        setTitle("车辆绑定");
        findViewById(R.id.textView2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarDialog.getInstance(CarBindActivity.this).showProgressDialog(CarBindActivity.this);
                // The progress dialog stays up until onReceivedNabtoMessage handles event 10.
                NorvaroNabtoService.norvaroNabtoGetLocalDevices(CarBindActivity.this);
            }
        });
        findViewById(R.id.car_select_province).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is the only code onActivityResult acts on.
                startActivityForResult(new Intent(CarBindActivity.this, ChoiceActivity.class), 0);
            }
        });
        initView();
    }

    private void initView() {
        mEditTextCarName = (EditText) findViewById(R.id.car_name);
        mEditTextCarLicense = (EditText) findViewById(R.id.car_license);
        mEditTextCarSerial = (EditText) findViewById(R.id.car_serial);
        mEditTextLicenseProvince = (EditText) findViewById(R.id.lincense_province);
        findViewById(R.id.binding).setOnClickListener(this);
        // The field is disabled so the serial can come only from setTextDeviceID after discovery,
        // never from typing.
        mEditTextCarSerial.setEnabled(false);
    }

    /// 车牌号碼判斷
    public static boolean isCarnumberNO(String carnumber) {
        //车牌号格式：汉字 + A-Z + 5位A-Z或0-9
        if(TextUtils.isEmpty(carnumber)){
            return false;
        }
        // Because matches checks the whole string, exactly seven characters are required: one CJK
        // ideograph in U+4E00 to U+9FA5, one uppercase letter, then five uppercase letters, digits
        // or underscores. A province character followed by "B12345" passes; "B12345" alone, a
        // lowercase letter or an eighth character fails.
        String carnumRegex = "[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}";
        return carnumber.matches(carnumRegex);
    }

    private boolean checkInput(String carSerial, String strCarName, String strLicenseNum) {
        if(TextUtils.isEmpty(carSerial)){
            Toast.makeText(this,String.format(getString(R.string.msg_cant_be_empty),"车辆ID"),Toast.LENGTH_LONG).show();
            return false;
        }
        // The serial is required, while the plate is optional and the name is never checked. The
        // province prefix is joined in before this call, so a province with no number yields a
        // one-character plate that fails the format check.
        if(!TextUtils.isEmpty(strLicenseNum) && !isCarnumberNO(strLicenseNum)){
            Toast.makeText(this,"车牌号\""+strLicenseNum+"\"不正确，请重新输入",Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.binding:
                String strCarSerial = mEditTextCarSerial.getText().toString();
                String strCarName = mEditTextCarName.getText().toString();
                String strLicenseNum = mEditTextLicenseProvince.getText().toString() + mEditTextCarLicense.getText().toString();
                // The VIN and ein fields are read straight from their views and sent without any
                // check.
                String strCarVin = ((EditText)findViewById(R.id.car_vin)).getText().toString();
                String strCarEin = ((EditText)findViewById(R.id.car_ein)).getText().toString();
                // Upper-casing before validation lets a lowercase letter typed into the number
                // still match the regex's A-Z ranges.
                strLicenseNum = strLicenseNum.toUpperCase();
                // Only input that passes checkInput reaches the presenter. A failing check has
                // already shown its own toast.
                if(checkInput(strCarSerial, strCarName, strLicenseNum)){
                    EntityVehiclesBind vehiclesBind = new EntityVehiclesBind();
                    vehiclesBind.setVehicleSerial(strCarSerial);
                    vehiclesBind.setVehicleName(strCarName);
                    vehiclesBind.setLicensePlate(strLicenseNum);
                    vehiclesBind.setVin(strCarVin);
                    vehiclesBind.setEin(strCarEin);
                    mNorvaroAPIPresenter.vehicleBind(vehiclesBind);
                }
                break;

            case R.id.imageView_back:
                finish();
                break;
        }
    }
    /**
     * Discovery results are delivered only while the activity is registered between onStart and
     * onStop. An answer that arrives after onStop is not seen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //取消注册事件
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps the text before the first dot, so "abc123.x.y" gives "abc123". Because split drops
     * trailing empty strings, a string made only of dots gives an empty array and therefore an
     * empty ID.
     */
    private String getDeviceIDFromDomain(String domain){
        String deviceID ;
        String[] tmp = domain.split("\\.");
        Log.d(TAG,"setTextDeviceID  deviceID:"+domain);
        if(tmp.length>=1){
            deviceID = tmp[0];
        }else{
            deviceID="";
        }
        return deviceID;
    }
    /**
     * Applies the same trimming as getDeviceIDFromDomain but writes the result into the serial
     * field. mDeviceID itself keeps the full, untrimmed entry.
     */
    private void setTextDeviceID(String deviceID){
        String[] tmp = deviceID.split("\\.");
        String strDeviceID ;
        if(tmp.length>=1){
            strDeviceID = tmp[0];
            mEditTextCarSerial.setText(strDeviceID);
        }else{
            strDeviceID="";
            mEditTextCarSerial.setText(strDeviceID);
        }
        Log.d(TAG,"setTextDeviceID  tmp[0]:"+strDeviceID);
    }

    @Override
    public void showProgress() {
        CarDialog.getInstance(CarBindActivity.this).showProgressDialog(CarBindActivity.this);
    }

    @Override
    public void hideProgress() {
        CarDialog.getInstance(CarBindActivity.this).dismissProgressDialog();
    }

    @Override
    public void operateSuccess(GeneralReturn<?> generalReturn) {
        // 添加车辆成功
        if (generalReturn.getRet().equals("0")) {
            DialogHelp.getMessageDialog(this, "添加绑定成功！", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i) {
                    // The car list is marked for refresh only when the user dismisses the success
                    // dialog, just before the screen closes.
                    NorvaroRunTime.setCarListNeedUpdate();
                    finish();
                }
            }).show();
        }
        else {
            // 返回的数据错误
            String errorMessage = "网络请求错误:" + generalReturn.getMessage();
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void operateError(String message) {
        // Turning the error text into user feedback is left to the shared runtime helper.
        NorvaroRunTime.handleHttpErrorMessage(this, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An empty or missing province extra leaves the current prefix as it is, so backing out of
        // the picker changes nothing.
        if (requestCode != 0) return;
        if (data != null) {
            String provinceShortName = data.getStringExtra("province");
            if (provinceShortName != null && !provinceShortName.isEmpty()) {
                EditText editText = (EditText) findViewById(R.id.lincense_province);
                editText.setText(provinceShortName);
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedNabtoMessage(NabtoMessage message) {
        Log.d(TAG,"onReceivedNabtoMessage");
        if(Utils.isNullOrEmpty(message)){
            return;
        }
        switch(message.getEvent()){
            case 10:
                // Dismissing before the branch clears the progress dialog in all three outcomes:
                // none, one or several devices.
                CarDialog.getInstance(CarBindActivity.this).dismissProgressDialog();
                mLocalDevices= message.getDevices();
                // One device fills the serial at once, several open a picker, and none shows a
                // toast.
                if(mLocalDevices.size()>0){
                    if(mLocalDevices.size()==1){
                        mDeviceID = mLocalDevices.get(0);
                        setTextDeviceID(mDeviceID);
                    }else{
                        // tmp holds the trimmed IDs in the same order as mLocalDevices, so the
                        // picker's index which maps back to the full entry.
                        String[] tmp =new String[mLocalDevices.size()];
                        for (int i =0 ;i<mLocalDevices.size(); i++){
                            tmp[i]=getDeviceIDFromDomain(mLocalDevices.get(i));
                        }
                        // The event can arrive after finish has been called, so no dialog is built
                        // on an activity that is closing.
                        if(!isFinishing()){
                            new AlertDialog.Builder(this)
                                    .setTitle("设备列表")
                                    .setItems(tmp, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mDeviceID = mLocalDevices.get(which);
                                            Log.d(TAG,"OnClickListener i:"+which+" mDeviceID:"+mDeviceID);
                                            setTextDeviceID(mDeviceID);
                                        }
                                    })
                                    .show();
                        }
                    }
                }else{
                    Toast.makeText(CarBindActivity.this, "查询不到任何设备", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
