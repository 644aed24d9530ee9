/*
 * Runs phone-number registration. A phone number can be checked against the server when the phone
 * field loses focus or when the get-code button is pressed. The shared static flags tell
 * operateSuccess which request a reply belongs to: an existence check, an SMS captcha request, or
 * the final registration. A "not registered" reply sends the captcha only when the check came from
 * the get-code button. Sending the captcha starts a worker thread that counts down and posts
 * messages to the handler, which updates the button label and re-enables the button.
 */
package com.norvaro.activity;

import android.content.DialogInterface;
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvaro.http.api.http.NorvaroHttpConstant;
import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.model.entity.Mobile;
import cn.norvaro.http.api.model.entity.MobileCaptcha;
import cn.norvaro.http.api.model.entity.MobileExist;
import cn.norvaro.http.api.model.entity.UsersRegister;
import cn.norvaro.http.api.present.NorvaroNewAPIPresenter;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;

import com.norvaro.base.BaseActivity;
import com.norvaro.car.R;
import com.norvaro.ui.CarDialog;
import com.norvaro.utils.Utils;
import com.michael.easydialog.EasyDialog;

import org.brirazo.utils.DialogHelp;

public class RegisterActivity extends BaseActivity implements APIView, View.OnClickListener {

    private View view;
    private Button btnRegister,btnGetConfirmCode;
    private EditText et_phone, et_pas1, et_pas2, editText_login_yzm;

    private RadioButton radioButtonUserAgreement; // 同意用户协议的选项按钮

    private TextView textViewUserAgreement; // 用户协议超链接
    private NorvaroNewAPIPresenter mNorvaroAPIPresenter;
    private final String TAG = RegisterActivity.class.getSimpleName();
    /**
     * These flags route the next operateSuccess reply. isCheckPhone is set before the existence
     * request, and isSendingVerifyCode is set before the captcha request. They are static, so
     * their values are shared by every instance of this activity in the process.
     */
    private static boolean isCheckPhone =false,isSendingVerifyCode = false;

    /**
     * Only the get-code button sets this flag. A "not registered" reply sends a captcha only while
     * it is true, so a check caused by leaving the phone field never sends an SMS.
     */
    private boolean mCheckphonefromConfirmCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is given this activity as its APIView, so its progress, success and error
        // callbacks come back to the overrides below.
        mNorvaroAPIPresenter = new NorvaroNewAPIPresenterImpl(this);
        initView();
    }

    private void initView() {
        // The layout is inflated without a parent and handed to addView. The findViewById calls
        // after this line can only find views once the layout has been added.
        view = View.inflate(this, R.layout.activity_register, null);
        addView(view);
        setTitle("注册");

        et_phone = (EditText) findViewById(R.id.editText_login_phone);
        et_pas1 = (EditText) findViewById(R.id.editText_login_pas1);
        et_pas2 = (EditText) findViewById(R.id.editText_login_pas2);
        editText_login_yzm = (EditText) findViewById(R.id.editText_login_yzm);

        btnRegister = (Button) findViewById(R.id.button_zhuce);
        btnRegister.setOnClickListener(this);

        btnGetConfirmCode = (Button) findViewById(R.id.btn_get_confirm_code);
        btnGetConfirmCode.setOnClickListener(this);

        // Leaving the phone field starts an existence check. The answer arrives later in
        // operateSuccess, not here.
        et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) checkPhoneExists();
            }
        });

        radioButtonUserAgreement = (RadioButton)findViewById(R.id.radioButton_user_agreement);

        textViewUserAgreement = (TextView)findViewById(R.id.textView_user_agreement);

        textViewUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toUserAgreement = new Intent(v.getContext(), UserAgreement.class);
                startActivity(toUserAgreement);
            }
        });

    }

    /**
     * An empty or badly formed number returns without a toast, so leaving the field with
     * half-typed input sends no request. The flag is set before the request so that the reply goes
     * to the existence branch.
     */
    private void checkPhoneExists() {
        String phoneNums = et_phone.getText().toString();
        if (TextUtils.isEmpty(phoneNums) ) return;
        if (!isMobileNO(phoneNums)) return;
        isCheckPhone = true;
        Mobile mobile = new Mobile();
        mobile.setMobile(phoneNums);
        mNorvaroAPIPresenter.mobileExist(phoneNums);
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and returns false. For
     * example, "12345" passes the empty and Chinese-character checks but fails isMobileNO, so the
     * user sees the wrong-number message and the passwords are never checked.
     */
    private boolean checkInput(String phoneNums,String pass1,String pass2,String code){

        if(TextUtils.isEmpty(phoneNums)){
            Toast.makeText(this,"手机号不能为空",Toast.LENGTH_LONG).show();
            return false;
        }

        if(Utils.checkNameChinese(phoneNums)){
            Toast.makeText(this,"手机号不能输入中文",Toast.LENGTH_LONG).show();
            return false;
        }

        if(!isMobileNO(phoneNums)){
            Toast.makeText(this,"手机号码输入有误",Toast.LENGTH_LONG).show();
            return false;
        }

        if(TextUtils.isEmpty(pass1)||TextUtils.isEmpty(pass2)){
            Toast.makeText(this,"密码不能为空",Toast.LENGTH_LONG).show();
            return false;
        }else if(!pass1.equals(pass2)){
            Toast.makeText(this,"两次密码输入不一致",Toast.LENGTH_LONG).show();
            return false;
        }

        if(TextUtils.isEmpty(code)){
            Toast.makeText(this,"验证码不能为空",Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * The worker thread counts this value down and the handler reads it. It is reset to
     * SEND_SMS_TIME_OUT when the countdown-finished message (-8) is handled.
     */
    int countdownSeconds = NorvaroHttpConstant.SEND_SMS_TIME_OUT;

    /**
     * judgePhoneNums requires exactly 11 characters plus the mobile pattern. On failure it shows a
     * toast and no request is made.
     */
    private void sendConfirmCode() {
        String phoneNums = et_phone.getText().toString();
        if(!judgePhoneNums(phoneNums)){
            return ;
        }

        MobileCaptcha mobileCaptcha = new MobileCaptcha();
        mobileCaptcha.setMobile(phoneNums);
        mobileCaptcha.setBizType("register");
        Log.d(TAG,"phoneNums: "+phoneNums);

        /*------------------------- 获取短信验证码 --------------------------*/

        mNorvaroAPIPresenter.postCaptcha(phoneNums);

        /*------------------------- 获取短信验证码 end --------------------------*/

        btnGetConfirmCode.setClickable(false);
        // Together with the setClickable(false) call above, this keeps the button inert until
        // message -8 is handled. The label shows the starting count at once instead of waiting for
        // the first tick.
        btnGetConfirmCode.setText("重新发送(" + countdownSeconds + ")");

        // Each loop posts -9 to refresh the label, sleeps one second, then decrements. Starting
        // from 3, messages -9 are posted with the count at 3, 2 and 1, and after the last sleep
        // the count is 0 and -8 is posted. Each label reads the count when its message is handled,
        // not when it was posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (countdownSeconds>0){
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
     * A Handler built with no arguments binds to the looper of the thread that creates it. This
     * field is initialised while the activity is constructed on the main thread, so it can change
     * the button even though the countdown thread posts to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -9) {
                btnGetConfirmCode.setText("重新发送(" + countdownSeconds + ")");
            } else if (msg.what == -8) {
                btnGetConfirmCode.setText("获取验证码");
                btnGetConfirmCode.setClickable(true);
                // The count is restored here so the next captcha request starts again from the
                // full timeout.
                countdownSeconds = NorvaroHttpConstant.SEND_SMS_TIME_OUT;
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.button_zhuce:
                // 根据是否选择同意用户协议的单选上按钮提示用户
                if (!radioButtonUserAgreement.isChecked()){
                    Toast.makeText(this,"请您先同意用户协议",Toast.LENGTH_LONG).show();
                    return;
                }
                // The fields are read only after the agreement check passes. Without the
                // agreement, nothing is validated or sent.
                String phoneNums = et_phone.getText().toString();
                String pas1 = et_pas1.getText().toString();
                String pas2 = et_pas2.getText().toString();
                String code = editText_login_yzm.getText().toString();

                if(checkInput(phoneNums,pas1,pas2,code)){
                    UsersRegister usersRegister = new UsersRegister();
                    usersRegister.setMobile(phoneNums);
                    usersRegister.setCaptcha(code);
                    usersRegister.setPassword(pas1);
                    // The request sends phone, password and code in that order. With both routing
                    // flags false, its reply reaches the last branch of operateSuccess, which
                    // shows the success dialog.
                    mNorvaroAPIPresenter.authRegister(phoneNums,pas1,code);
                }

                break;
            case R.id.btn_get_confirm_code:
                // This marks the existence check below as one that should go on to send a captcha
                // if the number is not yet registered.
                mCheckphonefromConfirmCode = true;
                checkPhoneExists();

            default:
                break;
        }
    }

    @Override
    public void showProgress() {
        CarDialog.getInstance(this).showProgressDialog(this);
        // The register button stays disabled while any request from this presenter is in progress,
        // including existence checks and captcha requests.
        findViewById(R.id.button_zhuce).setEnabled(false);
    }

    @Override
    public void hideProgress() {
        CarDialog.getInstance(this).dismissProgressDialog();
        findViewById(R.id.button_zhuce).setEnabled(true);
    }

    /**
     * Replies are dispatched by the flags, not by their signature. isCheckPhone is tested first,
     * so an existence reply is never taken for a captcha or registration reply.
     */
    @Override
    public void operateSuccess(GeneralReturn<?> br) {

        Log.d(TAG, "br: " + br.getMessage() + " signature:" + br.getApi_signature());
        if (isCheckPhone){
            isCheckPhone = false;

            {
                // The cast relies on isCheckPhone being set only just before mobileExist is
                // requested, so the data here is a MobileExist.
                MobileExist mobileExist = (MobileExist) br.getData();
                if(mobileExist.isExist()){
                    //手机号已存在

                    View convertView = getLayoutInflater().inflate(R.layout.tip_phone_has_exist, null);
                    // When the number already exists, a tip is shown anchored below the phone
                    // field and the captcha is not sent.
                    EasyDialog phoneExistDialog = new EasyDialog(this)
                            .setLayout(convertView)
                            .setBackgroundColor(getResources().getColor(R.color.background_color_black))
                            .setLocationByAttachedView(et_phone)
                            .setGravity(EasyDialog.GRAVITY_BOTTOM)
                            .setTouchOutsideDismiss(true)
                            .setOnEasyDialogDismissed(new EasyDialog.OnEasyDialogDismissed() {
                                @Override
                                public void onDismissed() {
                                    // After the tip closes, focus returns to the phone field and
                                    // the keyboard is forced visible so the user can correct the
                                    // number.
                                    if (et_phone.requestFocus()) {
                                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                    }
                                }
                            })
                            .setMatchParent(true)
                            .setMarginLeftAndRight(24, 24)
                            .setOutsideColor(getResources().getColor(R.color.none_color));
                    phoneExistDialog.show();
                }
                else if(!mobileExist.isExist() && mCheckphonefromConfirmCode){
                    // 手机号未注册，发送验证码
                    mCheckphonefromConfirmCode = false;
                    // This is set before sendConfirmCode so that the captcha reply goes to the
                    // isSendingVerifyCode branch.
                    isSendingVerifyCode = true;
                    sendConfirmCode();
                }
            }
        }else if (isSendingVerifyCode){
            isSendingVerifyCode = false;

            // A ret of "0" counts as success here, as it does for registration below.
            if( br.getRet().equals("0")){
                Toast.makeText(getApplicationContext(),"验证码已经发送", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(),"验证码发送失败!", Toast.LENGTH_SHORT).show();
            }
        }
        else if(!isSendingVerifyCode){
            // A registration reply whose ret is not "0" shows nothing in this branch. Success
            // shows a dialog whose OK button finishes the activity.
            if(br.getRet().equals("0")) {
                DialogHelp.getMessageDialog(this, "注册成功！请点击确定返回登陆界面。", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
            }
        }
    }


    @Override
    public void operateError(String err) {
        // Both routing flags are cleared so that, after a failure, the next reply is not sent to a
        // stale branch.
        isCheckPhone = false;
        isSendingVerifyCode = false;
        Toast.makeText(this,err,Toast.LENGTH_SHORT).show();
        Log.d(TAG, "error: " + err);
    }

    /**
     * 判断手机是否符合要求
     */
    private boolean judgePhoneNums(String inputPhone) {
        // Both conditions must hold. For example, "1380000000" (10 digits) fails the length check
        // and shows the toast.
        if (isMatchLength(inputPhone, 11)
                && isMobileNO(inputPhone))
        {
            return true;
        }
        Toast.makeText(this, "手机号码输入有误！", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 判断 字符串长度是否满足
     * @param text
     * @param length
     * @return
     */
    public static boolean isMatchLength(String text, int length) {
        // An empty string returns false even when length is 0, so isMatchLength("", 0) is false.
        if (text.isEmpty()) {
            return false;
        }
        else {
            return text.length() == length;
        }
    }

    /**
     * 正则表达式：验证手机号
     */
    public static boolean isMobileNO(String phoneNums) {
        if(TextUtils.isEmpty(phoneNums)) {
            return false;
        } else {
            // matches() requires the whole string to fit: "1", then one of 3, 4, 5, 7 or 8, then
            // nine digits, for 11 digits in all. For example, "13800000000" matches and
            // "12800000000" fails on the second digit.
            return phoneNums.matches( "[1][34578]\\d{9}");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
