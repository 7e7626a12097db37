/*
 * One entry of the filter popup: a type, its position in the option array, a count and a display
 * name, with optional nested entries.
 */
package com.example.tobacco1.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选弹窗的一项。type: 1 扫描时间, 2 上传状态, 3 排序；seq为该项在选项数组中的位置
 */
@SuppressWarnings("serial")
public class CategoryEntity extends Base {
	private int type;
	private int seq;
	private int count;
	private String name;
	/** 子分类，没有时为空列表 */
	private List<CategoryEntity> childList = new ArrayList<CategoryEntity>();

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the live list, never null, so children are added by changing it directly.
	 */
	public List<CategoryEntity> getChildList() {
		return childList;
	}
}
