/*
 * 替代品：百度定位SDK的LocationClient，改用Android的LocationManager取得位置。
 * 只有本应用调用的成员。
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private Context context;
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * 取GPS或网络的最新位置，稍后在主线程交给监听者；没有位置时locType为62
	 */
	public void requestLocation() {
		if (!started || listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				boolean gps = option.getPriority() == LocationClientOption.GpsFirst;
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				Location l = lm.getLastKnownLocation(gps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
				BDLocation location = new BDLocation();
				if (l == null) {
					location.locType = 62;
				} else {
					location.latitude = l.getLatitude();
					location.longitude = l.getLongitude();
					location.locType = gps ? 61 : 161;
				}
				listener.onReceiveLocation(location);
			}
		});
	}
}
