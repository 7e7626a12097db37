/*
 * 替身：广告页面的JavaScript接口。广告页面不会出现，只保存消息处理器。
 */
package com.unicom.mobAd;

import android.os.Handler;

public class DemoJavaScriptInterface {
	Handler handler;

	public DemoJavaScriptInterface(Handler handler) {
		this.handler = handler;
	}
}
