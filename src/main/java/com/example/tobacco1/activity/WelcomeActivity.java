/*
 * Splash screen that sends a broadcast, then shows a full-screen interstitial ad. It moves on to
 * LoginActivity once the ad either fails or is dismissed.
 */
package com.example.tobacco1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unicom.mobAd.InterstitialAd;
import com.unicom.mobAd.InterstitialAdListener;
import com.zaltezo.tobacco.R;

public class WelcomeActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		
		//发送后台广播
		System.out.println(1234);
		Intent it = new Intent("com.unicom.service.BootReceiver"); 
		// An implicit broadcast carrying this action string; only receivers registered for that
		// action get it.
		sendBroadcast(it);
		
		//插屏广告
		InterstitialAdListener listener = new InterstitialAdListener() {

			@Override
			public void onAdShow(InterstitialAd adView) {
				Log.w("", "onAdShow");
			}

			@Override
			public void onAdReady(InterstitialAd adView) {
				Log.w("", "onAdReady");
			}

			@Override
			public void onAdFailed(String reason) {
				Log.w("", "onAdFailed:" + reason);

				// Finishing first takes the splash off the back stack, so Back from the login
				// screen does not return here; onAdDismissed does the same.
				WelcomeActivity.this.finish();
				Intent it = new Intent(WelcomeActivity.this,LoginActivity.class);
				startActivity(it);
			}

			@Override
			public void onAdDismissed() {
				Log.w("", "onAdDismissed");
				
				WelcomeActivity.this.finish();
				Intent it = new Intent(WelcomeActivity.this,LoginActivity.class);
				startActivity(it);
			}

			@Override
			public void onAdClick(String info) {
				Log.w("", "onAdClick:" + info);
			}

			@Override
			public void onAdSwitch() {
				Log.w("", "onAdSwitch");
			}

		};

		// The ad object is not kept; the listener alone drives navigation, so login opens only
		// when onAdFailed or onAdDismissed is called.
		new InterstitialAd(this, "FULLSCREEN", listener);
	}

}
