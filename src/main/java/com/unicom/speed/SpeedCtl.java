/*
 * The constructor builds and at once shows the speed-test dialog: a gauge, a 0–100 progress bar, a
 * result line and start/close buttons, stacked vertically. Each view is stored in one shared
 * SpeedTester. The button and cancel listeners get that same tester, so they all work on one test
 * state.
 */
package com.unicom.speed;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 网络测速对话框：表盘、进度条、结果和开始/关闭按钮
 */
public class SpeedCtl {

	public SpeedCtl(Activity activity) {
		SpeedTester tester = new SpeedTester(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 10, 10, 10);

		tester.speedView = new SpeedGaugeView(activity);
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		// The gauge fills the full width, and its height is three quarters of the screen width;
		// for example, a screen 1080 pixels wide gives a gauge 810 pixels high.
		layout.addView(tester.speedView, LinearLayout.LayoutParams.MATCH_PARENT, width * 3 / 4);

		tester.progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		tester.progressBar.setMax(100);
		layout.addView(tester.progressBar);

		tester.resultText = new TextView(activity);
		tester.resultText.setText("测速约需15秒");
		layout.addView(tester.resultText);

		LinearLayout buttons = new LinearLayout(activity);
		tester.startButton = new Button(activity);
		tester.startButton.setText("开始");
		tester.startButton.setOnClickListener(new StartStopClickListener(tester));
		// Both buttons have zero width and weight 1, so they split the row into two equal halves.
		buttons.addView(tester.startButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button close = new Button(activity);
		close.setText("关闭");
		close.setOnClickListener(new DismissClickListener(tester));
		buttons.addView(close, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);

		tester.speedDialog = new Dialog(activity);
		tester.speedDialog.setTitle("网络测速");
		tester.speedDialog.setContentView(layout);
		tester.speedDialog.setOnCancelListener(new DialogCancelListener(tester));
		tester.speedDialog.show();
	}
}
