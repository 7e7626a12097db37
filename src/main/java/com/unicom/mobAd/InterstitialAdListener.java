package com.unicom.mobAd;

/**
 * 插屏广告加载过程监听接口
 */
public interface InterstitialAdListener {

	/**
	 * 广告请求成功并加载完成后调用
	 * 
	 * @param ad
	 */
	public void onAdReady(InterstitialAd ad);

	/**
	 * 广告开始展示时调用
	 * 
	 * @param ad
	 */
	public void onAdShow(InterstitialAd ad);

	/**
	 * 广告关闭时调用
	 */
	public void onAdDismissed();

	/**
	 * 广告请求失败时调用
	 * @param error
	 */
	public void onAdFailed(String error);

	/**
	 * 用户点击广告后调用
	 * @param adResult
	 */
	public void onAdClick(String adResult);

	/**
	 * 广告切换时调用
	 */
	public void onAdSwitch();
}
