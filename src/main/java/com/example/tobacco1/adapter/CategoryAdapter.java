/*
 * Feeds category entities to a list view, one row each with the name, an optional count and a
 * child marker. setData swaps the list and setFocus stores a selected seq; both call
 * notifyDataSetChanged so getView redraws every row.
 */
package com.example.tobacco1.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tobacco1.entity.CategoryEntity;
import com.zaltezo.tobacco.R;

import java.util.List;

/**
 * 分类
 */
public class CategoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CategoryEntity> entityList;
	private int itemViewResource;
	/**
	 * Compared with each entity's getSeq, not with the row position; starts at 0.
	 */
	private int index = 0;

	public CategoryAdapter(Context context,
			List<CategoryEntity> entityList, int itemViewResource) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.entityList = entityList;
		this.itemViewResource = itemViewResource;
	}

	/**
	 * Keeps the new list by reference; a null or empty list makes getCount return 0.
	 */
	public void setData(List<CategoryEntity> newEntityList) {
		this.entityList = newEntityList;
		this.notifyDataSetChanged();
	}

	public Object getItem(int arg0) {
		return null;
	}

	/**
	 * 获取指定项实体
	 */
	private CategoryEntity getEntity(int index) {
		return entityList.get(index);
	}

	// 刷新界面
	public final void setFocus(int index) {
		this.index = index;
		this.notifyDataSetChanged();
	}
	
	public final int getCount() {
		if (isNull(entityList)) {
			return 0;
		}
		return entityList.size();
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View view, ViewGroup parent) {
		CategoryEntity m = getEntity(position);
		// Recycled rows reuse the holder cached in their tag, so findViewById runs only for
		// freshly inflated rows.
		ListItemView listItemView;
		if (view == null) {
			// 获取list_item布局文件的视图
			view = inflater.inflate(itemViewResource, parent, false);

			// 获取控件对象
			listItemView = new ListItemView();
			listItemView.name = (TextView) view.findViewById(R.id.name);
			listItemView.count = (TextView) view.findViewById(R.id.count);
			listItemView.haschild = (ImageView) view
					.findViewById(R.id.haschild);
			view.setTag(listItemView);

		} else {
			listItemView = (ListItemView) view.getTag();
		}
		// Highlighting applies only to the category_item layout. With index 3, the entity whose
		// seq is 3 turns grey (234,234,234) and every other row clears its background, which also
		// resets recycled rows.
		if (itemViewResource == R.layout.category_item) {
			if(m.getSeq() == index){
				view.setBackgroundColor(Color.argb(255, 234, 234, 234));
			}else{
				view.setBackgroundDrawable(null);
			}
		}
		listItemView.name.setText(m.getName());
		// -1 means no count, and the row shows none.
		if (m.getCount() != -1) {
			listItemView.count.setText(String.valueOf(m.getCount()));
		} else {
			listItemView.count.setText("");
		}
		// INVISIBLE rather than GONE keeps the marker's space, so the row text stays aligned.
		if (isNull(m.getChildList())) {
			listItemView.haschild.setVisibility(View.INVISIBLE);
		} else {
			listItemView.haschild.setVisibility(View.VISIBLE);
		}
		// 设置文字颜色
		listItemView.name.setTextColor(Color.BLACK);
		return view;
	}

	public <T> boolean isNull(List<T> list) {
		return list == null || list.isEmpty();
	}

	// 自定义控件集合
	static class ListItemView {
		TextView name;
		TextView count;
		public ImageView haschild;
	}

}
