/*
 * Shows a screen whose btn2 button opens a CustomDialogFragment as a dialog.
 */
package com.example.tobacco1.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zaltezo.tobacco.R;

/**
 * 通过fragment实现Dialog
 */
public class FragmentAlertDialog extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvity_fragment);

		findViewById(R.id.btn2).setOnClickListener(
				new android.view.View.OnClickListener() {

					public void onClick(View v) {
						// Each click builds a new fragment with title and message text and a null
						// third argument, then shows it under the tag "dialog" through the support
						// fragment manager.
						CustomDialogFragment newFragment = CustomDialogFragment
								.newInstance("title", "message", null);
						newFragment.show(getSupportFragmentManager(), "dialog");
					}
				});
	}
}
