/*
 * On any broadcast it receives, has the alarm manager start MsgReceiveService every second,
 * beginning at once.
 */
package com.example.tobacco1.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class BootReceiver extends BroadcastReceiver {

	private PendingIntent mAlarmSender;

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("test11111111111111111");
		mAlarmSender = PendingIntent.getService(context, 0, new Intent(context,
				MsgReceiveService.class), 0); // 启动消息接收
		long firstTime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first keeps repeated broadcasts from stacking alarms, since the same context,
		// request code and intent yield a matching PendingIntent.
		am.cancel(mAlarmSender);
		// 向系统注册定时计划
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
				1000 * 1, mAlarmSender); // 每隔1s启动一次
	}

}
