/*
 * Login screen that checks the entered account and password, then logs in through the presenter in
 * two API steps. A successful authLogin arrives in operateSuccess with the auth-login signature;
 * it stores the token in HttpRuntimeVariable.currentUserToken and calls userGet. The users-get
 * success then fills NorvaroRunTime.currentNewUser and the token's user id, saves the id, token
 * and phone, and opens MainActivity. The presenter reports back through the APIView methods,
 * marking each result with the ordinal of its API signature. The no-login button skips all of this
 * and sets the app mode that DeviceAllSettingActivity reads to hide rows.
 */
package com.norvaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.norvaro.http.api.base.HttpDataStruct;
import cn.norvaro.http.api.base.HttpRuntimeVariable;
import cn.norvaro.http.api.http.NorvaroHttpConstant;
import cn.norvaro.http.api.model.entity.EntityUsersGet;
import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.model.entity.UserToken;
import cn.norvaro.http.api.model.entity.UsersLoginToken;
import cn.norvaro.http.api.present.NorvaroNewAPIPresenter;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;

import com.norvaro.base.NorvaroRunTime;
import com.norvaro.car.R;
import com.norvaro.ui.CarDialog;
import com.norvaro.utils.LockPatternUtils;
import com.norvaro.utils.UtilSharedPreference;
import com.norvaro.utils.Utils;

public class LoginActivity extends Activity implements View.OnClickListener,
		APIView {
	private final static String TAG = "LoginActivity";

	private NorvaroNewAPIPresenter mNorvaroAPIPresenter;

	private EditText mEditPhone;
	private String mPhone;

	private EditText mEditPassword;
	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presenter gets this activity as its APIView, so its progress, success and error
		// callbacks come back here.
		mNorvaroAPIPresenter = new NorvaroNewAPIPresenterImpl(this);
		setContentView(R.layout.activity_login);

		// Each time this screen is created, the stored IP setting is overwritten with a fixed
		// value, replacing whatever DeviceIPSettingActivity saved.
		UtilSharedPreference.saveString(this, NorvaroHttpConstant.IP,
				"127.0.0.1");
		initView();

	}

	private void initView() {
		mEditPhone = ((EditText) findViewById(R.id.editText_login_id));
		mEditPassword = ((EditText) findViewById(R.id.editText_login_pas));

		String loginID = UtilSharedPreference.getStringValue(this,
				NorvaroHttpConstant.LOGIN_USER_PHONE);
		// Fills in the account with the phone saved by the last successful login.
		mEditPhone.setText(loginID);

		findViewById(R.id.button_zhuce).setOnClickListener(this);
		findViewById(R.id.button_login).setOnClickListener(this);
		findViewById(R.id.button_no_login).setOnClickListener(this);
		findViewById(R.id.textView_reset).setOnClickListener(this);

	}

	/**
	 * Checks run in order: empty account, account containing Chinese, empty password. The first
	 * failure shows a long toast and returns false.
	 */
	private boolean checkInput(String phone, String password) {

		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "账号不能为空", Toast.LENGTH_LONG).show();
			return false;
		}

		if (Utils.checkNameChinese(phone)) {
			Toast.makeText(this, "账号不能输入中文", Toast.LENGTH_LONG).show();
			return false;
		}

		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_zhuce:
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			break;
		case R.id.textView_reset:
			startActivity(new Intent(LoginActivity.this,
					VerifyPhoneActivity.class));
			break;
		case R.id.button_login:
			// The mode is set to login before validation, so it stays set even when the input is
			// rejected.
			NorvaroRunTime.currentAppMode = NorvaroRunTime.AppMode.APP_MODE_LOGIN;
			mPhone = mEditPhone.getText().toString();
			mPassword = mEditPassword.getText().toString();
			boolean checkInput = checkInput(mPhone, mPassword);
			if (checkInput) {
				if (Utils.checkNameChinese(mPhone)) {
					Toast.makeText(this, "不能输入中文", Toast.LENGTH_LONG).show();
					return;
				}
				mNorvaroAPIPresenter.authLogin(mPhone.toString(),
						mPassword.toString());
			}
			break;
		case R.id.button_no_login:
			// No-login mode opens MainActivity without any token; this screen finishes so that
			// back does not return to it.
			NorvaroRunTime.currentAppMode = NorvaroRunTime.AppMode.APP_MODE_NO_LOGIN;

			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void showProgress() {
		CarDialog.getInstance(LoginActivity.this).showProgressDialog(this);
	}

	@Override
	public void hideProgress() {
		CarDialog.getInstance(LoginActivity.this).dismissProgressDialog();
	}

	@Override
	public void operateSuccess(GeneralReturn<?> data) {
		// Results are told apart by comparing the signature field with the enum ordinal of each
		// API.
		if (data.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_AUTH_LOGIN
				.ordinal()) {
			// The token holder is created on the first login and reused after that.
			if (HttpRuntimeVariable.currentUserToken == null) {
				HttpRuntimeVariable.currentUserToken = new UserToken();
			}

			UsersLoginToken usersToken = (UsersLoginToken) data.getData();
			HttpRuntimeVariable.currentUserToken.setToken(usersToken.getToken());
			Log.v(TAG, "currentUserToken token received");

			// Second step: the user record supplies the user id, which is needed before anything
			// is saved.
			mNorvaroAPIPresenter.userGet();

			return;
		}

		if (data.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_USERS_GET
				.ordinal()) {

			NorvaroRunTime.currentNewUser = (EntityUsersGet) data.getData();
			HttpRuntimeVariable.currentUserToken.setUser_id(NorvaroRunTime.currentNewUser
					.getUserId());

			// 获取之前保存的login user ID, 如果与当前不一样，则清掉手势
			NorvaroRunTime.restoreUserPreference(this);
			// Values from the previous login, read before they are overwritten below.
			String preUserID = UtilSharedPreference.getStringValue(this,
					NorvaroHttpConstant.LOGIN_USER_ID);
			String preUserToken = UtilSharedPreference.getStringValue(this,
					NorvaroHttpConstant.LOGIN_USER_TOKEN);
			// The lock pattern is cleared only when a previous id and token were both saved and
			// the saved id differs from the new one. For example, a saved "12" and a new user 34
			// clear it, while a first login keeps any pattern.
			if (!TextUtils.isEmpty(preUserID) && !TextUtils.isEmpty(preUserToken)) {
				if (!preUserID.equals(String.valueOf(HttpRuntimeVariable.currentUserToken
						.getUser_id()))) {
					// 不一样，清掉手势
					LockPatternUtils lock = new LockPatternUtils(this);
					lock.clearLock();
				}
			}

			// Saved only after the comparison above, so the next login compares against this user.
			UtilSharedPreference.saveString(this,
					NorvaroHttpConstant.LOGIN_USER_ID, Integer
							.toString(HttpRuntimeVariable.currentUserToken.getUser_id()));

			UtilSharedPreference.saveString(this,
					NorvaroHttpConstant.LOGIN_USER_TOKEN,
					HttpRuntimeVariable.currentUserToken.getToken());

			UtilSharedPreference.saveString(this,
					NorvaroHttpConstant.LOGIN_USER_PHONE, mPhone);

			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			finish();

			return;
		}
	}

	@Override
	public void operateError(String message) {
		// Errors from either step go to the shared handler, and no screen is opened.
		NorvaroRunTime.handleHttpErrorMessage(this, message);
	}
}
