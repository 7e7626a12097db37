/*
 * Small UI helpers: a short toast, a logout that drops the stored user and opens the login screen,
 * and a dialog that asks before exiting.
 */
package com.zaltezo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.example.tobacco1.YsqApplication;
import com.example.tobacco1.activity.LoginActivity;

/**
 * 界面帮助类
 */
public class UIHelper {

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 清除登录信息，打开登录界面
	 */
	public static void loginOrLogout(Activity activity) {
		((YsqApplication) activity.getApplication()).cleanLoginInfo();
		// The calling activity is not finished, so it stays below the login screen.
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	/**
	 * 退出程序
	 */
	public static void Exit(final Activity activity) {
		new AlertDialog.Builder(activity)
			.setTitle("退出")
			.setMessage("确定要退出吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Only this activity finishes; others on the back stack remain.
					activity.finish();
				}
			})
			.setNegativeButton("取消", null)
			.show();
	}
}
