/*
 * Changes the user's password. onClick reads the three fields, checkInput rejects empty or
 * mismatched entries with a toast, and only then are the old and new passwords sent through the
 * presenter. Results come back through the APIView methods: a password-change success shows a
 * dialog whose button closes the screen, while an error is shown as a short toast and the form
 * stays open.
 */
package com.norvaro.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.norvaro.http.api.base.HttpDataStruct;
import cn.norvaro.http.api.model.entity.EntityUsersPassword;
import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.present.NorvaroNewAPIPresenter;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;

import com.norvaro.base.BaseActivity;
import com.norvaro.car.R;
import com.norvaro.ui.CarDialog;

import org.brirazo.utils.DialogHelp;

/**
 *修改密码页面
 *
 */
public class ChangePassActivity extends BaseActivity implements View.OnClickListener,APIView {
	private final static String TAG = ChangePassActivity.class.getSimpleName();
	private EditText etOldPass;
	private EditText etPass1;
	private EditText etPass2;
	private View view;
	private NorvaroNewAPIPresenter mNorvaroAPIPresenter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(ChangePassActivity.this,R.layout.activity_change_pass, null);
		addView(view);
		setTitle("修改密码");
		mNorvaroAPIPresenter=new NorvaroNewAPIPresenterImpl(this);
		etOldPass = (EditText) findViewById(R.id.et_old_pass);
		etPass1 = (EditText) findViewById(R.id.et_first_pass);
		etPass2 = (EditText) findViewById(R.id.et_second_pass);
		// Only the OK button is wired here.
		findViewById(R.id.btn_ok).setOnClickListener(this);


	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		String text2 = null;

		int id = v.getId();
		switch (id) {

		case R.id.btn_ok:
			String old_pass=etOldPass.getText().toString();
			String pass1 =etPass1.getText().toString();
			text2 =etPass2.getText().toString();
			if (checkInput(old_pass,pass1,text2)){

				// The progress dialog is shown as soon as input passes; hideProgress dismisses it.
				CarDialog.getInstance(ChangePassActivity.this).showProgressDialog(ChangePassActivity.this);
				EntityUsersPassword entityUsersPassword=new EntityUsersPassword();
				entityUsersPassword.setOldPassword(old_pass);
				entityUsersPassword.setNewPassword(pass1);
				entityUsersPassword.setRepeatPassword(pass1);
				// Only the old and new passwords go to the presenter; the repeat entry was checked
				// locally to equal the new one.
				mNorvaroAPIPresenter.passwordChange(old_pass,pass1);
			}

			break;
		case R.id.imageView_back:
			finish();
			break;
		}
	}

	/**
	 * 输入内容检查
	 */
	private boolean checkInput(String old_pass,String pass1,String pass2) {

		// Checks run in order: any empty field stops first, so the mismatch toast only appears
		// when all three are filled. Spaces count as content, since the fields are not trimmed.
		if (TextUtils.isEmpty(pass1) || TextUtils.isEmpty(pass2)|| TextUtils.isEmpty(old_pass)) {
			Toast.makeText(ChangePassActivity.this, "所有输入不能为空", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!pass1.equals(pass2)){
			Toast.makeText(ChangePassActivity.this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
			// Focus moves to the repeat field so the user can retype it.
			etPass2.requestFocus();
			return false;

		}


		return true;
	}

	@Override
	public void showProgress() {
		CarDialog.getInstance(this).showProgressDialog(this);
		// The OK button is disabled while a request runs, so it can't be pressed again until
		// hideProgress re-enables it.
		findViewById(R.id.btn_ok).setEnabled(false);
	}

	@Override
	public void hideProgress() {
		CarDialog.getInstance(this).dismissProgressDialog();
		findViewById(R.id.btn_ok).setEnabled(true);
	}

	@Override
	public void operateSuccess(GeneralReturn<?> br) {
		Log.d(TAG,"br: "+br.getMessage()+" signature:"+br.getApi_signature());
		//返回修改密码结果
		if (br.getApi_signature()==HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_PASSWORD_CHANGE.ordinal()) {
			// 修改成功
			DialogHelp.getMessageDialog(ChangePassActivity.this, "密码修改成功！", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The screen closes only when the dialog button is pressed, so the user sees
					// the message first.
					finish();

				}
			}).show();
		}

	}

	@Override
	public void operateError(String errorContext) {
		// The error text is shown as is; the fields keep their contents for another try.
		Toast.makeText(getApplicationContext(),errorContext,Toast.LENGTH_SHORT).show();

	}



}
