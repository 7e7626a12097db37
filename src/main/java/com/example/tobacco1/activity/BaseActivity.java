package com.example.tobacco1.activity;

import android.app.Activity;

/**
 * 不带ActionBar的界面的基类
 */
public class BaseActivity extends Activity {
}
