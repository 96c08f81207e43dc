/*
 * Callback interface for a location request, with one method per outcome.
 */
package com.wellavan.lightapp.loc;

/**
 * 定位结果回调：取到位置（取不到时为 null）或超时
 */
public interface WqLocationListener {
	void OnReceivedLocation(WqLocation location);

	void onTimeOut();
}
