/*
 * Keeps a process-wide list of login-check activities, created lazily on the first getInstances
 * call, so that a flow can finish all of them at once.
 */
package com.welmerex.custom.login;

import android.app.Activity;

import java.util.LinkedList;

public class LoginCheckActivityManager {
	private static LoginCheckActivityManager mManager;
	private LinkedList<Activity> mActivityList;

	private LoginCheckActivityManager() {
		mActivityList = new LinkedList<Activity>();
	}

	public static LoginCheckActivityManager getInstances() {
		if (mManager == null) {
			mManager = new LoginCheckActivityManager();
		}
		return mManager;
	}

	/**
	 * 添加一个Activity到manger中
	 */
	public void addActivity(Activity activity) {
		if (activity != null) {
			mActivityList.add(activity);
		}
	}

	/**
	 * 关闭所有的Activity
	 */
	public void finishAll() {
		// Walks from newest to oldest, removing each activity before finishing it; an empty list
		// does nothing.
		for (int i = mActivityList.size() - 1; i > -1; i--) {
			Activity a = mActivityList.get(i);
			// 从列表中移除
			mActivityList.remove(i);
			a.finish();
		}
	}

	/** 关闭指定的Activity，从管理器中移除 */
	public void finishActivity(Activity activity) {
		// Null is ignored, and an activity that is not in the list is still finished.
		if (activity != null) {
			mActivityList.remove(activity);
			activity.finish();
		}
	}

}
