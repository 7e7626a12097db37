/*
 * Asks the server for the speed-test file address; trim removes surrounding whitespace such as a
 * trailing newline.
 */
package com.unicom.speed;

import android.content.Context;

import com.zaltezo.app.ApiClient;
import com.zaltezo.app.AppException;

/**
 * 测速接口
 */
final class SpeedApi {

	/**
	 * 向服务器获取测速文件的地址
	 */
	static String fetchSpeedUrl(Context context) throws AppException {
		return ApiClient.http_post(context, "speed_url", null).trim();
	}
}
