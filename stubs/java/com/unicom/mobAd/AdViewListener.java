/*
 * 替身：广告服务的横幅广告监听接口。
 */
package com.unicom.mobAd;

public interface AdViewListener {
	public void onAdReady(AdView adView);

	public void onAdShow(AdView adView);

	public void onAdDismissed();

	public void onAdFailed(String reason);

	public void onAdClick(String info);

	public void onAdSwitch();
}
