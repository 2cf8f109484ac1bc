/*
 * Tests of SearchActivity, started as the home screen's search icon starts it: history chips, hot
 * and weibo chips, typing state, paged search, history saving and clearing, voice input, and the
 * rows' trend icon, time link, clicks and recycling. Each test starts TestServer and clears files,
 * so rows come from the server's search replies. Rows are read through WeiboActivityTest's row and
 * footer helpers and TestServer.rows, and dialog work is finished by idling the main looper.
 */
package com.calbedor.weibo;

import static com.calbedor.weibo.TestServer.editTextIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.weibo.ui.XListView;
import com.calbedor.weibo.util.FileCacheHelper;
import com.iflytek.ui.RecognizerDialog;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Weibo search (cmd 7505) as the home screen's search icon opens it. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void setUp() {
		TestServer.start();
		TestServer.clearFiles();
	}

	@Test
	public void chipsTypingSearchPagesAndHistory() {
		// The history file is semicolon-separated, so this gives two chips: the quoted note and
		// 高考.
		FileCacheHelper.writeSearchCache("“雾霾” / 北京;高考");
		SearchActivity a = start();
		LinearLayout history = (LinearLayout) a.findViewById(R.id.searchhistory_layout);
		assertEquals(2, history.getChildCount());
		assertEquals(4, ((ViewGroup) a.findViewById(R.id.searchhot_layout)).getChildCount());
		// The chip counts are those the hot and weibo sections hold once the screen is set up.
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.searchweibo_layout)).getChildCount());
		final XListView list = (XListView) a.findViewById(R.id.news_list_search);
		EditText field = (EditText) a.findViewById(R.id.search_edittext);

		// a chip searches its words, without the quotes and the note after "/"
		history.getChildAt(0).performClick();
		// The chip's text reaches the field as 雾霾 alone, and the first result's colorkeys must
		// match that word.
		assertEquals("雾霾", field.getText().toString());
		assertTrue(TestServer.waitFor(() -> TestServer.rows(list) > 0, 10000));
		assertEquals("雾霾", WeiboActivityTest.row(list, 0).get("colorkeys"));
		assertEquals(View.GONE, a.findViewById(R.id.example_scrollview).getVisibility());

		View go = a.findViewById(R.id.search_button);
		// Clearing empties the field, disables search and swaps the clear button for the mic;
		// typing reverses both.
		a.findViewById(R.id.search_button_clear).performClick();
		assertEquals("", field.getText().toString());
		assertFalse(go.isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.search_mic).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.search_button_clear).getVisibility());
		field.setText("春运");
		assertTrue(go.isEnabled());
		assertEquals(View.GONE, a.findViewById(R.id.search_mic).getVisibility());

		go.performClick();
		assertTrue(TestServer.waitFor(() -> TestServer.rows(list) == 10
				&& "春运".equals(WeiboActivityTest.row(list, 0).get("colorkeys")), 10000));
		// Each search puts its word first, so the history reads 春运, then 雾霾 from the chip, then
		// the two older entries unchanged.
		assertEquals("春运;雾霾;“雾霾” / 北京;高考", FileCacheHelper.readSearchCache());
		// The footer loads page 2 (10 to 15 rows); the next page is empty, so a 暂无数据 toast shows
		// and the count stays at 15.
		WeiboActivityTest.footer(list).performClick();
		assertTrue("pagecode 2", TestServer.waitFor(() -> TestServer.rows(list) == 15, 10000));
		WeiboActivityTest.footer(list).performClick();
		assertTrue(TestServer.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(15, TestServer.rows(list));

		// A new activity reads the saved history, now four chips.
		a = start();
		history = (LinearLayout) a.findViewById(R.id.searchhistory_layout);
		assertEquals(4, history.getChildCount());
		a.findViewById(R.id.search_history_text).performClick();
		AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
		clear.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's listener finish before the cache file is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", FileCacheHelper.readSearchCache());
		assertEquals(View.GONE, history.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.search_history_text).getVisibility());
	}

	@Test
	public void voiceInputTimeLinkAndResults() {
		SearchActivity a = start();
		a.findViewById(R.id.search_mic).performClick();
		RecognizerDialog voice = (RecognizerDialog) ShadowDialog.getLatestDialog();
		// editTextIn finds the input inside the recognizer's window; the trailing full stop is
		// dropped, giving 房价.
		editTextIn(voice.getWindow().getDecorView()).setText("房价。");
		voice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("房价", ((TextView) a.findViewById(R.id.search_edittext)).getText().toString());
		final XListView list = (XListView) a.findViewById(R.id.news_list_search);
		assertTrue("heard text is searched", TestServer.waitFor(() -> TestServer.rows(list) > 2, 10000));

		int event = -1, post = -1;
		// event ends as the row with id 1015, post as the last row without an id.
		for (int i = 0; i < TestServer.rows(list); i++) {
			if ("1015".equals(WeiboActivityTest.row(list, i).get("id")))
				event = i;
			if (WeiboActivityTest.row(list, i).get("id") == null)
				post = i;
		}
		// 1015 falls (trendency -1): green number and the down arrow
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + event, null, list);
		ImageView trend = (ImageView) row.findViewById(R.id.trendency_new);
		assertEquals(R.drawable.down, shadowOf(trend.getDrawable()).getCreatedFromResId());

		// the time is a link to the post
		TextView time = (TextView) row.findViewById(R.id.wburltime_new);
		// The time text carries a URLSpan whose onClick starts ACTION_VIEW with the post's
		// address.
		URLSpan[] links = ((Spanned) time.getText()).getSpans(0, time.length(), URLSpan.class);
		links[0].onClick(time);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://weibo.com/cjw/e1015", view.getDataString());

		shadowOf(list).performItemClick(list.getHeaderViewsCount() + event);
		Intent hot = shadowOf(a).getNextStartedActivity();
		assertEquals(HotWeiboListActivity.class.getName(), hot.getComponent().getClassName());
		assertEquals("1015", hot.getStringExtra("eventid"));
		shadowOf(list).performItemClick(list.getHeaderViewsCount() + post);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WBContentActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(WeiboActivityTest.row(list, post).get("wburlname"), page.getStringExtra("wburl"));

		// recycled rows: the event's view goes to a post without heat, author, time and content,
		// then back to the event
		Map<String, Object> bare = WeiboActivityTest.row(list, post);
		for (String key : new String[] { "temperature", "wbauthor", "wburltime", "md" })
			bare.remove(key);
		int h = list.getHeaderViewsCount();
		// The event's view is built fresh, reused for the stripped post, then reused again for the
		// event, and every heat, trend, author and time view must be visible again.
		row = list.getAdapter().getView(h + post, list.getAdapter().getView(h + event, null, list), list);
		assertEquals("", ((TextView) row.findViewById(R.id.weiboContent_new)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.todayhotweibolistauthor_new).getVisibility());
		row = list.getAdapter().getView(h + event, row, list);
		for (int id : new int[] { R.id.weightvalue_new, R.id.todayhotweibolistgraphic_new, R.id.trendency_new,
				R.id.trendencyNum, R.id.divider_content, R.id.todayhotweibolistauthor_new, R.id.wburltime_new })
			assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
	}

	/** As WeiboActivity's search icon starts it, voice search on. */
	private static SearchActivity start() {
		// These extras are the ones the search icon passes; voice false still leaves the mic in
		// use.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra("no_head_img", false).putExtra("no_weibo_img", false).putExtra("voice", false);
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

}
