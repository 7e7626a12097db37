/*
 * 替代品：zxing的IntentIntegratorSupportV4（仓库中没有），
 * 由support-v4的Fragment发起扫描，结果回到该Fragment的onActivityResult。
 */
package com.google.zxing.integration.android;

import android.content.Intent;
import android.support.v4.app.Fragment;

public final class IntentIntegratorSupportV4 extends IntentIntegrator {
	private final Fragment fragment;

	public IntentIntegratorSupportV4(Fragment fragment) {
		super(fragment.getActivity());
		this.fragment = fragment;
	}

	@Override
	protected void startActivityForResult(Intent intent, int code) {
		fragment.startActivityForResult(intent, code);
	}
}
