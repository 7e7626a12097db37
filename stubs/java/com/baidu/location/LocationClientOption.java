/*
 * 替代品：百度定位SDK的定位选项，只有优先使用GPS或网络一项。
 */
package com.baidu.location;

public class LocationClientOption {
	public static final int GpsFirst = 1;
	public static final int NetWorkFirst = 2;

	private int priority = NetWorkFirst;

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}
}
