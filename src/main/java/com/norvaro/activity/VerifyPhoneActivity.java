/*
 * The first step of password recovery. Tapping "get code" first checks that the phone number is
 * registered. If it is, a verification code is requested and a background thread counts down on
 * the button until it can be tapped again. Tapping OK validates the phone and code locally, then
 * asks the server whether the code is valid. When it is, ResetPassActivity is opened with both
 * values. An unregistered number shows a tooltip anchored under the phone field.
 */
package com.norvaro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvaro.http.api.base.HttpDataStruct;
import cn.norvaro.http.api.http.NorvaroHttpConstant;
import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.model.entity.MobileExist;
import cn.norvaro.http.api.present.NorvaroNewAPIPresenter;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;

import com.norvaro.base.BaseActivity;
import com.norvaro.car.R;
import com.norvaro.ui.CarDialog;
import com.norvaro.utils.Utils;
import com.michael.easydialog.EasyDialog;

public class VerifyPhoneActivity extends BaseActivity implements View.OnClickListener,APIView {
    private static final String TAG = "VerifyPhoneActivity";
	private View view;

	/**
	 * Its text and clickability are changed by sendConfirmCode and the handler during the
	 * countdown.
	 */
	private Button Button_yzm; // 获取验证码按钮
    private EditText etPhone;
    private EditText etVerifyCode;

    private NorvaroNewAPIPresenter mNorvaroAPIPresenter ; //此界面也使用代理来处理网络请求
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mNorvaroAPIPresenter = new NorvaroNewAPIPresenterImpl(this);

		initView();
	}

    @SuppressLint("CutPasteId")
	private void initView() {
        view = View.inflate(this, R.layout.activity_verify_code, null);
        addView(view);
        setTitle("找回密码");

        etPhone        = (EditText) findViewById(R.id.editText_login_id);
        etVerifyCode   = (EditText) findViewById(R.id.et_verify_code);

		Button_yzm = (Button) findViewById(R.id.btn_get_verify_code);

		View btnok = findViewById(R.id.btn_ok);
		btnok.setOnClickListener(this);

        // Looks up the same button as Button_yzm; this reference is only used to register the
        // click listener.
        Button btnobtainVerifyCode = (Button) findViewById(R.id.btn_get_verify_code);
        btnobtainVerifyCode.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_ok:
                String phone      = etPhone     .getText().toString();
                String verifyCode = etVerifyCode.getText().toString();
				// checkInput shows a toast for the first rule that fails, and no request is made.
				if (checkInput(phone,verifyCode)) {
                    CarDialog.getInstance(this).showProgressDialog(this);
                    mNorvaroAPIPresenter.captchaEffective(phone, verifyCode);
				}
				break;
			case R.id.btn_get_verify_code:
			    // Marks that the coming existence check comes from the code button, so a
			    // "registered" reply goes on to send the code.
			    mCheckphonefromConfirmCode = true;
                checkPhoneExists();
                break;
            default:
                break;
		}
	}

	/**
	 * Seconds left before another code can be requested. The countdown thread decrements it, and
	 * the -8 message resets it.
	 */
	int countdownSeconds         = NorvaroHttpConstant.SEND_SMS_TIME_OUT;

	/**
	 * Created on the UI thread, so the countdown thread updates the button only through these
	 * messages. A -9 message shows the remaining seconds; a -8 message restores the label and
	 * clickability and resets the counter.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
            if(msg.what == -9 )
            {
                Button_yzm.setText("重新发送(" + countdownSeconds + ")");
            }
            else if(msg.what == -8)
            {
                Button_yzm.setText("获取验证码");
                Button_yzm.setClickable(true);
                countdownSeconds = NorvaroHttpConstant.SEND_SMS_TIME_OUT;
            }
		}
	};

	private boolean mCheckphonefromConfirmCode = false;
	/**
	 * Only reached from operateSuccess after the number has been confirmed as registered; an
	 * invalid number returns without any message.
	 */
	private void sendConfirmCode (){
		// 校验手机号码
        String phone = etPhone.getText().toString();
        if(!RegisterActivity.isMobileNO(phone))
        {
            return;
        }
        mNorvaroAPIPresenter.postCaptcha(phone);  //发送获取验证码


		// The button is disabled before the thread starts, so a second tap cannot start another
		// countdown while one is running.
		Button_yzm.setClickable(false);                          //失能 获取按钮
		Button_yzm.setText("重新发送(" + countdownSeconds + ")");
		// 启动一个线程进行倒计时
		new Thread(new Runnable() {
			public void run() {
				// Each pass shows the current value, sleeps one second, then decrements. With a
				// start of 3 the button shows 3, 2 and 1 over about three seconds; the loop then
				// ends at 0 and -8 is sent.
				while (countdownSeconds > 0) {
				    handler.sendEmptyMessage(-9);
					if (countdownSeconds <= 0) {
						break;
					}
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    countdownSeconds--;
				}
				handler.sendEmptyMessage(-8);
			}
		}).start();
	}

	/**
	 * Checks run in order: phone not empty, phone without Chinese characters, phone in valid
	 * mobile format, code not empty.
	 */
	private boolean checkInput(String phone, String verifyCode) {

		// 检测手机号码
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(VerifyPhoneActivity.this, "手机号不能为空", Toast.LENGTH_LONG)
					.show();
			return false;
		}
		if (Utils.checkNameChinese(phone)) {
			Toast.makeText(VerifyPhoneActivity.this, "手机号不能输入中文",Toast.LENGTH_LONG).show();
			return false;
		}
		if (!RegisterActivity.isMobileNO(phone)) {
			Toast.makeText(VerifyPhoneActivity.this, "手机号码输入有误",Toast.LENGTH_LONG).show();
			return false;
		}
		// 检测验证码
		if (TextUtils.isEmpty(verifyCode)) {
			Toast.makeText(VerifyPhoneActivity.this, "验证码不能为空", Toast.LENGTH_LONG)
					.show();
			return false;
		}
		return true;
	}

	private static boolean isSendingVerifyCode = false;
    private static boolean isCheckPhone = false;

    private void checkPhoneExists() {
        String username = etPhone      .getText().toString();

        // An empty or malformed number sends no request and shows no message.
        if (!TextUtils.isEmpty(username) && RegisterActivity.isMobileNO(username)) { //检测手机号码是否存在
            isCheckPhone = true;
            mNorvaroAPIPresenter.mobileExist(username);
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    /************************ Dialog Control start *********************************/
    @Override
    public void showProgress() {
        CarDialog.getInstance(this).showProgressDialog(this);
        // The OK button is disabled while a request is running, so the same request cannot be sent
        // twice.
        findViewById(R.id.btn_ok)          .setEnabled(false);
    }

    @Override
    public void hideProgress() {
        CarDialog.getInstance(this).dismissProgressDialog();
        findViewById(R.id.btn_ok)          .setEnabled(true);
    }
    /************************ Dialog Control end *********************************/

    /***********************  APIView 回调控制 start   ***********************/
    @Override
    public void operateSuccess(GeneralReturn<?> data) {

        Log.d(TAG, "br: " + data.getMessage() + " signature:" + data.getApi_signature());
        // For the code request, a ret of "0" means the server sent the SMS; any other value is
        // reported as a failure.
        if (data.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_CAPTCHA.ordinal()) {
            if (data.getRet().equals("0")) {//表示 获取成功
                Toast.makeText(getApplicationContext(), "验证码已经发送" , Toast.LENGTH_SHORT).show();
            }  else {
                Toast.makeText(getApplicationContext(), "验证码发送失败!" , Toast.LENGTH_SHORT).show();
            }
        } else if (data.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_CAPTCHA_EFFECTIVE.ordinal()) {
            // The server has accepted the code, so the phone and code are read again from the
            // fields and passed on as the "phone" and "verifycode" extras.
            startActivity(new Intent(this, ResetPassActivity.class).putExtra("phone", etPhone.getText().toString())
                    .putExtra("verifycode", etVerifyCode.getText().toString()));
        } else if (data.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_MOBILE_EXIST.ordinal()) {

            // An unregistered number gets a tooltip under the phone field. Dismissing it returns
            // focus to that field and asks for the soft keyboard to stay visible.
            boolean isExist = ((MobileExist)data.getData()).isExist();
            if(!isExist){
                View mLayoutView = getLayoutInflater().inflate(R.layout.tip_phone_has_exist, null);
                ((TextView)mLayoutView.findViewById(R.id.tv_tip)).setText("该手机号没有注册，请重新填写！");
                EasyDialog dialog = new EasyDialog(VerifyPhoneActivity.this);
                dialog.setLayout(mLayoutView)
                        .setBackgroundColor(getResources().getColor(R.color.background_color_black))
                        .setLocationByAttachedView(etPhone)
                        .setGravity(EasyDialog.GRAVITY_BOTTOM)
                        .setTouchOutsideDismiss(true)
                        .setOnEasyDialogDismissed(new EasyDialog.OnEasyDialogDismissed() {
                            @Override
                            public void onDismissed() {

                                if(etPhone.requestFocus()){
                                    VerifyPhoneActivity.this.getWindow().setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                }
                            }
                        })
                        .setMatchParent(true)
                        .setMarginLeftAndRight(24, 24)
                        .setOutsideColor(getResources().getColor(R.color.none_color))
                        .show();
            }else if(isExist && mCheckphonefromConfirmCode){
            	// The flag is cleared before sending, so one button tap leads to at most one code
            	// request.
            	mCheckphonefromConfirmCode = false;
            	sendConfirmCode();
            }
        }
    }

    /**
     * Failures get no handling here; the screen stays as it was.
     */
    @Override
    public void operateError(String signature) {
    }
    /***********************  APIView 回调控制   end ***********************/
}
