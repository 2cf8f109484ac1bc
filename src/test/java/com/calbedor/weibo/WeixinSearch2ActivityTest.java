/*
 * Tests WeixinSearch2Activity, the keyword search screen. Typing a keyword and pressing search
 * fills news_list_search from TestServer with event rows, which carry an "id", and post rows, and
 * stores the keyword through FileCacheHelper. An event opens HotWeiboListActivity with its id as
 * eventid; a post opens WBContentActivity with its wburlname. The other tests start from open()
 * and check onLoadMore before any search and trend display in recycled rows.
 */
package com.calbedor.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.weibo.util.FileCacheHelper;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Keyword search over events and posts (cmd 7505): an event opens its posts, a post its page. */
@RunWith(RobolectricTestRunner.class)
public class WeixinSearch2ActivityTest {
	@Test
	public void searchesEventsAndPostsAndOpensThem() {
		TestServer.start();
		TestServer.clearFiles();
		Intent start = new Intent().putExtra("no_head_img", false).putExtra("no_weibo_img", false).putExtra("voice", false);
		WeixinSearch2Activity search = Robolectric.buildActivity(WeixinSearch2Activity.class, start).setup().get();
		final ListView list = (ListView) search.findViewById(R.id.news_list_search);
		((EditText) search.findViewById(R.id.search_edittext)).setText("春运");
		search.findViewById(R.id.search_button).performClick();
		// More than three adapter items means real result rows besides the list's extra positions.
		assertTrue(TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3, 5000));
		// The searched keyword is written to the search cache.
		assertEquals("春运", FileCacheHelper.readSearchCache());

		int event = -1, post = -1;
		// Positions 0 and the last one are skipped; the loop keeps the first row that has an "id"
		// as the event and the first one without as the post.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++)
			if (((HashMap<?, ?>) list.getItemAtPosition(i)).get("id") != null)
				event = event < 0 ? i : event;
			else
				post = post < 0 ? i : post;
		// performItemClick takes the position as both position and id; no row view is needed.
		list.performItemClick(null, event, event);
		Intent hot = shadowOf(search).getNextStartedActivity();
		assertEquals(HotWeiboListActivity.class.getName(), hot.getComponent().getClassName());
		assertEquals(((HashMap<?, ?>) list.getItemAtPosition(event)).get("id"), hot.getStringExtra("eventid"));
		list.performItemClick(null, post, post);
		Intent page = shadowOf(search).getNextStartedActivity();
		assertEquals(WBContentActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(((HashMap<?, ?>) list.getItemAtPosition(post)).get("wburlname"), page.getStringExtra("wburl"));
	}

	/**
	 * A fresh server and empty files for each test, with voice off in the start intent.
	 */
	private WeixinSearch2Activity open() {
		TestServer.start();
		TestServer.clearFiles();
		return Robolectric.buildActivity(WeixinSearch2Activity.class, new Intent().putExtra("voice", false)).setup().get();
	}

	@Test
	public void pullingForMoreBeforeAnySearchListsNothing() {
		WeixinSearch2Activity search = open();
		((EditText) search.findViewById(R.id.search_edittext)).setText("春运");
		// Text in the box is not enough: load-more before any search pressed must add no rows.
		search.onLoadMore();
		// The full second lets any request that did start land before counting.
		TestServer.waitFor(() -> false, 1000);
		assertEquals(0, TestServer.rows((ListView) search.findViewById(R.id.news_list_search)));
	}

	@Test
	public void eachRowShowsItsOwnTrendAlsoWhenRecycled() {
		WeixinSearch2Activity search = open();
		final ListView list = (ListView) search.findViewById(R.id.news_list_search);
		((EditText) search.findViewById(R.id.search_edittext)).setText("央视新闻");
		search.findViewById(R.id.search_button).performClick();
		assertTrue(TestServer.waitFor(() -> TestServer.rows(list) > 3, 5000));
		// a row of each trend: falling, flat, rising
		int[] at = new int[3];
		// Trendency is -1, 0 or 1, so adding 1 gives slot 0, 1 or 2; a trend of -1 at row 4 sets
		// at[0] = 4, and a later row with the same trend overwrites it.
		for (int i = 1; i <= TestServer.rows(list); i++)
			at[(Integer) ((HashMap<?, ?>) list.getItemAtPosition(i)).get("trendency") + 1] = i;
		View falling = list.getAdapter().getView(at[0], null, list);
		// A falling row shows the down arrow.
		assertEquals(R.drawable.down, shadowOf(((ImageView) falling.findViewById(R.id.trendency_new)).getDrawable()).getCreatedFromResId());
		View rising = list.getAdapter().getView(at[2], null, list);
		// A rising row shows its percent, "1%" here.
		assertEquals("1%", ((TextView) rising.findViewById(R.id.trendencyNum)).getText().toString());
		// The flat row is drawn into the rising row's view, so its empty percent text proves
		// recycled text is cleared rather than left over.
		View flat = list.getAdapter().getView(at[1], rising, list);
		assertEquals("", ((TextView) flat.findViewById(R.id.trendencyNum)).getText().toString());
	}
}
