/*
 * Splash screen that waits about one second on a background thread, then opens the next screen and
 * closes itself. The thread only sleeps and posts message 0 to handler, which runs on the main
 * thread. Internal users go straight to MainActivity. For other users, a stored lock pattern and
 * saved login info decide between MainActivity, LoginActivity and ShouShiActivity.
 */
package com.norvaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.norvaro.base.NorvaroRunTime;
import com.norvaro.car.R;
import com.norvaro.utils.LockPatternUtils;

import org.brirazo.utils.DeviceUtil;

public class LoadingActivity extends Activity {
	private static final String TAG = "LoadingActivity";
	private LockPatternUtils lockUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		ImageView ivLoadingImg=(ImageView)findViewById(R.id.iv_loading);
		// The general flavor uses its own splash image; other flavors keep the image from the
		// layout.
		if(DeviceUtil.isFlavorGeneral()){
			ivLoadingImg.setBackgroundResource(R.drawable.general_loading_1080x1920);
		}
		new Thread() {
			public void run() {
				super.run();
				try {
					// 另开线程延迟1秒跳转
					sleep(1000);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The user left the splash with back before the delay ended.
			if (isFinishing()) {
				return;
			}
			if (DeviceUtil.isInternalUser()) {
				startActivity(new Intent(LoadingActivity.this,
						MainActivity.class));
			} else {
				lockUtils = new LockPatternUtils(LoadingActivity.this);
				String pattern = lockUtils.getLockPaternString();
				// With no pattern set, saved login info alone chooses between the main and login
				// screens.
				if (TextUtils.isEmpty(pattern)) {
					if (NorvaroRunTime.hasUserLoginInfo()) {
						startActivity(new Intent(LoadingActivity.this,
								MainActivity.class));
					} else {
						startActivity(new Intent(LoadingActivity.this,
								LoginActivity.class));
					}
				} else {
					// With a pattern set, a logged-in user goes to ShouShiActivity with the extra
					// lock set to "2"; without login info the pattern is skipped and the login
					// screen opens.
					if (NorvaroRunTime.hasUserLoginInfo()) {
						Intent intent = new Intent(LoadingActivity.this,
								ShouShiActivity.class);
						intent.putExtra("lock", "2");
						startActivity(intent);
					} else {
						startActivity(new Intent(LoadingActivity.this,
								LoginActivity.class));
					}
				}
			}
			// Reached on every branch, so the splash is removed from the back stack.
			finish();
		}
	};
}
