/*
 * Application-wide state. One location client is created in onCreate, and each loc call asks it
 * for a fix. Results arrive later in the inner listener, which keeps the last good fix in public
 * fields and can show it in mTv. The logged-in user is held in memory between saveLoginInfo and
 * cleanLoginInfo. getNewsList reads scan records from the local database in fixed pages of 20.
 */
package com.example.tobacco1;

import android.app.Application;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zaltezo.app.AppException;
import com.zaltezo.bean.News;
import com.zaltezo.bean.NewsList;
import com.zaltezo.bean.User;
import com.zaltezo.db.DBManager;

import java.util.List;

/**
 * 全局应用程序类：保存登录信息和定位结果
 */
public class YsqApplication extends Application {

	/**
	 * Created and given its listener once in onCreate, so every later loc call reuses the same
	 * client and listener.
	 */
	public LocationClient mLocationClient;
	/** 显示定位结果的控件 */
	public TextView mTv;
	/**
	 * lat, lng and locType change only on a successful fix; a failed request leaves the previous
	 * values in place.
	 */
	public double lat;
	public double lng;
	public int locType;

	private User loginInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	/**
	 * 定位
	 * 
	 * @param type 61 GPS优先，161 网络优先
	 */
	public void loc(int type) {
		LocationClientOption option = new LocationClientOption();
		// Only 61 selects GPS first; any other value, not just 161, falls back to network first.
		option.setPriority(type == 61 ? LocationClientOption.GpsFirst : LocationClientOption.NetWorkFirst);
		mLocationClient.setLocOption(option);
		// A client that is already running is not started again, but requestLocation still asks
		// for a fresh fix either way.
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		mLocationClient.requestLocation();
	}

	public User getLoginInfo() {
		return loginInfo;
	}

	public void saveLoginInfo(User user) {
		// Held only in this object, so it lasts as long as the process does.
		loginInfo = user;
	}

	public void cleanLoginInfo() {
		loginInfo = null;
	}

	/**
	 * 本地扫描记录，每页20条
	 */
	public NewsList getNewsList(int catalog, int pageIndex, int sel1, int sel2, int sel3) throws AppException {
		// The page size is fixed at 20 and the filters pass straight through; the third NewsList
		// argument is this page's row count.
		List<News> list = new DBManager(this).queryNews(pageIndex, 20, sel1, sel2, sel3);
		return new NewsList(catalog, 20, list.size(), list);
	}

	/**
	 * 定位结果：61 GPS定位，161 网络定位，其它为定位失败
	 */
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			String text;
			if (location.getLocType() == 61 || location.getLocType() == 161) {
				lat = location.getLatitude();
				lng = location.getLongitude();
				locType = location.getLocType();
				text = "纬度：" + lat + "，经度：" + lng;
			} else {
				text = "无法定位，请稍后再试";
			}
			// mTv may be null, and then only the fields are updated.
			if (mTv != null) {
				mTv.setText(text);
			}
		}
	}
}
