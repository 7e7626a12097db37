/*
 * 替代品：百度定位SDK的定位结果。locType 61 GPS，161 网络，62 无法定位。
 */
package com.baidu.location;

public class BDLocation {
	double latitude;
	double longitude;
	int locType;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}
}
