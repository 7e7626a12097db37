package com.zaltezo.tobacco;

import static com.zaltezo.tobacco.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tobacco1.activity.LoginActivity;
import com.example.tobacco1.activity.MainActivity;
import com.unicom.mobAd.AdView;
import com.unicom.speed.SpeedGaugeView;
import com.zaltezo.db.DBManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.TobaccoServer;

/**
 * 账户和设置TAB：注销、定位、初始化扫描、网络测速、广告、版本
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends TestSupport {

	/** 注销清除登录信息并打开登录页；广告替身放在adLayout中显示 */
	@Test
	public void account() {
		MainActivity main = TestSupport.login();
		View user = tab(main, R.id.menu_user, "user");
		LinearLayout ad = (LinearLayout) user.findViewById(R.id.adLayout);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertTrue(ad.getChildAt(0) instanceof AdView);
		user.findViewById(R.id.settings_account).performClick();
		// Logout clears the login info right away, starts LoginActivity and finishes the main
		// screen.
		assertNull(app.getLoginInfo());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	/** GPS优先没有位置时提示；网络优先取网络位置 */
	@Test
	public void location() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Only a network fix is simulated. GPS-first therefore ends with the failure text after
		// idle, while network-first reports 22.5 and 113.75 and sets locType to 161.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(22.5);
		fix.setLongitude(113.75);
		shadowOf(lm).simulateLocation(fix);
		View config = tab(TestSupport.login(), R.id.menu_config, "config");
		TextView loc = (TextView) config.findViewById(R.id.loc_textview);
		config.findViewById(R.id.settings_gps_first).performClick();
		assertEquals("正在定位...", loc.getText().toString());
		TestSupport.idle();
		assertEquals("无法定位，请稍后再试", loc.getText().toString());
		config.findViewById(R.id.settings_net_first).performClick();
		TestSupport.idle();
		assertEquals("纬度：22.5，经度：113.75", loc.getText().toString());
		assertEquals(161, app.locType);
	}

	/** 口令错误提示；口令正确开始扫描，没有定位不保存，有定位时保存并上传 */
	@Test
	public void initScan() throws Exception {
		MainActivity main = TestSupport.login();
		View config = tab(main, R.id.menu_config, "config");
		MainJobsTest.allowScanner(main);
		// "1111" must be refused. "8888" is accepted here, but the first accepted scan runs before
		// app.lat and app.lng are set in this test, so nothing is stored.
		enterScanPwd(config, "1111");
		waitFor(() -> "口令不正确！".equals(ShadowToast.getTextOfLatestToast()));

		enterScanPwd(config, "8888");
		MainJobsTest.scanResult(main, Activity.RESULT_OK, MainJobsTest.FIELDS);
		assertTrue(latestMessage().endsWith("您当前的位置无法定位，请先进行准确定位后再次扫描！"));
		DBManager db = new DBManager(app);
		assertEquals(0, db.queryNews(0).size());

		app.lat = 30.5;
		app.lng = 114.25;
		enterScanPwd(config, "8888");
		MainJobsTest.scanResult(main, Activity.RESULT_OK, MainJobsTest.FIELDS);
		waitFor(() -> latestMessage().endsWith("初始化扫描上传成功！"));
		// An init scan marks init_cust_loc as "1" both in the local row and in the record the
		// server received.
		assertEquals("1", db.queryNews(1).get(0).getInit_cust_loc());
		assertEquals("1", server.records.get(0).get("init_cust_loc"));

		server.stop();
		// A blank server on the same port answers 200 with no body (length -1), so entering the
		// password alone must end in the parse-error toast. It is stopped in finally so the port
		// is released even if the wait fails.
		HttpServer blank = HttpServer.create(new InetSocketAddress(TobaccoServer.PORT), 0);
		blank.createContext("/", ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		blank.start();
		try {
			enterScanPwd(config, "8888");
			waitFor(() -> "数据解析异常".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			blank.stop(0);
		}
	}

	/** 测速下载服务器的文件，显示速度并上传结果；停止、关闭；没有存储卡时提示 */
	@Test
	public void speedTest() throws Exception {
		View config = tab(TestSupport.login(), R.id.menu_config, "config");
		// With storage removed, pressing start closes the dialog and shows the SD card toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		config.findViewById(R.id.net_speed).performClick();
		Dialog speed = ShadowDialog.getLatestDialog();
		View start = find(speed, "开始");
		start.performClick();
		waitFor(() -> !speed.isShowing());
		assertEquals("无法进行网络测速，请检查SD卡是否挂载", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		config.findViewById(R.id.net_speed).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The label goes from 开始 to 停止 while a run is active and to 重试 when it ends.
		TextView button = (TextView) find(dialog, "开始");
		button.performClick();
		assertEquals("停止", button.getText().toString());
		waitFor(() -> "重试".equals(button.getText().toString()));
		assertTrue(latestMessage().startsWith("您当前的网络带宽："));
		assertTrue(find(dialog, "平均速度") != null);
		// The gauge is the first child of the dialog layout. needleAngle is read by reflection and
		// must exceed 60 after a measured run, and one speed result is posted to the server.
		ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		SpeedGaugeView gauge = (SpeedGaugeView) layout.getChildAt(0);
		Field angle = SpeedGaugeView.class.getDeclaredField("needleAngle");
		angle.setAccessible(true);
		assertTrue(angle.getFloat(gauge) > 60);
		waitFor(() -> server.speeds.size() == 1);

		// The two clicks start a second run and stop it at once. The two files in unicom/dn then
		// differ in size, showing the stopped download was cut short.
		button.performClick();
		button.performClick();
		waitFor(() -> "重试".equals(button.getText().toString()));
		File[] files = new File(Environment.getExternalStorageDirectory(), "unicom/dn").listFiles();
		assertEquals(2, files.length);
		assertTrue(Math.min(files[0].length(), files[1].length()) < Math.max(files[0].length(), files[1].length()));

		find(dialog, "关闭").performClick();
		assertFalse(dialog.isShowing());
	}

	/** 广告替身回答没有广告；显示版本名，检查更新 */
	@Test
	public void adsAndVersion() throws Exception {
		View config = tab(TestSupport.login(), R.id.menu_config, "config");
		config.findViewById(R.id.ad_1).performClick();
		config.findViewById(R.id.ad_2).performClick();
		Thread.sleep(200);
		TestSupport.idle();
		assertNull(ShadowDialog.getLatestDialog());

		assertEquals("V1.0", ((TextView) config.findViewById(R.id.version_name)).getText().toString());
		config.findViewById(R.id.version_update).performClick();
		waitFor(() -> "您当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static View tab(MainActivity main, int menu, String tag) {
		main.findViewById(menu).performClick();
		TestSupport.idle();
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static void enterScanPwd(View config, String pwd) {
		config.findViewById(R.id.settings_init_scan).performClick();
		// The password dialog's custom view is the EditText the password is typed into.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(pwd);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
	}

	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** 对话框中含这段文字的控件 */
	private static View find(Dialog dialog, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case. The
		// first match is returned, or null when none is found.
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}
}
