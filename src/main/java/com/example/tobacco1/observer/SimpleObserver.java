/*
 * Registers itself with the given SimpleObservable when constructed, then prints the observable's
 * current data whenever it is notified.
 */
package com.example.tobacco1.observer;

import java.util.Observable;
import java.util.Observer;

public class SimpleObserver implements Observer {

	public SimpleObserver(SimpleObservable so) {
		so.addObserver(this);
	}

	public void update(Observable o, Object arg) {
		System.out.println("Data has changed to"
				+ ((SimpleObservable) o).getData());
	}

}
