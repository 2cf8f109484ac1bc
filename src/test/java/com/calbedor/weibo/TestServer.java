/*
 * Runs one NewsService for the whole JVM and routes the app's plain HTTP to it through the
 * standard proxy system properties. It also provides helpers the screen tests share. These run the
 * paused main looper while real network threads work, count data rows, send synthetic drags, find
 * a text field in a view tree, and wipe the app's folder. port is static, so the service starts
 * once. Every start call resets the proxy properties, which undoes tests that point proxyPort
 * elsewhere.
 */
package com.calbedor.weibo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.calbedor.weibo.fragment.MyRequestManager;
import com.calbedor.weibo.util.FileCacheHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;

import newsservice.NewsService;

/**
 * Test support: the news service's replacement (stubs/server) in this JVM, reached by the app's
 * unchanged URLs through http.proxyHost/http.proxyPort.
 */
public class TestServer {
	/**
	 * 0 means not started. start(0) binds a free port and returns the one it got.
	 */
	private static int port;

	/** Starts the replacement once on a free port; every call (re)sets the proxy properties. */
	public static synchronized void start() {
		if (port == 0) {
			try {
				// Startup failure becomes unchecked, so the calling @Before fails with the cause
				// attached.
				port = NewsService.load().start(0);
			} catch (Exception e) {
				throw new IllegalStateException("news service replacement did not start", e);
			}
		}
		// java.net's HTTP handling reads these properties for plain http URLs, so the app's URLs
		// stay as they are while requests reach this JVM.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// Robolectric gives each test its own external storage, while FileCacheHelper keeps the
		// folder it found when it loaded: one folder for both, as on a device
		ShadowEnvironment.setExternalStorageDirectory(
				new File(FileCacheHelper.folder).getParentFile().getParentFile().toPath());
		// A request answered as an earlier test ended never finishes (its delivery was dropped
		// with that test's main looper), and the shared Volley queue would hold back every later
		// request of the same URL behind it: let them through.
		try {
			// The private field name must match the Volley version on the classpath. If it does
			// not, the NoSuchFieldException surfaces as IllegalStateException and every test's
			// setup fails.
			Field waiting = RequestQueue.class.getDeclaredField("mWaitingRequests");
			waiting.setAccessible(true);
			Map<?, ?> map = (Map<?, ?>) waiting.get(MyRequestManager.getRequestQueue());
			// Volley locks this same map around its own updates, so clearing under that lock
			// cannot interleave with them.
			synchronized (map) {
				map.clear();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the paused main looper, its clock keeping pace with the short real sleeps, until the
	 * condition holds or time is up: answers and delayed posts (Volley's image batches) arrive.
	 */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		// Each turn advances the looper clock 20 ms, checks the condition, and then sleeps 20 ms
		// of real time so network threads can answer. The condition is always checked at least
		// once. For timeoutMs 100, the looper is idled six times (120 ms) before the method
		// returns false.
		for (long waited = 0;; waited += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return true;
			if (waited >= timeoutMs)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// On interrupt, the condition gets one last check without further idling.
				return condition.getAsBoolean();
			}
		}
	}

	/** Rows of a list, without its headers (the pull header, a carousel) and footer. */
	public static int rows(ListView list) {
		// Counts data rows only. For example, 11 adapter items with one header and one footer
		// gives 9. A list with no adapter yet counts 0.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A finger drag up or down a view, from one height to another. */
	public static void drag(View view, float from, float to) {
		// All events share the down time t. There are 12 events: a down at from, ten moves
		// stepping a tenth of the way each, and an up at to. For 40 to 400 the moves fall at 76,
		// 112, and so on up to 400. x stays at 100.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent ev = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 100,
					i == 11 ? to : from + (to - from) * i / 10, 0);
			view.dispatchTouchEvent(ev);
			ev.recycle();
			// Idling after each event lets any work the touch handling posted run before the next
			// event.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The first text field in a view tree, e.g. the recognizer stand-in's dialog. */
	public static EditText editTextIn(View v) {
		// Searches depth-first and returns the first EditText in child order, or null if the tree
		// has none.
		if (v instanceof EditText)
			return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText found = editTextIn(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Deletes the app's TRS/focusexpress folder (caches, settings, focus lists): FileCacheHelper's,
	 * fixed when it loaded, and the one under this test's external storage.
	 */
	public static void clearFiles() {
		// Both paths are deleted because the folder FileCacheHelper fixed when it loaded can
		// differ from the folder under this test's external storage.
		delete(new File(FileCacheHelper.folder));
		delete(new File(Environment.getExternalStorageDirectory(), "TRS/focusexpress"));
	}

	private static void delete(File file) {
		// listFiles is null for a plain file or a missing path, which ends the recursion. Children
		// go first because a directory is only deleted once empty, and a failed delete is ignored.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}
