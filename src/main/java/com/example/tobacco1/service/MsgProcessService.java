/*
 * Started service that reads title and content extras from its starting intent, logs both and
 * brings up MainActivity. Binding returns null, and the create and destroy callbacks only log.
 */
package com.example.tobacco1.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.example.tobacco1.activity.MainActivity;

public class MsgProcessService extends Service {
	private static final String TAG = "MsgProcessService";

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

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		Log.i(TAG, "onStart");
		// Both extras are read before the activity starts, so the starting intent must carry an
		// extras bundle for MainActivity to be shown.
		String title = intent.getExtras().getString("title"); // 得到传过来的title
		String content = intent.getExtras().getString("content"); // 得到传过来的content
		Log.i(TAG, title);
		Log.i(TAG, content);
		Intent itent = new Intent(this ,MainActivity.class);
		// NEW_TASK is required because a Service context has no activity task to start into.
		itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(itent);
	}

}
