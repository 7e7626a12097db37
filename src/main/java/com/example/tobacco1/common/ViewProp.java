/*
 * Captures a view's screen position as its bottom-left corner: x is the left edge, y the top plus
 * the view's height.
 */
package com.example.tobacco1.common;

import android.view.View;

public class ViewProp {
	// 左下角坐标
	public int x;
	public int y;

	public static ViewProp getInstance(View view) {
		ViewProp vp = new ViewProp();
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		vp.x = location[0];
		vp.y = location[1] + view.getHeight();
		return vp;
	}
}
