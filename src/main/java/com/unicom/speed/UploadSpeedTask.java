/*
 * Posts one speed value to the server on its own thread once started. The value is sent as its
 * float text, e.g. 123.5 as "123.5", and a failure is only logged.
 */
package com.unicom.speed;

import android.content.Context;
import android.util.Log;

import com.zaltezo.app.ApiClient;
import com.zaltezo.app.AppException;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传测速结果，单位KB/s
 */
final class UploadSpeedTask extends Thread {
	private Context context;
	private float speed;

	UploadSpeedTask(Context context, float speed) {
		this.context = context;
		this.speed = speed;
	}

	public void run() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("speed", speed);
		try {
			ApiClient.http_post(context, "speed_result", params);
		} catch (AppException e) {
			Log.e("exception", "测速结果上传失败", e);
		}
	}
}
