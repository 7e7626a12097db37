/*
 * Treats the start button's label as the test state: "开始" or "重试" clears the cancelled flag and
 * starts a new test, and "停止" sets the flag so the running download loop stops; any other label
 * does nothing.
 */
package com.unicom.speed;

import android.view.View;

/**
 * 下载按钮点击处理器，为网络测速页面下载按钮添加点击响应<br/>
 *  
 * <ol> 
 * <h2>功能说明信息</h2>
 * <li>处理下载按钮的点击事件，在当前测速关闭时，开始进行网络测速</li>
 * <li>在测速需要停止时，将设置中断标志</li>
 * </ol> 
 *
 */
final class StartStopClickListener implements View.OnClickListener {
	private SpeedTester owner;

	StartStopClickListener(SpeedTester client) {
		this.owner = client;
	}

	public final void onClick(View view) {
		//如果当前按钮显示为开始，或者为重试，表示当前为未测速状态，直接发起网络测速请求
		if (owner.startButton.getText().equals("开始") || owner.startButton.getText().equals("重试")) {
			owner.cancelled = false;
			owner.startTest();
		//如果当前按钮显示为停止，表示正在进行网络测速，应当据此设置测速中断标志，并停止测速
		} else if (owner.startButton.getText().equals("停止")) {
			owner.cancelled = true;
		}
	}
}
