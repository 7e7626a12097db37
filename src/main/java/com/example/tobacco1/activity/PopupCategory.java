/*
 * Category picker dialog with two lists: root categories, and a child panel that appears once a
 * root with children is tapped, widening the window. The caller sets x, y, w, h, dataList and
 * selIndex before showing it. onCreateView positions and sizes the window from those values, then
 * onActivityCreated wires up the lists. A chosen leaf is passed to the target fragment's
 * dialogBack and the dialog is dismissed.
 */
package com.example.tobacco1.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.tobacco1.adapter.CategoryAdapter;
import com.example.tobacco1.entity.CategoryEntity;
import com.zaltezo.tobacco.R;

import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

public class PopupCategory extends RoboDialogFragment {

	/**
	 * Window offset from the screen's top-left corner plus the initial width and height; the
	 * caller sets them before show.
	 */
	public int w, h, x, y;
	private Window window;

	/**
	 * Screen size in pixels, read in onCreateView and used to enlarge the window when children
	 * appear.
	 */
	private int height;
	private int width;
	public List<CategoryEntity> dataList;
	public int selIndex = 0;
	/**
	 * Children of the root last tapped; the child list's click handler reads from it, so its
	 * positions match the child adapter's data.
	 */
	private List<CategoryEntity> childList;

	@InjectView(R.id.rootcategory)
	private ListView rootcategory;

	@InjectView(R.id.childcategory)
	private ListView childcategory;

	@InjectView(R.id.child_lay)
	private View child_lay;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rootcategory.setDrawSelectorOnTop(true);
		rootcategory.setVerticalScrollBarEnabled(false);
		childcategory.setDrawSelectorOnTop(true);
		childcategory.setVerticalScrollBarEnabled(false);

		final CategoryAdapter adapter = new CategoryAdapter(getActivity(),
				dataList, R.layout.category_item);
		adapter.setFocus(selIndex);
		rootcategory.setAdapter(adapter);

		final CategoryAdapter childadapter = new CategoryAdapter(getActivity(),
				new ArrayList<CategoryEntity>(), R.layout.category_child_item);
		childcategory.setAdapter(childadapter);

		rootcategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setFocus(position);
				CategoryEntity category = dataList.get(position);
				childList = category.getChildList();

				if (childList.size() > 0) {
					childadapter.setData(childList);
					WindowManager.LayoutParams windowParams = window
							.getAttributes();
					// The window grows to the screen minus the x and y margins on both sides. For
					// example, a 1080x1920 screen with x 20 and y 100 gives 1040x1720, and the
					// child panel gets 1080/2 - 20 = 520 pixels of width.
					windowParams.width = width - windowParams.x * 2;
					windowParams.height = height - windowParams.y * 2;
					window.setAttributes(windowParams);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							width / 2 - windowParams.x,
							windowParams.height);
					child_lay.setLayoutParams(params);
				} else {
					System.out.println(getTargetFragment() == null);
					// A root without children is itself the result; a DealListFragment target gets
					// it, and any other target is cast to ScanQueryFragment.
					if (getTargetFragment() instanceof DealListFragment) {
						((DealListFragment) getTargetFragment())
								.dialogBack(category);
					} else {
						((ScanQueryFragment) getTargetFragment())
								.dialogBack(category);
					}

					dismiss();
				}

			}
		});

		childcategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 子分类同样回传给目标fragment
				CategoryEntity category = childList.get(position);
				if (getTargetFragment() instanceof DealListFragment) {
					((DealListFragment) getTargetFragment()).dialogBack(category);
				} else {
					((ScanQueryFragment) getTargetFragment()).dialogBack(category);
				}
				dismiss();
			}
		});
		// The child panel starts at zero size, so only the root list shows until a root with
		// children is picked.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
		child_lay.setLayoutParams(params);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 更改窗口的参数
		window = getDialog().getWindow();
		window.setWindowAnimations(R.style.push_top);
		// 设置背景
		window.setBackgroundDrawableResource(R.drawable.bg_category);

		// onCreateView runs before onActivityCreated, so the window and the screen size are set
		// before the click handlers use them.
		WindowManager.LayoutParams windowParams = window.getAttributes();
		windowParams.gravity = android.view.Gravity.TOP
				| android.view.Gravity.LEFT;
		windowParams.x = x;
		windowParams.y = y;

		// 对话框后面的activity变暗
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// 变暗程度
		windowParams.dimAmount = 0.6f;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;
		// 设置窗口的宽高
		windowParams.width = w;
		windowParams.height = h;

		window.setAttributes(windowParams);

		// 点击周围消失
		setCancelable(true);
		// Touching outside closes the dialog without calling dialogBack.
		getDialog().setCanceledOnTouchOutside(true);
		return inflater.inflate(R.layout.popup_category, container,
				false);
	}
}
