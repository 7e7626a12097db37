/*
 * On a click, sets the tester's cancelled flag, which stops any running download loop, and
 * dismisses the speed dialog.
 */
package com.unicom.speed;

import android.view.View;

/**
 * 测速关闭按钮点击处理器，为网络测速页面返回按钮添加点击响应
 * 
 */
final class DismissClickListener implements View.OnClickListener {
	private SpeedTester owner;

	DismissClickListener(SpeedTester client) {
		this.owner = client;
	}

	public final void onClick(View v) {
		owner.cancelled = true;
		owner.speedDialog.dismiss();
	}
}
