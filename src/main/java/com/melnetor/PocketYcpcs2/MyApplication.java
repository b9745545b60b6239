/*
 * Process-wide singleton that records each activity passed to addActivity; exit finishes them in
 * the order they were added, then empties the list.
 */
package com.melnetor.PocketYcpcs2;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 页面管理：保存打开的页面，退出时全部关闭
 *
 */
public class MyApplication {

	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private MyApplication() {
	}

	/**
	 * Synchronized so two threads calling this at once cannot each create an instance.
	 */
	public static synchronized MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
