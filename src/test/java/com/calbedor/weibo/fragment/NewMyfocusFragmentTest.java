/*
 * Tests NewMyfocusFragment, the third pager page of WeiboActivity, which lists posts for the
 * stored focus entries grouped under section headers in a PinnedSectionListView. setFocus writes
 * three focus entries and start builds the activity, turns the pager to page 2 and waits for the
 * fragment's view. Focus and cache must be written before start, as the fragment reads them when
 * it loads. The other helpers read header texts, find a section by title, count item rows and
 * drive the quick-action popup. Tests cover grouping and the pinned header, the myfocusCache.txt
 * file and when it is fetched again, the four quick actions, and the no-focus prompt.
 */
package com.calbedor.weibo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbedor.weibo.MyFocusTabActivity;
import com.calbedor.weibo.MyfocusDetailActivity;
import com.calbedor.weibo.R;
import com.calbedor.weibo.TestServer;
import com.calbedor.weibo.WeiboActivity;
import com.calbedor.weibo.ui.PinnedSectionListView;
import com.calbedor.weibo.util.FileCacheHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The my-focus feed, third page of the weibo home: grouped rows, cache, quick actions. */
@RunWith(RobolectricTestRunner.class)
public class NewMyfocusFragmentTest {
	/**
	 * The fragment's cache file; tests seed it, age it and read it back.
	 */
	private final File cache = new File(FileCacheHelper.cacheTextFolder, "myfocusCache.txt");
	private ActivityController<WeiboActivity> controller;
	private WeiboActivity activity;
	private NewMyfocusFragment fragment;
	private PinnedSectionListView list;

	@Before
	public void setUp() {
		TestServer.start();
		TestServer.clearFiles();
	}

	private void setFocus() {
		// The last argument is the type; 0, 1 and 2 give the three header prefixes expected in
		// awaitSections.
		FileCacheHelper.updateMyFocusList2(1, "", "春运", 0);
		FileCacheHelper.updateMyFocusList2(1, "", "北京", 1);
		FileCacheHelper.updateMyFocusList2(1, "", "贵州茅台", 2);
	}

	private void start() {
		controller = Robolectric.buildActivity(WeiboActivity.class).setup();
		activity = controller.get();
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
		// The pager creates the page's fragment later, so the test polls until both the fragment
		// and its view exist.
		assertTrue(TestServer.waitFor(() -> activity.findFragmentByPosition(2) != null
				&& activity.findFragmentByPosition(2).getView() != null, 10000));
		fragment = (NewMyfocusFragment) activity.findFragmentByPosition(2);
		list = (PinnedSectionListView) fragment.getView().findViewById(R.id.fragment_listview4weibo);
	}

	private void awaitSections(String expected) {
		// Waiting also for the refresh indicator to be hidden keeps the list from being read
		// halfway through a reload.
		assertTrue(expected, TestServer.waitFor(() -> expected.equals(sections().toString())
				&& activity.findViewById(R.id.public_refreshing).getVisibility() != View.VISIBLE, 10000));
	}

	/** Section headers in list order, as their rows show them. */
	private List<String> sections() {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A header's text is read from a freshly built row view, since it joins the type label and
		// the name; with no adapter yet the list is empty.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof HashMap && adapter.getItemViewType(i) == NewMyfocusFragment.SECTION)
				titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.sectiontv)).getText().toString());
		return titles;
	}

	/**
	 * Items also carry their section's "title", so this finds the header only because each header
	 * comes before its items; -1 when absent.
	 */
	private int position(String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof HashMap
					&& title.equals(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("title")))
				return i;
		return -1;
	}

	private List<String> actions() {
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) window.getContentView().findViewById(R.id.quickaction_items);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < items.getChildCount(); i++)
			labels.add(((TextView) items.getChildAt(i)).getText().toString());
		return labels;
	}

	/**
	 * Tapping the header must show the popup and the cover layout; clicking item `action` must
	 * dismiss both.
	 */
	private void choose(String section, int action) {
		shadowOf(list).performItemClick(position(section));
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.coverlayout).getVisibility());
		ViewGroup items = (ViewGroup) window.getContentView().findViewById(R.id.quickaction_items);
		items.getChildAt(action).performClick();
		assertFalse(window.isShowing());
		assertEquals(View.GONE, activity.findViewById(R.id.coverlayout).getVisibility());
	}

	/** The rows of the cache file. */
	private JSONArray cached() throws Exception {
		return new JSONArray(FileCacheHelper.read(cache));
	}

	private int items() {
		int items = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof HashMap
					&& list.getAdapter().getItemViewType(i) == NewMyfocusFragment.ITEM)
				items++;
		return items;
	}

	@Test
	public void theFeedIsGroupedUnderPinnedHeadersAndCached() throws Exception {
		setFocus();
		start();
		awaitSections("[关键词-春运, 地域-北京, 上市公司-贵州茅台]");
		// The server answers eight rows for the three entries, and all eight are written to the
		// cache.
		assertEquals(8, items());
		assertEquals(8, cached().length());

		// scrolled into the first section, its header stays drawn on top and takes the tap
		list.setSelection(position("春运") + 2);
		TestServer.waitFor(() -> true, 0);
		assertEquals(NewMyfocusFragment.ITEM, list.getAdapter().getItemViewType(list.getFirstVisiblePosition()));
		// Drawing the list lets the pinned header be laid out, so the touch at y = 5 lands on it
		// and opens its popup.
		list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 5, 0));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals("[更多\"春运\", 删除\"春运\", 切换至智能排序, 设置我的关注]", actions().toString());
	}

	@Test
	public void theCacheShowsFirstAndIsFetchedAgainOnAPullOrAfterTenMinutes() throws Exception {
		setFocus();
		// Four cached rows whose keyname runs 春运, 春运, 北京, 春运 must give three sections, 春运 twice,
		// since a header starts wherever the name changes.
		String rows = "[{\"keyname\":\"春运\",\"keytype\":\"key\",\"wbcontent\":\"一\"},"
				+ "{\"keyname\":\"春运\",\"keytype\":\"key\",\"wbcontent\":\"二\"},"
				+ "{\"keyname\":\"北京\",\"keytype\":\"city\",\"wbcontent\":\"三\"},"
				+ "{\"keyname\":\"春运\",\"keytype\":\"key\",\"wbcontent\":\"四\"}]";
		FileCacheHelper.saveMyfocusCache(rows);
		start();
		// a header wherever the section name changes; every row keeps its section's name and type
		awaitSections("[关键词-春运, 地域-北京, 关键词-春运]");
		// After half a second the cache text is unchanged, so a just-written cache is shown
		// without a fetch.
		TestServer.waitFor(() -> false, 500);
		assertEquals("a fresh cache is not fetched again", rows, FileCacheHelper.read(cache));
		// From the 北京 header: +1 is its row, +2 the second 春运 header, +3 the row 四, which keeps
		// wbcontent under "md" and its section's name and type.
		HashMap<?, ?> last = (HashMap<?, ?>) list.getAdapter().getItem(position("北京") + 3);
		assertEquals("四", last.get("md"));
		assertEquals("春运", last.get("title"));
		assertEquals("key", last.get("keytype"));

		// A pull refreshes from the server even though the cache is fresh.
		fragment.onRefresh();
		awaitSections("[关键词-春运, 地域-北京, 上市公司-贵州茅台]");

		FileCacheHelper.saveMyfocusCache(rows);
		// Aged to eleven minutes, past the ten-minute limit, the cache is fetched again on the
		// next start and rewritten with the server's eight rows.
		cache.setLastModified(System.currentTimeMillis() - 11 * 60 * 1000);
		start();
		awaitSections("[关键词-春运, 地域-北京, 上市公司-贵州茅台]");
		assertEquals(8, cached().length());
	}

	@Test
	public void theQuickActionsOpenTheDetailDeleteSwitchTheSortAndOpenTheEditor() throws Exception {
		setFocus();
		start();
		awaitSections("[关键词-春运, 地域-北京, 上市公司-贵州茅台]");

		// Action 0 opens the detail screen with the entry's keyword and its type.
		choose("春运", 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyfocusDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("春运", detail.getStringExtra("keyword"));
		assertEquals(0, detail.getIntExtra("focustype", -1));

		// Action 1 deletes: the section goes, the stored focus list drops 北京, and its three cached
		// rows leave the eight.
		choose("北京", 1);
		assertEquals("[关键词-春运, 上市公司-贵州茅台]", sections().toString());
		assertEquals("春运;;贵州茅台", FileCacheHelper.getMyFocusList());
		JSONArray kept = cached();
		assertEquals(5, kept.length());
		for (int i = 0; i < kept.length(); i++)
			assertFalse(kept.getJSONObject(i).getString("keyname").equals("北京"));

		// In the grouped sort load-more only shows a toast.
		fragment.onLoadMore();
		assertEquals("the grouped sort has no more pages", "没有更多了", ShadowToast.getTextOfLatestToast());

		// Action 2 switches to the smart sort, which gives 10 rows; load-more then adds 7.
		choose("春运", 2);
		assertTrue(TestServer.waitFor(() -> items() == 10, 10000));
		fragment.onLoadMore();
		assertTrue(TestServer.waitFor(() -> items() == 17, 10000));
		choose("春运", 1);
		// Deleting 春运 in the smart sort also removes its loaded-more rows, leaving the 2 of 贵州茅台.
		assertEquals("the loaded-more rows go with their section", 2, items());

		shadowOf(list).performItemClick(position("贵州茅台"));
		// After the switch, the third action offers the way back to the grouped sort.
		assertEquals("切换至分组排序", actions().get(2));
		// Dismissed first so choose opens and reads a new popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		choose("贵州茅台", 3);
		assertEquals(MyFocusTabActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutAFocusThePromptOpensTheEditorAndTheFirstFocusLoadsOnReturn() {
		start();
		// With no focus stored, a full second passes before the prompt is checked.
		TestServer.waitFor(() -> false, 1000);
		assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.nofocusname_R).getVisibility());
		fragment.getView().findViewById(R.id.nofocusname).performClick();
		assertEquals(MyFocusTabActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Adding the first focus between pause and resume must hide the prompt and load its
		// section when the fragment resumes.
		controller.pause();
		FileCacheHelper.updateMyFocusList2(1, "", "春运", 0);
		controller.resume();
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.nofocusname_R).getVisibility());
		awaitSections("[关键词-春运]");
	}
}
