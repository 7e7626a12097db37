/*
 * A one-button alert shown through a DialogFragment. newInstance puts the title and message in the
 * arguments bundle and the button listener in a field, and onCreateDialog builds the dialog from
 * both.
 */
package com.example.tobacco1.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 以fragment显示的提示对话框
 */
public class CustomDialogFragment extends DialogFragment {

	private DialogInterface.OnClickListener listener;

	public static CustomDialogFragment newInstance(String title, String message,
			DialogInterface.OnClickListener listener) {
		CustomDialogFragment frag = new CustomDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		frag.setArguments(args);
		// Only the text goes into the arguments; if the system re-creates the fragment from them,
		// listener is null and the button only closes the dialog.
		frag.listener = listener;
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setTitle(getArguments().getString("title"))
			.setMessage(getArguments().getString("message"))
			.setPositiveButton("确定", listener)
			.create();
	}
}
