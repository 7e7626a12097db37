/*
 * A pull-to-refresh list with a "more" text footer. The caller adds or removes the footer and
 * switches it between a loading label and an idle label.
 */
package com.example.tobacco1.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 下拉刷新列表，底部带"更多"按钮用于加载下一页
 */
public class DealPullToRefreshListView extends PullToRefreshListView {

	private TextView moreText;
	/**
	 * Tracks whether the footer is attached, so a repeated showMore or removeMore call does
	 * nothing.
	 */
	private boolean moreShown = false;

	public DealPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		moreText = new TextView(context);
		moreText.setGravity(Gravity.CENTER);
		moreText.setPadding(0, 30, 0, 30);
		setNoLoading();
	}

	public TextView getMoreText() {
		return moreText;
	}

	public void showMore() {
		if (!moreShown) {
			getRefreshableView().addFooterView(moreText);
			moreShown = true;
		}
	}

	public void removeMore() {
		if (moreShown) {
			getRefreshableView().removeFooterView(moreText);
			moreShown = false;
		}
	}

	public void setLoading() {
		moreText.setText("正在加载...");
		// Disabled while loading, so the footer cannot be tapped again until setNoLoading turns it
		// back on.
		moreText.setEnabled(false);
	}

	public void setNoLoading() {
		moreText.setText("更多");
		moreText.setEnabled(true);
	}
}
