/*
 * 替身：广告服务的已安装应用检查。
 */
package com.unicom.mobAd.ad;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstallChecker {

	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
