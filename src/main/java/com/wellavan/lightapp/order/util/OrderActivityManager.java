/*
 * Lazily created, process-wide singleton that keeps the open order-module activities in the order
 * they were added. It can finish one activity, every activity of a class, or all but the first.
 */
package com.wellavan.lightapp.order.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 订货模块的界面栈: 记录打开的订货界面,按界面或按类关闭
 */
public class OrderActivityManager {

	private static OrderActivityManager instance;

	// 按打开顺序保存,第一个是栈底
	private List<Activity> activityStack = new ArrayList<Activity>();

	private OrderActivityManager() {
	}

	public static OrderActivityManager getAppManager() {
		if (instance == null) {
			instance = new OrderActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 从栈中移除并关闭界面,已在关闭中的界面只移除
	 */
	public void finishActivity(Activity activity) {
		// The activity is removed first; one that was never added is still finished.
		activityStack.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 关闭该类的所有界面
	 */
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy because finishActivity removes entries from activityStack during
		// the loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	public boolean hasActivity(Class<?> cls) {
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 保留栈底的界面,关闭其余所有界面
	 */
	public void finishExcepTop() {
		// Walks down to index 1 so that index 0 stays. Each call removes index i, which leaves the
		// lower indexes in place; with 3 entries it finishes 2, then 1.
		for (int i = activityStack.size() - 1; i > 0; i--) {
			finishActivity(activityStack.get(i));
		}
	}
}
