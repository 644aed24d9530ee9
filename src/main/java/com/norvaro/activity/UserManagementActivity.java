/*
 * A user management screen. It shows the logged-in user's mobile number, opens the change-password
 * screen, turns the gesture lock on or off, and offers an exit popup. Logout goes through the
 * presenter. Whether it succeeds or fails, local login state is cleared and the screen closes. The
 * gesture checkbox is set again on every resume from whether a lock pattern is stored.
 */
package com.norvaro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.present.NorvaroNewAPIPresenter;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;
import cn.norvaro.http.api.view.ExitView;

import com.norvaro.base.BaseActivity;
import com.norvaro.base.NorvaroRunTime;
import com.norvaro.car.R;
import com.norvaro.ui.CarDialog;
import com.norvaro.utils.LockPatternUtils;

/*用户管理界面*/
public class UserManagementActivity extends BaseActivity implements APIView {

    private final	String  TAG = "UserManagementActivity";
    private 		View    view;

    private             NorvaroNewAPIPresenter mNorvaroAPIPresenter   ; //此界面也使用代理来处理网络请求
    private 		    TextView           tvUserPhone      ;
    /**
     * The checked state reflects a stored pattern and is set in onResume, not only by the user's
     * taps.
     */
    private 		    CheckBox           mcbShouShiSwitch;        //手势是否开启

    /**
     * Used to read and clear the stored gesture pattern.
     */
    private LockPatternUtils  lockPatternUtils       ;  //和开启手势相关

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = View.inflate(this, R.layout.activity_user_management, null);
        addView(view);
        setTitle(getString(R.string.user_management));

        findViewById(R.id.layout_change_password).setOnClickListener(this);
        findViewById(R.id.imageView_back).setOnClickListener(this);

        findViewById(R.id.personal_exit).setOnClickListener(this);
        tvUserPhone                 = (TextView) findViewById(R.id.tv_user_phone);               //设置当前登陆用户

        // With no user logged in, the phone label keeps its layout text.
        if (NorvaroRunTime.currentNewUser != null)
            tvUserPhone.setText("用户：" + NorvaroRunTime.currentNewUser.getMobile());

        mcbShouShiSwitch            = (CheckBox) findViewById(R.id.cb_shoushi_switch);
        mcbShouShiSwitch.setOnClickListener(this);

        lockPatternUtils            = new LockPatternUtils(this);

        mNorvaroAPIPresenter         = new NorvaroNewAPIPresenterImpl(this);    //此界面也使用代理来处理网络请求
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_exit:                                                    //退出登录
                // The progress dialog is shown here directly because showProgress is empty in this
                // class; both callbacks dismiss it.
                CarDialog.getInstance(this).showProgressDialog(this);
                mNorvaroAPIPresenter.authLogout();
                break;
            case R.id.layout_change_password:                                      //修改密码
                Log.d(TAG, "itemsOnClick layout_change_password");
                startActivity(new Intent(UserManagementActivity.this, ChangePassActivity.class));
                break;
            case R.id.cb_shoushi_switch:                                         //开启手势密码
                Log.d(TAG, "itemsOnClick tv_shoushi_switch");
                // By the time onClick runs, isChecked already holds the new state. Checking opens
                // ShouShiActivity with "lock" set to "0" so a pattern can be set. Unchecking
                // clears the stored pattern at once. If the user backs out without setting a
                // pattern, onResume finds an empty pattern string and unchecks the box again.
                if (mcbShouShiSwitch.isChecked()){
                    Intent intent = new Intent(this, ShouShiActivity.class);
                    intent.putExtra("lock","0");
                    startActivity(intent);
                }else {
                    lockPatternUtils.clearLock();
                }
                break;

            case R.id.personal_exit:                                               //安全退出
                Log.d(TAG, "itemsOnClick personal_exit");

                // The popup receives the activity twice and is shown at the bottom centre of the
                // personal layout; the latest popup is kept in exit.
                exit = new ExitView(this, this);
                exit.showAtLocation((View) findViewById(R.id.layout_personal), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.imageView_back:                                          //结束此页面
                this.finish();
                break;
            default:
                break;
        }
    }
    ExitView exit ;

    @Override
    public void onResume() {
        super.onResume();

        //如果设置手势则显示，否则不显示
        if (!lockPatternUtils.getLockPaternString().isEmpty()) {
            mcbShouShiSwitch.setChecked(true);
        } else {
            mcbShouShiSwitch.setChecked(false);
        }
    }



    /************************ Dialog 控制 start *********************************/
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }
    /************************ Dialog 控制 end *********************************/

    /***********************  APIView 回调控制 start   ***********************/

    @Override
    public void operateSuccess(GeneralReturn<?> data) {
        // Any successful reply is treated as the logout result, since logout is the only request
        // this screen makes.
        CarDialog.getInstance(this).dismissProgressDialog();

        //清除登录状态
        NorvaroRunTime.logoutUserClear(this);
        this.finish();
    }

    @Override
    public void operateError(String signature) {
        // A failed logout also clears local login state, so the user is signed out on the device
        // even when the server call fails.
        CarDialog.getInstance(this).dismissProgressDialog();

        //清除登录状态
        NorvaroRunTime.logoutUserClear(this);
        this.finish();
    }
    /***********************  APIView 回调控制   end ***********************/
}
