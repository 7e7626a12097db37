/*
 * Wraps a network or JSON failure as its cause and tags it with one of two types; makeToast uses
 * the type to pick the message.
 */
package com.zaltezo.app;

import android.content.Context;
import android.widget.Toast;

/**
 * 与服务器通信时的异常：网络或数据解析出错
 */
@SuppressWarnings("serial")
public class AppException extends Exception {
	private final static byte TYPE_NETWORK = 1;
	private final static byte TYPE_JSON = 2;

	private byte type;

	/**
	 * The constructor is private, so network and json are the only ways to build one, and type is
	 * always one of the two tags.
	 */
	private AppException(byte type, Exception e) {
		super(e);
		this.type = type;
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, e);
	}

	public static AppException json(Exception e) {
		return new AppException(TYPE_JSON, e);
	}

	/**
	 * 提示异常信息
	 */
	public void makeToast(Context ctx) {
		if (type == TYPE_NETWORK) {
			Toast.makeText(ctx, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(ctx, "数据解析异常", Toast.LENGTH_SHORT).show();
		}
	}
}
