/*
 * 替身：广告服务的接口。总是回答"没有广告"（flag 0）。
 */
package com.unicom.mobAd.ad;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class AdApi {

	public static JSONObject getAdShow(Activity activity, String screenType, String slotId, String channel)
			throws JSONException {
		return new JSONObject().put("flag", "0");
	}

	public static String getAdHtmlUrl(Activity activity, long adId, String showLogId) {
		return "about:blank";
	}

	public static void reportClick(Activity activity, long adId, String info, String showLogId, String ckAct) {
	}
}
