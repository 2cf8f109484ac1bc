/*
 * Exercises one category tab against TestServer: the cached list shown before any fetch, and pull
 * to refresh with its last-refresh label. It also covers the head-item carousel, the load-more
 * footer up to the server's empty page, the greying and recording of read rows, and the mapping of
 * failed-request codes to toasts. The tests reuse NewsHomeTest's list, row and tap, and share GREY
 * and title with NewsSearchTest, so changing these helpers affects all three files. Each test
 * writes its caches before building the activity, because the tab decides during setup whether to
 * fetch.
 */
package com.calbedor.weibo.news;

import static com.calbedor.weibo.news.NewsHomeTest.list;
import static com.calbedor.weibo.news.NewsHomeTest.row;
import static com.calbedor.weibo.TestServer.drag;
import static com.calbedor.weibo.TestServer.rows;
import static com.calbedor.weibo.news.NewsHomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calbedor.weibo.NewsActivity;
import com.calbedor.weibo.NewsXilanActivity;
import com.calbedor.weibo.R;
import com.calbedor.weibo.TestServer;
import com.calbedor.weibo.fragment.NewNewsFragment;
import com.calbedor.weibo.ui.XListView;
import com.calbedor.weibo.util.FileCacheHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** One news category: cache, pull to refresh, carousel, rows, load more, read rows, error toasts. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
	/**
	 * The title colour of a read row. An unread row uses rgb(47, 47, 47), as
	 * readTagsGreyTheirRowsOfBothKinds checks.
	 */
	static final int GREY = Color.rgb(128, 128, 128);

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestServer.clearFiles();
	}

	static TextView title(View row) {
		View v = row.findViewById(R.id.news_title);
		// Rows come from two layouts with different title ids. The first id is tried and the
		// second is used when it is absent, so one helper reads titles from both kinds of row.
		return (TextView) (v != null ? v : row.findViewById(R.id.news_title2));
	}

	@Test
	public void categoryListShowsTheCacheRefreshesPagesAndOpensArticles() {
		FileCacheHelper.saveNewsCache("[{\"urltitle\":\"缓存里的新闻\",\"sid\":9}]", "头条");
		// The cache is five minutes old, inside the ten-minute limit, so the tab shows the one
		// cached row without fetching. The same time later appears in the refresh label.
		long before = System.currentTimeMillis() - 5 * 60 * 1000;
		new File(FileCacheHelper.cacheTextFolder, "news_头条.txt").setLastModified(before);
		final NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
		final XListView list = list(a, 0);
		assertEquals(1, rows(list));
		assertEquals("缓存里的新闻", title(row(list, 1)).getText().toString());

		drag(list, 100, 800);
		TextView time = (TextView) list.findViewById(R.id.xlistview_header_time);
		// The first pull shows the cache file's time formatted as MM月dd日 HH:mm. Once that refresh
		// has landed, the second pull shows 刚刚 instead.
		assertEquals("最后刷新：" + new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(before)), time.getText().toString());
		assertTrue(TestServer.waitFor(() -> rows(list) > 1, 10000));
		drag(list, 100, 800);
		assertEquals("最后刷新：刚刚", time.getText().toString());
		final View refreshing = a.findViewById(R.id.public_refreshing);
		// When the second refresh ends, the list holds 7 rows and the title bar's refreshing
		// indicator is hidden.
		assertTrue(TestServer.waitFor(() -> rows(list) == 7 && refreshing.getVisibility() != View.VISIBLE, 10000));

		// the carousel of the three head items, above one-image rows
		View carousel = row(list, 1);
		// The carousel title ends with the page's place out of three, 1/3 on the first page. Its
		// pages open NewsXilanActivity with sids 2001 to 2003.
		assertTrue(((TextView) carousel.findViewById(R.id.largeimgs_title)).getText().toString().endsWith("1/3"));
		((ViewPager) carousel.findViewById(R.id.largeimgs_pager)).getChildAt(0).performClick();
		Intent head = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsXilanActivity.class.getName(), head.getComponent().getClassName());
		assertTrue(head.getIntExtra("sid", 0) >= 2001 && head.getIntExtra("sid", 0) <= 2003);
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.news_thumbnail).getVisibility());

		// load more: page 2, then past the last page the server's -71
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		more.performClick();
		assertTrue(TestServer.waitFor(() -> rows(list) == 9, 10000));
		more.performClick();
		assertTrue(TestServer.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()), 10000));

		// a tapped row turns grey, is remembered as read and opens the article
		TextView tapped = title(row(list, 2));
		tap(list, 2);
		// The colour changes on the tapped view itself. The article's sid is appended to the
		// category's read tags followed by a semicolon.
		assertEquals(GREY, tapped.getCurrentTextColor());
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsXilanActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(tapped.getText().toString(), article.getStringExtra("urltitle"));
		assertTrue(FileCacheHelper.readReadTag("头条").contains(article.getIntExtra("sid", 0) + ";"));
		// and stays grey when the refreshed list draws it again
		drag(list, 100, 800);
		assertTrue(TestServer.waitFor(() -> rows(list) == 7 && refreshing.getVisibility() != View.VISIBLE, 10000));
		// After the refresh rebuilds the list, row 2 is the same article and is drawn grey from
		// the stored read tags.
		assertEquals(tapped.getText().toString(), title(row(list, 2)).getText().toString());
		assertEquals(GREY, title(row(list, 2)).getCurrentTextColor());

		// another category: its three-image row
		((ViewPager) a.findViewById(R.id.pager_news)).setCurrentItem(2);
		final XListView money = list(a, 2);
		assertTrue(TestServer.waitFor(() -> rows(money) > 0, 10000));
		// The tab at pager position 2 is a different category, and its first row uses the
		// three-image layout.
		assertEquals(View.VISIBLE, row(money, 1).findViewById(R.id.news_image3).getVisibility());
	}

	@Test
	public void readTagsGreyTheirRowsOfBothKinds() {
		FileCacheHelper.saveNewsCache("[{\"urltitle\":\"读过\",\"sid\":11,\"images\":\"a;b;c\"},"
				+ "{\"urltitle\":\"没读\",\"sid\":12,\"images\":\"d;e;f\"},{\"urltitle\":\"读过二\",\"sid\":13},"
				+ "{\"urltitle\":\"没读二\",\"sid\":14}]", "头条");
		FileCacheHelper.writeReadTag("头条", "11");
		FileCacheHelper.writeReadTag("头条", "13");
		NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
		XListView list = list(a, 0);
		ListAdapter adapter = list.getAdapter();
		int first = list.getHeaderViewsCount();
		// i takes 0 and 2: the first pair of items have images and the second pair do not. Each
		// read item is drawn fresh, then its view is passed as convertView for the unread item
		// that follows, so a recycled grey row must be reset to the unread colour.
		for (int i = 0; i < 4; i += 2) {
			// a row drawn for a read item, then reused for an unread one of the same kind
			View row = adapter.getView(first + i, null, list);
			assertEquals(GREY, title(row).getCurrentTextColor());
			row = adapter.getView(first + i + 1, row, list);
			assertEquals(Color.rgb(47, 47, 47), title(row).getCurrentTextColor());
		}
	}

	@Test
	public void retcodesOfFailedRequestsBecomeToasts() throws Exception {
		FileCacheHelper.saveNewsCache("[]", "头条");
		NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
		NewNewsFragment f = (NewNewsFragment) a.findFragmentByPosition(0);
		// The fragment's error listener is a private field read by reflection, so renaming that
		// field breaks this test. Calling the listener directly checks each code's toast without a
		// server.
		Field field = NewNewsFragment.class.getDeclaredField("MyErrorListener");
		field.setAccessible(true);
		Response.ErrorListener listener = (Response.ErrorListener) field.get(f);
		// Pairs of retcode and expected toast. -100 and -71 both give the no-data text, and 504
		// gives the network-error text.
		String[][] cases = { { "-100", "暂无数据" }, { "-71", "暂无数据" }, { "-93", "服务器错误,请稍后重试" },
				{ "-13", "缺少参数" }, { "504", "网络连接错误，请稍后重试" } };
		for (String[] c : cases) {
			// what Volley reports when the service answers an object where the list was expected
			listener.onErrorResponse(new ParseError(new JSONException("Value {\"retcode\":" + c[0]
					+ "} of type org.json.JSONObject cannot be converted to JSONArray")));
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			// Resetting clears the latest toast, so each case reads only the toast it produced.
			ShadowToast.reset();
		}
		// An error whose message holds no retcode gets the generic fetch-failed toast.
		listener.onErrorResponse(new VolleyError("java.net.ConnectException: refused"));
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreOnAnEmptyListKeepsItsPageThroughAModeChangeAndAViewRebuild() {
		// the headline tab was answered an empty list a moment ago
		FileCacheHelper.saveNewsCache("[]", "头条");
		ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class).setup();
		NewsActivity a = c.get();
		final XListView list = list(a, 0);
		// The cached empty list means nothing is fetched at setup. Clicking the footer loads the
		// next page, which holds 2 rows.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		assertTrue(TestServer.waitFor(() -> rows(list) == 2, 10000));
		// pictures off: the list is rebuilt with the page it had
		a.sendBroadcast(new Intent("com.calbedor.weibo.SettingActivity.READMODE").putExtra("wbimage", 2));
		shadowOf(Looper.getMainLooper()).idle();
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// The rebuild after the read-mode change keeps the 2 loaded rows instead of falling back
		// to the empty cache.
		assertEquals(2, rows(list));
		// the tab's view made again from its cache of page 1: more asks for page 2 again
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager_news);
		// Moving two pages away and back, without animation, lets the pager recreate the first
		// tab's view. The new list starts again from the empty cache, and its footer asks for page
		// 2 again, which again gives 2 rows.
		pager.setCurrentItem(2, false);
		pager.setCurrentItem(0, false);
		final XListView again = list(a, 0);
		assertEquals(0, rows(again));
		again.getAdapter().getView(again.getAdapter().getCount() - 1, null, again).performClick();
		assertTrue(TestServer.waitFor(() -> rows(again) == 2, 10000));
	}
}
