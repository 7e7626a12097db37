/*
 * 替身：统计服务。不上报，只写日志。
 */
package com.unicom.mobStat;

import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "StatService";

	public static void onStart(Context context) {
		Log.d(TAG, "onStart " + context.getClass().getSimpleName());
	}

	public static void onEventStart(Context context, String eventId, String label) {
		Log.d(TAG, "onEventStart " + eventId + " " + label);
	}

	public static void onEventEnd(Context context, String eventId, String label) {
		Log.d(TAG, "onEventEnd " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "onEvent " + eventId + " " + label);
	}
}
