/*
 * 替身：广告服务的应用下载对话框。交给浏览器打开下载地址。
 */
package com.unicom.mobAd.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ApkDownloadDialog {
	private static ApkDownloadDialog instance = new ApkDownloadDialog();

	public static ApkDownloadDialog getInstance() {
		return instance;
	}

	public void showDownloadDialog(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
