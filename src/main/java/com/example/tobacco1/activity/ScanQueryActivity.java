/*
 * Shows query results. It takes the four query values from the launching intent and passes them as
 * arguments to a ScanQueryFragment added under the tag "sub_query". commShowMenu shows that
 * fragment and sets the title, and the options menu then offers a single back item that finishes
 * the activity.
 */
package com.example.tobacco1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.example.tobacco1.YsqApplication;
import com.google.inject.Inject;
import com.zaltezo.tobacco.R;

public class ScanQueryActivity extends BaseSherLockActivity {

	private YsqApplication appContext;

	@Inject
	private LayoutInflater mInflater;

	FragmentManager fragmentManager;

	String currentTag;

	Fragment currentFragment;

	/**
	 * Copied from the intent in onCreate and used only when the fragment is first created.
	 */
	private String qry_staff_code;
	private String qry_cust_code;
	private String qry_cust_name;
	private String qry_lic_num;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_query_activity);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		qry_staff_code = bundle.getString("qry_staff_code");
		qry_cust_code = bundle.getString("qry_cust_code");
		qry_cust_name = bundle.getString("qry_cust_name");
		qry_lic_num = bundle.getString("qry_lic_num");

		appContext = (YsqApplication) getApplication();
		fragmentManager = getSupportFragmentManager();
		commShowMenu("sub_query");
	}

	protected void onStart() {
		super.onStart();
		// onCreate runs first and sets currentTag, so this shows the same tab again; the fragment
		// is found by its tag, hidden and shown rather than recreated.
		try {
			// 恢复之后显示以前的TAB
			Log.e("currentTag", currentTag);
			commShowMenu(currentTag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void commShowMenu(String tag) {

		currentTag = tag;
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}
		// Only "sub_query" creates a fragment, and its arguments carry the query values copied
		// from the intent.
		if (fragment == null) {

			if ("sub_query".equals(tag)) {
				fragment = new ScanQueryFragment();

				Bundle bundle = new Bundle();
				bundle.putString("qry_staff_code", qry_staff_code);
				bundle.putString("qry_cust_code", qry_cust_code);
				bundle.putString("qry_cust_name", qry_cust_name);
				bundle.putString("qry_lic_num", qry_lic_num);
				fragment.setArguments(bundle);
				
			} 
			transaction.add(R.id.fragment_layout, fragment,
					tag);
		}
		transaction.show(fragment);

		currentFragment = fragment;
		transaction.commit();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setLogo(R.drawable.ic_home_logo);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		if ("sub_query".equals(tag)) {
			actionBar.setTitle("查询结果");
		}

		// Triggers onCreateOptionsMenu, which needs currentFragment already set for the back item
		// to appear.
		invalidateOptionsMenu();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		if (currentFragment != null
				&& "sub_query".equals(currentFragment.getTag())) {
			menu
					.add(0, R.id.action_map, 0, "返回")
					.setIcon(R.drawable.ic_back_indicator)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return true;
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The back item's id is action_map, and selecting it closes the activity; every item
		// returns true.
		case R.id.action_map:
			this.finish();
			break;
		}

		return true;
	}

}
