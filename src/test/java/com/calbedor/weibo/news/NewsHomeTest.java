/*
 * Drives the news home screen under Robolectric against TestServer. Every test starts the server
 * and clears its files first, so each test sees only the caches it writes itself. The static
 * helpers list, row and tap find a tab's XListView through the activity's fragment lookup and turn
 * adapter positions into child views; the list and search tests reuse them. The tests cover the
 * tab set and the first tab's own fetch, the title-bar buttons, the picture-off read mode, the
 * two-press Back exit, and when a tab fetches given the age of its cache file. They also cover the
 * menu icon's update badge.
 */
package com.calbedor.weibo.news;

import static com.calbedor.weibo.TestServer.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.calbedor.weibo.NewsActivity;
import com.calbedor.weibo.R;
import com.calbedor.weibo.SearchNewsActivity;
import com.calbedor.weibo.TestServer;
import com.calbedor.weibo.WeiboActivity;
import com.calbedor.weibo.fragment.NewNewsFragment;
import com.calbedor.weibo.ui.XListView;
import com.calbedor.weibo.util.FileCacheHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The news home: tabs, the title bar's buttons, the display mode, Back, and when a tab fetches. */
@RunWith(RobolectricTestRunner.class)
public class NewsHomeTest {

	@Before
	public void setUp() throws Exception {
		// Both steps run before every test. start makes the server reachable, and clearFiles drops
		// cached categories, lists, read tags and update info, so nothing one test writes leaks
		// into the next.
		TestServer.start();
		TestServer.clearFiles();
	}


	/**
	 * Casts the fragment at a pager position to NewNewsFragment and finds its list view. The
	 * fragment must already have a view, so this fails with a null pointer for a page the pager
	 * has not created.
	 */
	static XListView list(NewsActivity a, int position) {
		NewNewsFragment f = (NewNewsFragment) a.findFragmentByPosition(position);
		return (XListView) f.getView().findViewById(R.id.fragment_listview4news);
	}

	/** the view shown for a list position */
	static View row(XListView list, int position) {
		// Child views exist only for visible positions, so the adapter position is shifted by the
		// first visible one. With first visible position 0, position 1 is child 1; a position
		// scrolled off screen yields null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** taps a list position as a finger would */
	static void tap(XListView list, int position) {
		// Passes the row view, the position and the adapter's id, so the click listener receives
		// the same arguments it would for a finger tap on a device.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	@Test
	public void homeShowsTheTabsAndItsButtonsWork() {
		ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class).setup();
		final NewsActivity a = c.get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager_news);
		// no cached categories: the 13 defaults, and the headline tab fetches by itself
		assertEquals(13, pager.getAdapter().getCount());
		assertEquals("头条", pager.getAdapter().getPageTitle(0));
		final XListView list = list(a, 0);
		// The fetch completes off the test thread. waitFor polls the row count for up to ten
		// seconds, and the assertion fails if the server never answers.
		assertTrue(TestServer.waitFor(() -> rows(list) > 0, 10000));
		// the three head items form the carousel above the rows
		assertEquals(2, list.getHeaderViewsCount());

		final View refreshing = a.findViewById(R.id.public_refreshing);
		// The refreshing indicator must show at once on the tap and hide again once the request
		// ends. That ties its visibility to the request's completion rather than to the click.
		a.findViewById(R.id.public_refresh_new).performClick();
		assertEquals(View.VISIBLE, refreshing.getVisibility());
		assertTrue(TestServer.waitFor(() -> refreshing.getVisibility() != View.VISIBLE, 10000));

		a.findViewById(R.id.public_searchicon).performClick();
		// getNextStartedActivity pops the intent the click started. Both extras are read with a
		// default of true, so false proves the screen put them as false while pictures are on.
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchNewsActivity.class.getName(), search.getComponent().getClassName());
		assertFalse(search.getBooleanExtra("no_weibo_img", true));
		assertFalse(search.getBooleanExtra("voice", true));

		View menu = a.findViewById(R.id.public_menu_new);
		// One button both opens and closes the sliding menu, so the second click must leave it
		// hidden again.
		menu.performClick();
		assertTrue(a.getSlidingMenu().isMenuShowing());
		menu.performClick();
		assertFalse(a.getSlidingMenu().isMenuShowing());

		// settings turn pictures off: on the next resume the list is rebuilt without them
		a.sendBroadcast(new Intent("com.calbedor.weibo.SettingActivity.READMODE").putExtra("wbimage", 2));
		// Idling delivers the read-mode broadcast before the pause and resume, and the resume is
		// when the list is rebuilt. Without the idle, the resume would still see pictures on.
		shadowOf(Looper.getMainLooper()).idle();
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// With pictures off the header count drops from 2 to 1, row 1 becomes a plain row whose
		// thumbnail is gone, and the search intent now carries no_weibo_img true.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.news_thumbnail).getVisibility());
		a.findViewById(R.id.public_searchicon).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("no_weibo_img", false));

		// The first Back is consumed and only shows a toast asking for a second press, leaving the
		// activity open. The second press finishes it.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出焦点快报", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		c.destroy();
	}

	@Test
	public void aTabFetchesWhenItsCacheIsMissingOrOlderThanTenMinutes() throws Exception {
		// categories as the start screen caches them (cmd 7531)
		FileCacheHelper.writeNewsClassify("头条;财经;体育;");
		String cached = "[{\"urltitle\":\"缓存的新闻\",\"sid\":1}]";
		for (String t : new String[] { "头条", "财经", "体育" })
			FileCacheHelper.saveNewsCache(cached, t);
		// Cache files are named news_ plus the category under cacheTextFolder. Backdating them by
		// 11 and 9 minutes puts one past the ten-minute limit and one inside it.
		final File sport = new File(FileCacheHelper.cacheTextFolder, "news_体育.txt");
		sport.setLastModified(System.currentTimeMillis() - 11 * 60 * 1000);
		final File money = new File(FileCacheHelper.cacheTextFolder, "news_财经.txt");
		money.setLastModified(System.currentTimeMillis() - 9 * 60 * 1000);

		NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager_news);
		// The three cached categories replace the 13 defaults as the pager's pages.
		assertEquals(3, pager.getAdapter().getCount());
		// fresh caches: the cached list shows and nothing is fetched
		pager.setCurrentItem(1);
		// waitFor returning false after 1.5 seconds shows that no fetch rewrote the
		// nine-minute-old cache. The headline cache stays unchanged too, and the tab shows its
		// single cached row.
		assertFalse(TestServer.waitFor(() -> !cached.equals(FileCacheHelper.readNewsCache("财经")), 1500));
		assertEquals(cached, FileCacheHelper.readNewsCache("头条"));
		assertEquals(1, rows(list(a, 1)));
		// an old cache is fetched again
		pager.setCurrentItem(2);
		assertTrue(TestServer.waitFor(() -> !cached.equals(FileCacheHelper.readNewsCache("体育")), 10000));
		// Once the stale cache is refetched, the list no longer holds only the one cached row.
		assertNotEquals(1, rows(list(a, 2)));

		// The small-mode button opens WeiboActivity with hasnews set to true and finishes the news
		// screen.
		a.findViewById(R.id.public_small).performClick();
		Intent weibo = shadowOf(a).getNextStartedActivity();
		assertEquals(WeiboActivity.class.getName(), weibo.getComponent().getClassName());
		assertTrue(weibo.getBooleanExtra("hasnews", false));
		assertTrue(a.isFinishing());
	}

	@Test
	public void theMenuIconShowsTheBadgeWhenTheCachedVersionIsNewer() {
		// a fresh list: no request outlives the test
		FileCacheHelper.saveNewsCache("[]", "头条");
		NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ImageView menu = (ImageView) a.findViewById(R.id.public_menu_new);
		// With no update info the menu shows the plain drawable. After writeUpdateInfo stores
		// version 9.9, a newly built activity shows the badge drawable, so the version is compared
		// when the activity is set up.
		assertEquals(R.drawable.item_bg, shadowOf(menu.getDrawable()).getCreatedFromResId());
		FileCacheHelper.writeUpdateInfo("{\"version\":\"9.9\"}");
		a = Robolectric.buildActivity(NewsActivity.class).setup().get();
		menu = (ImageView) a.findViewById(R.id.public_menu_new);
		assertEquals(R.drawable.item_bg_update, shadowOf(menu.getDrawable()).getCreatedFromResId());
	}
}
