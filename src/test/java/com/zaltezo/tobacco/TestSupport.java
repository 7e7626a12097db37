package com.zaltezo.tobacco;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.example.tobacco1.YsqApplication;
import com.example.tobacco1.activity.MainActivity;
import com.example.tobacco1.views.DealPullToRefreshListView;
import com.zaltezo.bean.User;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.TobaccoServer;

/**
 * 测试公用：服务器替身和等待后台线程。子类的每个测试都有运行中的服务器替身
 */
public abstract class TestSupport {
	protected TobaccoServer server;
	protected YsqApplication app;

	@Before
	public void startServerAndApp() throws Exception {
		server = startServer();
		app = (YsqApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	public static TobaccoServer startServer() throws Exception {
		TobaccoServer server = new TobaccoServer(Paths.get("stubs/server/data.properties"));
		server.start(TobaccoServer.PORT);
		return server;
	}

	/** 张三登录后的主界面 */
	public static MainActivity login() {
		((YsqApplication) RuntimeEnvironment.getApplication()).saveLoginInfo(new User("zhangsan", "张三"));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** 列表的行数（不含下拉刷新的头尾） */
	public static int rows(View parent) {
		DealPullToRefreshListView list = (DealPullToRefreshListView) parent.findViewById(R.id.deal_list);
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 处理主线程消息，直到条件成立 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timeout");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
