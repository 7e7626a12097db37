/*
 * Each start posts a notification whose tap opens an SMS compose screen for a fixed number with a
 * preset body. The id stays 0, so each start replaces the earlier notification instead of adding
 * another. BootReceiver's repeating alarm starts this service.
 */
package com.example.tobacco1.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

public class MsgReceiveService extends Service {
	private static final String TAG = "MsgReceiveService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		Log.i(TAG, "onStart");
		NotificationManager manager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The older Notification constructor and setLatestEventInfo call are what the deprecation
		// suppression covers.
		Notification notification = new Notification(
				android.R.drawable.ic_dialog_info, "通知",
				System.currentTimeMillis());

		String mobile = "12345678901", sms_body = "test";

		Uri smsToUri = Uri.parse("smsto:" + mobile);
		// ACTION_SENDTO with an smsto URI opens a messaging app with the recipient filled in, and
		// the sms_body extra supplies the text.
		Intent intent1 = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent1.putExtra("sms_body", sms_body);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent1, 0);
		notification.setLatestEventInfo(this.getApplicationContext(), "通知标题",
				"通知显示的内容", pendingIntent); // 显示通知到通知页面
		// Auto-cancel removes the notification once it is tapped, and the default sound plays on
		// every post.
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 自动消失
		notification.defaults |= Notification.DEFAULT_SOUND; // 默认声音提示
		manager.notify(0, notification); // 通知唯一标识0
	}

}
