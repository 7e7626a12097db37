/*
 * Shows the account screen, with a control that logs in or out, and an ad banner. onCreateView
 * inflates the layout, RoboGuice fills the two view fields from it, and onActivityCreated then
 * wires the click handler and attaches a new ad view to the ad container. The lifecycle overrides
 * other than these two only call through to the superclass.
 */
package com.example.tobacco1.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.unicom.mobAd.AdView;
import com.unicom.mobAd.AdViewListener;
import com.zaltezo.tobacco.R;
import com.zaltezo.utils.UIHelper;

import roboguice.inject.InjectView;

public class AccountFragment  extends RoboSherlockFragment{
	
	/**
	 * Filled by RoboGuice from the inflated layout, so it is only read after onCreateView has
	 * returned.
	 */
	@InjectView(R.id.settings_account)
    private View settings_account;
	
	@InjectView(R.id.adLayout)
	private LinearLayout adLayout;

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	settings_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.loginOrLogout(getActivity());
				// Closes the hosting activity right after the login or logout call.
				getActivity().finish();
			}
		});
    	
		
		// Every callback only writes a warning log with an empty tag; ad events change no state
		// here.
		AdViewListener adViewListener = new AdViewListener(){

	        @Override
	        public void onAdDismissed() {
	            Log.w("", "onAdDismissed");
	        }

	        @Override
	        public void onAdClick(String info) {
	            Log.w("", "onAdClick:" + info);
	        }

	        @Override
	        public void onAdFailed(String reason) {
	            Log.w("", "onAdFailed:" + reason);
	        }

	        @Override
	        public void onAdReady(AdView readyAdView) {
	            Log.w("", "onAdReady");
	        }

	        @Override
	        public void onAdShow(AdView shownAdView) {
	            Log.w("", "onAdShow");
	        }

			@Override
			public void onAdSwitch() {
				 Log.w("", "onAdSwitch");
			}
		};
		
        // A new AdView is created and added on each call, so the container gains one per activity
        // creation.
        final AdView adView = new AdView(getActivity(), adViewListener);
		adLayout.addView(adView);
		adLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager.
        return inflater.inflate(R.layout.account_fragment,
        		container, false);//布局


    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
