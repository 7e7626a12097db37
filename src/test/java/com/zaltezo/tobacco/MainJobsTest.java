/*
 * Robolectric tests that drive MainActivity's tab switching and the deals list, which reads from a
 * local DBManager database. Each test seeds rows through the db field with the news builder, logs
 * in through TestSupport, reaches the "deals" fragment's view with dealsView, and uses waitFor
 * until background loads reach the UI. allowScanner and scanResult stand in for the external
 * barcode scanner. allowScanner must run before the scan button is clicked so the scan intent
 * resolves, and scanResult then answers the activity that was started. Both are static so
 * SettingsJobsTest can reuse them.
 */
package com.zaltezo.tobacco;

import static com.zaltezo.tobacco.TestSupport.rows;
import static com.zaltezo.tobacco.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tobacco1.activity.DealListFragment;
import com.example.tobacco1.activity.MainActivity;
import com.example.tobacco1.activity.PopupCategory;
import com.example.tobacco1.entity.CategoryEntity;
import com.example.tobacco1.views.DealPullToRefreshListView;
import com.zaltezo.bean.News;
import com.zaltezo.bean.User;
import com.zaltezo.db.DBManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * 主界面和本地扫描记录：TAB、记录列表、筛选、扫描、手工上传
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest extends TestSupport {
	/**
	 * Scan payload of nine "~"-separated fields. The scan test expects the first two to appear as
	 * customer code and name, and the seventh to reach the server as busi_yt. SettingsJobsTest
	 * reuses it for the init-scan path.
	 */
	static final String FIELDS = "C1~店一~L1~王五~13800000000~解放路1号~便利店~2027-12-31~420100199001010011";
	/**
	 * Opened against the same application the activities use, so rows added here are what the
	 * deals fragment later queries.
	 */
	private DBManager db;

	@Before
	public void setUp() {
		db = new DBManager(app);
	}

	/** 四个TAB的标题和状态，重建后显示原TAB，启动时定位，返回键询问退出 */
	@Test
	public void tabs() {
		// The GPS provider is enabled and given a fix before the activity is built, because the
		// startup location result is asserted right after setup.
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(114.25);
		shadowOf(lm).simulateLocation(fix);
		app.saveLoginInfo(new User("zhangsan", "张三"));
		// setup() runs create, start and resume. The login info saved just before makes the deals
		// title use the stored display name.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Both application fields are compared with the values expected once the simulated GPS fix
		// has been delivered during setup.
		assertEquals(61, app.locType);
		assertEquals(114.25, app.lng, 0);

		MainActivity main = controller.get();
		// Parallel arrays: index i pairs a menu view with its fragment tag and expected action bar
		// title. The order ends on deals, so near must be hidden afterwards.
		int[] menus = { R.id.menu_near, R.id.menu_user, R.id.menu_config, R.id.menu_deals };
		String[] tags = { "near", "user", "config", "deals" };
		String[] titles = { "查询", "我的账户", "设置", "张三的工作" };
		for (int i = 0; i < menus.length; i++) {
			main.findViewById(menus[i]).performClick();
			TestSupport.idle();
			assertEquals(titles[i], main.getSupportActionBar().getTitle());
			assertTrue(main.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
			assertFalse(main.findViewById(menus[i]).isEnabled());
		}
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("near").isHidden());
		// Collects StatService log lines that start with onEventEnd. The last one must close the
		// config event, because config was the tab left when deals was opened.
		List<String> ends = ShadowLog.getLogsForTag("StatService").stream().map(l -> l.msg)
				.filter(m -> m.startsWith("onEventEnd")).collect(Collectors.toList());
		assertEquals("onEventEnd event002 config", ends.get(ends.size() - 1));

		// Text typed into near that survives a trip through another tab shows the fragment is
		// hidden and shown, not replaced; assertSame checks it is the same instance.
		main.findViewById(R.id.menu_near).performClick();
		TestSupport.idle();
		Fragment near = main.getSupportFragmentManager().findFragmentByTag("near");
		((EditText) near.getView().findViewById(R.id.qry_cust_code)).setText("C9");
		main.findViewById(R.id.menu_config).performClick();
		main.findViewById(R.id.menu_near).performClick();
		TestSupport.idle();
		assertSame(near, main.getSupportFragmentManager().findFragmentByTag("near"));
		assertEquals("C9", ((EditText) near.getView().findViewById(R.id.qry_cust_code)).getText().toString());

		// The user tab is chosen before recreate so the test can check that the restored activity
		// shows that tab rather than falling back to deals.
		main.findViewById(R.id.menu_user).performClick();
		controller.recreate();
		TestSupport.idle();
		main = controller.get();
		assertEquals("我的账户", main.getSupportActionBar().getTitle());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("user").isVisible());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("deals").isHidden());

		// A full back press (down, then up) must only raise the exit question. isFinishing stays
		// false until the positive button is clicked.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(exit).getMessage().toString());
		assertFalse(main.isFinishing());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertTrue(main.isFinishing());
	}

	/** 没有记录时显示空视图 */
	@Test
	public void dealsEmpty() {
		// With an empty database the empty view must become visible while the list itself is gone.
		View deals = dealsView(TestSupport.login());
		waitFor(() -> deals.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, deals.findViewById(R.id.deal_list).getVisibility());
	}

	/** 每页20条，"更多"加载下一页，最后一页去掉"更多"；下拉刷新把新记录加在最前 */
	@Test
	public void dealsPages() {
		// Builds 25 rows with times 08:00:00 to 08:00:24 so their order is fixed. 25 is one full
		// page of 20 plus 5.
		for (int i = 0; i < 25; i++) {
			db.add(news("r" + i, "店" + i, String.format("2026-01-01 08:00:%02d", i), 0));
		}
		MainActivity main = TestSupport.login();
		DealListFragment fragment = (DealListFragment) main.getSupportFragmentManager().findFragmentByTag("deals");
		View deals = fragment.getView();
		DealPullToRefreshListView list = (DealPullToRefreshListView) deals.findViewById(R.id.deal_list);
		waitFor(() -> rows(deals) == 20);
		// While more pages remain the list has 2 footers. After the second load brings 25 rows it
		// drops to 1, showing the "more" footer was removed.
		assertEquals(2, footers(list));
		list.getMoreText().performClick();
		waitFor(() -> rows(deals) == 25);
		assertEquals(1, footers(list));
		assertEquals("数据全部加载完成，没有更多数据！", ShadowToast.getTextOfLatestToast());

		// This row is dated a day after all 25 others, so refreshing must put it first. onRefresh
		// is called directly instead of simulating a drag.
		db.add(news("new", "新店", "2026-01-02 08:00:00", 0));
		fragment.onRefresh(list);
		waitFor(() -> rows(deals) == 26);
		assertEquals("新店", firstRow(list).getCust_name());
	}

	/** 排序、本日扫描、未上传数据的选择写在按钮上并按条件重新加载 */
	@Test
	public void filters() {
		// Current time, in the same format as stored bar_time, so rows 1 and 2 count as scanned
		// today while row 3 from 2000 does not.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		db.add(news("1", "B", now, 0));
		db.add(news("2", "C", now, 1));
		db.add(news("3", "A", "2000-01-01 08:00:00", 0));
		MainActivity main = TestSupport.login();
		View deals = dealsView(main);
		ListView list = ((DealPullToRefreshListView) deals.findViewById(R.id.deal_list)).getRefreshableView();
		waitFor(() -> rows(deals) == 3);

		// Sort item 3 puts "A" first. Category item 1 then keeps today's rows B and C (2 rows),
		// and distance item 1 keeps only up_status 0 among them, leaving B. The filters therefore
		// combine.
		ServerJobsTest.pick(main, deals, R.id.sort, 3);
		waitFor(() -> "A".equals(firstRow(list).getCust_name()));
		assertEquals("按客户升序", ((Button) deals.findViewById(R.id.sort)).getText().toString());
		ServerJobsTest.pick(main, deals, R.id.category, 1);
		waitFor(() -> rows(deals) == 2);
		assertEquals("本日扫描", ((Button) deals.findViewById(R.id.category)).getText().toString());
		ServerJobsTest.pick(main, deals, R.id.distance, 1);
		waitFor(() -> rows(deals) == 1);
		assertEquals("B", firstRow(list).getCust_name());
		assertEquals("未上传数据", ((Button) deals.findViewById(R.id.distance)).getText().toString());
	}

	/** 子分类的选择也回到列表；没有数量的行不显示重用行的数量 */
	@Test
	public void categoryChild() {
		// Builds the popup's data by hand: root has one child and count 5, while noCount has count
		// -1.
		MainActivity main = TestSupport.login();
		CategoryEntity root = new CategoryEntity();
		root.setName("排序");
		root.setCount(5);
		CategoryEntity child = new CategoryEntity();
		child.setType(3);
		child.setSeq(1);
		child.setName("按时间升序");
		root.getChildList().add(child);
		CategoryEntity noCount = new CategoryEntity();
		noCount.setCount(-1);
		PopupCategory popup = new PopupCategory();
		popup.dataList = Arrays.asList(root, noCount);
		popup.setTargetFragment(main.getSupportFragmentManager().findFragmentByTag("deals"), 1);
		popup.show(main.getSupportFragmentManager(), "filter_popup");
		TestSupport.idle();
		ListView rootList = (ListView) popup.getView().findViewById(R.id.rootcategory);
		// Row 0 is inflated fresh and then passed as convertView for row 1. The count text must be
		// cleared, not keep the "5" from the recycled row.
		View row = rootList.getAdapter().getView(0, null, rootList);
		View reused = rootList.getAdapter().getView(1, row, rootList);
		assertEquals("", ((TextView) reused.findViewById(R.id.count)).getText().toString());

		// Clicking a root that has children opens the child list instead of closing. Picking the
		// child closes the popup and writes the child's name on the target fragment's sort button.
		rootList.performItemClick(rootList.getAdapter().getView(0, null, rootList), 0, 0);
		ListView childList = (ListView) popup.getView().findViewById(R.id.childcategory);
		childList.performItemClick(childList.getAdapter().getView(0, null, childList), 0, 0);
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("filter_popup") == null);
		assertEquals("按时间升序", ((Button) dealsView(main).findViewById(R.id.sort)).getText().toString());
	}

	/** 九段内容保存、上传并显示；其它内容无效；没有内容时扫描失败 */
	@Test
	public void scan() {
		// Location is set directly on the application fields so the scan can be saved. The
		// no-location case is covered by SettingsJobsTest.
		app.lat = 30.5;
		app.lng = 114.25;
		MainActivity main = TestSupport.login();
		View deals = dealsView(main);
		allowScanner(main);
		deals.findViewById(R.id.scan_qr_code).performClick();
		scanResult(main, Activity.RESULT_OK, FIELDS);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The message starts with the decoded customer fields and ends with the coordinates taken
		// from app.lat and app.lng.
		assertTrue(message.startsWith("扫描成功！\n客户编码：C1\n客户名称：店一\n"));
		assertTrue(message.endsWith("纬度：30.5，经度：114.25"));
		waitFor(() -> db.queryNews(1).size() == 1);
		assertEquals("zhangsan", db.queryNews(1).get(0).getLogin_name());
		assertEquals("便利店", server.records.get(0).get("busi_yt"));

		deals.findViewById(R.id.scan_qr_code).performClick();
		// Two fields are fewer than nine, so the content is rejected and echoed back in the
		// message.
		scanResult(main, Activity.RESULT_OK, "C2~店二");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("您扫描的二维码内容不符合规定（无效），扫描到内容：C2~店二"));
		deals.findViewById(R.id.scan_qr_code).performClick();
		// A cancelled scan comes back with no data intent and must show the failed-scan string.
		scanResult(main, Activity.RESULT_CANCELED, null);
		assertEquals(app.getString(R.string.result_failed_why),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Only the first scan produced a row, whichever upload status it now has.
		assertEquals(1, db.queryNews(0).size() + db.queryNews(1).size());
	}

	/** 手工上传所有未上传记录；服务器不应答时提示，按钮复原 */
	@Test
	public void manualUpload() {
		// Two pending rows (status 0) and one already uploaded (1). Only the two pending rows may
		// be sent.
		db.add(news("1", "A", "2026-01-01 08:00:00", 0));
		db.add(news("2", "B", "2026-01-01 09:00:00", 0));
		db.add(news("3", "C", "2026-01-01 10:00:00", 1));
		Button send = (Button) dealsView(TestSupport.login()).findViewById(R.id.btn_send_news);
		send.performClick();
		// The label changes at the moment of the click. The button being enabled again marks the
		// end of the background upload.
		assertEquals("正在上传...", send.getText().toString());
		waitFor(() -> send.isEnabled());
		assertEquals("共成功上传2条扫描记录！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.queryNews(0).size());
		assertEquals(2, server.records.size());

		db.add(news("4", "D", "2026-01-01 11:00:00", 0));
		// With the server stopped, the upload fails: row 4 stays pending and the label returns to
		// its idle text.
		server.stop();
		send.performClick();
		waitFor(() -> send.isEnabled());
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals("手工上传", send.getText().toString());
		assertEquals(1, db.queryNews(0).size());
	}

	/** 离开界面时加载和上传还没结束，结果到来时不出错 */
	@Test
	public void leaveWhileLoading() throws Exception {
		// 25 rows so a "more" load is still open when the activity is destroyed while the upload
		// runs. Once all 25 reach the server, the sleep and idle let late callbacks hit the
		// torn-down UI, and the test passes if nothing throws.
		for (int i = 0; i < 25; i++) {
			db.add(news("r" + i, "店" + i, "2026-01-01 08:00:00", 0));
		}
		app.saveLoginInfo(new User("zhangsan", "张三"));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View deals = dealsView(controller.get());
		waitFor(() -> rows(deals) == 20);
		((DealPullToRefreshListView) deals.findViewById(R.id.deal_list)).getMoreText().performClick();
		deals.findViewById(R.id.btn_send_news).performClick();
		controller.pause().stop().destroy();
		waitFor(() -> server.records.size() == 25);
		Thread.sleep(200);
		TestSupport.idle();
	}

	/** 让扫描程序可用 */
	static void allowScanner(Activity main) {
		// Registers a handler for the zxing SCAN action with the default category, so the app
		// finds an activity for its scan intent.
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
	}

	/** 等扫描开始，交回扫描结果 */
	static void scanResult(Activity main, int resultCode, String contents) {
		// Waits for the scan request to be started. getNext then consumes it, so the next call
		// sees only a later start.
		waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// Null contents mean no data intent, which is how a cancelled scan returns.
		Intent result = contents == null ? null
				: new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
		shadowOf(main).receiveResult(scan, resultCode, result);
		TestSupport.idle();
	}

	private static View dealsView(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("deals").getView();
	}

	private static int footers(DealPullToRefreshListView list) {
		// When footer views exist, the ListView wraps its adapter in a HeaderViewListAdapter, so
		// the footers are counted through that wrapper.
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getFootersCount();
	}

	private static News firstRow(View list) {
		// Accepts either a plain ListView or the pull-to-refresh wrapper. It reads position 1 as
		// the first record and takes the News stored as the title view's tag.
		ListView lv = list instanceof ListView ? (ListView) list : ((DealPullToRefreshListView) list).getRefreshableView();
		return (News) lv.getAdapter().getView(1, null, lv).findViewById(R.id.news_listitem_title).getTag();
	}

	/**
	 * Every row belongs to login name zhangsan, the same account the tests sign in with.
	 */
	static News news(String id, String custName, String barTime, int upStatus) {
		News news = new News();
		news.set_id(id);
		news.setCust_name(custName);
		news.setBar_time(barTime);
		news.setUp_status(upStatus);
		news.setLogin_name("zhangsan");
		return news;
	}
}
