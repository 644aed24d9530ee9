/*
 * Shows the stored IP value for editing and saves it back to shared preferences when the finish
 * button is pressed.
 */
package com.norvaro.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.norvaro.http.api.http.NorvaroHttpConstant;

import com.norvaro.base.BaseActivity;
import com.norvaro.car.R;
import com.norvaro.utils.UtilSharedPreference;

/**
 * Lets the user edit the IP value kept in shared preferences under NorvaroHttpConstant.IP.
 */
public class DeviceIPSettingActivity extends BaseActivity {
	private EditText et_ip;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_ipsettings, null);
		addView(view);
		setTitle("IP地址设置");
		initView();
		String ip = UtilSharedPreference.getStringValue(this,
				NorvaroHttpConstant.IP);
		// An empty or missing stored value leaves the field as the layout defines it.
		if (!TextUtils.isEmpty(ip)) {
			et_ip.setText(ip);
		}

	}

	private void initView() {

		et_ip = (EditText) findViewById(R.id.et_ip);
		findViewById(R.id.btn_finish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class gets every click before the finish case is checked.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_finish:
			String ip = et_ip.getText().toString();
			// An empty field is ignored, so the stored value cannot be cleared from this screen;
			// the screen stays open after saving.
			if (!TextUtils.isEmpty(ip)) {
				UtilSharedPreference.saveString(this, NorvaroHttpConstant.IP, ip);
			}
			break;

		default:
			break;
		}
	}
}
