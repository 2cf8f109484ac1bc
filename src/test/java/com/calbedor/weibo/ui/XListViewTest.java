/*
 * Tests XListView alone, with a plain ArrayAdapter of 30 rows in an empty activity. Every listener
 * call is recorded as a string in calls, so the tests compare call order as text. Touches go as
 * MotionEvents straight to dispatchTouchEvent, and the main looper is advanced by fixed time steps
 * so that header and footer changes and layout finish before each check. The tests cover the
 * pull-down refresh and its once-only guard, load more by pull up and by footer tap, and item
 * clicks that skip an added header.
 */
package com.calbedor.weibo.ui;

import static com.calbedor.weibo.TestServer.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calbedor.weibo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The list of every screen: pull down refreshes, pull up or a tap on the footer loads more, rows still click. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	private XListView list;
	/**
	 * Each refresh, load more and row click appends here. Clicks record the item text, so a wrong
	 * position offset shows up as a different row name.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity, null);
		String[] rows = new String[30];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = "row" + i;
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}

			@Override
			public void onload() {
			}

			@Override
			public String getRefreshTime() {
				// The header's time label shows this string after 最后刷新：.
				return "刚刚";
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				calls.add("click " + parent.getItemAtPosition(position));
			}
		});
		activity.setContentView(list);
		// Runs the first layout so the header and the rows have sizes before any test touches
		// them.
		idle();
	}

	@Test
	public void pullDownPastTheHeaderRefreshesOnce() {
		View header = list.findViewById(R.id.xlistview_header_container);
		assertEquals("the header is hidden at rest", 0, header.getHeight());
		// A 260-pixel pull from near the top passes the header's threshold and refreshes. A second
		// pull while refreshing does nothing until stopRefresh, and a 30-pixel pull stays under
		// the threshold.
		drag(list, 40, 300);
		assertEquals("[refresh]", calls.toString());
		assertEquals("正在刷新", text(R.id.xlistview_header_hint));
		assertEquals("最后刷新：刚刚", text(R.id.xlistview_header_time));
		assertEquals("the list stays at its top", 0, list.getFirstVisiblePosition());
		assertTrue(header.getHeight() > 0);
		drag(list, 40, 300);
		assertEquals("no second refresh before stopRefresh", "[refresh]", calls.toString());
		list.stopRefresh();
		idle();
		assertEquals("hidden again after stopRefresh", 0, header.getHeight());
		drag(list, 40, 70);
		assertEquals("a short pull does not refresh", "[refresh]", calls.toString());
		drag(list, 40, 300);
		assertEquals("[refresh, refresh]", calls.toString());
	}

	@Test
	public void pullUpAtTheEndOrFooterTapLoadsMore() {
		TextView extra = new TextView(list.getContext());
		extra.setText("weather");
		list.addHeadView(extra);
		idle();
		// Tapping the added header must give no item click. The row at header count plus one is
		// reported as row1, so headers are subtracted before the item is looked up.
		tap(extra.getTop() + extra.getHeight() / 2);
		View row = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
		tap(row.getTop() + row.getHeight() / 2);
		assertEquals("an added header gives no item click; rows keep their data", "[click row1]", calls.toString());
		calls.clear();

		list.setPullLoadEnable(true);
		// Scrolling to the second-last position makes the footer the last child. Pulling it up 250
		// pixels loads more and switches the hint to loading, and stopLoadMore restores it.
		list.setSelection(list.getCount() - 2);
		idle();
		View footer = list.getChildAt(list.getChildCount() - 1);
		int footerY = footer.getTop() + footer.getHeight() / 2;
		drag(list, footerY, footerY - 250);
		assertEquals("[more]", calls.toString());
		assertEquals("正在加载", text(R.id.xlistview_footer_hint));
		list.stopLoadMore();
		assertEquals("查看更多", text(R.id.xlistview_footer_hint));
		idle();
		// A tap at the footer's earlier centre also loads more.
		tap(footerY);
		assertEquals("[more, more]", calls.toString());
	}

	private String text(int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	private void tap(float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up share one down time at the same point, and 300 ms then pass so the click is
		// delivered before the caller checks.
		send(t, MotionEvent.ACTION_DOWN, y);
		send(t, MotionEvent.ACTION_UP, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private void send(long downTime, int action, float y) {
		// The x coordinate is fixed at 100 and the meta state is 0, so only y decides which child
		// is hit.
		MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 100, y, 0);
		list.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** runs what is due in the next frames, layout included */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}
}
