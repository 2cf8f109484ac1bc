/*
 * Robolectric tests that open MyfocusDetailActivity with a focustype and keyword in the Intent,
 * then poll until the list holds an expected number of map rows and the refreshing spinner is
 * gone. Every test first starts TestServer and clears its files, so each list comes only from
 * server replies. The helpers count only HashMap items, find a row by whether its map has a key,
 * and read header texts after the list lays out its children. Focus type 0 has a plain list, type
 * 1 adds a weather header and a date bar, and type 2 adds a stock header.
 */
package com.calbedor.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calbedor.weibo.ui.XListView;
import com.calbedor.weibo.util.ChangeDate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** One focus in detail: its list (7506/7507), weather or stock header (7508/7509), paging, dates. */
@RunWith(RobolectricTestRunner.class)
public class MyfocusDetailActivityTest {
	/**
	 * Kept beside the activity so a test can pause and resume the same running instance.
	 */
	private ActivityController<MyfocusDetailActivity> controller;
	private MyfocusDetailActivity activity;
	private XListView list;

	@Before
	public void setUp() {
		TestServer.start();
		TestServer.clearFiles();
	}

	/**
	 * setup() runs create, start and resume, so the first load is already under way when this
	 * returns; both image extras go in as false.
	 */
	private void start(int focustype, String keyword) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyfocusDetailActivity.class);
		intent.putExtra("focustype", focustype);
		intent.putExtra("keyword", keyword);
		intent.putExtra("headimage", false);
		intent.putExtra("weiboimage", false);
		controller = Robolectric.buildActivity(MyfocusDetailActivity.class, intent).setup();
		activity = controller.get();
		list = (XListView) activity.findViewById(R.id.myfocusdetail_list);
	}

	/** Waits for the list to hold this many rows, the spinner gone. */
	private void awaitRows(int count) {
		// TestServer.waitFor polls for up to 10000 ms; the row count and the hidden spinner must
		// hold together, so a load still in progress never passes.
		assertTrue("rows: " + count, TestServer.waitFor(() -> rows() == count
				&& activity.findViewById(R.id.myfocusdetail_refreshing).getVisibility() == View.GONE, 10000));
	}

	private int rows() {
		ListAdapter adapter = list.getAdapter();
		int rows = 0;
		// A null adapter before the first load gives 0; items that are not HashMaps are not
		// counted as rows.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof HashMap)
				rows++;
		return rows;
	}

	/** The list position, header rows counted, of the first row whose map has (or lacks) the key. */
	private int position(String key, boolean has) {
		// Returns -1 when no row matches, and callers pass the result on unchecked, so a missing
		// key makes the test fail at that call.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof HashMap && ((HashMap<?, ?>) item).containsKey(key) == has)
				return i;
		}
		return -1;
	}

	private String text(int id) {
		// populateItems builds the list's child views so findViewById can reach header views; a
		// null result is how tests assert that a header is absent.
		shadowOf(list).populateItems();
		View view = list.findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	@Test
	public void aKeywordListRefreshesAndLoadsMore() {
		start(0, "春运");
		// For this keyword the first page has 10 rows, load more adds 5 for 15, and refresh drops
		// back to the first page of 10.
		awaitRows(10);
		assertEquals(View.GONE, activity.findViewById(R.id.mfd_datepickerlayout).getVisibility());
		assertNull("no header for a keyword", text(R.id.weather_city));
		activity.onLoadMore();
		awaitRows(15);
		activity.findViewById(R.id.myfocusdetail_refresh).performClick();
		awaitRows(10);
	}

	@Test
	public void anAreaHasTheWeatherTodayAndADateBar() {
		// Formatted as yyyy.MM.dd, the form the date bar text is compared in and the form
		// ChangeDate.preDay takes.
		String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
		start(1, "北京");
		awaitRows(6);
		assertTrue(TestServer.waitFor(() -> "北京".equals(text(R.id.weather_city)), 10000));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mfd_datepickerlayout).getVisibility());
		assertEquals(today, ((TextView) activity.findViewById(R.id.mfd_datepicker)).getText().toString());

		// The previous day lists 5 rows and no weather header; going forward to today brings back
		// 6 rows and the header.
		activity.findViewById(R.id.mfd_preday).performClick();
		awaitRows(5);
		assertEquals(ChangeDate.preDay(today), ((TextView) activity.findViewById(R.id.mfd_datepicker)).getText().toString());
		assertNull("the weather is for today only", text(R.id.weather_city));

		activity.findViewById(R.id.mfd_nextday).performClick();
		awaitRows(6);
		assertTrue(TestServer.waitFor(() -> "北京".equals(text(R.id.weather_city)), 10000));

		activity.findViewById(R.id.mfd_datepicker).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The date string splits on dots into year, month and day; the month goes in minus one
		// because DatePickerDialog counts January as 0.
		String[] day = ChangeDate.preDay(today).split("\\.");
		picker.updateDate(Integer.parseInt(day[0]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[2]));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		awaitRows(5);
		assertEquals(ChangeDate.preDay(today), ((TextView) activity.findViewById(R.id.mfd_datepicker)).getText().toString());
	}

	@Test
	public void aCompanyHasItsStock() {
		start(2, "贵州茅台");
		awaitRows(2);
		// The header text is polled on its own because the rows can arrive before the stock header
		// is filled.
		assertTrue(TestServer.waitFor(() -> "贵州茅台".equals(text(R.id.stock_name)), 10000));
		assertEquals("(600519)", text(R.id.stock_code));
	}

	@Test
	public void rowsOpenTheirTopicPostImageAndShare() {
		start(0, "春运");
		awaitRows(10);
		// A row with an "id" is an event and opens HotWeiboListActivity with that id as eventid; a
		// row without one opens WBContentActivity.
		HashMap<?, ?> event = (HashMap<?, ?>) list.getAdapter().getItem(position("id", true));
		shadowOf(list).performItemClick(position("id", true));
		Intent topic = shadowOf(activity).getNextStartedActivity();
		assertEquals(HotWeiboListActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(event.get("id"), topic.getStringExtra("eventid"));

		shadowOf(list).performItemClick(position("id", false));
		Intent post = shadowOf(activity).getNextStartedActivity();
		assertEquals(WBContentActivity.class.getName(), post.getComponent().getClassName());
		assertTrue(post.getStringExtra("wburl").contains("m.weibo.cn"));

		shadowOf(list).populateItems();
		int pictured = position("wbimageurl", true);
		// getChildAt counts from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition.
		View row = list.getChildAt(pictured - list.getFirstVisiblePosition());
		row.findViewById(R.id.wbcontentImage_new).performClick();
		Intent image = shadowOf(activity).getNextStartedActivity();
		assertEquals(BigImageActivity.class.getName(), image.getComponent().getClassName());
		assertEquals(((HashMap<?, ?>) list.getAdapter().getItem(pictured)).get("wbimageurl"),
				image.getStringExtra("wbimageurl_large"));

		row.findViewById(R.id.shareButton).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(send);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("(来自@焦点快报)"));
	}

	@Test
	public void aLoadMoreCutShortByAPauseRunsAgainAndFillsTheListAfterAFailedFirstRefresh() {
		System.setProperty("http.proxyPort", "1"); // nothing listens: the first refresh fails
		start(0, "北京");
		assertTrue(TestServer.waitFor(
				() -> activity.findViewById(R.id.myfocusdetail_refreshing).getVisibility() == View.GONE, 10000));
		// The port property stays at 1 while TestServer is started again before the load more.
		TestServer.start();
		activity.onLoadMore();
		// Pausing and resuming mid-load must leave the spinner hidden at once, and a second load
		// more then fills the list with 3 rows.
		controller.pause().resume();
		assertEquals(View.GONE, activity.findViewById(R.id.myfocusdetail_refreshing).getVisibility());
		activity.onLoadMore();
		awaitRows(3);
	}

	@Test
	public void aPageWithADecimalWeightLoadsAndRecycledRowsShowAuthorAndTimeAgain() {
		start(0, "北京");
		awaitRows(10);
		activity.onLoadMore();
		awaitRows(13);
		ListAdapter adapter = list.getAdapter();
		int full = position("wbauthor", true);
		// A null convertView makes a fresh row; reusing it for a row without wbauthor hides the
		// author, and reusing it again for the full row must show author and time.
		View row = adapter.getView(full, null, list);
		adapter.getView(position("wbauthor", false), row, list);
		assertEquals(View.GONE, row.findViewById(R.id.todayhotweibolistauthor_new).getVisibility());
		adapter.getView(full, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.todayhotweibolistauthor_new).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.wburltime_new).getVisibility());
	}
}
