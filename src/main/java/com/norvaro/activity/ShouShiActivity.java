/*
 * Handles the gesture lock in one of two modes, chosen by the "lock" extra. "0" or "1" sets a new
 * pattern, which must be drawn twice and match before it is saved. "2" checks a drawn pattern
 * against the saved one. A correct pattern starts a token-validity request, and operateSuccess
 * either enters the main screen in login mode or sends the user to the login screen.
 */
package com.norvaro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvaro.http.api.base.HttpDataStruct;
import cn.norvaro.http.api.base.HttpRuntimeVariable;
import cn.norvaro.http.api.model.entity.EntityUsersTokenEffectiveReturn;
import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.present.NorvaroNewAPIPresenter;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;

import com.norvaro.base.BaseActivity;
import com.norvaro.base.NorvaroRunTime;
import com.norvaro.car.R;
import com.norvaro.ui.CarDialog;
import com.norvaro.ui.LockPatternView;
import com.norvaro.utils.LockPatternUtils;

import java.util.List;

import org.brirazo.utils.DialogHelp;

public class ShouShiActivity extends BaseActivity implements APIView {

    private LockPatternView lockPatternView;
    private View view;
    private LockPatternUtils lockPatternUtils;

    private TextView tvLoginPassword,tvLockTip;

    /**
     * This holds the first pattern drawn in set-up mode and is null until then; it is never
     * cleared afterwards.
     */
    List<LockPatternView.Cell> pattern1;

    /**
     * This is the string form of the first pattern, used to compare it with the second entry.
     */
    String one;

    private NorvaroNewAPIPresenter mNorvaroAPIPresenter;

    private final String TAG = ShouShiActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = View.inflate(this, R.layout.activity_shoushi, null);
        addView(view);
        setTitle("手势解锁");

        lockPatternView = (LockPatternView) view.findViewById(R.id.lpv_lock);
        tvLoginPassword = (TextView)view.findViewById(R.id.tv_login_password);
        tvLockTip = (TextView)view.findViewById(R.id.tv_lock_tip);

        tvLoginPassword.setOnClickListener(this);

        lockPatternUtils = new LockPatternUtils(this);

        // "0" and "1" select set-up mode, hide the login-password link and show the tip. "2"
        // selects verify mode. Any other value leaves opFLag at its initial value of true, because
        // field initialisers run before onCreate.
        String lockMode = getIntent().getStringExtra("lock");

        if (lockMode.equals("0") || lockMode.equals("1")) {
            opFLag = false;
            tvLoginPassword.setVisibility(View.GONE);
            tvLockTip.setVisibility(View.VISIBLE);
        } else if (lockMode.equals("2")) {
            opFLag = true;
        }

        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                if (opFLag) {
                    // A result of 1 means the pattern matched and 0 means it did not. Any other
                    // result is treated as having no saved pattern: the view is cleared and the
                    // user is asked to set one.
                    int checkResult = lockPatternUtils.checkPattern(pattern);
                    if (checkResult == 1) {

                        // The token-validity reply is handled in operateSuccess.
                        mNorvaroAPIPresenter = new NorvaroNewAPIPresenterImpl(ShouShiActivity.this);
                        // The presenter is created only here, after a correct pattern, and it
                        // checks the token held in HttpRuntimeVariable.currentUserToken.
                        mNorvaroAPIPresenter.userTokenEffective(HttpRuntimeVariable.currentUserToken.getToken());

                    } else if (checkResult == 0) {
                        // Wrong mode leaves the drawn pattern on screen marked as incorrect.
                        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        Toast.makeText(ShouShiActivity.this, "手势密码错误", Toast.LENGTH_LONG).show();
                    } else {
                        lockPatternView.clearPattern();
                        Toast.makeText(ShouShiActivity.this, "请设置密码", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // On the first entry, the pattern and its string form are stored, the view is
                    // cleared for the second entry and the tip asks for a repeat.
                    if (pattern1 == null) {
                        pattern1 = pattern;
                        one = LockPatternUtils.patternToString(pattern1);
                        lockPatternView.clearPattern();
                        tvLockTip.setText("请再次输入手势");
                    } else {
                        // The two entries are compared by their string forms. Both outcomes finish
                        // the activity, so after a mismatch the screen has to be opened again to
                        // retry.
                        String two = LockPatternUtils.patternToString(pattern);
                        if (one.equals(two)) {
                            lockPatternUtils.saveLockPattern(pattern);
                            Toast.makeText(ShouShiActivity.this, "手势密码设置成功", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ShouShiActivity.this, "两次手势密码不一致", Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }
                }
            }
        });

    }

    // 是验证，还是设置，设置要输入两次模式，输入1次就可当验证
    private boolean opFLag = true;//true 验证，false 设置

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageView_back:
                finish();
                break;
            case R.id.tv_login_password:
                // The login screen is opened and this screen is finished, so going back does not
                // return to the lock.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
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
        // Only replies whose signature equals the ordinal of API_SIGNATTURE_USERS_TOKEN_EFFECTIVE
        // are acted on. Any other reply is logged and ignored.
        if (br.getApi_signature()
                == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_USERS_TOKEN_EFFECTIVE.ordinal()) {
            {
                boolean ret = ((EntityUsersTokenEffectiveReturn)br.getData()).isEffective();

                // An ineffective token shows a dialog, and its OK button opens the login screen
                // and closes this one.
                if (!ret) {
                    DialogHelp.getMessageDialog(this,
                            "登陆失效或者过期，请重新登陆！",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(ShouShiActivity.this, LoginActivity.class));
                                    ShouShiActivity.this.finish();
                                }
                            }).show();
                }else {
                    lockPatternView.clearPattern();

                    // The app mode is switched to login before MainActivity starts, so the main
                    // screen opens in login mode.
                    NorvaroRunTime.currentAppMode
                            = NorvaroRunTime.AppMode.APP_MODE_LOGIN;

                    Intent intent = new Intent(ShouShiActivity.this, MainActivity.class);
                    ShouShiActivity.this.startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void operateError(String err) {
        // On a network error, the pattern is reset and the message points the user to the login
        // screen, where an in-car mode can be chosen.
        lockPatternView.resetPattern();
        Toast.makeText(this,"网络出错，请检查网络是否连接；如果没有网络，请进入登陆界面，选择车内模式。",Toast.LENGTH_LONG).show();
    }

}
