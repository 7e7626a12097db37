/*
 * Hosts the main screen as four tabs, each a fragment added to one container under a fixed tag:
 * "deals", "near", "user" or "config". Tab clicks and state restore all go through commShowMenu.
 * It hides the current fragment, creates the requested one on first use, disables the tapped tab
 * and sets the action bar title. The current tag and fragment are shared between that method,
 * state saving and the pause/resume statistics events. On creation it also calls the application's
 * loc with one of two values, chosen by whether GPS is enabled.
 */
package com.example.tobacco1.activity;

import android.annotation.SuppressLint;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.baidu.location.LocationClient;
import com.example.tobacco1.YsqApplication;
import com.google.inject.Inject;
import com.unicom.mobStat.StatService;
import com.zaltezo.tobacco.R;
import com.zaltezo.utils.UIHelper;

import roboguice.inject.InjectView;

@SuppressLint("NewApi")
public class MainActivity extends BaseSherLockActivity {

	private YsqApplication appContext;

	/**
	 * Counts commShowMenu calls plus resumes. It equals 1 only at the first onResume after
	 * onCreate, so that resume skips a second event start, since commShowMenu already started one.
	 */
	private int iseq = 0;

	@InjectView(R.id.menu_deals)
	private TextView menu_deals;

	@InjectView(R.id.menu_near)
	private TextView menu_near;

	@InjectView(R.id.menu_user)
	private TextView menu_user;

	@InjectView(R.id.menu_config)
	private View menu_config;

	@Inject
	private LayoutInflater mInflater;

	FragmentManager fragmentManager;

	/**
	 * Tag of the tab last shown; it is saved into the instance state and used as the statistics
	 * event label.
	 */
	String currentTag;
	Fragment currentFragment;

	private LocationClient mLocClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_main);

		appContext = (YsqApplication) getApplication();
		fragmentManager = getSupportFragmentManager();

		setListeners();
		StatService.onStart(this);
		// Needs fragmentManager and appContext set first, since commShowMenu uses the manager and
		// reads the login name for the deals title.
		commShowMenu("deals");

		mLocClient = appContext.mLocationClient;

		LocationManager mgr = (LocationManager) getSystemService(LOCATION_SERVICE);
		// The GPS check picks which of the two values is passed to the application's loc call.
		if (mgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			appContext.loc(61);
		} else {
			appContext.loc(161);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String savedTag = savedInstanceState.getString("currentTag");
		try {
			// 恢复之后显示以前的TAB
			hideAllFragment();
			commShowMenu(savedTag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("currentTag", currentTag);
		super.onSaveInstanceState(outState);
	}

	// 隐藏所有TAB
	private void hideAllFragment() {
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		String[] tags = { "deals", "near", "user", "config" };
		for (String tag : tags) {
			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			if (fragment != null) {
				transaction.hide(fragment);
			}
		}
		transaction.commit();
	}

	

	/**
	 * Each call ends the statistics event for the tab shown before and starts one for the new tag.
	 * A fragment already found by its tag is reused, so a new one is created only when the manager
	 * has none; a tag other than the four known ones leaves the fragment null.
	 */
	private void commShowMenu(String tag) {

		currentTag = tag;
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (currentFragment != null) {
			transaction.hide(currentFragment);
			StatService.onEventEnd(this, "event002", currentFragment.getTag());
		}
		if (fragment == null) {

			if ("deals".equals(tag)) {
				fragment = new DealListFragment();// 待办列表
			} else if ("near".equals(tag)) {
				fragment = new NearFragment();
			} else if ("user".equals(tag)) {
				fragment = new AccountFragment();
			} else if ("config".equals(tag)) {
				fragment = new SettingFragment();// 设置
			}
			transaction.add(R.id.fragment_layout, fragment,
					tag);
		}
		transaction.show(fragment);
		StatService.onEventStart(this, "event002", currentTag);
		iseq++;

		currentFragment = fragment;
		transaction.commit();
		// All four tabs are re-enabled, then only the shown one is disabled, so tapping the
		// current tab again does nothing.
		menu_deals.setEnabled(true);
		menu_near.setEnabled(true);
		menu_user.setEnabled(true);
		menu_config.setEnabled(true);
		if ("deals".equals(tag)) {
			menu_deals.setEnabled(false);
		} else if ("near".equals(tag)) {
			menu_near.setEnabled(false);
		} else if ("user".equals(tag)) {
			menu_user.setEnabled(false);
		} else if ("config".equals(tag)) {
			menu_config.setEnabled(false);
		}
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setLogo(R.drawable.ic_home_logo);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		if ("deals".equals(tag)) {
			actionBar.setTitle(appContext
					.getLoginInfo().getName() + "的工作");
		} else if ("near".equals(tag)) {
			actionBar.setTitle("查询");
		} else if ("user".equals(tag)) {
			actionBar.setTitle("我的账户");
		} else if ("config".equals(tag)) {
			actionBar.setTitle("设置");
		}

		// Rebuilds the options menu, which onCreateOptionsMenu leaves empty for every tab.
		invalidateOptionsMenu();
	}

	@SuppressLint("NewApi")
	private void setListeners() {
		menu_deals.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				commShowMenu("deals");
			}
		});

		menu_near.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				commShowMenu("near");
			}
		});

		menu_user.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				commShowMenu("user");
			}
		});

		menu_config.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				commShowMenu("config");
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		return true;
	}

	@Override
	public void onDestroy() {
		// The location client is the application's shared one; it is stopped here only if it was
		// started.
		if (mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed here, and closing is left to the exit dialog.
			UIHelper.Exit(this);
			// 由退出对话框决定是否关闭
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// Ends the event for the visible tab so background time is not counted; onResume starts it
		// again.
		StatService.onEventEnd(this, "event002", currentTag);
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (iseq != 1) {
			StatService.onEventStart(this, "event002", currentTag);
		}
		iseq++;
	}

}
