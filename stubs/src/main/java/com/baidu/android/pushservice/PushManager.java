/*
 * Stand-in for the Baidu push client's PushManager, which no registry serves. There is no push
 * service here: it keeps the on/off state of push (SharedPreferences), on until stopped.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	private static final String PREFS = "baidu_push";
	private static final String KEY = "enabled";

	public static boolean isPushEnabled(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, true);
	}

	public static void stopWork(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, false).commit();
	}

	public static void resumeWork(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, true).commit();
	}
}
