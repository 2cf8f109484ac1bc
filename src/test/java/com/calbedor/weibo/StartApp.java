/*
 * Runs the app's start path in one test, in native graphics mode so views draw real pixels. The
 * launcher activity is found by querying the package manager with a MAIN/LAUNCHER intent
 * restricted to this package, then each started Intent is followed by building its activity.
 * Before printing, settle waits until a screen's texts stop changing, texts collects visible
 * non-blank texts depth-first, and show prints them and draws the decor view into a PNG. The
 * screens counter numbers the files and backs the final check.
 */
package com.calbedor.weibo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not part of the default test run (surefire's default includes skip
 * it): mvn -q test -Dtest=StartApp
 * It starts the news service's replacement, starts the manifest's launcher activity (SplashActivity)
 * as the launcher does, lets its 2.5 s pass and follows each screen it opens: the home screen
 * (MyStartActivity) and its selected tab's screen. Each screen's class and texts are printed, and
 * each screen is written to target/start-N-Class.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Incremented once per shown screen; it numbers the PNG names and must reach 3 (launcher,
	 * home, tab) by the end.
	 */
	private int screens;

	@Test
	public void start() throws Exception {
		TestServer.start();
		TestServer.clearFiles();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity screen = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class),
				launch).setup().get();
		settle(screen.getWindow().getDecorView());
		show(screen);
		// idleFor moves the main looper's clock forward 2.5 s so the splash's delayed work, which
		// starts the next screen, runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent next;
		// The loop ends when the current screen starts nothing; after a TabActivity, screen is its
		// tab's activity, so the next pass reads that activity's starts.
		while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
					next).setup().get();
			settle(screen.getWindow().getDecorView());
			show(screen);
			if (screen instanceof TabActivity) {
				// the selected tab's screen, whose window the tab host shows in its content
				screen = ((TabActivity) screen).getLocalActivityManager().getCurrentActivity();
				show(screen);
			}
		}
		assertTrue("the start opened the home screen and its tab", screens >= 3);
	}

	/** Lets the screen load (from the replacement): until its texts stay the same for 2 s, at most 30 s. */
	private static void settle(View root) {
		// Every 200 ms the joined texts are compared; a change resets the stable time, and the
		// wait ends once nothing has changed for over 2000 ms, or after 30 s without error.
		String last = "";
		long stable = System.currentTimeMillis();
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			TestServer.waitFor(() -> false, 200);
			String now = texts(root, new ArrayList<String>()).toString();
			if (!now.equals(last)) {
				last = now;
				stable = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - stable > 2000) {
				return;
			}
		}
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		screens++;
		String name = activity.getClass().getSimpleName();
		System.out.println("== screen " + screens + ": " + activity.getClass().getName());
		for (String text : texts(root, new ArrayList<String>()))
			System.out.println("   " + text);
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", "start-" + screens + "-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   -> " + png.getPath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
	}

	/** The texts of the shown text views, in screen order. */
	private static List<String> texts(View view, List<String> out) {
		// An invisible or gone view skips its whole subtree; blank texts are left out and newlines
		// become spaces, so each text prints on one line.
		if (view.getVisibility() != View.VISIBLE)
			return out;
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0)
			out.add(((TextView) view).getText().toString().replace('\n', ' '));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
		return out;
	}
}
