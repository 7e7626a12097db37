package com.example.tobacco1.activity;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

/**
 * 带ActionBar并可注入视图的界面的基类
 */
public class BaseSherLockActivity extends RoboSherlockFragmentActivity {
}
