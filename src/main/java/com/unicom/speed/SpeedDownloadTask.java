/*
 * Downloads a speed-test resource for at most 15 seconds into a file named by timestamp under
 * external storage. It writes byte count, timestamps and progress into fields of the shared
 * SpeedTester and signals the tester's handler with codes. Code 1 refreshes the shown speed. Codes
 * 2 (done) and 3 (cancelled) end the test with a result. Code 0 means storage is not mounted, and
 * code 4 carries an error text in obj. The loop reads the tester's cancelled flag on every pass,
 * so the click and cancel listeners can stop it.
 */
package com.unicom.speed;

import android.os.Environment;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 测速下载任务，用于下载指定的资源文件，计算下载速度
 */
final class SpeedDownloadTask implements Runnable {

	private SpeedTester owner;

	SpeedDownloadTask(SpeedTester tester) {
		this.owner = tester;
	}

	public final void run() {
		try {
			// The current time in milliseconds becomes the name of the file the data is saved to.
			String downloadFile = "" + System.currentTimeMillis();
			HttpURLConnection connection = null;

			// 检查SD卡是否可读
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				owner.downloadDir = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/unicom/dn/";
				File fileStored = new File(owner.downloadDir);
				if (!fileStored.exists()) {
					fileStored.mkdirs();
				}
				owner.downloadPath = (owner.downloadDir + downloadFile);
			}

			// downloadPath is set only when external storage is mounted; otherwise code 0 is sent.
			if ((owner.downloadPath != null) && (owner.downloadPath != "")) {
				downloadFile = owner.downloadPath;
				File file = new File(downloadFile);
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				/*
				 * 创建文件输出流对象，用于文件下载
				 */

				String url = null;
				try {
					// If fetching the URL fails, the error is logged and url stays null, which
					// leads to the code-4 report below.
					url = SpeedApi.fetchSpeedUrl(owner.context);
				} catch(Exception e) {
					Log.e("exception", String.valueOf(e.getMessage()));
				}
				
				//如果获取到的资源连接为空，则立即返回
				if( url == null || "".equals(url) ) {
					Message errorMsg = new Message();
					errorMsg.what = 4;
					errorMsg.obj = "测速失败：没有获取到测试数据源！";
					owner.handler.sendMessage(errorMsg);
					fileOutputStream.close();
					return ;
				}

				//创建UrlConnection对象
				connection = (HttpURLConnection) new URL(url).openConnection();
				
				//连接指定的资源
				connection.connect();

				//获取网络连接上对应文件的输入流
				connection.getContentLength();
				InputStream inputStream = connection.getInputStream();

				Log.w("fn:", URLDecoder.decode(connection.getURL().toString(),
						"UTF-8"));

				// Both timestamps start together; lastTime moves forward at each report, and the
				// handler divides bytesTotal by lastTime - startTime.
				owner.startTime = owner.lastTime = System.currentTimeMillis();

				int received = 0;
				byte[] receiveData = new byte[1024];
				while (true) {
					int readSize = inputStream.read(receiveData);
					received += readSize;
					owner.bytesTotal = received;
					long timeNow = System.currentTimeMillis();
					long elapsed = timeNow - owner.startTime;
					// 测速时长为15秒，按已用时间计算进度
					owner.progress = (int) (elapsed / 15000.0 * 100.0) + 1;
					// Progress is elapsed/15000*100+1, so at 7500 ms it is 51; once 15 seconds
					// pass, a final refresh (1) and then completion (2) are sent.
					if (elapsed >= 15000L) {
						owner.lastTime = timeNow;
						owner.handler.sendEmptyMessage(1);
						owner.handler.sendEmptyMessage(2);
						break;
					}
					// Refresh messages go out at most once per 100 ms of wall time.
					if (timeNow - owner.lastTime >= 100) {
						owner.lastTime = timeNow;
						owner.handler.sendEmptyMessage(1);
					}
					// A read of 0 or -1 ends the loop as complete before anything is written for
					// that pass.
					if (readSize <= 0) {
						owner.lastTime = timeNow;
						owner.handler.sendEmptyMessage(2);
						break;
					}
					// A cancel seen here discards the chunk just read, because the write comes
					// after this check.
					if (owner.cancelled) {
						owner.lastTime = timeNow;
						owner.handler.sendEmptyMessage(3);
						break;
					}
					fileOutputStream.write(receiveData, 0, readSize);
				}

				fileOutputStream.close();
				inputStream.close();
			} else {
				owner.handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			// Any exception during setup or transfer, such as a file or connection error, is
			// reported as code 4 with a network message.
			Log.e("exception", String.valueOf(e.getMessage()));
			Message errorMsg = new Message();
			errorMsg.what = 4;
			errorMsg.obj = "测速停止：网络出现问题！";
			owner.handler.sendMessage(errorMsg);
		}
	}
}
