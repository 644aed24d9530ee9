/*
 * An about screen that shows a fixed software version label, the current release's changelog when
 * the update manager has it, and a button that starts an update check.
 */
package com.norvaro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvaro.base.BaseActivity;
import com.norvaro.car.R;

import java.net.Socket;

import org.brirazo.utils.AppUpdateManager;

/*关于界面*/
public class SoftwareVersionActivity extends BaseActivity implements View.OnClickListener {

	private View view;

	private EditText et_ssid;							//wifi 账号
	private EditText et_pas;							//wifi 密码

	private TextView tvSoftwareVersion;

	private TextView tvReleaseChangelog;

	private String ssid;
	private String pas;

	private final static int REMOTE_CONTROLLER_PORT = 8888;

	private static Socket socket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		view = View.inflate(this, R.layout.activity_software_version, null);
		addView(view);
		setTitle(getString(R.string.software_version));
		findViewId();
		setOnListener();
	}

	/************************初始化控件区域 start  *****************************************/
	// 找到本页面控件
	private void findViewId() {
		tvSoftwareVersion = (TextView)view.findViewById(R.id.tv_software_version);
		// The version text is a literal here, not read from the package info.
		tvSoftwareVersion.setText("软件版本: " + "v2.0.2");
		tvSoftwareVersion.setTextSize(20);
		// The changelog view is only filled when release info is already held; otherwise the view
		// keeps its layout content.
		if (AppUpdateManager.mAppCurrentReleaseInfo != null) {
			tvReleaseChangelog = (TextView) view.findViewById(R.id.tv_release_changelog);
			tvReleaseChangelog.setText("\n更新日志: \n" + AppUpdateManager.mAppCurrentReleaseInfo.getReleaseLog());
			tvReleaseChangelog.setTextSize(20);
		}
	}

	// 设置本页面控件的监听事件
	private void setOnListener() {
		// Only the update button gets a listener in this class.
		view.findViewById(R.id.btn_get_software_update).setOnClickListener(this);
	}
	/************************初始化控件区域 End  *****************************************/

	/*************************************************************
	 * 点击事件:打开 软件更新窗口
	 *************************************************************/
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_get_software_update:
				// The second argument is true for a check started by the user from this screen.
				new AppUpdateManager(SoftwareVersionActivity.this,true).checkUpdate();
				break;
			// Finishes the activity when a click with the back image's id reaches this handler.
			case R.id.imageView_back:
				this.finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
