package com.zaltezo.tobacco;

import static com.zaltezo.tobacco.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.tobacco1.activity.LoginActivity;
import com.example.tobacco1.activity.MainActivity;
import com.example.tobacco1.activity.PopupCategory;
import com.example.tobacco1.activity.ScanQueryActivity;
import com.zaltezo.app.ApiClient;
import com.zaltezo.bean.News;
import com.zaltezo.utils.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 经过服务器替身的功能：登录、检查更新、人员列表、查询服务器记录
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends TestSupport {

	/** 空账号、错误密码提示并留在登录页；正确时保存登录信息，进入主界面 */
	@Test
	public void loginActivity() {
		// An empty account is refused with a toast before any request. Password "000" is rejected
		// by the server and the activity stays open, while "123456" succeeds and finishes it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View btn = login.findViewById(R.id.login_btn);
		btn.performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.login_account)).setText("zhangsan");
		EditText pwd = (EditText) login.findViewById(R.id.login_password);
		pwd.setText("000");
		btn.performClick();
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		pwd.setText("123456");
		btn.performClick();
		waitFor(login::isFinishing);
		assertEquals("zhangsan", app.getLoginInfo().getAccount());
		// The intent login started is used to build MainActivity, whose title must carry the
		// stored display name.
		Intent next = shadowOf(login).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("张三的工作", main.getSupportActionBar().getTitle());
	}

	/** 没有新版本时只在要求时提示；有新版本时对话框的按钮打开下载地址 */
	@Test
	public void updateCheck() throws Exception {
		LoginActivity ctx = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Two checks run: false, then true. After the sleep exactly one toast and no dialog prove
		// that only the explicit check reports "already latest".
		UpdateManager.getUpdateManager().checkAppUpdate(ctx, false);
		UpdateManager.getUpdateManager().checkAppUpdate(ctx, true);
		waitFor(() -> "您当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		Thread.sleep(300);
		TestSupport.idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		server.data.setProperty("version.code", "2");
		server.data.setProperty("version.name", "1.1");
		UpdateManager.getUpdateManager().checkAppUpdate(ctx, false);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本：1.1", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals(server.data.getProperty("version.url"), shadowOf(ctx).getNextStartedActivity().getDataString());
	}

	/** 人员下拉框取自服务器，查询按钮带四个条件打开查询结果 */
	@Test
	public void queryForm() {
		// The staff spinner fills from the server with 2 entries. Selection 1 must map to staff
		// code zhangsan in the query intent.
		MainActivity main = TestSupport.login();
		main.findViewById(R.id.menu_near).performClick();
		TestSupport.idle();
		View near = main.getSupportFragmentManager().findFragmentByTag("near").getView();
		Spinner person = (Spinner) near.findViewById(R.id.scan_person);
		waitFor(() -> person.getAdapter().getCount() == 2);
		person.setSelection(1);
		((EditText) near.findViewById(R.id.qry_cust_code)).setText("C1");
		((EditText) near.findViewById(R.id.qry_cust_name)).setText("店一");
		((EditText) near.findViewById(R.id.qry_lic_num)).setText("L1");
		TestSupport.idle();
		near.findViewById(R.id.near_query_btn).performClick();
		Intent query = shadowOf(main).getNextStartedActivity();
		assertEquals(ScanQueryActivity.class.getName(), query.getComponent().getClassName());
		assertEquals("zhangsan", query.getStringExtra("qry_staff_code"));
		assertEquals("C1", query.getStringExtra("qry_cust_code"));
		assertEquals("店一", query.getStringExtra("qry_cust_name"));
		assertEquals("L1", query.getStringExtra("qry_lic_num"));
	}

	/** 按人员和客户名称查询；排序重新加载；服务器不应答时显示错误；返回项关闭 */
	@Test
	public void scanQuery() throws Exception {
		// Of the four records only ids 1 and 2 match staff zhangsan and name 店一. By default the
		// newest, 2026-01-02, is listed first.
		send("1", "zhangsan", "店一", "2026-01-01 08:00:00");
		send("2", "zhangsan", "店一", "2026-01-02 08:00:00");
		send("3", "lisi", "店一", "2026-01-03 08:00:00");
		send("4", "zhangsan", "店二", "2026-01-04 08:00:00");
		Intent intent = new Intent(app, ScanQueryActivity.class)
				.putExtra("qry_staff_code", "zhangsan").putExtra("qry_cust_code", "")
				.putExtra("qry_cust_name", "店一").putExtra("qry_lic_num", "");
		ScanQueryActivity query = Robolectric.buildActivity(ScanQueryActivity.class, intent).setup().get();
		View frag = query.getSupportFragmentManager().findFragmentByTag("sub_query").getView();
		waitFor(() -> TestSupport.rows(frag) == 2);
		ListView list = ((com.example.tobacco1.views.DealPullToRefreshListView) frag.findViewById(R.id.deal_list))
				.getRefreshableView();
		assertEquals("2026-01-02 08:00:00", ((News) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.news_listitem_title).getTag()).getBar_time());

		// 按时间升序
		pick(query, frag, R.id.sort, 1);
		// After the ascending pick the earlier record leads and the row count is still 2.
		waitFor(() -> "2026-01-01 08:00:00".equals(firstTime(list)));
		assertEquals(2, TestSupport.rows(frag));

		// The server is stopped before category 0 is picked, so the reload fails and shows the
		// error view. A new server is then started and stored back in the field.
		server.stop();
		pick(query, frag, R.id.category, 0);
		waitFor(() -> frag.findViewById(R.id.empty_error).getVisibility() == View.VISIBLE);
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
		server = TestSupport.startServer();

		// The action_map item must close the query activity.
		shadowOf(query).clickMenuItem(R.id.action_map);
		assertTrue(query.isFinishing());
	}

	private void send(String id, String staff, String custName, String time) throws Exception {
		News news = new News();
		news.set_id(id);
		news.setLogin_name(staff);
		news.setCust_name(custName);
		news.setBar_time(time);
		// sendNews must answer "1" for each record stored.
		assertEquals("1", ApiClient.sendNews(app, news));
	}

	private static String firstTime(ListView list) {
		return ((News) list.getAdapter().getView(1, null, list).findViewById(R.id.news_listitem_title).getTag())
				.getBar_time();
	}

	/** 点筛选按钮，在弹窗中选第position项 */
	static void pick(android.support.v4.app.FragmentActivity activity, View frag, int button, int position) {
		// The same position is passed as both position and id of the item click.
		frag.findViewById(button).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("filter_popup") != null);
		PopupCategory popup = (PopupCategory) activity.getSupportFragmentManager().findFragmentByTag("filter_popup");
		ListView root = (ListView) popup.getView().findViewById(R.id.rootcategory);
		root.performItemClick(root.getAdapter().getView(position, null, root), position, position);
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("filter_popup") == null);
	}
}
