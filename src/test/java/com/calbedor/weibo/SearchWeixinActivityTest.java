/*
 * Tests of SearchWeixinActivity: history chips and how they are saved, button state while typing,
 * search and load more, opening an article, voice input, clearing the history, and author mode.
 * Each test starts TestServer and clears files; open builds the activity from the given Intent and
 * keeps its list, and rows are polled for up to 5000 ms. Item positions start at 1 because
 * position 0 of the list is not an article.
 */
package com.calbedor.weibo;

import static com.calbedor.weibo.TestServer.editTextIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.weibo.util.FileCacheHelper;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** WeiXin article search (cmd 7542): history, typing state, search, load more, voice, author mode. */
@RunWith(RobolectricTestRunner.class)
public class SearchWeixinActivityTest {
	private SearchWeixinActivity search;
	private ListView list;

	@Before
	public void setUp() {
		TestServer.start();
		TestServer.clearFiles();
	}

	private void open(Intent start) {
		search = Robolectric.buildActivity(SearchWeixinActivity.class, start).setup().get();
		list = (ListView) search.findViewById(R.id.news_list_searchnews);
	}

	private int rows() {
		return TestServer.rows(list);
	}

	private boolean rowsBecome(final int n) {
		return TestServer.waitFor(() -> rows() == n, 5000);
	}

	@Test
	public void searchKeepsFiveHistoryWordsAndLoadsMore() {
		// Five saved words; after searching 春 it goes first and the oldest, e, is dropped, giving
		// 春;a;b;c;d.
		FileCacheHelper.writeSearchWeixinCache("a;b;c;d;e");
		open(new Intent().putExtra("no_weibo_img", false).putExtra("voice", false));
		assertEquals(5, ((LinearLayout) search.findViewById(R.id.searchnews_history_list)).getChildCount());
		View button = search.findViewById(R.id.search_news_button);
		View clear = search.findViewById(R.id.search_news_button_clear);
		View mic = search.findViewById(R.id.search_news_mic);
		EditText text = (EditText) search.findViewById(R.id.search_news_edittext);
		assertFalse(button.isEnabled());

		text.setText("春");
		assertTrue(button.isEnabled());
		assertEquals(View.VISIBLE, clear.getVisibility());
		assertEquals(View.GONE, mic.getVisibility());
		button.performClick();
		// 12 articles mention 春: a page of 10, then 2 more
		assertTrue(rowsBecome(10));
		assertEquals("春;a;b;c;d", FileCacheHelper.readSearchWeixinCache());
		assertEquals(View.GONE, search.findViewById(R.id.searchnews_history_list).getVisibility());
		search.onLoadMore();
		assertTrue(rowsBecome(12));

		HashMap<?, ?> first = (HashMap<?, ?>) list.getItemAtPosition(1);
		// A click at position 1 opens WXContentActivity with the row's un as wburl and its utt as
		// content.
		list.performItemClick(null, 1, 1);
		Intent read = shadowOf(search).getNextStartedActivity();
		assertEquals(WXContentActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(first.get("un"), read.getStringExtra("wburl"));
		assertEquals(first.get("utt"), read.getStringExtra("content"));

		clear.performClick();
		assertEquals("", text.getText().toString());
		assertFalse(button.isEnabled());
		assertEquals(View.VISIBLE, mic.getVisibility());
	}

	@Test
	public void pullingForMoreBeforeAnySearchListsNothing() {
		open(new Intent().putExtra("voice", false));
		((EditText) search.findViewById(R.id.search_news_edittext)).setText("春");
		search.onLoadMore();
		// A condition that is always false just waits the full second; with no search run first,
		// load more lists nothing.
		TestServer.waitFor(() -> false, 1000);
		assertEquals(0, rows());
	}

	@Test
	public void voiceInputSearchesWhatWasHeard() {
		open(new Intent().putExtra("voice", false));
		search.findViewById(R.id.search_news_mic).performClick();
		Dialog recognizer = ShadowDialog.getLatestDialog();
		// The full stop is dropped, so 高考 is searched and saved first in the history.
		editTextIn(recognizer.getWindow().getDecorView()).setText("高考。");
		((AlertDialog) recognizer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> false, 100);
		assertEquals("高考", ((EditText) search.findViewById(R.id.search_news_edittext)).getText().toString());
		assertTrue(TestServer.waitFor(() -> rows() > 0, 5000));
		assertTrue(FileCacheHelper.readSearchWeixinCache().startsWith("高考"));
	}

	@Test
	public void clearingTheHistoryEmptiesIt() {
		FileCacheHelper.writeSearchWeixinCache("春运;高考");
		open(new Intent().putExtra("voice", false));
		TextView title = (TextView) search.findViewById(R.id.searchnews_history);
		title.performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> false, 100);
		assertEquals("", FileCacheHelper.readSearchWeixinCache());
		assertEquals(View.GONE, title.getVisibility());
	}

	@Test
	public void authorModeListsOneAccountsArticlesAndKeepsNoHistory() {
		// With an authorid the screen lists that account's articles, hides the history and saves
		// no search word.
		open(new Intent().putExtra("authorid", "rmrbwx"));
		assertEquals(View.GONE, search.findViewById(R.id.searchnews_history).getVisibility());
		// 人民日报 (rmrbwx) has four articles
		assertTrue(rowsBecome(4));
		for (int i = 1; i <= 4; i++)
			assertEquals("人民日报", ((HashMap<?, ?>) list.getItemAtPosition(i)).get("a"));
		assertEquals("", FileCacheHelper.readSearchWeixinCache());
	}
}
