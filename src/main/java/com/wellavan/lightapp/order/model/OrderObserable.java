/*
 * Broadcasts data to observers, storing the mark first so they can read it with getMark.
 */
package com.wellavan.lightapp.order.model;

import java.util.Observable;

public class OrderObserable extends Observable {

	private String mMark;

	public void dataChange(Object data, String mark) {
		mMark = mark;
		this.setChanged();
		this.notifyObservers(data);
	}

	public String getMark() {
		return mMark;
	}
}
