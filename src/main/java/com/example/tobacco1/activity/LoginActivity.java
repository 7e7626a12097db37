/*
 * Checks the typed account and password, then sends them to the server on a background thread and
 * hands the outcome back to the main thread through a Handler. The reply code decides the result:
 * 1 stores the user in the application object and opens MainActivity, 0 shows a wrong-credentials
 * toast, and -1 shows the network or parse error carried by the AppException.
 */
package com.example.tobacco1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.tobacco1.YsqApplication;
import com.zaltezo.app.ApiClient;
import com.zaltezo.app.AppException;
import com.zaltezo.bean.User;
import com.zaltezo.tobacco.R;
import com.zaltezo.utils.UIHelper;

/**
 * 登录：账号和密码由服务器校验，成功后进入主界面
 */
public class LoginActivity extends BaseActivity {

	private EditText mAccount;
	private EditText mPwd;
	private Button mLoginBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mAccount = (EditText) findViewById(R.id.login_account);
		mPwd = (EditText) findViewById(R.id.login_password);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mLoginBtn.setOnClickListener(loginClickListener);
	}

	private final View.OnClickListener loginClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The account is trimmed but the password is sent exactly as typed, so spaces count in
			// the password.
			final String account = mAccount.getText().toString().trim();
			final String pwd = mPwd.getText().toString();
			if (account.length() == 0) {
				UIHelper.ToastMessage(LoginActivity.this, "请输入账号");
				return;
			}
			if (pwd.length() == 0) {
				UIHelper.ToastMessage(LoginActivity.this, "请输入密码");
				return;
			}
			// Stays disabled until a reply arrives, so repeated taps cannot start several logins
			// at once; handleMessage enables it again for any reply code.
			mLoginBtn.setEnabled(false);
			// Created inside onClick on the main thread, so handleMessage runs there and may touch
			// views and start activities.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					mLoginBtn.setEnabled(true);
					if (msg.what == 1) {
						((YsqApplication) getApplication()).saveLoginInfo((User) msg.obj);
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						finish();
					} else if (msg.what == 0) {
						UIHelper.ToastMessage(LoginActivity.this, "账号或密码错误");
					} else if (msg.what == -1) {
						((AppException) msg.obj).makeToast(LoginActivity.this);
					}
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						User user = ApiClient.login(getApplication(), account, pwd);
						msg.what = user == null ? 0 : 1;
						msg.obj = user;
					} catch (AppException e) {
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	};
}
