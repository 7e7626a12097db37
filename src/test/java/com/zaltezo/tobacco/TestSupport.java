package com.zaltezo.tobacco;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.TobaccoServer;

/**
 * 测试公用：服务器替身和等待后台线程
 */
public class TestSupport {

	public static TobaccoServer startServer() throws Exception {
		TobaccoServer server = new TobaccoServer(Paths.get("stubs/server/data.properties"));
		server.start(TobaccoServer.PORT);
		return server;
	}

	/** 处理主线程消息，直到条件成立 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timeout");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
