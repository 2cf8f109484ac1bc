/*
 * Drives SearchNewsActivity against TestServer: the stored history shown as clickable words, and
 * the search button enabled only by typed text. It also covers search with load more, input from
 * the voice dialog, and reading a result. History is a semicolon-separated string in
 * FileCacheHelper. Each search puts its word first, drops any older copy and keeps at most five
 * words, which the tests check by reading the string back. Read results are stored under the
 * search tag.
 */
package com.calbedor.weibo.news;

import static com.calbedor.weibo.TestServer.drag;
import static com.calbedor.weibo.TestServer.editTextIn;
import static com.calbedor.weibo.news.NewsHomeTest.row;
import static com.calbedor.weibo.TestServer.rows;
import static com.calbedor.weibo.news.NewsHomeTest.tap;
import static com.calbedor.weibo.news.NewsListTest.GREY;
import static com.calbedor.weibo.news.NewsListTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.weibo.NewsXilanActivity;
import com.calbedor.weibo.R;
import com.calbedor.weibo.SearchNewsActivity;
import com.calbedor.weibo.TestServer;
import com.calbedor.weibo.ui.XListView;
import com.calbedor.weibo.util.FileCacheHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** News search: history, typing, search and more (cmd 7534), voice input, reading a result. */
@RunWith(RobolectricTestRunner.class)
public class NewsSearchTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestServer.clearFiles();
	}

	static SearchNewsActivity open() {
		// Both extras are false, matching what the home screen's search button sends while
		// pictures are on.
		Intent intent = new Intent().putExtra("no_weibo_img", false).putExtra("voice", false);
		return Robolectric.buildActivity(SearchNewsActivity.class, intent).setup().get();
	}

	@Test
	public void searchFromHistoryTypingAndVoiceThenReadAResult() {
		FileCacheHelper.writeSearchNewsCache("春运;高考");
		final SearchNewsActivity a = open();
		LinearLayout history = (LinearLayout) a.findViewById(R.id.searchnews_history_list);
		assertEquals(View.VISIBLE, a.findViewById(R.id.searchnews_history).getVisibility());
		// Two stored words give two children in the history list.
		assertEquals(2, history.getChildCount());
		final XListView list = (XListView) a.findViewById(R.id.news_list_searchnews);
		EditText edit = (EditText) a.findViewById(R.id.search_news_edittext);
		View button = a.findViewById(R.id.search_news_button);

		// a history word searches itself and moves to the front
		history.getChildAt(1).performClick();
		assertEquals("高考", edit.getText().toString());
		assertTrue(TestServer.waitFor(() -> rows(list) == 2, 10000));
		assertEquals(View.GONE, history.getVisibility());
		assertEquals("高考;春运", FileCacheHelper.readSearchNewsCache());

		// typing enables the search and swaps the mic for the clear button
		a.findViewById(R.id.search_news_button_clear).performClick();
		assertFalse(button.isEnabled());
		edit.setText("网");
		assertTrue(button.isEnabled());
		assertEquals(View.GONE, a.findViewById(R.id.search_news_mic).getVisibility());
		button.performClick();
		// The first page holds 10 rows, and the footer click must add more after them.
		assertTrue(TestServer.waitFor(() -> rows(list) == 10, 10000));
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		more.performClick();
		assertTrue(TestServer.waitFor(() -> rows(list) > 10, 10000));

		// voice: what the recognizer heard fills the box, without the final full stop, and is searched
		a.findViewById(R.id.search_news_button_clear).performClick();
		a.findViewById(R.id.search_news_mic).performClick();
		// The voice dialog is the latest dialog shown. Its text field is filled as if the
		// recognizer had heard the words, and the positive button hands the text over; idling lets
		// it reach the box before the checks.
		AlertDialog voice = (AlertDialog) ShadowDialog.getLatestDialog();
		editTextIn(voice.getWindow().getDecorView()).setText("春运。");
		voice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("春运", edit.getText().toString());
		assertTrue(TestServer.waitFor(() -> rows(list) == 7, 10000));
		// The third search brings the history to three words, newest first.
		assertEquals("春运;网;高考", FileCacheHelper.readSearchNewsCache());

		TextView tapped = title(row(list, 1));
		tap(list, 1);
		assertEquals(GREY, tapped.getCurrentTextColor());
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsXilanActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(tapped.getText().toString(), article.getStringExtra("urltitle"));
		// Read tags for search results are stored under search rather than under a category name.
		assertTrue(FileCacheHelper.readReadTag("search").contains(article.getIntExtra("sid", 0) + ";"));

		a.findViewById(R.id.back_from_searchnews).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void clearingTheHistoryAsksFirst() {
		FileCacheHelper.writeSearchNewsCache("春运;高考");
		SearchNewsActivity a = open();
		// Clicking the history header asks first. Confirming hides the list and empties the stored
		// string, so a newly opened search screen hides the header too.
		a.findViewById(R.id.searchnews_history).performClick();
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, a.findViewById(R.id.searchnews_history_list).getVisibility());
		assertEquals("", FileCacheHelper.readSearchNewsCache());
		assertEquals(View.GONE, open().findViewById(R.id.searchnews_history).getVisibility());
	}

	@Test
	public void historyKeepsTheNewestFiveWordsOnce() {
		FileCacheHelper.writeSearchNewsCache("a;b;c;d;e");
		final SearchNewsActivity a = open();
		((EditText) a.findViewById(R.id.search_news_edittext)).setText("无此新闻");
		a.findViewById(R.id.search_news_button).performClick();
		// Five stored words is the limit, so the new word goes first and the oldest, e, is
		// dropped. Searching a again moves it to the front without a second copy, keeping five
		// words.
		assertEquals("无此新闻;a;b;c;d", FileCacheHelper.readSearchNewsCache());
		// the search finds nothing: the service's -71
		assertTrue(TestServer.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()), 10000));
		((EditText) a.findViewById(R.id.search_news_edittext)).setText("a");
		a.findViewById(R.id.search_news_button).performClick();
		assertEquals("a;无此新闻;b;c;d", FileCacheHelper.readSearchNewsCache());
		// The refresh image going away shows that the second search has ended before the test
		// returns.
		assertTrue(TestServer.waitFor(() -> a.findViewById(R.id.refreshImage_searchnews).getVisibility() == View.GONE, 10000));
	}

	@Test
	public void bareHistoryMarksAndMoreAfterAFailedSearchDoNotCrash() {
		// history words that are only a slash or an opening quote search the empty word
		FileCacheHelper.writeSearchNewsCache("/;“");
		SearchNewsActivity a = open();
		LinearLayout history = (LinearLayout) a.findViewById(R.id.searchnews_history_list);
		EditText edit = (EditText) a.findViewById(R.id.search_news_edittext);
		// A history word that is only a slash or an opening quote puts an empty string in the box.
		history.getChildAt(0).performClick();
		assertEquals("", edit.getText().toString());
		history.getChildAt(1).performClick();
		assertEquals("", edit.getText().toString());

		// the first search fails, then a pull up shows the next page
		a = open();
		final XListView list = (XListView) a.findViewById(R.id.news_list_searchnews);
		((EditText) a.findViewById(R.id.search_news_edittext)).setText("网");
		// Setting http.proxyPort to 1 makes the search request fail, so the failed toast shows.
		// Calling start again in finally is what lets the later pull up reach the server.
		System.setProperty("http.proxyPort", "1");
		try {
			a.findViewById(R.id.search_news_button).performClick();
			assertTrue(TestServer.waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		} finally {
			TestServer.start();
		}
		// Dragging from 800 up to 100 is a pull up, which must load a page even though the first
		// search failed.
		drag(list, 800, 100);
		assertTrue(TestServer.waitFor(() -> rows(list) > 0, 10000));
	}
}
