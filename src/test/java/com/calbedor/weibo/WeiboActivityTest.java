/*
 * Drives WeiboActivity's two fragment pages through XListView rows read as maps. Page 0 is the hot
 * weibo list cached as cache7501, and page 1 is the dated hot events, paged by pagecode. Tests
 * move the proxy port: serviceOutOfReach points it at a closed port, and TestServer.start points
 * it back. One test starts its own NewsService with an extra record. row() and footer() read
 * adapter items directly, so they work whether or not those rows are laid out.
 */
package com.calbedor.weibo;

import static com.calbedor.weibo.TestServer.drag;
import static com.calbedor.weibo.TestServer.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.weibo.ui.XListView;
import com.calbedor.weibo.util.ChangeDate;
import com.calbedor.weibo.util.FileCacheHelper;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import newsservice.NewsService;

/** The weibo home: today's hot weibo (7501) and hot events (7502) as WeiboActivity hosts them. */
@RunWith(RobolectricTestRunner.class)
public class WeiboActivityTest {
	/**
	 * Same dotted form as the event page's date label, so the two compare as text.
	 */
	private final String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());

	@Before
	public void setUp() {
		TestServer.start();
		TestServer.clearFiles();
	}

	@Test
	public void todayHotWeibo() throws Exception {
		// with the service out of reach the cached list stays, and the failed fetch says so
		FileCacheHelper.saveCache7501("[{\"keywords\":\"缓存\",\"wbcontent\":\"旧的\"}]");
		// Runs after setUp's start, so this port change applies to the activity's first fetch. The
		// fetch fails, the toast appears, and the cached row stays.
		serviceOutOfReach();
		WeiboActivity a = Robolectric.buildActivity(WeiboActivity.class).setup().get();
		final XListView list = list(a, 0);
		assertTrue(TestServer.waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("the cache shows first", "缓存", row(list, 0).get("mu"));
		assertEquals(1, rows(list));

		// Points the proxy back at the shared service; it is already running and is not restarted.
		TestServer.start();
		// Dragging from 40 to 400 pulls the header far enough to trigger a refresh.
		drag(list, 40, 400);
		// the server sends the hottest last, the list shows it on top
		assertTrue("pull to refresh fetches", TestServer.waitFor(() -> "春运".equals(row(list, 0).get("mu")), 10000));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.public_refreshing).getVisibility());
		assertTrue(FileCacheHelper.readCache7501().contains("春运首日"));

		footer(list).performClick();
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());

		// The first data row sits at the header count. That row has an event id, so it opens the
		// event's list.
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		Intent event = shadowOf(a).getNextStartedActivity();
		assertEquals(HotWeiboListActivity.class.getName(), event.getComponent().getClassName());
		assertEquals("1001", event.getStringExtra("eventid"));
		assertEquals("春运", event.getStringExtra("keywords"));
		// Stops at the first row without an id, which is a plain post. Past the last row, row()
		// returns an empty map whose id is also null, so the loop always ends.
		for (int i = 0;; i++) {
			if (row(list, i).get("id") == null) {
				shadowOf(list).performItemClick(list.getHeaderViewsCount() + i);
				Intent post = shadowOf(a).getNextStartedActivity();
				assertEquals(WBContentActivity.class.getName(), post.getComponent().getClassName());
				assertEquals(row(list, i).get("wburlname").toString().replace("weibo.com", "m.weibo.cn"),
						post.getStringExtra("wburl"));
				break;
			}
		}

		// getChildAt indexes laid-out children only, so the adapter position is offset by the
		// first visible position.
		View top = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		top.findViewById(R.id.wbcontentImage_new).performClick();
		Intent big = shadowOf(a).getNextStartedActivity();
		assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(row(list, 0).get("wbimageurl"), big.getStringExtra("wbimageurl_large"));

		top.findViewById(R.id.shareButton).performClick();
		// The share click starts a chooser, and the send intent is its EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("春运", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("人民日报 【春运首日】") && text.contains("(来自@焦点快报) http://m.weibo.cn/rmrb/e1001"));
	}

	@Test
	public void hotEventsByDateAndPage() {
		WeiboActivity a = Robolectric.buildActivity(WeiboActivity.class).setup().get();
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		final XListView list = list(a, 1);
		View page = a.findFragmentByPosition(1).getView();
		TextView date = (TextView) page.findViewById(R.id.datepicker_new);
		assertEquals(View.VISIBLE, page.findViewById(R.id.datepickerlayout_new).getVisibility());
		assertEquals(today, date.getText());
		// shown the first time: the page fetches its date's events, ten a page
		assertTrue(TestServer.waitFor(() -> rows(list) == 10, 10000));
		assertEquals("春运", row(list, 0).get("mu"));

		footer(list).performClick();
		assertTrue("pagecode 2 appends the rest", TestServer.waitFor(() -> rows(list) == 12, 10000));
		assertNotNull("page 2 rows keep their link", row(list, 10).get("wburlname"));
		footer(list).performClick();
		assertTrue(TestServer.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(12, rows(list));

		page.findViewById(R.id.preday_new).performClick();
		assertEquals(ChangeDate.preDay(today), date.getText());
		// Yesterday has 5 events, and the top one is asserted by its id.
		assertTrue(TestServer.waitFor(() -> rows(list) == 5, 10000));
		assertEquals("春运", row(list, 0).get("mu"));
		assertEquals("1013", row(list, 0).get("id"));
		page.findViewById(R.id.nextday_new).performClick();
		assertEquals(today, date.getText());
		assertTrue(TestServer.waitFor(() -> rows(list) == 10, 10000));

		page.findViewById(R.id.datepicker_new).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -3);
		// Calendar.MONTH already counts from 0, as DatePicker expects.
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the date listener update the label before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(c.getTime()), date.getText());
		assertTrue(TestServer.waitFor(() -> rows(list) == 2, 10000));
		assertEquals("广州", row(list, 1).get("mu"));
	}

	@Test
	public void titleBarSettingsAndBack() {
		ActivityController<WeiboActivity> controller = Robolectric.buildActivity(WeiboActivity.class).setup();
		WeiboActivity a = controller.get();
		final XListView list = list(a, 0);
		assertTrue(TestServer.waitFor(() -> rows(list) > 3, 10000));
		View head = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.todayhotweibolistauthorgraph_new);
		assertEquals(View.VISIBLE, head.getVisibility());

		File cache = new File(FileCacheHelper.cacheTextFolder, "cache7501.txt");
		// Zeroing the timestamp means any rewrite of the file shows as a later modification time.
		cache.setLastModified(0);
		a.findViewById(R.id.public_refresh_new).performClick();
		assertTrue("refresh fetches the page shown", TestServer.waitFor(() -> cache.lastModified() > 0, 10000));

		// the settings screen turns head images off while this screen waits behind it
		controller.pause();
		a.sendBroadcast(new Intent("com.calbedor.weibo.SettingActivity.READMODE").putExtra("wbheadimage", 2));
		shadowOf(Looper.getMainLooper()).idle();
		controller.resume();
		// Runs the looper about 200 ms so the rebuilt rows are laid out before the first child is
		// read again.
		TestServer.waitFor(() -> false, 200);
		head = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.todayhotweibolistauthorgraph_new);
		assertEquals(View.GONE, head.getVisibility());

		a.findViewById(R.id.public_searchicon).performClick();
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertTrue(search.getBooleanExtra("no_head_img", false));
		assertTrue(search.hasExtra("no_weibo_img") && search.hasExtra("voice"));

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出焦点快报", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void hotEventsPageTwoWithAnOddRow() throws Exception {
		// a service with one more event today, on page 2 between 1011 and 1012, its heat as text
		NewsService odd = new NewsService(new String(NewsService.class.getResourceAsStream("news-data.jsonl")
				.readAllBytes(), StandardCharsets.UTF_8) + "\n{\"type\":\"event\",\"id\":1090,\"day\":0,"
				+ "\"keywords\":\"灯会\",\"weightvalue\":31000,\"temperature\":\"40\"}");
		System.setProperty("http.proxyPort", String.valueOf(odd.start(0)));
		try {
			WeiboActivity a = Robolectric.buildActivity(WeiboActivity.class).setup().get();
			((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
			final XListView list = list(a, 1);
			assertTrue(TestServer.waitFor(() -> rows(list) == 10, 10000));
			footer(list).performClick();
			assertTrue("the rows after the odd one", TestServer.waitFor(() -> rows(list) == 12, 10000));
			// The assertions expect the odd event to add no row: page 2 still ends at 12 rows,
			// with the event after it last.
			assertEquals("年货节", row(list, 11).get("mu"));
			footer(list).performClick();
			assertTrue("then page 3", TestServer.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()), 10000));
			assertEquals(12, rows(list));
		} finally {
			odd.stop();
		}
	}

	/** Points the app's proxy at a closed port: every request fails to connect. */
	static void serviceOutOfReach() throws IOException {
		// Binding port 0 yields a free port. Closing it leaves nothing listening there, so
		// connections are refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
	}

	static XListView list(WeiboActivity a, int position) {
		// Unlike WeiXinActivityTest's page(), this does not wait: the fragment and its view must
		// already exist.
		return (XListView) a.findFragmentByPosition(position).getView().findViewById(R.id.fragment_listview4weibo);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> row(ListView list, int i) {
		// Returns an empty map instead of throwing, so waitFor conditions can poll before rows
		// arrive. i is a data index, offset by the header count.
		if (list.getAdapter() == null || i >= rows(list))
			return java.util.Collections.emptyMap();
		return (Map<String, Object>) list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	/** The list's real footer ("查看更多"). */
	static View footer(ListView list) {
		// The last adapter position is the footer view.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}
}
