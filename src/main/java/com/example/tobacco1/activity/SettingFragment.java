/*
 * Settings screen fragment that wires its rows to actions: location requests, ad and speed-test
 * launches, an update check, and an initialization scan. The scan runs in stages. A password
 * dialog sends the entered text to the server on a worker thread, and a reply of 1 launches a QR
 * scan. onActivityResult then splits the scanned text into a record, stores it locally and uploads
 * it on another worker thread. Each worker thread reports through a Handler created on the UI
 * thread, which dismisses the shared mProDialog and shows the outcome, while the location view is
 * lent to the application object as mTv for as long as the view exists.
 */
package com.example.tobacco1.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.tobacco1.YsqApplication;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentIntegratorSupportV4;
import com.google.zxing.integration.android.IntentResult;
import com.unicom.mobAd.InterstitialAd;
import com.unicom.speed.SpeedCtl;
import com.zaltezo.app.ApiClient;
import com.zaltezo.app.AppException;
import com.zaltezo.bean.News;
import com.zaltezo.db.DBManager;
import com.zaltezo.tobacco.R;
import com.zaltezo.utils.SIMCardInfo;
import com.zaltezo.utils.UIHelper;
import com.zaltezo.utils.UpdateManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import roboguice.inject.InjectView;

/**
 * 主界面设置Fragment
 * 
 */
public class SettingFragment extends RoboSherlockFragment {

	/**
	 * 本应用的application
	 */
	private YsqApplication appContext;

	/**
	 * 版本升级
	 */
	@InjectView(R.id.version_update)
	private View version_update;
	
	/**
	 * 插屏广告
	 */
	@InjectView(R.id.ad_1)
	private TextView ad_1;
	
	/**
	 * 全屏插屏广告
	 */
	@InjectView(R.id.ad_2)
	private TextView ad_2;
	
	/**
	 * 网络测速
	 */
	@InjectView(R.id.net_speed)
	private View net_speed;

	/**
	 * GPS
	 */
	@InjectView(R.id.settings_gps_first)
	private View settings_gps_first;

	/**
	 * 网络
	 */
	@InjectView(R.id.settings_net_first)
	private View settings_net_first;
	
	
	/**
	 * 初始化扫描
	 */
	@InjectView(R.id.settings_init_scan)
	private View settings_init_scan;
	

	/**
	 * 定位信息
	 */
	@InjectView(R.id.loc_textview)
	private TextView loc_textview;

	/**
	 * 版本
	 */
	@InjectView(R.id.version_name)
	private TextView version_name;
	
	/**
	 * The ad_1 row opens an interstitial with the one-argument constructor and ad_2 uses the
	 * "FULLSCREEN" variant; neither created object is kept.
	 */
	private final OnClickListener ad_1Listener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			new InterstitialAd(getActivity());
		}
	};

	private final OnClickListener ad_2Listener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			new InterstitialAd(getActivity(), "FULLSCREEN");
		}
	};

	private final OnClickListener netSpeedListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			new SpeedCtl(getActivity());
		}
	};
	
	/**
	 * 版本升级
	 */
	private final OnClickListener versionUpdateListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			UpdateManager.getUpdateManager().checkAppUpdate(getActivity(), true);
		}
	};

	/**
	 * 初始化扫描
	 */
	private final OnClickListener initScanListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// A fresh EditText is made on every click and stored in scanPwdET, so the positive
			// button reads the field of the dialog opened last.
			scanPwdET = new EditText(getActivity());
			new AlertDialog.Builder(getActivity())
				.setTitle("请输入口令：").setIcon(android.R.drawable.ic_dialog_info).setView(scanPwdET)
				.setPositiveButton("确定", chkScanPwdListener)
				.setNegativeButton("取消", null)
				.show();
		}

	};
	
	private EditText scanPwdET;

	private final DialogInterface.OnClickListener chkScanPwdListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int i) {
			// checkScanPwd returns as soon as its worker thread is started, so this dialog closes
			// while the check is still pending.
			String pwd = scanPwdET.getText().toString();
			checkScanPwd(pwd);
			dialog.dismiss();
		}
	};
	
	/**
	 * 获取GPS
	 */
	private final OnClickListener getGpsListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			appContext.loc(61);
			// Shows a placeholder in loc_textview, the same view handed to the application as mTv
			// in onActivityCreated.
			loc_textview.setText("正在定位...");
		}
	};

	/**
	 * 获取网络
	 */
	private final OnClickListener getNetworkLocListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			appContext.loc(161);
			loc_textview.setText("正在定位...");
		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listeners attached below dereference appContext, so it must be set before any of
		// them are registered.
		appContext = (YsqApplication) getActivity().getApplication();

		// Lends the location view to the application; onDestroyView takes it back.
		appContext.mTv = loc_textview;
		settings_gps_first.setOnClickListener(getGpsListener);
		settings_net_first.setOnClickListener(getNetworkLocListener);
		settings_init_scan.setOnClickListener(initScanListener);
		version_update.setOnClickListener(versionUpdateListener);
		
		net_speed.setOnClickListener(netSpeedListener);
		ad_1.setOnClickListener(ad_1Listener);
		ad_2.setOnClickListener(ad_2Listener);
		
		PackageInfo pi;
		try {
			// On NameNotFoundException the version label keeps whatever text the layout gave it.
			pi = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), 0);
			String versionName = pi.versionName;
			version_name.setText("V" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}	

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The @InjectView fields above refer to views in this layout.
		return inflater.inflate(R.layout.more_layout, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// 界面销毁后application不再引用这个控件
		if (appContext.mTv == loc_textview) {
			// The identity check leaves mTv untouched if another view has replaced this one since.
			appContext.mTv = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private ProgressDialog mProDialog;

	private void checkScanPwd(final String pwd) {
		// Created on the UI thread, so handleMessage runs there even though the worker thread
		// sends the message.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// 离开界面后不再处理
				if (getActivity() == null) {
					return;
				}
				mProDialog.dismiss();
				mProDialog = null;
				// The server reply is parsed as an integer: 1 starts a QR scan, 0 shows a
				// wrong-password toast, a reply that is no number shows the parse error, and any
				// other number only closes the progress dialog.
				if (msg.what == 1) {
					IntentIntegratorSupportV4 integrator = new IntentIntegratorSupportV4(
							SettingFragment.this);
					integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);

				} else if (msg.what == 0) {
					UIHelper.ToastMessage(getActivity(), "口令不正确！");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(getActivity());
				}
			}
		};
		// The network call stays off the UI thread; the worker only fills a Message and hands it
		// to the handler.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					String re = ApiClient.checkScanPwd(appContext, pwd);
					// For example, a reply of "1" gives what = 1, while "abc" throws
					// NumberFormatException, which is caught below.
					msg.what = Integer.parseInt(re);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} catch (NumberFormatException e) {
					// 应答不是数字
					e.printStackTrace();
					msg.what = -1;
					// Wraps the parse error in an AppException so the handler's -1 branch can
					// report both kinds of failure through makeToast.
					msg.obj = AppException.json(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
		// Assigned after start(), yet before handleMessage can use it, because the message is
		// handled on the UI thread, which is still busy running this method.
		mProDialog = ProgressDialog.show(getActivity(), null, "正在验证口令，请稍后...",
				true, true);
	}

	/*
	 * 扫描事件
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Returns null when requestCode does not belong to the scanner, so other results are
		// ignored; contents is null when the scan was cancelled.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);
		if (scanResult != null) {
			String contents = scanResult.getContents();
			if (contents != null) {// 扫描成功

				final News news = new News();
				SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMddHHmmsss");// 设置日期格式
				// "sss" pads seconds to three digits, so 5 seconds becomes "005" and the id is 15
				// digits long with one-second resolution.
				String _id = df1.format(new Date());// new Date()为获取当前系统时间
				news.set_id(_id);
				news.setBar_cnt(contents);
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");// 设置日期格式
				news.setBar_time(df.format(new Date()));
				// String.split drops trailing empty strings, so "a~b~c~d~e~f~g~h~" yields 8 fields
				// and is rejected; only exactly nine fields fill the record, in this order.
				String[] arr = contents.split("~");
				boolean legal = false;
				if (arr != null && arr.length == 9) {
					legal = true;
					news.setCust_code(arr[0]);
					news.setCust_name(arr[1]);
					news.setLic_num(arr[2]);
					news.setLegal_person(arr[3]);
					news.setBusi_tel(arr[4]);
					news.setBusi_addr(arr[5]);
					news.setBusi_yt(arr[6]);
					news.setActive_date(arr[7]);
					news.setId_num(arr[8]);
					news.setInit_cust_loc("1");
				}

				if (legal == false) {
					contents = "您扫描的二维码内容不符合规定（无效），扫描到内容：" + contents;
					showDialog(R.string.result_succeeded, contents, null);
				} else {
					// A coordinate of exactly 0 on either axis counts as no fix; the record is
					// then neither stored nor uploaded.
					if (appContext.lng==0||appContext.lat==0){
						contents += "\n您当前的位置无法定位，请先进行准确定位后再次扫描！";
						showDialog(R.string.result_succeeded, contents, null);
					}else{
						SIMCardInfo siminfo = new SIMCardInfo(getActivity());
						news.setImsi(siminfo.getIMSI());
						news.setProvider(appContext.locType+"");
						news.setLat(appContext.lat);
						news.setLng(appContext.lng);
						news.setLogin_name(appContext.getLoginInfo().getAccount());
						news.setUp_status(0);
						// The record is written with up_status 0 before the upload, so a local
						// copy exists even if the upload fails; only a reply of "1" marks it as 1.
						final DBManager db = new DBManager(appContext);
						db.add(news);
						final Handler handler = new Handler() {
							public void handleMessage(Message msg) {
								// 离开界面后不再处理
								if (getActivity() == null) {
									return;
								}
								mProDialog.dismiss();
								mProDialog = null;
								StringBuffer sb = new StringBuffer();
								sb.append("客户编码：").append(news.getCust_code())
										.append("\n");
								sb.append("客户名称：").append(news.getCust_name())
										.append("\n");
								sb.append("许可证号码：").append(news.getLic_num())
										.append("\n");
								sb.append("法人代表：")
										.append(news.getLegal_person())
										.append("\n");
								sb.append("经营电话：").append(news.getBusi_tel())
										.append("\n");
								sb.append("经营地址：").append(news.getBusi_addr())
										.append("\n");
								sb.append("经营业态：").append(news.getBusi_yt())
										.append("\n");
								sb.append("有效日期：").append(news.getActive_date())
										.append("\n");
								sb.append("身份证号码：").append(news.getId_num())
										.append("\n");
								// Both the success and failure branches append their own line to
								// this summary, while the -1 branch shows only a toast.
								String contents = "扫描成功！\n" + sb.toString();
								contents += "\n您当前所处位置，纬度：" + appContext.lat
										+ "，经度：" + appContext.lng;
								
								if (msg.what == 1) {
									contents+="\n初始化扫描上传成功！";
									showDialog(R.string.result_succeeded, contents,
											null);
								} else if (msg.what == 0) {
									contents+="\n初始化扫描上传失败！";
									showDialog(R.string.result_succeeded, contents,
											null);
								} else if (msg.what == -1) {
									((AppException) msg.obj)
											.makeToast(getActivity());
								}
							}
						};
						// 网络请求，上传扫描记录
						new Thread() {
							public void run() {
								Message msg = new Message();
								try {
									// 上传时间
									SimpleDateFormat df = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");// 设置日期格式
									// Set on the worker just before sending, so up_time records
									// the send time, not the scan time; the same value is written
									// to the database on success.
									news.setUp_time(df.format(new Date()));

									String re = ApiClient.sendNews(appContext,
												news);
									// Any reply other than "1" counts as failure and leaves the
									// local record at status 0.
									if ("1".equals(re)) {
										// 上传成功后更新本地状态
										db.updateNews(news.get_id(), 1,
												news.getUp_time());
										msg.what = 1;
									} else {
										msg.what = 0;
									}

								} catch (AppException e) {
									e.printStackTrace();
									msg.what = -1;
									msg.obj = e;
								} catch (Exception e) {
									e.printStackTrace();
								}
								handler.sendMessage(msg);
							}
						}.start();
						// As in checkScanPwd, the dialog is assigned before the UI thread can
						// handle the worker's message.
						mProDialog = ProgressDialog.show(getActivity(), null,
							"正在上传，请稍后...", true, true);
					}
				}

			} else {
				// Reached when the scanner returned a result with no contents.
				showDialog(R.string.result_failed,
						getString(R.string.result_failed_why), null);
			}
		}
	}

	/**
	 * 弹出提示对话框
	 * @param title
	 * @param message
	 */
	private void showDialog(int title, CharSequence message,
			DialogInterface.OnClickListener listener) {
		// Every caller in this class passes a null listener, so the button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确认", listener);
		builder.show();
	}

}
