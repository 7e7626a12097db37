/*
 * Holds one int, 0 by default, and notifies registered observers only when setData stores a
 * different value.
 */
package com.example.tobacco1.observer;

import java.util.Observable;

/**
 * 数据改变时通知观察者
 */
public class SimpleObservable extends Observable {
	private int data = 0;

	public int getData() {
		return data;
	}

	public void setData(int i) {
		if (this.data != i) {
			this.data = i;
			setChanged();
		}
		// 没有改变时不会通知
		notifyObservers();
	}
}
