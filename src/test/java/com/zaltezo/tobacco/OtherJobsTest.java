/*
 * Robolectric tests for pieces outside the main tabs: the boot broadcast's repeating alarm, the
 * two message services, a dialog activity, an empty gallery activity, the observer pair and two
 * library calls. Unlike the other test classes it does not extend TestSupport. It takes the
 * application from RuntimeEnvironment and calls TestSupport.idle statically where queued work must
 * run first.
 */
package com.zaltezo.tobacco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.tobacco1.YsqApplication;
import com.example.tobacco1.activity.DealGallery;
import com.example.tobacco1.activity.MainActivity;
import com.example.tobacco1.entity.LabelValueEntityList;
import com.example.tobacco1.fragment.FragmentAlertDialog;
import com.example.tobacco1.observer.SimpleObservable;
import com.example.tobacco1.observer.SimpleObserver;
import com.example.tobacco1.service.MsgProcessService;
import com.example.tobacco1.service.MsgReceiveService;
import com.unicom.mobAd.BrowserLauncher;
import com.zaltezo.bean.User;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * 后台服务、小界面和库调用
 */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {
	/**
	 * Cast to YsqApplication where login info is needed.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** 收到欢迎页的广播后每1秒启动一次MsgReceiveService */
	@Test
	public void bootReceiver() {
		// After idle, the next scheduled alarm must repeat every 1000 ms on elapsed-realtime
		// wakeup and fire a service PendingIntent aimed at MsgReceiveService.
		app.sendBroadcast(new Intent("com.unicom.service.BootReceiver"));
		TestSupport.idle();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(1000, alarm.getIntervalMs());
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertTrue(shadowOf(alarm.operation).isService());
		assertEquals(MsgReceiveService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	/** 通知0打开短信编辑，点后消失 */
	@Test
	public void msgReceiveService() {
		// startCommand(0, 1) means no flags and start id 1. Notification id 0 must auto-cancel
		// when tapped, and its content intent must be an SMS compose intent with a body.
		Robolectric.buildService(MsgReceiveService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(0);
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent sms = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:12345678901", sms.getDataString());
		assertEquals("test", sms.getStringExtra("sms_body"));
	}

	/** 带标题和内容启动时打开主界面 */
	@Test
	public void msgProcessService() {
		((YsqApplication) app).saveLoginInfo(new User("zhangsan", "张三"));
		// With both extras present the service must start MainActivity. FLAG_ACTIVITY_NEW_TASK is
		// needed because it starts from a service context. The intent is then used to build
		// MainActivity to show that it starts cleanly.
		Intent start = new Intent(app, MsgProcessService.class).putExtra("title", "标题").putExtra("content", "内容");
		Robolectric.buildService(MsgProcessService.class, start).create().startCommand(0, 1);
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Robolectric.buildActivity(MainActivity.class, main).setup();
	}

	/** 每次点btn2显示一个新的对话框 */
	@Test
	public void fragmentAlertDialog() {
		FragmentAlertDialog activity = Robolectric.buildActivity(FragmentAlertDialog.class).setup().get();
		activity.findViewById(R.id.btn2).performClick();
		TestSupport.idle();
		// The dialog fragment is looked up under "dialog". A second click must put a different
		// instance under the same tag.
		DialogFragment first = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		AlertDialog dialog = (AlertDialog) first.getDialog();
		assertTrue(dialog.isShowing());
		assertEquals("title", shadowOf(dialog).getTitle().toString());
		assertEquals("message", shadowOf(dialog).getMessage().toString());
		activity.findViewById(R.id.btn2).performClick();
		TestSupport.idle();
		assertNotSame(first, activity.getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	/** 带ActionBar的空界面 */
	@Test
	public void dealGallery() {
		DealGallery gallery = Robolectric.buildActivity(DealGallery.class).setup().get();
		assertTrue(gallery.getSupportActionBar().isShowing());
	}

	/** 数据改变时打印，没有改变时不打印 */
	@Test
	public void observer() {
		SimpleObservable observable = new SimpleObservable();
		// The observer is never stored, so it must register itself with the observable in its
		// constructor.
		new SimpleObserver(observable);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally. Setting 1 twice must print
		// once, because an unchanged value prints nothing.
		System.setOut(new PrintStream(printed));
		try {
			observable.setData(1);
			observable.setData(1);
			observable.setData(2);
		} finally {
			System.setOut(out);
		}
		assertEquals("Data has changed to1\nData has changed to2\n", printed.toString());
	}

	/** main解析示例；网址在对话框的WebView中打开，链接留在其中 */
	@Test
	public void libraryCalls() throws Exception {
		// main run with no arguments must finish without throwing.
		LabelValueEntityList.main(new String[0]);
		FragmentAlertDialog activity = Robolectric.buildActivity(FragmentAlertDialog.class).setup().get();
		new BrowserLauncher().openUrl(activity, "http://localhost/a");
		// The WebView is the first child of the dialog's content frame. shouldOverrideUrlLoading
		// returning true with the URL loaded means links open in the same WebView.
		WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("http://localhost/a", shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/b"));
		assertEquals("http://localhost/b", shadowOf(web).getLastLoadedUrl());
	}
}
