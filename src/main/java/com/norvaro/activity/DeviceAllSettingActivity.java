/*
 * Builds the device-settings menu inside the frame supplied by BaseActivity and sends each row tap
 * to the screen for that setting. onCreate inflates the layout and passes it to addView before
 * initView runs, because initView hides rows through that inflated view. Rows hidden in initView
 * are gone from the layout, so their taps never reach onClick. The parameter row also checks the
 * device service's shared settings object before it opens its screen.
 */
package com.norvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.norvaro.base.BaseActivity;
import com.norvaro.base.NorvaroRunTime;
import com.norvaro.car.R;
import com.norvaro.service.NorvaroDeviceService;

/**
 * Hub screen listing the device setting pages; which rows show depends on
 * NorvaroRunTime.currentAppMode read once at creation.
 */
public class DeviceAllSettingActivity extends BaseActivity {

	private final String TAG = "DeviceAllSettingActivity";

	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent; initView hides rows through this field, so it must be assigned
		// before initView is called.
		view = View.inflate(this, R.layout.activity_device_all_setting, null);
		addView(view);
		setTitle(getString(R.string.device_setting));
		initView();
	}

	private void initView() {
		findViewById(R.id.layout_one).setOnClickListener(this);
		findViewById(R.id.layout_two).setOnClickListener(this);
		findViewById(R.id.layout_firmware_update).setOnClickListener(this);
		findViewById(R.id.layout_device_parameter_setting).setOnClickListener(
				this);
		findViewById(R.id.layout_voltage_setting).setOnClickListener(this);
		// No-login mode hides the firmware row and its icon; every other mode keeps them.
		if (NorvaroRunTime.currentAppMode == NorvaroRunTime.AppMode.APP_MODE_NO_LOGIN) {
			view.findViewById(R.id.layout_firmware_update).setVisibility(
					View.GONE);
			view.findViewById(R.id.iv_firmware_update).setVisibility(View.GONE);
		}
		// Both no-login and login modes hide the parameter and voltage rows with their icons, so
		// those rows show only in a mode other than these two.
		if (NorvaroRunTime.currentAppMode == NorvaroRunTime.AppMode.APP_MODE_NO_LOGIN
				|| NorvaroRunTime.currentAppMode == NorvaroRunTime.AppMode.APP_MODE_LOGIN) {
			view.findViewById(R.id.layout_device_parameter_setting)
					.setVisibility(View.GONE);
			view.findViewById(R.id.iv_device_parameter_setting).setVisibility(
					View.GONE);
			view.findViewById(R.id.layout_voltage_setting).setVisibility(
					View.GONE);
			view.findViewById(R.id.iv_voltage_setting).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.layout_one:
			Intent intent3 = new Intent(DeviceAllSettingActivity.this,
					DeviceAPSettingActivity.class);
			startActivity(intent3);
			break;
		case R.id.layout_two:
			Intent intent1 = new Intent(DeviceAllSettingActivity.this,
					DeviceMifiSettingActivity.class);
			startActivity(intent1);
			break;
		case R.id.layout_voltage_setting:
			Intent intent4 = new Intent(DeviceAllSettingActivity.this,
					VoltageParameterSettingActivity.class);
			startActivity(intent4);
			break;
		case R.id.layout_device_parameter_setting:
			// The parameter screen opens only when the shared settings object is non-null and
			// passes its own checkValid, called with itself as the argument; otherwise a short
			// toast is shown and no screen opens.
			if (NorvaroDeviceService.gAllDeviceSettings != null
					&& NorvaroDeviceService.gAllDeviceSettings
							.checkValid(NorvaroDeviceService.gAllDeviceSettings)) {
				Intent intent = new Intent(DeviceAllSettingActivity.this,
						DeviceOnlineSettingsActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), "参数损坏,不能进行参数设置",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_firmware_update:
			Intent intent4ds = new Intent(DeviceAllSettingActivity.this,
					FirmwareUpdateActivity.class);
			startActivity(intent4ds);
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		}

	}
}
