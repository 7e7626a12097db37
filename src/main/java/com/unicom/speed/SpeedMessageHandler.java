/*
 * Turns the download task's codes into UI changes on the shared SpeedTester. Code 1 updates the
 * progress bar, speed text, gauge and listener. Codes 2 and 3 set the button to retry, notify the
 * listener, show the average rate and start an upload of it. Code 0 closes the dialog with a
 * storage message, and code 4 shows the text carried in obj. Any exception thrown while handling
 * is swallowed.
 */
package com.unicom.speed;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

/** 
 * 测速消息处理器，用于处理测速过程中的不同消息，并更新UI
 *
 */
final class SpeedMessageHandler extends Handler {

	private SpeedTester owner;
	
	SpeedMessageHandler(SpeedTester tester) {
		this.owner = tester;
	}

	public final void handleMessage(Message msg) {
		try {
			String speedText;
			switch (msg.what) {
			case 1:
				owner.progressBar.setProgress(owner.progress);
				// Milliseconds since the download started.
				long timeDiff = owner.lastTime - owner.startTime;
				speedText = "";
				if (timeDiff != 0) {
					// Bytes / 1048576 / ms * 1000 * 8 gives megabits per second; for example,
					// 2621440 bytes in 2000 ms is 1.25 MB/s, times 8, which is 10.
					float speed = (float) ((float) owner.bytesTotal / 1048576.0 / (owner.lastTime - owner.startTime) * 1000.0) * 8f;
					speedText = owner.speedFormat.format(speed) + "MBps";
					owner.speed = speed;
					if( owner.listener != null ) {
						owner.listener.onUpdateSpeed(owner.speed);
					}
					owner.speedView.setSpeed(speed);
				}
				owner.resultText.setText("等待15秒... \r\n持续时间：" + (timeDiff / 1000) + "秒    平均速度：" + speedText);
				break;
			case 2:
			case 3:
				owner.startButton.setText("重试");
				if( owner.listener != null ) {
					owner.listener.onClose(owner.speed);
				}
				// Only a run with elapsed time and received bytes shows the result dialog and
				// starts the upload.
				if (owner.lastTime - owner.startTime != 0 && owner.bytesTotal > 0) {
					float allSpeed = (float) ((float) owner.bytesTotal / 1048576.0 / (owner.lastTime - owner.startTime) * 1000.0) * 8f;
					speedText = owner.speedFormat.format(allSpeed) + "MBps";
					AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
					builder.setTitle("系统提示");
					builder.setMessage("您当前的网络带宽：" + speedText + "！");
					builder.setPositiveButton("确定", null);
					owner.waitDialog = builder.create();
					owner.waitDialog.show();

					if ((owner.lastTime - owner.startTime) != 0) {
						// The uploaded figure is in kilobytes per second rather than the value
						// shown; the same 2621440 bytes in 2000 ms gives 1280.
						float upSpeed = (float) ((float) owner.bytesTotal / 1024.0 / (owner.lastTime - owner.startTime) * 1000.0);
						try {
							new UploadSpeedTask(owner.context, upSpeed).start();
						} catch(Exception e) {
							Log.e("exception", e.getMessage());
						}
					}
				}
				break;
			case 0:
				owner.speedDialog.dismiss();
				Toast.makeText(owner.context, "无法进行网络测速，请检查SD卡是否挂载", 3000).show();
				break;
			case 4:
				owner.startButton.setText("重试");
				String errInfo = (String)msg.obj;
				Toast.makeText(owner.context, errInfo, 3000).show();
			}
		} catch (Exception e) {
			
		}
	}
}
