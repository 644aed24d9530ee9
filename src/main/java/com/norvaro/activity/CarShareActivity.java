/*
 * Shares one car with another registered user, found by mobile number, in two chained server
 * requests. The car ID comes from the "car_id" intent extra. The typed mobile is first checked
 * locally and then sent to mobileExist. Only a reply saying the mobile exists triggers
 * vehicleShare with that number and the nickname. A share reply with ret "0" shows a message
 * dialog, and dismissing it flags the global car list for update and closes the screen.
 */
package com.norvaro.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.norvaro.http.api.base.HttpDataStruct;
import cn.norvaro.http.api.model.entity.EntityVehiclesShare;
import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.model.entity.MobileExist;
import cn.norvaro.http.api.present.NorvaroNewAPIPresenter;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;

import com.norvaro.base.BaseActivity;
import com.norvaro.base.NorvaroRunTime;
import com.norvaro.car.R;
import com.norvaro.ui.CarDialog;

import org.brirazo.utils.DialogHelp;

public class CarShareActivity extends BaseActivity implements APIView {

    private static final String TAG = "CarShareActivity";
    private EditText phone;
    private EditText etNickname;
    private String carID;

    private NorvaroNewAPIPresenter mNorvaroAPIPresenter;
    private View contentView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = View.inflate(this, R.layout.activity_share_car, null);
        addView(contentView);
        setTitle("添加共享");
        mNorvaroAPIPresenter = new NorvaroNewAPIPresenterImpl(this);
        // If the extra is missing, carID is null and is still passed to vehicleShare unchanged.
        carID = getIntent().getStringExtra("car_id");
        initView();
    }

    private void initView() {
        phone = (EditText) findViewById(R.id.phone);
        etNickname = (EditText) findViewById(R.id.nickname);
        findViewById(R.id.btn_share_car).setOnClickListener(this);
    }

    /**
     * The checks run in order: empty, then the format check in RegisterActivity.isMobileNO, then
     * equality with the logged-in user's mobile. Only the first failure is shown as a toast.
     */
    private boolean checkInputIsValid() {

        String mobile = phone.getText().toString().trim();

        // Whitespace-only input counts as empty because the text is trimmed before the check.
        if (phone.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!RegisterActivity.isMobileNO(phone.getText().toString().trim())) {

            Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_LONG).show();
            return false;
        } else if (mobile.equals(NorvaroRunTime.currentNewUser.getMobile())) {

            Toast.makeText(this, "手机号码是登陆手机号，车辆不能共享给自己", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:
                finish();
                break;

            case R.id.btn_share_car:
                if (!checkInputIsValid()) {
                    return;
                }
                // The number is checked and sent in its trimmed form, here and in the share request.
                mNorvaroAPIPresenter.mobileExist(phone.getText().toString().trim());
                break;

            default:
                break;

        }
    }

    @Override
    public void showProgress() {
        CarDialog.getInstance(this).showProgressDialog(this);
    }

    @Override
    public void hideProgress() {
        CarDialog.getInstance(this).dismissProgressDialog();
    }

    @Override
    public void operateSuccess(GeneralReturn<?> br) {
        Log.d(TAG, "br: " + br.getMessage() + " signature:" + br.getApi_signature());
        if (br.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_MOBILE_EXIST.ordinal()) {
            // me is used without a null check, so this branch expects every MOBILE_EXIST reply to
            // carry data.
            MobileExist me = (MobileExist) br.getData();
            if (me.isExist()) {
                EntityVehiclesShare share = new EntityVehiclesShare();
                // The phone field is read again when the reply arrives, so text edited while the
                // check was running is what gets shared.
                share.setMobile(phone.getText().toString().trim());
                // The nickname is neither trimmed nor validated and may be empty.
                share.setNickname(etNickname.getText().toString());
                mNorvaroAPIPresenter.vehicleShare(carID, share);
            } else {
                Toast.makeText(this, "手机号未注册，请重新输入！", Toast.LENGTH_LONG).show();
            }

        } else if (br.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_SHARE.ordinal()) {
            // When ret is anything other than "0", nothing is shown and the screen stays open.
            if (br.getRet().equals("0")) {
                DialogHelp.getMessageDialog(this, "添加共享成功！", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The update flag is set only when the user dismisses the success dialog,
                        // just before the screen closes.
                        NorvaroRunTime.setCarListNeedUpdate();
                        finish();
                    }
                }).show();
            }
        }
    }

    @Override
    public void operateError(String errMsg) {
        NorvaroRunTime.handleHttpErrorMessage(this, errMsg);
    }
}
