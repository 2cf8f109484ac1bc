/*
 * Keeps one process-wide list of activities, each added at most once, so that exit can finish
 * every activity still running and then empty the list.
 */
package com.calbedor.weibo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，退出时逐个关闭
 */
public class ActionManager {
	private static ActionManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActionManager getInstance() {
		if (instance == null) {
			instance = new ActionManager();
		}
		return instance;
	}

	public void add(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/** 关闭所有记录的界面 */
	public void exit() {
		// Activities already finishing are skipped so finish is not called on them again; the list
		// holds each activity until exit clears it.
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
