/*
 * Builds WeiXinActivity against TestServer's data and checks several behaviours. These are: the
 * category tabs come from the cached list or defaults, a tab refetches by its cache file's age,
 * and rankings page by day and pagecode. A chosen date is shared across tabs through
 * FileCacheHelper. Rows show their contents and their clicks open screens, and the accounts page
 * lists and pages. Pager fragments and their views appear only after the pager creates them, so
 * every list access goes through page(), which waits. open() sets controller, home and pager and
 * must run before page or list.
 */
package com.calbedor.weibo;

import static com.calbedor.weibo.TestServer.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.weibo.fragment.WeixinFragment;
import com.calbedor.weibo.fragment.WeixinSearchFragment;
import com.calbedor.weibo.util.ChangeDate;
import com.calbedor.weibo.util.FileCacheHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** WeiXin home: category pages of WeixinFragment and the 公众号 page (WeixinSearchFragment). */
@RunWith(RobolectricTestRunner.class)
public class WeiXinActivityTest {
	/**
	 * Kept so tests can pause and resume the activity, which rebuilds rows after a settings
	 * change.
	 */
	private ActivityController<WeiXinActivity> controller;
	private WeiXinActivity home;
	private ViewPager pager;
	/**
	 * Uses the same dotted form the date labels, ChangeDate and FileCacheHelper's stored date are
	 * compared in.
	 */
	private final String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());

	@Before
	public void setUp() {
		TestServer.start();
		TestServer.clearFiles();
	}

	private void open() {
		controller = Robolectric.buildActivity(WeiXinActivity.class).setup();
		home = controller.get();
		pager = (ViewPager) home.findViewById(R.id.pager_weixin);
	}

	private Fragment page(final int position) {
		// Waits up to 3000 ms. The fragment is null until the pager creates it, and its view is
		// null until that view is built.
		assertTrue(TestServer.waitFor(() -> home.findFragmentByPosition(position) != null
				&& home.findFragmentByPosition(position).getView() != null, 3000));
		return home.findFragmentByPosition(position);
	}

	private ListView list(int position) {
		return (ListView) page(position).getView().findViewById(R.id.fragment_listview4weixin);
	}

	private boolean rowsBecome(final ListView list, final int n) {
		// Waits for an exact data-row count, so an intermediate count such as a cached single row
		// does not satisfy it.
		return TestServer.waitFor(() -> rows(list) == n, 5000);
	}

	private static boolean lists(ListView list, String weixinid) {
		// Scans every adapter position, including header and footer. Items that are not HashMaps
		// are skipped, and a missing weixinid simply fails equals.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getItemAtPosition(i) instanceof HashMap
					&& weixinid.equals(((HashMap<?, ?>) list.getItemAtPosition(i)).get("weixinid")))
				return true;
		return false;
	}

	private static File cache(String keyid) {
		// The path must match what saveWeixinCache writes for the same keyid, because tests age
		// these files with setLastModified.
		return new File(FileCacheHelper.cacheTextFolder, "weixin_" + keyid + ".txt");
	}

	@Test
	public void tabsComeFromTheCachedCategoriesOrTheDefaults() {
		open();
		// With no cached categories (clearFiles ran), the defaults give 9 pages: "总榜" first and
		// "公众号" last.
		assertEquals(9, pager.getAdapter().getCount());
		assertEquals("总榜", pager.getAdapter().getPageTitle(0));
		assertEquals("公众号", pager.getAdapter().getPageTitle(8));
		home.finish();

		FileCacheHelper.writeWeixinClassify("总榜;科技");
		open();
		// "总榜;科技" is two categories, and the accounts page is added after them, giving 3 pages.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("科技", pager.getAdapter().getPageTitle(1));
		assertTrue(page(0) instanceof WeixinFragment);
		// the overall page fetches yesterday's ranking on open (no cache yet)
		assertTrue(rowsBecome(list(0), 8));
	}

	@Test
	public void selectingATabFetchesOnlyWhenItsCacheIsMissingOrOlderThanTenMinutes() {
		String marker = "[{\"utt\":\"缓存里的文章\",\"un\":\"http://mp.weixin.example/s/old\"}]";
		FileCacheHelper.saveWeixinCache(marker, "1");
		FileCacheHelper.saveWeixinCache(marker, "2");
		// Ages key 2 to 11 minutes, past the ten-minute limit, while key 1 stays fresh with the
		// same marker.
		cache("2").setLastModified(System.currentTimeMillis() - 11 * 60 * 1000);
		open();
		pager.setCurrentItem(1);
		// A condition that never holds just runs looper and real time for about 800 ms, giving any
		// fetch time to rewrite the fresh cache. None should.
		TestServer.waitFor(() -> false, 800);
		assertEquals(marker, FileCacheHelper.readWeixinCache("1"));
		// One row means the fresh cache's single marker article is shown unrefetched.
		assertEquals(1, rows(list(1)));

		pager.setCurrentItem(2);
		// 媒体 yesterday: two articles
		assertTrue(rowsBecome(list(2), 2));
		assertTrue(FileCacheHelper.readWeixinCache("2").contains("北京二手房价格连续回落"));

		// Key 3 has no cache at all, so selecting it must fetch and write the file.
		assertFalse(cache("3").exists());
		pager.setCurrentItem(3);
		assertTrue(TestServer.waitFor(() -> cache("3").exists(), 5000));
	}

	@Test
	public void refreshSearchMenuSettingsAndBackTwice() {
		// an old cache shows first; the fresh answer replaces it, also after a settings change
		FileCacheHelper.saveWeixinCache("[{\"utt\":\"缓存里的文章\"}]", "0");
		// The stale cache shows first, and opening replaces it with the server's 8 rows.
		cache("0").setLastModified(System.currentTimeMillis() - 11 * 60 * 1000);
		open();
		ListView list = list(0);
		assertTrue(rowsBecome(list, 8));
		// Blanking the cache lets the refresh's own write be detected by its content.
		FileCacheHelper.saveWeixinCache("[]", "0");
		home.findViewById(R.id.public_refresh_new).performClick();
		assertTrue(TestServer.waitFor(() -> FileCacheHelper.readWeixinCache("0").contains("抢票攻略"), 5000));

		home.findViewById(R.id.public_searchicon).performClick();
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchWeixinActivity.class.getName(), search.getComponent().getClassName());
		// getBooleanExtra would return the default true for an absent extra, so these asserts
		// prove the extras are present and set to false.
		assertFalse(search.getBooleanExtra("no_weibo_img", true));
		assertFalse(search.getBooleanExtra("voice", true));

		home.findViewById(R.id.public_menu_new).performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		home.findViewById(R.id.public_menu_new).performClick();
		assertFalse(home.getSlidingMenu().isMenuShowing());

		// Settings switch pictures off: the rows are rebuilt without thumbnails on the next resume
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.weixin_thumbnail).getVisibility());
		home.sendBroadcast(new Intent("com.calbedor.weibo.SettingActivity.READMODE").putExtra("wbimage", 2));
		// Lets the receiver handle the broadcast before the pause and resume that rebuild the
		// rows.
		TestServer.waitFor(() -> false, 100);
		controller.pause().resume();
		assertEquals(8, rows(list));
		row = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.weixin_thumbnail).getVisibility());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出焦点快报", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}

	@Test
	public void rankingPagesByPagecodeAndStartsAgainAfterARefresh() {
		open();
		WeixinFragment overall = (WeixinFragment) page(0);
		ListView list = list(0);
		// Yesterday's ranking loads on open with 8 articles.
		assertTrue(rowsBecome(list, 8));
		// today has 14 articles: pages of 10 and 4
		page(0).getView().findViewById(R.id.nextday_new1).performClick();
		assertTrue(rowsBecome(list, 10));
		overall.onLoadMore();
		assertTrue(rowsBecome(list, 14));
		overall.onRefresh();
		// A refresh starts again from pagecode 1, so the list drops back to 10 rows before load
		// more brings it to 14 again.
		assertTrue(rowsBecome(list, 10));
		overall.onLoadMore();
		assertTrue(rowsBecome(list, 14));
		// a settings change rebuilds the rows on return: the loaded page stays
		home.sendBroadcast(new Intent("com.calbedor.weibo.SettingActivity.READMODE").putExtra("wbimage", 2));
		TestServer.waitFor(() -> false, 100);
		controller.pause().resume();
		assertEquals(14, rows(list));
	}

	@Test
	public void theChosenDateIsSharedByEveryTab() {
		open();
		TextView label0 = (TextView) page(0).getView().findViewById(R.id.datepicker_new1);
		assertEquals(ChangeDate.preDay(today), label0.getText().toString());
		// Moves from yesterday to the day before. The label and the stored shared date must both
		// follow.
		page(0).getView().findViewById(R.id.preday_new1).performClick();
		String dayBefore = ChangeDate.preDay(ChangeDate.preDay(today));
		assertEquals(dayBefore, label0.getText().toString());
		assertEquals(dayBefore, FileCacheHelper.readWeixindate());

		// tab 1 fetches on select, for the date chosen on tab 0
		pager.setCurrentItem(1);
		TextView label1 = (TextView) page(1).getView().findViewById(R.id.datepicker_new1);
		assertTrue(TestServer.waitFor(() -> dayBefore.equals(label1.getText().toString()), 5000));

		// the picker on tab 1 sets today for both
		label1.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// split takes a regex, so the dot is escaped. The month is reduced by one because
		// DatePicker months count from 0.
		String[] ymd = today.split("\\.");
		picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestServer.waitFor(() -> today.equals(label1.getText().toString()), 2000));
		assertEquals(today, FileCacheHelper.readWeixindate());
		((WeixinFragment) page(0)).onRefresh();
		assertTrue(TestServer.waitFor(() -> today.equals(label0.getText().toString()), 5000));
		assertTrue(rowsBecome(list(0), 10));
	}

	@Test
	public void rowsShowReadCountsOpenTheArticleAndSearchTheAuthor() {
		open();
		ListView list = list(0);
		assertTrue(rowsBecome(list, 8));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("春运火车票开售，抢票攻略请收好", ((TextView) row.findViewById(R.id.weixin_title)).getText().toString());
		assertEquals("阅读数 : 8.81万", ((TextView) row.findViewById(R.id.weixin_rdcount)).getText().toString());

		// Position and id 1 select the first data row shown.
		list.performItemClick(row, 1, 1);
		Intent article = shadowOf(home).getNextStartedActivity();
		assertEquals(WXContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("http://mp.weixin.example/s/5015", article.getStringExtra("wburl"));
		assertEquals("春运火车票开售，抢票攻略请收好", article.getStringExtra("content"));

		row.findViewById(R.id.weixin_author).performClick();
		Intent author = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchWeixinActivity.class.getName(), author.getComponent().getClassName());
		assertEquals("人民日报", author.getStringExtra("authorid"));
	}

	@Test
	public void accountsPageRanksAccountsByDateLoadsArticlesAndOpensOneAccount() {
		// An account cache in place before opening. Waiting for more than 3 rows below proves the
		// single cached account was replaced by the server's list.
		FileCacheHelper.saveWeixinCache("[{\"a\":\"旧号\",\"wid\":\"old\"}]", "account_0");
		open();
		pager.setCurrentItem(8);
		WeixinSearchFragment accounts = (WeixinSearchFragment) page(8);
		ListView list = list(8);
		assertTrue(TestServer.waitFor(() -> rows(list) > 3, 5000));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("人民日报", ((TextView) row.findViewById(R.id.weixin_title2)).getText().toString());
		assertEquals("微信号:rmrbwx", ((TextView) row.findViewById(R.id.weixin_id)).getText().toString());
		assertTrue(FileCacheHelper.readWeixinCache("account_0").contains("rmrbwx"));
		// the overall article page keeps its own cache
		assertFalse(FileCacheHelper.readWeixinCache("0").contains("\"dw\""));

		list.performItemClick(row, 1, 1);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchWeixinActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("rmrbwx", open.getStringExtra("authorid"));

		// today: the account ranking, then load more appends page 2 of today's articles (4 of 14)
		page(8).getView().findViewById(R.id.nextday_new1).performClick();
		assertTrue(TestServer.waitFor(() -> FileCacheHelper.readWeixinCache("account_0").contains("kr36"), 5000));
		int accountRows = rows(list);
		// back from an account, the page still lists the latest answer, not the cache it started with
		controller.pause().resume();
		assertEquals(accountRows, rows(list));
		assertTrue(lists(list, "kr36"));
		// Load more appends page 2 of today's articles, which is 4 rows of 14 at ten per page.
		accounts.onLoadMore();
		assertTrue(rowsBecome(list, accountRows + 4));
		controller.pause().resume();
		assertEquals(accountRows + 4, rows(list));
		// Adapter position 0 is the header, so data row n sits at position n and the last appended
		// article is at accountRows + 4.
		int last = accountRows + 4;
		HashMap<?, ?> article = (HashMap<?, ?>) list.getItemAtPosition(last);
		assertNotNull(article.get("urlname"));
		list.performItemClick(null, last, last);
		Intent read = shadowOf(home).getNextStartedActivity();
		assertEquals(WXContentActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(article.get("urltitle"), read.getStringExtra("content"));
	}
}
