/*
 * Hands out one shared OrderObserable, created on the first getInstances call and reused
 * afterwards.
 */
package com.wellavan.lightapp.order.data;

import com.wellavan.lightapp.order.model.OrderObserable;

public class OrderObserverManager {
	private static OrderObserable mObserable;
	public static OrderObserable  getInstances(){
		if(mObserable == null)
			mObserable = new OrderObserable();
		return mObserable;
	}
}
