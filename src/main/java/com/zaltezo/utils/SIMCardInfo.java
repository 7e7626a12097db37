/*
 * Reads the subscriber id from the telephony service, which needs phone-state permission and can
 * be null when there is no SIM.
 */
package com.zaltezo.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM卡信息
 */
public class SIMCardInfo {
	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 国际移动用户识别码
	 */
	public String getIMSI() {
		return telephonyManager.getSubscriberId();
	}
}
