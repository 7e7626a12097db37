/*
 * Displays a filterable, paged list of News items fetched through ApiClient.getNewsListByNet in
 * pages of 20. Each load runs on a background thread and posts a Message to a Handler. In that
 * Message, arg1 carries the action code, and what carries the page's item count, or -1 on failure.
 * The handler merges items into mListItems by id and switches between the list, empty and error
 * views. Three buttons open PopupCategory dialogs, and dialogBack receives the chosen entry,
 * stores its index in sel1, sel2 or sel3, and reloads from page 0.
 */
package com.example.tobacco1.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zaltezo.app.ApiClient;
import com.zaltezo.app.AppException;
import com.zaltezo.bean.News;
import com.zaltezo.bean.NewsList;
import com.zaltezo.tobacco.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Serves as its own pull-to-refresh listener, which starts GetDataTask; the scroll callbacks do
 * nothing.
 */
public class ScanQueryFragment extends RoboSherlockFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>,AbsListView.OnScrollListener {
	@InjectView(R.id.empty)
	private View empty;
	@InjectView(R.id.empty_error)
	private View empty_error;
	@InjectView(R.id.data_load)
	private View data_load;	
	@InjectView(R.id.category)
	private Button mButtonCategory;
	@InjectView(R.id.sort)
	private Button mButtonSort;
	@InjectView(R.id.distance)
	private Button mButtonDistance;
	/**
	 * All three popups are shown under this one fragment-manager tag.
	 */
	private static String FILTER_POPUP="filter_popup";
	private Handler lvNewsHandler;
	private DealListAdapter mAdapter;
	@InjectView(R.id.deal_list)
	private DealPullToRefreshListView mPullRefreshListView;
	/**
	 * Backing list shared with mAdapter; the load-more page index is derived from its size, so it
	 * must hold only loaded, de-duplicated items.
	 */
	private LinkedList<News> mListItems;
	private YsqApplication appContext;
	
	/**
	 * Read from the fragment arguments and passed unchanged to every request; each is null when
	 * its key is absent.
	 */
	private String qry_staff_code;
	private String qry_cust_code;
	private String qry_cust_name;
	private String qry_lic_num;

	/**
	 * Indexes into selArr1, selArr2 and selArr3; they are sent as filter parameters and keep their
	 * values across reloads.
	 */
	private int sel1 = 0;
	private int sel2 = 0;
	private int sel3 = 0;

	/**
	 * An entry's array index becomes its CategoryEntity seq, and index 0 is the button's initial
	 * text.
	 */
	private String[] selArr1 = { "扫描|全部", "本日扫描", "本周扫描", "本月扫描" };
	private String[] selArr2 = { "上传|全部\u3000" };
	private String[] selArr3 = { "按时间降序", "按时间升序", "按客户降序", "按客户升序","按业态降序","按业态升序"};
	
	/**
	 * Puts only need_locate into the arguments; the qry_ keys that onActivityCreated reads are not
	 * set here.
	 */
	public static ScanQueryFragment newInstance(boolean needLocate) {
		ScanQueryFragment instance = new ScanQueryFragment();
		Bundle args = new Bundle();
		args.putBoolean("need_locate", needLocate);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// getArguments must be non-null, so the fragment needs arguments set before it is
		// attached.
		Bundle bundle = getArguments();
		qry_staff_code = bundle.getString("qry_staff_code");
		qry_cust_code = bundle.getString("qry_cust_code");
		qry_cust_name = bundle.getString("qry_cust_name");
		qry_lic_num = bundle.getString("qry_lic_num");
		
		Log.e("qry_lic_num",String.valueOf(qry_lic_num));
		appContext = (YsqApplication) getActivity().getApplication();
		mPullRefreshListView
				.setOnRefreshListener(this);

		// Page size 20 matches the page size requested in loadLvNewsData; a page of exactly 20 is
		// taken to mean more pages may exist.
		lvNewsHandler = this.getLvHandler(20);

		ListView actualListView = mPullRefreshListView.getRefreshableView();

		mListItems = new LinkedList<>();

		mAdapter = new DealListAdapter(getActivity()
				.getApplicationContext(), mListItems,R.layout.deal_list_item);
		actualListView.setAdapter(mAdapter);
		mPullRefreshListView.setOnScrollListener(this);

		mPullRefreshListView.getMoreText().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPullRefreshListView.setLoading();
						// Derives the next page from the loaded count: 45 items gives 45/20 = 2,
						// so the third page is requested, and any overlap is dropped by id in the
						// handler.
						int pageIndex = mListItems.size() / 20;
						loadLvNewsData(pageIndex, lvNewsHandler, 3);
					}
				});

		// Action 1 hides both the list and the empty view until the handler decides which to show.
		loadLvNewsData(0, lvNewsHandler, 1);

		mButtonCategory.setText(selArr1[0]);
		mButtonDistance.setText(selArr2[0]);
		mButtonSort.setText(selArr3[0]);
		
		mButtonCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_xiangji, 0, R.drawable.ic_dropdown_arrow,0);
		mButtonDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upload, 0, R.drawable.ic_dropdown_arrow,0);
		mButtonSort.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_order,0, R.drawable.ic_dropdown_arrow,0);
		
		
		mButtonCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ScanQueryFragment.this.showCategoryPopup();
			}
		});
		
		mButtonDistance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ScanQueryFragment.this.showDistancePopup();
			}
		});

		mButtonSort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ScanQueryFragment.this.showSortPopup();
			}
		});
	}

	private Handler getLvHandler(final int pageSize) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 离开界面后不再处理
				if (getActivity() == null) {
					return;
				}
				// A filter reload (action 4) clears the list first, so rows from the previous
				// filter do not remain.
				if (msg.arg1 == 4) {
					mListItems.clear();
				}
				if (msg.what >= 0) {

					NewsList nlist = (NewsList) msg.obj;
					// For pull refresh (action 2), i places new items at the front in server
					// order; two new items land at positions 0 and 1, ahead of existing rows.
					int i = 0;
					for (News news : nlist.getNewslist()) {
						boolean isExists = false;
						for (News bean : mListItems) {
							if (bean.get_id().equals(news.get_id())) {
								isExists = true;
								break;
							}
						}
						if (!isExists) {
							if (msg.arg1 == 2) {
								mListItems.add(i++, news);
							} else {
								mListItems.add(news);
							}
						}
					}

					// Fewer than 20 items marks the last page and removes the more footer; only a
					// load-more (action 3) reports that with a toast.
					if (msg.what < pageSize) {
						mAdapter.notifyDataSetChanged();
						if (msg.arg1 == 3) {
							Toast.makeText(ScanQueryFragment.this.getActivity()
									.getApplicationContext(),
									"数据全部加载完成，没有更多数据！",
									2000).show();
						}
						mPullRefreshListView.removeMore();
					} else if (msg.what == pageSize) {
						mAdapter.notifyDataSetChanged();
						mPullRefreshListView.setNoLoading();
						if (msg.arg1 != 2) {
							mPullRefreshListView.showMore();
						}
					}

				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(ScanQueryFragment.this
							.getActivity());
					
					// Returns early on failure so the visibility logic below cannot make the list
					// reappear.
					mPullRefreshListView.setVisibility(View.GONE);
					
					empty_error.setVisibility(View.VISIBLE);
					return;
				}
				empty_error.setVisibility(View.GONE);
				// For a first load or filter reload, both views are made visible, then the size
				// check below picks exactly one of them.
				if (msg.arg1 == 1 || msg.arg1 == 4) {
					empty.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
				}

				if (mListItems.size() == 0) {
					mPullRefreshListView.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
				} else {
					mPullRefreshListView.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
				}
			}
		};
	}

	// action: 1 = first load, 2 = pull refresh, 3 = load more, 4 = reload after filter change
	private void loadLvNewsData(final int pageIndex, final Handler handler,
			final int action) {
		
		// Each request clears any earlier error view before the new result arrives.
		empty_error.setVisibility(View.GONE);
		
		// Hides old content while a first load or filter reload is in flight.
		if (action == 1 || action == 4) {
			empty.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.GONE);
		}
		
		// The network call stays off the handler's thread; results and exceptions come back only
		// through the Message.
		new Thread() {
			@Override
			public void run() {
				
				Message msg = new Message();
				try {
					NewsList newslist = ApiClient.getNewsListByNet(
							appContext, 1, pageIndex, 20, sel1, sel2, sel3,qry_staff_code,qry_cust_code,qry_cust_name, qry_lic_num);
					msg.what = newslist.getNewsCount();
					msg.obj = newslist;
				} catch (AppException e) {
					e.printStackTrace();
					// -1 is the failure marker that the handler's else-if branch relies on.
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// The handler never reads arg2.
				msg.arg2 = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Builds one entry per selArr1 label with type 1, so dialogBack routes the choice to sel1;
	 * selIndex preselects the current choice.
	 */
	private void showCategoryPopup(){
		PopupCategory popcat = new PopupCategory();
		popcat.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.categoryDialogTheme);
		ViewProp vp = ViewProp.getInstance(mButtonCategory);
		popcat.x = vp.x; popcat.y = vp.y;		
		popcat.w = 250; popcat.h=320;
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
		popcat.dataList = data;
		// Registers this fragment as the popup's target with request code 1.
		popcat.setTargetFragment(this, 1);
		popcat.show(getFragmentManager(), FILTER_POPUP);	        
	}
	
	/**
	 * Same as the category popup, but with type 2 and selArr2, so the choice goes to sel2.
	 */
	private void showDistancePopup(){
		PopupCategory popcat = new PopupCategory();
		popcat.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.categoryDialogTheme);
		ViewProp vp = ViewProp.getInstance(mButtonDistance);
		popcat.x = vp.x; popcat.y = vp.y;		
		popcat.w = 250; popcat.h=250;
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
		popcat.dataList = data;
		
		popcat.setTargetFragment(this, 1);
		
		popcat.show(getFragmentManager(), FILTER_POPUP);		
		
	}
	
	/**
	 * Same again with type 3 and selArr3, so the choice goes to sel3.
	 */
	private void showSortPopup(){
		PopupCategory popcat = new PopupCategory();
		popcat.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.categoryDialogTheme);
		ViewProp vp = ViewProp.getInstance(mButtonSort);
		popcat.x = vp.x; popcat.y = vp.y;		
		popcat.w = 250; popcat.h=500;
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
		popcat.dataList = data;
		
		popcat.setTargetFragment(this, 1);
		popcat.show(getFragmentManager(), FILTER_POPUP);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.scan_query_fragment, container, false);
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
	 * Waits 300 ms, then starts a page-0 pull-refresh load, which runs on its own thread. It
	 * returns the shared list, and onPostExecute refreshes the adapter and ends the refresh
	 * indicator.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<News>> {

		@Override
		protected List<News> doInBackground(Void... params) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			// Action 2 makes the handler prepend new items and leave the more footer unchanged.
			loadLvNewsData(0, lvNewsHandler, 2);
			return mListItems;
		}

		@Override
		protected void onPostExecute(List<News> result) {
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Each pull starts a new task; earlier tasks are not cancelled.
		new GetDataTask().execute();
	}

	/**
	 * Uses the entity type to pick which button and selection to update. For example, choosing
	 * sort entry seq 2 sets sel3 to 2 and the sort button text to that label. An unmatched type
	 * changes nothing but still reloads.
	 */
	public void dialogBack(CategoryEntity entity) {
		int type = entity.getType();
		switch(type){
		case 1:
			mButtonCategory.setText(entity.getName());
			sel1 = entity.getSeq();
			break;
		case 2:
			mButtonDistance.setText(entity.getName());
			sel2 = entity.getSeq();	
			break;
		case 3:
			mButtonSort.setText(entity.getName());
			sel3 = entity.getSeq();	
			break;		
		}
		
		// Reloads from page 0 with action 4, so the handler clears the list before merging the
		// newly filtered results.
		loadLvNewsData(0, lvNewsHandler, 4);
		
	}

	/**
	 * Kept empty; the fragment registers itself as scroll listener, so both callbacks must exist.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
