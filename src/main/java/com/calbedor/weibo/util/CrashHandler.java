/*
 * Installs itself as the JVM-wide default uncaught-exception handler and keeps the one that was
 * there before. It logs each crash with the package and thread name, then passes the crash on so
 * the usual crash handling still runs. init must be called before any crash, because
 * uncaughtException reads the context set there.
 */
package com.calbedor.weibo.util;

import android.content.Context;
import android.util.Log;

/**
 * 程序未捕获的异常先记入日志，再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// The identity check stops a second init from storing this object as its own delegate,
		// which would make the handler call itself forever.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", context.getPackageName() + " crashed in " + thread.getName(), ex);
		// With no earlier handler, the crash is only logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
