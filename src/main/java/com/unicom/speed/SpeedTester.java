/*
 * Shared state of one speed test, used by the message handler, the button listeners and the
 * download task. startTest resets the counters and views, then runs the download on a new thread.
 */
package com.unicom.speed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 网络测速的状态，由下载任务、消息处理器和按钮监听器共用
 */
final class SpeedTester {
	Context context;
	Handler handler;
	SpeedListener listener;

	Dialog speedDialog;
	AlertDialog waitDialog;
	SpeedGaugeView speedView;
	ProgressBar progressBar;
	TextView resultText;
	Button startButton;

	/**
	 * Formats a speed with two decimals, e.g. 1.5 becomes "1.50".
	 */
	DecimalFormat speedFormat = new DecimalFormat("0.00");
	/** 测速中断标志 */
	volatile boolean cancelled;
	/** 下载目录 */
	String downloadDir;
	/** 下载文件 */
	String downloadPath;
	/** 开始时间 */
	long startTime;
	long lastTime;
	long bytesTotal;
	/** 进度，0~100 */
	int progress;
	float speed;

	SpeedTester(Context context) {
		this.context = context;
		// The handler is tied to the looper of the thread that builds the dialog, which is the
		// thread SpeedCtl runs on.
		this.handler = new SpeedMessageHandler(this);
	}

	/**
	 * 开始测速，下载在后台线程进行
	 */
	void startTest() {
		// Changes views, so startTest must run on the UI thread after SpeedCtl has filled in the
		// view fields.
		startButton.setText("停止");
		bytesTotal = 0;
		speed = 0;
		progress = 0;
		progressBar.setProgress(0);
		speedView.setSpeed(0);
		resultText.setText("正在连接...");
		new Thread(new SpeedDownloadTask(this)).start();
	}
}
