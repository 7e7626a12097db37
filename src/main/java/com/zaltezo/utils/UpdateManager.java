/*
 * Fetches the latest version from the server on a worker thread and compares its code with the
 * installed versionCode. It reports back through a Handler on the calling thread. A higher server
 * code opens a dialog whose update button opens the url; otherwise isShowMsg decides whether "up
 * to date" or the error is shown.
 */
package com.zaltezo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.zaltezo.app.ApiClient;
import com.zaltezo.app.AppException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查服务器上的新版本
 */
public class UpdateManager {

	private static UpdateManager updateManager;

	/**
	 * Created on the first call and reused after that.
	 */
	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * @param isShowMsg 是否提示已是最新版本和出错信息
	 */
	public void checkAppUpdate(final Context mContext, final boolean isShowMsg) {
		// Tied to the calling thread's looper, so checkAppUpdate must be called from a thread that
		// has one, such as the main thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					showNoticeDialog(mContext, (JSONObject) msg.obj);
				} else if (msg.what == 0 && isShowMsg) {
					UIHelper.ToastMessage(mContext, "您当前已经是最新版本");
				} else if (msg.what == -1 && isShowMsg) {
					((AppException) msg.obj).makeToast(mContext);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject version = ApiClient.checkVersion(mContext);
					int curVersionCode = mContext.getPackageManager()
							.getPackageInfo(mContext.getPackageName(), 0).versionCode;
					// Only a strictly higher code counts as new, e.g. server 12 against installed
					// 12 gives 0.
					msg.what = version.getInt("code") > curVersionCode ? 1 : 0;
					msg.obj = version;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				} catch (JSONException e) {
					msg.what = -1;
					msg.obj = AppException.json(e);
				} catch (PackageManager.NameNotFoundException e) {
					// Here msg.what stays 0, so the reply is handled as "no update".
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 新版本提示，立即更新打开下载地址
	 */
	private void showNoticeDialog(final Context mContext, JSONObject version) {
		final String url = version.optString("url");
		new AlertDialog.Builder(mContext)
			.setTitle("软件版本更新")
			.setMessage("发现新版本：" + version.optString("name"))
			.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			})
			.setNegativeButton("以后再说", null)
			.show();
	}
}
