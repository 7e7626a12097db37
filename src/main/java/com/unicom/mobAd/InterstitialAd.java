/*
 * Fetches one interstitial or full-screen ad from AdApi on a background thread and shows it in a
 * WebView inside a Dialog, reporting progress to an optional InterstitialAdListener. Every
 * constructor calls requestAd, which checks connectivity, builds the Handler that brings all work
 * back to the constructing thread, and starts the fetch. A fetch result with flag "1" arrives as
 * message 9 and goes to showAd, while other results or errors arrive as -1 and reach onAdFailed.
 * The same handler, also given to the page's JavaScript interface, handles dismiss (0, -2), click
 * (1) and ad switch (2) messages. The webView, dialog and showLogId fields are shared across these
 * steps.
 */
package com.unicom.mobAd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.unicom.mobAd.ad.AdApi;
import com.unicom.mobAd.ad.ApkDownloadDialog;
import com.unicom.mobAd.ad.AppInstallChecker;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客戶端接口类，实现对广告的请求和展示
 */
public final class InterstitialAd{
	/**
	 * Created in showAd; message 2 of the handler reuses it to load a replacement ad, so showAd
	 * must have run first.
	 */
	WebView webView;
	/**
	 * Bound to the Looper of the thread running the constructor, so results posted from background
	 * threads are handled on that thread.
	 */
	Handler handler;
	/**
	 * Built in showAd according to the screen type and shown only after the ad page finishes
	 * loading; message 0 dismisses it.
	 */
	Dialog dialog;
	/**
	 * Server-issued id of the current impression, replaced on every show or switch and sent along
	 * in the ad page URL and in click reports.
	 */
	String showLogId;
	/**
	 * Passed to every AdApi.getAdShow call; stays null unless a channel constructor sets it.
	 */
	String channel = null;
	/**
	 * 全屏广告
	 */
	public final static String FULL_SCREEN = "FULLSCREEN";
	/**
	 * 插屏广告
	 */
	public final static String COMM_SCREEN = "INSERTSCREEN";
	/**
	 * 插屏广告监听接口
	 */
	InterstitialAdListener listener;
	
    /**
	 * 插屏广告类构造方法，默认加载插屏广告
	 * @param activity
	 */
	public InterstitialAd(Activity activity){
		// The request starts inside the constructor, so the listener can be called before the
		// caller holds the new object; for example, onAdFailed runs synchronously when there is no
		// network.
		requestAd(null,activity, COMM_SCREEN, null);
	}
	
	/**
	 * 插屏广告类构造方法，默认加载插屏广告
	 * 
	 * @param activity
	 * @param listener
	 */
	public InterstitialAd(Activity activity,InterstitialAdListener listener){
		requestAd(null,activity, COMM_SCREEN, listener);
	}
	
	/**
	 * 插屏广告类构造方法，可指定加载全屏广告或者插屏广告
	 * 
	 * @param activity
	 * @param screenType
	 *            值为COMM_SCREEN时插屏广告，为FULL_SCREEN时全屏广告
	 */
	public InterstitialAd(Activity activity,String screenType){
		requestAd(null,activity, screenType, null);
	}
	
	/**
	 * 插屏广告类构造方法，可指定加载全屏广告或者插屏广告，监听广告加载情况
	 * @param activity
	 * @param screenType
	 *            值为COMM_SCREEN时插屏广告，为FULL_SCREEN时全屏广告
	 * @param listener
	 */
	public InterstitialAd(Activity activity, String screenType,
			InterstitialAdListener listener) {
		requestAd(null,activity, screenType, listener);
	}
	
	/**
	 * 插屏广告类构造方法，可指定加载全屏广告或者插屏广告，监听广告加载情况
	 * @param activity
	 * @param screenType
	 *            值为COMM_SCREEN时插屏广告，为FULL_SCREEN时全屏广告
	 * @param listener
	 * @param slotId
	 */
	public InterstitialAd(Activity activity, String screenType,
			InterstitialAdListener listener, String slotId) {
		requestAd(slotId,activity, screenType, listener);
	}
	
	/**
	 * 插屏广告类构造方法，可指定加载全屏广告或者插屏广告，监听广告加载情况
	 * @param activity
	 * @param screenType
	 *            值为COMM_SCREEN时插屏广告，为FULL_SCREEN时全屏广告
	 * @param slotId
	 */
	public InterstitialAd(Activity activity, String screenType, String slotId) {
		requestAd(slotId,activity, screenType, null);
	}
	
	/**
	 * 构造方法，默认加载插屏广告
	 * @param channel
	 * @param activity
	 */
	public InterstitialAd(String channel, Activity activity){
		// Assigned before requestAd because the fetch thread that requestAd starts reads this
		// field.
		this.channel = channel;
		requestAd(null,activity, COMM_SCREEN, null);
	}
	
	/**
	 * 构造方法，默认加载插屏广告
	 * @param channel
	 * @param activity
	 * @param listener
	 */
	public InterstitialAd(String channel, Activity activity,InterstitialAdListener listener){
		this.channel = channel;
		requestAd(null, activity, COMM_SCREEN, listener);
	}
	
	/**
	 * 构造方法，可指定加载全屏广告或者插屏广告
	 * @param channel
	 * @param activity
	 * @param screenType
	 *            值为COMM_SCREEN时插屏广告，为FULL_SCREEN时全屏广告
	 */
	public InterstitialAd(String channel, Activity activity,String screenType){
		this.channel = channel;
		requestAd(null,activity, screenType, null);
	}
	
	/**
	 * 构造方法，可指定加载全屏广告或者插屏广告，监听广告加载情况
	 * @param channel
	 * @param activity
	 * @param screenType
	 *            值为COMM_SCREEN时插屏广告，为FULL_SCREEN时全屏广告
	 * @param listener
	 */
	public InterstitialAd(String channel, Activity activity, String screenType,
			InterstitialAdListener listener) {
		this.channel = channel;
		requestAd(null, activity, screenType, listener);
	}

	/**
	 * Runs on the handler's thread for message 9. It reads ad_id, width, height and show_log_id
	 * from the server reply, builds the WebView and a dialog sized for the screen type, and waits
	 * for the page to load before showing the dialog.
	 */
	private void showAd(Activity activity,JSONObject showJson,String screenType) throws PackageManager.NameNotFoundException,JSONException {
		long adId = 0;
		int width = 0;
		int height = 0;
		//从返回的json中获取广告id，宽和高，以及show_log_id
		try {
			adId = showJson.getLong("ad_id");
			width = showJson.getInt("width");
			height = showJson.getInt("height");
			showLogId = showJson.getString("show_log_id");
		} catch (Exception e) {
			e.printStackTrace();
			// If any of the four fields is missing, the method ends here with no listener callback
			// and no dialog.
			return;
		}
		//设置用于展示广告的webView
		webView = new WebView(activity);
		// JavaScript is enabled so the ad page can run script and call the interface registered
		// below under the name uniad, which holds this object's handler.
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		//关闭webView中缓存
		settings.setAppCacheEnabled(false);
		//增加接口方法,让广告页面可以回调
		webView.addJavascriptInterface(new DemoJavaScriptInterface(handler), "uniad");
		//webView加载广告页面URL,showLogId 作为参数传递给广告展示页面
		String uri = AdApi.getAdHtmlUrl(activity,adId,showLogId);
		webView.loadUrl(uri);
		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.alpha = 0.0f;
		RelativeLayout screen = new RelativeLayout(activity); // 存放广告的控件
		// For COMM_SCREEN the ad spans the display width at the height the server gave; for
		// example, a height of 320 gives a strip as wide as the screen and 320 pixels tall.
		// FULL_SCREEN uses the whole display size and ignores the server's width and height.
		if (screenType.equals(COMM_SCREEN)) { // 根据不同的广告类型，使用不同的样式
			params.width = display.getWidth(); // 固定屏幕宽度
			params.height = height;
			params.gravity = Gravity.CENTER;
			screen.addView(webView, params.width, height);
			dialog = new Dialog(activity, android.R.style.Theme_Light_Panel);
		} else if (screenType.equals(FULL_SCREEN)) {
			screen.addView(webView, display.getWidth(), display.getHeight());
			//全屏广告的大小和手机当前方向显示界面大小一致，不需要width和height
			dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		}
		dialog.setContentView(screen, params);


		//webView加载完毕后，弹出dialog
		WebViewClient client = new WebViewClient() {
			// Runs for each finished load of the ad WebView, including replacements loaded by
			// message 2, so after a switch the dialog is shown again and onAdReady fires again.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("", "onPageFinished");
				if(dialog != null){
					dialog.show();
				}				
				if(listener != null){
					listener.onAdReady(InterstitialAd.this);
				}
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.i("", "onPageStarted");				
			}

			// Links followed inside the ad open in a separate BrowserLauncher dialog; returning
			// true keeps the ad WebView on the ad page.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				BrowserLauncher opener = new BrowserLauncher();
				opener.openUrl(activity, url);
				return true;
			}
		};
		webView.setWebViewClient(client);
	}

	/**
	 * Stores the listener, checks that an active network is connected, then creates the handler
	 * and starts the first fetch. With no network it reports failure at once and creates no
	 * handler.
	 */
	private void requestAd(final String slotId,final Activity activity, final String screenType,
			final InterstitialAdListener listener) {
		// A null listener does not overwrite one that is already set; when a constructor passes
		// null, the field stays null.
		if (listener != null) {
			this.listener = listener;
		}
		try {
			final ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
			if(activeNetInfo != null && activeNetInfo.isConnected()){
				// Message codes: 0 closes the dialog, 1 handles a click, 2 loads a new ad, 9 shows
				// the first ad, -1 reports a failure text, and -2 only notifies that the ad was
				// dismissed.
				handler = new Handler() {
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							// Relies on showAd having already built the dialog.
							dialog.dismiss();
							if(InterstitialAd.this.listener != null){
								InterstitialAd.this.listener.onAdDismissed();
							}
							break;
						case 2: {
							// 在后台线程取得广告，再回到这里切换
							if (!(msg.obj instanceof JSONObject)) {
								new Thread() {
									public void run() {
										try {
											// getAdShow runs off the UI thread; if it fails, the
											// error is only logged and no switch happens.
											handler.obtainMessage(2, AdApi.getAdShow(activity, screenType,slotId,channel)).sendToTarget();
										} catch (Exception e) {
											Log.i("exception", String.valueOf(e.getMessage()));
										}
									}
								}.start();
								break;
							}
							long adId;
							int height;
							try {
								JSONObject showJson = (JSONObject) msg.obj;
								adId = showJson.getLong("ad_id");
								int width = showJson.getInt("width");
								height = showJson.getInt("height");
								showLogId = showJson.getString("show_log_id");
							} catch (Exception e) {
								Log.i("exception", String.valueOf(e.getMessage()));
								break;
							}
							// Only the new ad's height is applied; the WebView keeps filling its
							// parent's width.
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.FILL_PARENT,
									height);
							webView.setLayoutParams(params);
							try {
								String uri = AdApi.getAdHtmlUrl(activity,adId,
										showLogId);
								webView.loadUrl(uri);
								// onAdSwitch fires as soon as loadUrl is called, not when the new
								// page has finished loading.
								if(InterstitialAd.this.listener != null){
									InterstitialAd.this.listener.onAdSwitch();
								}
							} catch (Exception e) {
								Log.i("exception", String.valueOf(e.getMessage()));
							}

							break;
						}
						case 1:
							try {
								// The click payload is a JSON string with ad_id, ck_act and the
								// fields that action needs; a parse error or missing field is
								// logged and skips all remaining steps.
								String ckRs = (String) msg.obj;
								JSONObject ckJson = new JSONObject(ckRs);
								long adId = ckJson.getLong("ad_id");
								String ckAct = ckJson.getString("ck_act");
								// The click is reported and the listener is told before any action
								// runs, so both happen even if the action below fails.
								AdApi.reportClick(activity,adId, "",showLogId,ckAct);
								if(InterstitialAd.this.listener != null){
									InterstitialAd.this.listener.onAdClick(ckRs);
								}
								// ck_act picks the action: 1 opens ck_web_url in a dialog, 2
								// offers ck_apk_url for download, 3 prepares an SMS, 4 dials
								// ck_tel_reciever, and 5 offers the download only when
								// ck_app_package is not installed. Any other value does nothing
								// further.
								if ("1".equals(ckAct)) {
									String url = ckJson.getString("ck_web_url");
									BrowserLauncher opener = new BrowserLauncher();
									opener.openUrl(activity, url);
									Log.i("", url);
								} else if ("2".equals(ckAct)) {
									String url = ckJson.getString("ck_apk_url");
									ApkDownloadDialog.getInstance().showDownloadDialog(activity, url);
								} else if ("3".equals(ckAct)) {
									String smsto = ckJson.getString("ck_msg_receiver");
									String smsbody = ckJson.getString("ck_msg_cnt");
									Uri smsToUri = Uri.parse("smsto:" + smsto);
									// ACTION_SENDTO with an smsto URI opens a messaging app with
									// the recipient and body filled in, for the user to send.
									Intent mIntent = new Intent(
											Intent.ACTION_SENDTO, smsToUri);
									mIntent.putExtra("sms_body", smsbody);
									activity.startActivity(mIntent);
								} else if ("4".equals(ckAct)) {
									String tel = ckJson.getString("ck_tel_reciever");
									TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
									// getITelephony is found by reflection. If that lookup fails,
									// the method stays null, the invoke below throws, and the
									// exception is only logged.
									Class c = TelephonyManager.class;
									Method getITelephonyMethod = null;
									try {
										getITelephonyMethod = c.getDeclaredMethod("getITelephony", (Class[]) null);
										getITelephonyMethod.setAccessible(true);
									} catch (Exception ex) {
										Log.i("exception", String.valueOf(ex.getMessage()));
									}

									try {

										Object iTelephony = getITelephonyMethod.invoke(
												telephonyManager, (Object[]) null);
										Method dial = iTelephony.getClass()
												.getDeclaredMethod("dial", String.class);
										dial.invoke(iTelephony, tel);

									} catch (Exception ex) {
										Log.i("exception", String.valueOf(ex.getMessage()));
									}

								} else if("5".equals(ckAct)){
									String ckAppPackage = ckJson.getString("ck_app_package");
									boolean appInstalled = AppInstallChecker.isInstalled(activity,ckAppPackage);
									// When the package is already installed, this click leads to
									// no further action.
									if(!appInstalled){
										String url = ckJson.getString("ck_apk_url");
										ApkDownloadDialog.getInstance().showDownloadDialog(activity, url);
									}
								}
							} catch (Exception e) {
								Log.i("exception", String.valueOf(e.getMessage()));
							}
							break;
						case 9:
							// Carries the result of the first fetch; any exception from showAd is
							// logged and no listener callback follows.
							JSONObject showJson = (JSONObject)msg.obj;
							try {
								showAd(activity, showJson,screenType);
							} catch (Exception e) {
								Log.i("exception", String.valueOf(e.getMessage()));
							}
							break;
						case -1:
							String error = (String)msg.obj;
							if(InterstitialAd.this.listener != null){
								InterstitialAd.this.listener.onAdFailed(error);
							}
							break;
						case -2:
							// Unlike message 0, this case leaves the dialog alone.
							if(InterstitialAd.this.listener != null){
								InterstitialAd.this.listener.onAdDismissed();
							}
							break;
						default:
							break;
						}
					}
				};

				// The first fetch runs off the UI thread. Its result comes back through the
				// handler as message 9 when flag is "1", and otherwise as -1 with a failure text.
				new Thread() {
					public void run() {
						try {
							JSONObject showJson = AdApi.getAdShow(activity, screenType,slotId,channel);
							String flag = showJson.getString("flag");
							if(flag.equals("1")){
								Message message = new Message();
								message.what = 9;
								message.obj = showJson;
								handler.sendMessage(message);
							}else{
								Message message = new Message();
								message.what = -1;
								message.obj = "没有找到匹配的广告内容！";
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							// Network and parse errors also become message -1, so the listener
							// receives onAdFailed.
							Log.i("exception", String.valueOf(e.getMessage()));
							Message message = new Message();
							message.what = -1;
							message.obj = "获取信息内容失败！";
							handler.sendMessage(message);
						}
					}
				}.start();
			}else{
				// With no connected network, failure is reported synchronously, inside the
				// constructor.
				if(this.listener != null){
					this.listener.onAdFailed("网络不通");
				}				
			}
		} catch (Exception e) {
			// Any other exception here, such as creating a Handler on a thread without a Looper,
			// is only logged, and no listener call follows.
			Log.i("exception", String.valueOf(e.getMessage()));
		}
	}
}
