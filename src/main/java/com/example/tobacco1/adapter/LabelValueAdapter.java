/*
 * Shows a list of label/value items in a spinner, drawing only each item's label in the platform
 * dropdown row; setData replaces the list and redraws.
 */
package com.example.tobacco1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tobacco1.entity.LabelValueEntity;

import java.util.List;

/**
 * 下拉框适配器，显示每项的label
 */
public class LabelValueAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Must not be null: getCount and getView read it directly.
	 */
	private List<LabelValueEntity> entityList;

	public LabelValueAdapter(Context context, List<LabelValueEntity> entityList) {
		this.inflater = LayoutInflater.from(context);
		this.entityList = entityList;
	}

	public void setData(List<LabelValueEntity> entityList) {
		this.entityList = entityList;
		notifyDataSetChanged();
	}

	public int getCount() {
		return entityList.size();
	}

	public Object getItem(int position) {
		return entityList.get(position);
	}

	public long getItemId(int position) {
		// The row id is just the position and does not come from the item's value.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform row layout's root is a TextView, which is what lets the cast below
			// work; recycled rows skip inflation.
			convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		}
		((TextView) convertView).setText(entityList.get(position).getLabel());
		return convertView;
	}
}
