/*
 * Tests of the right sliding menu on NewsActivity: opening and closing it by button, swipe and
 * tap, its cache size label, the screens its rows open, clearing the cache, update checks, the
 * update badge and exit. Each test starts TestServer and clears files first. The helpers click and
 * then idle the main looper so posted work finishes, look at the latest alert dialog's message,
 * press that dialog's buttons, and send a synthetic down, five moves and an up. The update tests
 * also run CheckUpdateTask directly and change the app's installed versionName to steer the reply.
 */
package com.calbedor.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.weibo.asyntask.CheckUpdateTask;
import com.calbedor.weibo.util.FileCacheHelper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;


import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The right sliding menu as a home screen (NewsActivity) carries it. */
@RunWith(RobolectricTestRunner.class)
public class RightMenuTest {

	@Before
	public void setUp() {
		TestServer.start();
		TestServer.clearFiles();
	}

	private NewsActivity home() {
		// Each call builds and fully sets up a new NewsActivity, so the tests get no shared state
		// from an earlier home screen.
		return Robolectric.buildActivity(NewsActivity.class).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static boolean dialogSays(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null message into "null", so a dialog without a message gives
		// false rather than an exception.
		return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
	}

	/** presses a button of the dialog on screen; its listener runs through the main looper */
	private static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void swipe(View v, float fromX, float toX) {
		// All events share down time t; the moves come 10 ms apart in five equal steps, e.g. from
		// w-5 to w/4 each step covers a fifth of the way, and the up comes at t+60.
		long t = SystemClock.uptimeMillis();
		float y = 10; // on the title bar: lists and image rows below take swipes of their own
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 5, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void menuSlidesInShowsCacheSizeAndOpensEachScreen() {
		NewsActivity a = home();
		SlidingMenu sm = a.getSlidingMenu();
		// Child 1 is the view whose translation the test checks as the content; child 0 is checked
		// as the menu.
		View content = sm.getChildAt(1);
		TextView size = (TextView) a.findViewById(R.id.rm_clearcachebtn_alt);
		assertTrue(TestServer.waitFor(() -> size.getVisibility() == View.VISIBLE
				&& a.findViewById(R.id.rm_clearcache_bar).getVisibility() == View.GONE, 5000));
		// The size label is digits and dots followed by B, KB or MB, e.g. 1.5KB.
		assertTrue(size.getText().toString().matches("[0-9.]+(B|KB|MB)"));

		click(a, R.id.public_menu_new);
		assertTrue(sm.isMenuShowing());
		// A right-hand menu opens by moving the content left, so its translationX goes negative,
		// and closing returns it to 0.
		assertTrue(content.getTranslationX() < 0);
		assertEquals(View.VISIBLE, sm.getChildAt(0).getVisibility());
		click(a, R.id.public_menu_new);
		assertFalse(sm.isMenuShowing());
		assertEquals(0f, content.getTranslationX(), 0f);
		// a swipe from the right edge leftwards opens it, a tap on the content beside it closes it
		int w = sm.getWidth();
		swipe(sm, w - 5, w / 4f);
		assertTrue(sm.isMenuShowing());
		// A swipe from 5 to 5 is a tap with no movement at the left edge, on the content beside
		// the open menu.
		swipe(sm, 5, 5);
		assertFalse(sm.isMenuShowing());

		int[] rows = { R.id.rm_showsetupLayout, R.id.rm_myfocusLayout, R.id.rm_feedbackLayout,
				R.id.rm_shareLayout, R.id.rm_aboutusLayout };
		Class<?>[] screens = { SettingActivity.class, MyFocusTabActivity.class, SuggestionActivity.class,
				AuthInfoActivity.class, AboutActivity.class };
		// Earlier starts are cleared so each row is matched by index with its own screen in the
		// two arrays.
		shadowOf(a).clearNextStartedActivities();
		for (int i = 0; i < rows.length; i++) {
			click(a, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void clearCacheAsksThenEmptiesTheCache() throws Exception {
		// The cache file exists before home starts; confirming the dialog must delete it and hide
		// the size label.
		FileCacheHelper.saveCache7501("[{\"id\":1}]");
		File cached = new File(FileCacheHelper.cacheTextFolder, "cache7501.txt");
		NewsActivity a = home();
		TextView size = (TextView) a.findViewById(R.id.rm_clearcachebtn_alt);
		assertTrue(TestServer.waitFor(() -> size.getVisibility() == View.VISIBLE, 5000));

		click(a, R.id.rm_clearcacheLayout);
		assertTrue(dialogSays("您确定清除缓存吗？"));
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(TestServer.waitFor(() -> !cached.exists() && size.getVisibility() == View.GONE, 5000));
	}

	@Test
	public void checkUpdateOffersNewerVersionOrSaysLatest() {
		NewsActivity a = home();
		click(a, R.id.rm_chechupdateLayout);
		assertTrue(TestServer.waitFor(() -> dialogSays("检测到新版本V1.2！新增微信热文搜索"), 5000));
		shadowOf(a).clearNextStartedActivities();
		// The positive button of the offer starts an ACTION_VIEW with the apk address the server
		// reply gave.
		press(AlertDialog.BUTTON_POSITIVE);
		Intent download = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://download.example/app/weibo-1.2.apk", download.getDataString());

		// Run directly as the background check, the task shows the same offer when the server is
		// newer.
		CheckUpdateTask task = new CheckUpdateTask(a);
		task.execute();
		assertTrue(TestServer.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED, 5000));
		assertTrue(dialogSays("检测到新版本V1.2！"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// the same server version as this app's
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "1.2";
		click(a, R.id.rm_chechupdateLayout);
		assertTrue(TestServer.waitFor(() -> dialogSays("当前已是最新版本，无需更新！"), 5000));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// the background check stays silent then
		CheckUpdateTask quiet = new CheckUpdateTask(a);
		quiet.execute();
		assertTrue(TestServer.waitFor(() -> quiet.getStatus() == AsyncTask.Status.FINISHED, 5000));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// a reply without its version offers nothing
		CheckUpdateTask bare = new CheckUpdateTask(a) {
			@Override
			protected String doInBackground(String... params) {
				super.doInBackground(params);
				return "{\"memo\":\"m\",\"addr\":\"a\"}";
			}
		};
		bare.execute();
		assertTrue(TestServer.waitFor(() -> bare.getStatus() == AsyncTask.Status.FINISHED, 5000));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void badgesShowOnlyForANewerCachedVersion() {
		// The arrays pair by index; files are cleared on each pass so an earlier write cannot
		// carry over, and only the first cached version expects the badge.
		String[] cached = { "{\"version\":\"1.2\",\"memo\":\"m\",\"addr\":\"a\"}", "{\"version\":\"1.0\"}",
				"{\"version\":\"0.9\"}", null, "{\"version\":\"1.2.1\"}" };
		boolean[] badge = { true, false, false, false, false };
		for (int i = 0; i < cached.length; i++) {
			TestServer.clearFiles();
			if (cached[i] != null)
				FileCacheHelper.writeUpdateInfo(cached[i]);
			NewsActivity a = home();
			String which = "cached " + cached[i];
			assertEquals(which, badge[i], a.findViewById(R.id.rm_update_alt).getVisibility() == View.VISIBLE);
			ImageView menu = (ImageView) a.findViewById(R.id.public_menu_new);
			assertEquals(which, badge[i],
					shadowOf(menu.getDrawable()).getCreatedFromResId() == R.drawable.item_bg_update);
		}
	}

	@Test
	public void exitAsksThenClosesEveryScreenAndTheHome() {
		// Home is MyStartActivity, and the news tab click makes NewsActivity its current tab
		// activity; AboutActivity is built apart so the test can see that exit finishes other
		// screens too.
		MyStartActivity start = Robolectric.buildActivity(MyStartActivity.class).setup().get();
		start.findViewById(R.id.mainTabs_radio_news).performClick();
		NewsActivity a = (NewsActivity) start.getLocalActivityManager().getCurrentActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		click(a, R.id.rm_exitLayout);
		assertTrue(dialogSays("您确定退出吗？"));
		// The negative button leaves everything running; a second exit confirmed with positive
		// finishes all three activities.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		click(a, R.id.rm_exitLayout);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertTrue(about.isFinishing());
		assertTrue(start.isFinishing());
	}
}
