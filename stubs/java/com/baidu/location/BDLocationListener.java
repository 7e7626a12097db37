/*
 * 替代品：百度定位SDK的定位结果监听接口。
 */
package com.baidu.location;

public interface BDLocationListener {
	public void onReceiveLocation(BDLocation location);
}
