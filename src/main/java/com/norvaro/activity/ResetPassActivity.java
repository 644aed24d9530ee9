/*
 * Sets a new password after a captcha has been obtained on an earlier screen. The phone number and
 * captcha come from the "phone" and "verifycode" intent extras, and only the two password fields
 * are typed here. Matching, non-empty passwords are sent through passwordReset. A reply with ret
 * "0" shows a dialog whose OK button finishes the activity, and any other reply shows a failure
 * toast.
 */
package com.norvaro.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.norvaro.http.api.model.entity.EntityUsersPasswordReset;
import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.present.NorvaroNewAPIPresenter;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;

import com.norvaro.base.BaseActivity;
import com.norvaro.car.R;
import com.norvaro.ui.CarDialog;

import org.brirazo.utils.DialogHelp;

/**
 * 重置密码页面：
 * 密码；确认密码；
 * 完成后重新登陆
 */

public class ResetPassActivity extends BaseActivity implements View.OnClickListener, APIView {

    private View view;
    private EditText etPass1, etPass2;
    private NorvaroNewAPIPresenter mNorvaroAPIPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = View.inflate(this, R.layout.activity_repas, null);
        addView(view);
        setTitle("找回密码");

        // The presenter reports progress, results and errors back through this activity's APIView
        // methods.
        mNorvaroAPIPresenter = new NorvaroNewAPIPresenterImpl(this);

        etPass1 = (EditText) findViewById(R.id.et_first_pass);
        etPass2 = (EditText) findViewById(R.id.et_second_pass);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ok:
                String pas1 = etPass1.getText().toString();
                String pas2 = etPass2.getText().toString();
                if (checkInput(pas1, pas2)) {
                    // The progress dialog is shown before the request starts, so it is visible
                    // while the reset is in flight.
                    CarDialog.getInstance(this).showProgressDialog(this);
                    EntityUsersPasswordReset entityUsersPasswordReset = new EntityUsersPasswordReset();

                    // getStringExtra returns null when the launching intent carries no such extra,
                    // so these values depend on the caller supplying both "phone" and
                    // "verifycode".
                    entityUsersPasswordReset.setMobile(getIntent().getStringExtra("phone"));
                    entityUsersPasswordReset.setCaptcha(getIntent().getStringExtra("verifycode"));
                    entityUsersPasswordReset.setNewPassword(pas1);
                    // The presenter call takes the phone, the new password and the captcha, in
                    // that order.
                    mNorvaroAPIPresenter.passwordReset(getIntent().getStringExtra("phone"),pas1,getIntent().getStringExtra("verifycode"));
                }

                break;
            case R.id.imageView_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 检查输入的两次密码一致, 且密码不为空
     * @param pas1
     * @param pas2
     * @return
     */
    private boolean checkInput(String pas1, String pas2) {
        // The empty check comes first, so two empty fields report "empty" and not "mismatch". For
        // example, "abc" and "abd" pass this check and then fail on equality.
        if(TextUtils.isEmpty(pas1) || TextUtils.isEmpty(pas2)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
            return false;
        } else if(!pas1.equals(pas2)) {
            Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void showProgress() {
        CarDialog.getInstance(this).showProgressDialog(this);
        findViewById(R.id.btn_ok).setEnabled(false);
    }

    @Override
    public void hideProgress() {
        CarDialog.getInstance(this).dismissProgressDialog();
        findViewById(R.id.btn_ok).setEnabled(true);
    }

    @Override
    public void operateSuccess(GeneralReturn<?> br) {
        // Only a ret of "0" counts as success. Any other ret produces the failure toast, and the
        // activity stays open for another try.
        if( br.getRet().equals("0")){
            DialogHelp.getMessageDialog(this, "密码修改成功！请点击确定返回登陆界面。", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        }else{
            Toast.makeText(getApplicationContext(),"密码修改失败，请检查网络后重新再试。", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void operateError(String err) {
        // The error text from the presenter is shown unchanged.
        Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
    }
}
