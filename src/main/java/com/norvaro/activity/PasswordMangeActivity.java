/*
 * Settings screen that turns the gesture lock on or off. On creation it reads the stored pattern
 * through LockPatternUtils and labels the toggle: a non-empty pattern shows "关闭" (off), an empty
 * one "开启" (on). Tapping the toggle clears an existing pattern, or opens ShouShiActivity with
 * extra "lock" set to "0" to record a new one.
 */
package com.norvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvaro.base.BaseActivity;
import com.norvaro.car.R;
import com.norvaro.utils.LockPatternUtils;

/**
 * 密码管理界面
 */
public class PasswordMangeActivity extends BaseActivity {

    private TextView tv_shoushikaiguan;

    private LockPatternUtils lockPatternUtils;

    private View view;

    private final String TAG = "PasswordMangeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        view = View.inflate(this, R.layout.activity_passwordmanage, null);
        addView(view);
        setTitle("密码管理");
        tv_shoushikaiguan = (TextView) findViewById(R.id.textView_shoushikaiguan);
        // Both views send clicks to this activity's onClick, which switches on the view ID.
        findViewById(R.id.layout_loginpassword).setOnClickListener(this);
        tv_shoushikaiguan.setOnClickListener(this);

        lockPatternUtils = new LockPatternUtils(this);

        if (!lockPatternUtils.getLockPaternString().isEmpty()) {
            tv_shoushikaiguan.setText("关闭");
        } else {
            tv_shoushikaiguan.setText("开启");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This ID is not registered here, so it relies on BaseActivity delivering back-button
            // clicks to this onClick.
            case R.id.imageView_back:
                finish();
                break;
            case R.id.textView_shoushikaiguan:
                // The stored pattern string is read again on each tap rather than cached, so a
                // pattern saved in ShouShiActivity counts when the user comes back.
                if (!lockPatternUtils.getLockPaternString().isEmpty()) {
                    lockPatternUtils.clearLock();
                    tv_shoushikaiguan.setText("开启");
                } else {
                    tv_shoushikaiguan.setText("开启");
                    Intent intent = new Intent(this, ShouShiActivity.class);
                    intent.putExtra("lock", "0");
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

}
