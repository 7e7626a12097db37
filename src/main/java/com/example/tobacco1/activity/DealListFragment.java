/*
 * Shows locally stored QR-scan records in a paged pull-to-refresh list and lets the user scan new
 * codes, filter and sort the list, and upload unsent records. Every list load runs on a worker
 * thread in loadLvNewsData and comes back as a Message to the UI-thread handler from getLvHandler,
 * with arg1 carrying the action code: 1 first load, 2 pull refresh, 3 load more, 4 reload after a
 * filter change. Scans are parsed in onActivityResult, saved with upload status 0, and sent at
 * once on a background thread; the manual upload button later resends any record still at status
 * 0. The three filter buttons open popups whose choice comes back through dialogBack, which
 * updates sel1, sel2 or sel3 and reloads page 0.
 */
package com.example.tobacco1.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.example.tobacco1.YsqApplication;
import com.example.tobacco1.adapter.DealListAdapter;
import com.example.tobacco1.common.ViewProp;
import com.example.tobacco1.entity.CategoryEntity;
import com.example.tobacco1.views.DealPullToRefreshListView;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentIntegratorSupportV4;
import com.google.zxing.integration.android.IntentResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.unicom.mobStat.StatService;
import com.zaltezo.app.ApiClient;
import com.zaltezo.app.AppException;
import com.zaltezo.bean.News;
import com.zaltezo.bean.NewsList;
import com.zaltezo.db.DBManager;
import com.zaltezo.tobacco.R;
import com.zaltezo.utils.SIMCardInfo;
import com.zaltezo.utils.UpdateManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import roboguice.inject.InjectView;

public class DealListFragment extends RoboSherlockFragment implements PullToRefreshBase.OnRefreshListener<ListView>,AbsListView.OnScrollListener{
	/**
	 * One tag is shared by all three filter popups.
	 */
	private static String FILTER_POPUP = "filter_popup" ;
	
	@InjectView(R.id.deal_list)
	private DealPullToRefreshListView mPullRefreshListView;
	
	@InjectView(R.id.category)
	private Button mButtonCategory;
	@InjectView(R.id.distance)
	private Button mButtonDistance;
	@InjectView(R.id.sort)
	private Button mButtonSort;
	/**
	 * Each holds the chosen index into selArr1, selArr2 or selArr3, and each is passed to
	 * getNewsList on every load; 0 selects the first entry.
	 */
	private int sel1 = 0,sel2 = 0,sel3 = 0;
	
	@InjectView(R.id.scan_qr_code)
	private Button scanBtn;
	@InjectView(R.id.btn_send_news)
	private Button btn_send_news;
	
	
	private DealListAdapter mAdapter;
	/**
	 * The adapter holds this same list instance, and it is changed only in the list handler on the
	 * main thread, with notifyDataSetChanged called afterwards.
	 */
	private LinkedList<News> mListItems;
	
	private Handler lvNewsHandler;
	@InjectView(R.id.empty)
	private View empty;
	
	private YsqApplication appContext ;
	
	
	/**
	 * A label's position is the seq value the filter keeps; picking "本周扫描" sets sel1 to 2.
	 */
	private String[] selArr1 = new String[]{"扫描|全部","本日扫描","本周扫描","本月扫描"};
	private String[] selArr2 = new String[]{"上传|全部　","未上传数据","已上传数据"};
	private String[] selArr3 = new String[]{"按时间降序","按时间升序","按客户降序","按客户升序","按业态降序","按业态升序"};
	
	/**
	 * Puts the need_locate flag into the arguments bundle before the fragment is attached.
	 */
	public static DealListFragment newInstance(boolean need_locate) {
		DealListFragment fragment = new DealListFragment();
		Bundle args = new Bundle();
		args.putBoolean("need_locate", need_locate);
		fragment.setArguments(args);
		return fragment;
    }
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// appContext must be set before the first load, because the load thread calls
		// appContext.getNewsList.
		appContext = (YsqApplication) getActivity().getApplication();
		
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.showMore();
		
		// 每页20条
		lvNewsHandler = getLvHandler(20);
		
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		
		mListItems = new LinkedList<News>();
		mAdapter = new DealListAdapter(getActivity().getApplicationContext(), mListItems, R.layout.deal_list_item);
		
		actualListView.setAdapter(mAdapter);
		mPullRefreshListView.setOnScrollListener(this);
		
		mPullRefreshListView.getMoreText().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPullRefreshListView.setLoading();
				// 当前pageIndex
				int pageIndex = mListItems.size() / 20;
				// 3: 加载更多
				loadLvNewsData(pageIndex,lvNewsHandler, 3);
			}
		});

		// 1: 首次加载
		loadLvNewsData(0,lvNewsHandler, 1);
		
		mButtonCategory.setText(selArr1[0]);
		mButtonDistance.setText(selArr2[0]);
		mButtonSort.setText(selArr3[0]);
		
		mButtonCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_xiangji, 0, R.drawable.ic_dropdown_arrow, 0);
		mButtonDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upload, 0, R.drawable.ic_dropdown_arrow, 0);
		mButtonSort.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_order, 0, R.drawable.ic_dropdown_arrow, 0);
		
		mButtonCategory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showCategoryPopup() ;
			}
		});
		mButtonDistance.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showDistancePopup();
			}
		});
		mButtonSort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showSortPopup();
			}
		});
		
		// The scan button starts a QR-only scan and the scanner's result comes back through
		// onActivityResult.
		scanBtn.setOnClickListener(scanQRCode);
		btn_send_news.setOnClickListener(sendNewsListener);
		
		//是否需要更新
		UpdateManager.getUpdateManager().checkAppUpdate(getActivity(), false);
	}
	
	private final View.OnClickListener scanQRCode = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			IntentIntegratorSupportV4 integrator = new IntentIntegratorSupportV4(DealListFragment.this);
			integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
			
			//点击事件统计
			StatService.onEvent(getActivity(), "id1001", "点击扫描按钮");
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		// parseActivityResult returns null when the request code is not the scanner's, so results
		// from other activities are ignored.
		IntentResult result = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);
		String contents = null;
		if (result != null) {
			contents = result.getContents();
			if (contents != null) {
				//解析结果更新界面
				final News news = new News();
				// The record id comes from the current time, so two scans inside the same
				// formatted second get the same id.
				SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMddHHmmsss");
				String _id = df1.format(new Date());
				
				news.set_id(_id);
				news.setBar_cnt(contents);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				news.setBar_time(df.format(new Date()));
				
				// A valid code has exactly nine "~"-separated fields, such as "a~b~c~d~e~f~g~h~i";
				// String.split drops trailing empty strings, so a code that ends in "~" yields
				// fewer than nine and is rejected.
				String[] arr = contents.split("~");
				boolean legal = false;
				if(arr != null && arr.length == 9){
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
				}
				
				
				
				
				if(legal){
					
					// IMSI, location source, coordinates and login account are attached only to
					// valid scans, right before the record is saved.
					SIMCardInfo siminfo = new SIMCardInfo(getActivity());
		            //得到SIM卡的IMSI（国际移动用户识别码）
		            String imsi = siminfo.getIMSI();
		            
					news.setImsi(imsi);
					news.setProvider(appContext.locType+"");
					news.setLat(appContext.lat);
					news.setLng(appContext.lng);
					
					
					news.setLogin_name(appContext.getLoginInfo().getAccount());
					// 0: 未上传
					news.setUp_status(0);
					
					// The record is saved before any upload is tried, so a failed upload still
					// leaves a status 0 row for the manual upload button.
					final DBManager db = new DBManager(appContext);
					db.add(news);
					
					// The upload time is set just before sending, and the row becomes status 1
					// only when the server replies "1"; any other reply or exception leaves it at
					// 0.
					new Thread(){
						@Override
						public void run(){
							try {
								//上传到服务器
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								
								news.setUp_time(df.format(new Date()));
								String re = ApiClient.sendNews(appContext, news);
								if("1".equals(re)){
									// 1: 已上传
									db.updateNews(news.get_id(), 1, news.getUp_time());
								}
							} catch (AppException e) {
								e.printStackTrace();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
					
				}

				StringBuffer sb = new StringBuffer();
				DialogInterface.OnClickListener okListener = null; 
				
				if(legal){
					//有效扫描
					sb.append("客户编码：").append(news.getCust_code()).append("\n");
					sb.append("客户名称：").append(news.getCust_name()).append("\n");
					sb.append("许可证号码：").append(news.getLic_num()).append("\n");
					sb.append("法人代表：").append(news.getLegal_person()).append("\n");
					sb.append("经营电话：").append(news.getBusi_tel()).append("\n");
					sb.append("经营地址：").append(news.getBusi_addr()).append("\n");
					sb.append("经营业态：").append(news.getBusi_yt()).append("\n");
					sb.append("有效日期：").append(news.getActive_date()).append("\n");
					sb.append("身份证号码：").append(news.getId_num()).append("\n");
					contents = "扫描成功！\n"+sb.toString();
					// For a valid scan, confirming the dialog runs a pull-refresh load, so the new
					// record is placed at the top of the list.
					okListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new GetDataTask().execute();
						}
					} ; 
				}else{
					//无效扫描
					contents = "您扫描的二维码内容不符合规定（无效），扫描到内容："+contents;
				}
				// The position is shown only if both coordinates are non-zero; if either is
				// exactly 0, a warning to get a location fix first is shown instead, but the
				// record has already been saved.
				if(appContext.lng != 0 && appContext.lat != 0){
					contents +="\n您当前所处位置，纬度："+appContext.lat+"，经度："+appContext.lng;
				}else{
					contents +="\n您当前的位置无法定位，请先进行准确定位后再次扫描！";
				}
				showDialog(R.string.result_succeeded, contents,okListener);
			} else {
				// A non-null result with null contents means the scanner returned without reading
				// a code.
				showDialog(R.string.result_failed, getString(R.string.result_failed_why), null);
			}
		}
	}
	

	/**
	 * With a null listener the confirm button only closes the dialog.
	 */
	private void showDialog(int title, CharSequence message, DialogInterface.OnClickListener listener){
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle(title);
	    builder.setMessage(message);
	    builder.setPositiveButton("确认", listener);
	    builder.show();
	  }
	
	
	/**
	 * The returned handler merges each page of results into mListItems according to msg.arg1, and
	 * msg.what is either the number of records returned or -1 for an error.
	 */
	private Handler getLvHandler(final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// 离开界面后不再处理
				if (getActivity() == null) {
					return;
				}
				int action = msg.arg1;
				// 4: 筛选后重新加载
				if(action == 4)
				{
					mListItems.clear();
				}
				if (msg.what >= 0) {
					
					NewsList nlist = (NewsList) msg.obj;
					int index = 0;
					// Each incoming record is checked against all loaded ones by id; a match only
					// takes on the new upload status and is not added again.
					for (News news : nlist.getNewslist()) {
						//去重
						boolean isExists = false;
						for(News bean : mListItems)
						{
							if(bean.get_id().equals(news.get_id()))
							{
								bean.setUp_status(news.getUp_status());
								isExists = true;
								break;
							}
						}
						if(isExists)
						{
							continue;
						}
						// 2: 下拉刷新，新数据插到列表前面
						if(action == 2)
						{
							// index grows with each insert, so fetched records A and B go to
							// positions 0 and 1 and keep their order above the older rows.
							mListItems.add(index++, news);
						}else
						{
							mListItems.add(news);
						}
					}
					// 判断是否还有更多，没有进行提示
					if (msg.what < pageSize) {
						mAdapter.notifyDataSetChanged();
						// 如果是加载更多
						if(action == 3)
						{
							Toast.makeText(getActivity().getApplicationContext(), "数据全部加载完成，没有更多数据！", 2000).show();
						}
						mPullRefreshListView.removeMore();
					} else if (msg.what == pageSize) {// 也许还有更多数据
						mAdapter.notifyDataSetChanged();
						mPullRefreshListView.setNoLoading();
						if (action != 2) {
							mPullRefreshListView.showMore();
						}
					}
				} else if (msg.what == -1) {
					// 有异常--弹出错误消息
					((AppException) msg.obj).makeToast(getActivity());
				}
				// 数据为空时显示空视图
				if(mListItems.size() == 0)
				{
					mPullRefreshListView.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
				}else
				{
					mPullRefreshListView.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
				}
			}
		};
	}

	/**
	 * 线程加载列表数据
	 * 
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadLvNewsData(final int pageIndex,
			final Handler handler, final int action) {
		// The message is posted to handler, so all changes to the list happen on the handler's
		// thread and not on this worker.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The first argument is always 1 here, and the current sel1, sel2 and sel3 are
					// read when the thread runs, not when the load was requested.
					NewsList list = appContext.getNewsList(1, pageIndex,sel1,sel2,sel3);
					msg.what = list.getNewsCount();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前action
				msg.arg2 = 1;

				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState); 

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.deallist_fragment, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * A pull gesture runs the same refresh task as confirming a valid scan.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		new GetDataTask().execute();
	}
	
	
	/**
	 * One entry is built per label in selArr1, with type 1 and its array index as seq; dialogBack
	 * uses the type to pick the button and the seq as the new sel1.
	 */
	private void showCategoryPopup(){
		PopupCategory popcat = new PopupCategory();
		popcat.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.categoryDialogTheme); 
		ViewProp vp = ViewProp.getInstance(mButtonCategory);
		popcat.x = vp.x;
		popcat.y = vp.y;
		popcat.w = 250;
		popcat.h = 320;
		
		popcat.selIndex = sel1;
		
		List<CategoryEntity> data = new ArrayList<CategoryEntity>();
		for(int i=0;i<selArr1.length;i++){
			CategoryEntity e = new CategoryEntity();
			data.add(e);
			e.setType(1);
			e.setSeq(i);
			e.setCount(20);
			e.setName(selArr1[i]);
		}
		popcat.dataList = data ;
		popcat.setTargetFragment(this, 1); 
	    popcat.show(getFragmentManager(), FILTER_POPUP); 
	}
	
	/**
	 * Same as the category popup, but entries have type 2 and map to sel2.
	 */
	private void showDistancePopup(){
		PopupCategory popcat = new PopupCategory();
		popcat.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.categoryDialogTheme); 
		ViewProp vp = ViewProp.getInstance(mButtonDistance);
		popcat.x = vp.x;
		popcat.y = vp.y;
		popcat.w = 250;
		popcat.h = 250;
		
		popcat.selIndex = sel2;
		List<CategoryEntity> data = new ArrayList<CategoryEntity>();
		for(int i=0;i<selArr2.length;i++){
			CategoryEntity e = new CategoryEntity();
			e.setType(2);
			data.add(e);
			e.setSeq(i);
			e.setCount(20);
			e.setName(selArr2[i]);
		}
		popcat.dataList = data ;
		popcat.setTargetFragment(this, 1); 
	    popcat.show(getFragmentManager(), FILTER_POPUP); 
	}
	/**
	 * Same again with type 3 for the six sort orders, mapped to sel3.
	 */
	private void showSortPopup(){
		PopupCategory popcat = new PopupCategory();
		popcat.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.categoryDialogTheme); 
		ViewProp vp = ViewProp.getInstance(mButtonSort);
		popcat.x = vp.x;
		popcat.y = vp.y;
		popcat.w = 250;
		popcat.h = 500;
		
		popcat.selIndex = sel3;
		List<CategoryEntity> data = new ArrayList<CategoryEntity>();
		for(int i=0;i<selArr3.length;i++){
			CategoryEntity e = new CategoryEntity();
			e.setType(3);
			data.add(e);
			e.setSeq(i);
			e.setCount(20);
			e.setName(selArr3[i]);
		}
		popcat.dataList = data ;
		popcat.setTargetFragment(this, 1); 
	    popcat.show(getFragmentManager(), FILTER_POPUP); 
	}
	
	
	//上传按钮
	private final View.OnClickListener sendNewsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//点击事件统计
			StatService.onEvent(getActivity(), "id1002", "点击上传按钮");
			//将本地未上传的数据上传到后台 : 1.获取本地所有的未上传数据
			
			btn_send_news.setText("正在上传...");
			// The button stays disabled until the result message arrives, so a second upload
			// cannot start while one is running.
			btn_send_news.setEnabled(false);
			
			// This handler is created in the click on the UI thread. While the screen is open, every
			// outcome restores the button label and enables it again.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					// 离开界面后不再处理
					if (getActivity() == null) {
						return;
					}
					if(msg.what >= 1){
						Toast.makeText(getActivity().getApplicationContext(), "共成功上传"+msg.what+"条扫描记录！", 2000).show();
					}else if(msg.what == 0){
						Toast.makeText(getActivity().getApplicationContext(), "共成功上传"+msg.what+"条扫描记录！", 2000).show();
					}else if(msg.what == -1){
						((AppException)msg.obj).makeToast(getActivity());
					}
					btn_send_news.setText("手工上传");
					btn_send_news.setEnabled(true);
				}
			} ;
			
			new Thread(){
				public void run(){
					Message msg = new Message();
					try{
						DBManager db = new DBManager(appContext);
						// 0: 未上传
						List<News> list = db.queryNews(0);
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						int num = 0 ;
						// Records are sent one at a time, and num counts only those the server
						// accepted with "1"; if there are three unsent rows and two are accepted,
						// the toast reports 2.
						for(News news : list){
							news.setUp_time(df.format(new Date()));
							String re = ApiClient.sendNews(appContext, news);
							if("1".equals(re)){
								num += 1;	
								// 1: 已上传
								db.updateNews(news.get_id(), 1, news.getUp_time());
							}
						}
						msg.what = num;
						msg.obj = "操作完成";
					}catch(AppException e){
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}catch(Exception e){
						e.printStackTrace();
					}
					
					// A message is sent in every case, which is what re-enables the button.
					handler.sendMessage(msg);
				}
			}.start();
		}
	};
	
	
	/**
	 * 筛选的回调函数
	 */
	public void dialogBack(CategoryEntity entity){
		// type matches the value set by the popup that built the entity: 1 scan period, 2 upload
		// status, 3 sort order; any other type changes no filter but still reloads.
		int type = entity.getType();
		
		switch(type){
		case 1:
			mButtonCategory.setText(entity.getName());
			sel1 = entity.getSeq() ;
			break;
		case 2:
			mButtonDistance.setText(entity.getName());
			sel2 = entity.getSeq() ;
			break;
		case 3:
			mButtonSort.setText(entity.getName());
			sel3 = entity.getSeq();
			break;
		}
		//重新加载数据
		loadLvNewsData(0,lvNewsHandler, 4);
	}
	
	
	/**
	 * Runs a pull-refresh load and then ends the pull-to-refresh state.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<News>> {

		@Override
		protected List<News> doInBackground(Void... params) {
			try {
				// The short pause runs off the main thread before the load starts; an interrupt
				// only cuts it short.
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			// loadLvNewsData only starts a thread and returns, so the refreshed rows reach the
			// list later through lvNewsHandler and not through this task's result.
			loadLvNewsData(0,lvNewsHandler, 2);
			return mListItems;
		}

		@Override
		protected void onPostExecute(List<News> result) {
			mAdapter.notifyDataSetChanged();
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}


	/**
	 * Both scroll callbacks are required by OnScrollListener, and the fragment registers itself as
	 * the listener, but neither one does anything.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	
	
}
