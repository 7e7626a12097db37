/*
 * Search form tab that loads a staff list into a spinner on a background thread. On button press
 * it opens ScanQueryActivity with the selected staff value and three text fields as intent extras.
 * The spinner starts with a single placeholder entry, which is replaced when the list arrives
 * through a Handler running on the thread that created it. The spinner listener stores the staff
 * value in selValue, and the button handler reads it from there.
 */
package com.example.tobacco1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.tobacco1.YsqApplication;
import com.example.tobacco1.adapter.LabelValueAdapter;
import com.example.tobacco1.entity.LabelValueEntity;
import com.example.tobacco1.entity.LabelValueEntityList;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.zaltezo.app.ApiClient;
import com.zaltezo.app.AppException;
import com.zaltezo.tobacco.R;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class NearFragment extends RoboSherlockFragment {

	private YsqApplication appContext;

	@InjectView(R.id.near_query_btn)
	private Button near_query_btn;

	@InjectView(R.id.qry_cust_code)
	private EditText qry_cust_code;

	@InjectView(R.id.qry_cust_name)
	private EditText qry_cust_name;

	@InjectView(R.id.qry_lic_num)
	private EditText qry_lic_num;

	@InjectView(R.id.scan_person)
	private Spinner scan_person;

	/**
	 * Value of the selected staff entry; it stays null until the spinner reports a selection, and
	 * the placeholder's value is an empty string.
	 */
	private String selValue;
	/** 人员列表 */
	private List<LabelValueEntity> scan_person_list;
	private LabelValueAdapter scan_person_adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		appContext = (YsqApplication) getActivity().getApplication();

		scan_person_list = new ArrayList<LabelValueEntity>();
		// A single placeholder with an empty value gives the spinner something to show before the
		// fetch completes.
		String[][] m = new String[][] { { "", "正在初始化..." } };
		for (String[] tmp : m) {
			LabelValueEntity e = new LabelValueEntity(tmp[0], tmp[1]);
			scan_person_list.add(e);
		}
		scan_person_adapter = new LabelValueAdapter(this.getActivity(),
				scan_person_list);
		/** 设置适配器 */
		scan_person.setAdapter(scan_person_adapter);
		/** 设置选中事件 */
		scan_person.setOnItemSelectedListener(new SpinnerSelectedListener());
		scan_person.setVisibility(View.VISIBLE);

		initPersonList();

		near_query_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NearFragment.this.getActivity(),
						ScanQueryActivity.class);
				
				intent.putExtra("qry_staff_code", selValue);
				intent.putExtra("qry_cust_code", qry_cust_code.getText()
						.toString());
				intent.putExtra("qry_cust_name", qry_cust_name.getText()
						.toString());
				intent.putExtra("qry_lic_num", qry_lic_num.getText().toString());

				NearFragment.this.startActivity(intent);
			}
		});

	}

	/** 获取人员列表 */
	private void initPersonList() {
		// Created from onActivityCreated on the main thread, so handleMessage runs there and may
		// touch the adapter; what 1 carries the list and -1 the exception.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 离开界面后不再处理
				if (getActivity() == null) {
					// The fetch may finish after the fragment is detached; without this check the
					// toast would get a null context.
					return;
				}
				if (msg.what == 1) {
					LabelValueEntityList entityList = (LabelValueEntityList) msg.obj;
					// The same list object is refilled rather than replaced, because the spinner
					// listener indexes scan_person_list by position.
					scan_person_list.clear();
					scan_person_list.addAll(entityList.getEntityList());
					scan_person_adapter.setData(scan_person_list);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(getActivity());
				}
			}
		};

		// The network call runs off the main thread. Success and failure each build the one
		// message that is sent to the handler.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					LabelValueEntityList entityList = ApiClient
							.getStaffList(appContext);
					msg.what = 1;
					msg.obj = entityList;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.near_fragment,
				container, false);
	}

	public void onPause() {
		super.onPause();
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes the same list the adapter shows, so the two stay aligned.
			selValue = scan_person_list.get(position).getValue();

			Log.e("选中：", scan_person_list.get(position).getLabel());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

}
