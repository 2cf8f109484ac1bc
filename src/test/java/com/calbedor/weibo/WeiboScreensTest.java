/*
 * Drives the screens reached from a hot weibo row: the event's hot-post list
 * (HotWeiboListActivity, and WeiXinListActivity for one author), the post page in a web view, and
 * a post built from intent extras. Each test builds an activity from an intent, then polls with
 * TestServer.waitFor until asynchronous loading reaches the views. It then reads views or the next
 * started intent. Expected row counts come from calling DataTransferManager.getHotweibo directly
 * with today's date, so the screen and the direct call must see the same server data. The event
 * helper supplies the extras both list screens read.
 */
package com.calbedor.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.weibo.ui.ProgressWebView;
import com.calbedor.weibo.ui.XListView;
import com.calbedor.weibo.util.DataTransferManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The screens a weibo row opens: an event's hot posts, a post's page, a post from extras. */
@RunWith(RobolectricTestRunner.class)
public class WeiboScreensTest {

	@Before
	public void setUp() {
		// Starting the server and clearing files before every test keeps a cache written by one
		// test from feeding the next.
		TestServer.start();
		TestServer.clearFiles();
	}

	@Test
	public void eventHotPosts() throws Exception {
		HotWeiboListActivity a = Robolectric.buildActivity(HotWeiboListActivity.class, event("1001")).setup().get();
		// The "left" extra wraps the headline in <b> tags, yet the shown text has none, so the
		// markup is not displayed literally.
		assertEquals("春运首日全国铁路发送旅客超千万人次", text(a, R.id.xilaninfo));
		assertEquals("春运", text(a, R.id.xilankwords));
		// A trendency of -12 shows as its size with a percent sign; being negative it also selects
		// the green colour and the down arrow checked next, while temperature 95 selects w95.
		assertEquals("12%", text(a, R.id.xilanqushi_Num));
		assertEquals(Color.rgb(104, 169, 1), ((TextView) a.findViewById(R.id.xilanqushi_Num)).getCurrentTextColor());
		assertEquals(R.drawable.down, shadowOf(((ImageView) a.findViewById(R.id.xilanqushi)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.w95, shadowOf(((ImageView) a.findViewById(R.id.xilanwenduji)).getDrawable()).getCreatedFromResId());

		final XListView list = (XListView) a.findViewById(R.id.weibolist);
		String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
		// The direct fetch gives the expected row count; the yyyy.MM.dd date is the form passed to
		// getHotweibo.
		int posts = new JSONArray(DataTransferManager.getHotweibo("trs", 1001, today)).length();
		assertTrue(TestServer.waitFor(() -> TestServer.rows(list) == posts, 10000));
		// Once rows have arrived the loading indicator must be hidden.
		assertEquals(View.GONE, a.findViewById(R.id.isloading2).getVisibility());
		// A condition that never holds makes waitFor use its full 100 ms, giving the list time to
		// lay out its children before getChildAt.
		TestServer.waitFor(() -> false, 100);
		// getChildAt counts from the first visible child, so the first data row's index is header
		// count minus first visible position; with one header and nothing scrolled that is child
		// 1.
		View first = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		assertEquals("1", ((TextView) first.findViewById(R.id.weibonumber)).getText().toString());
		assertEquals("央视新闻", ((TextView) first.findViewById(R.id.xilanauthor)).getText().toString());

		// The first data row sits right after the headers; clicking it must start
		// WBContentActivity with the post URL in "wburl".
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		Intent post = shadowOf(a).getNextStartedActivity();
		assertEquals(WBContentActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("http://weibo.com/cctv/p3001", post.getStringExtra("wburl"));

		// a row without author and time lends its view to the next row, which has both
		Map<String, Object> bare = WeiboActivityTest.row(list, 1);
		// Row 1's map is edited in place, so the adapter now builds that row without author and
		// time.
		bare.remove("wbauthor");
		bare.remove("weibotime");
		// With no view to reuse, the bare row hides its author field.
		View reused = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals(View.GONE, reused.findViewById(R.id.xilanauthor).getVisibility());
		// Handing the same view to row 0 must make author and time visible again; a row that only
		// hid these fields would leave them gone for the next row.
		reused = list.getAdapter().getView(list.getHeaderViewsCount(), reused, list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.xilanauthor).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.weibotime).getVisibility());
	}

	@Test
	public void eventHotPostsErrorCodes() throws Exception {
		HotWeiboListActivity a = Robolectric.buildActivity(HotWeiboListActivity.class, event("1")).setup().get();
		// Event id "1" gets the -71 answer, which shows this toast text.
		assertTrue("no posts (-71)", TestServer.waitFor(() -> "网络连接有误，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(View.VISIBLE, a.findViewById(R.id.nonetwork2).getVisibility());

		// After serviceOutOfReach the valid event 1001 hits the 504 case: a different toast, the
		// same no-network panel.
		WeiboActivityTest.serviceOutOfReach();
		a = Robolectric.buildActivity(HotWeiboListActivity.class, event("1001")).setup().get();
		assertTrue("no answer (504)", TestServer.waitFor(() -> "网络连接错误，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(View.VISIBLE, a.findViewById(R.id.nonetwork2).getVisibility());
	}

	@Test
	public void eventPostsUnderAnAuthorOpenTheirOwnLinks() throws Exception {
		// The event extras are sent to WeiXinListActivity with an author "name", which the header
		// shows with a fixed suffix.
		Intent intent = event("1001").setClass(RuntimeEnvironment.getApplication(), WeiXinListActivity.class)
				.putExtra("name", "央视新闻");
		WeiXinListActivity a = Robolectric.buildActivity(WeiXinListActivity.class, intent).setup().get();
		assertEquals("央视新闻的文章", text(a, R.id.xilankwords2));
		final XListView list = (XListView) a.findViewById(R.id.weibolist1);
		String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
		JSONArray posts = new JSONArray(DataTransferManager.getHotweibo("trs", 1001, today));
		assertTrue(TestServer.waitFor(() -> TestServer.rows(list) == posts.length(), 10000));
		// The first two rows must each open their own wburlname, so a click has to map the
		// position past the headers to the matching post.
		for (int i = 0; i < 2; i++) {
			shadowOf(list).performItemClick(list.getHeaderViewsCount() + i);
			Intent post = shadowOf(a).getNextStartedActivity();
			assertEquals(WBContentActivity.class.getName(), post.getComponent().getClassName());
			assertEquals(posts.getJSONObject(i).getString("wburlname"), post.getStringExtra("wburl"));
		}
	}

	@Test
	public void postPageGoesBackThroughItsHistory() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WBContentActivity.class)
				.putExtra("wburl", "http://m.weibo.cn/rmrb/e1001");
		WBContentActivity a = Robolectric.buildActivity(WBContentActivity.class, intent).setup().get();
		ProgressWebView page = (ProgressWebView) a.findViewById(R.id.wbPage);
		ShadowWebView web = shadowOf(page);
		assertEquals("http://m.weibo.cn/rmrb/e1001", web.getLastLoadedUrl());
		// The post page runs with JavaScript enabled.
		assertTrue(page.getSettings().getJavaScriptEnabled());

		// a link in the page opens in the same view (the shadow keeps no history of its own: the
		// test records the two pages as the engine would)
		web.pushEntryToHistory("http://m.weibo.cn/rmrb/e1001");
		// The client's override must load the link into the same view rather than hand it
		// elsewhere.
		web.getWebViewClient().shouldOverrideUrlLoading(page, "http://m.weibo.cn/cctv/p3001");
		assertEquals("http://m.weibo.cn/cctv/p3001", web.getLastLoadedUrl());
		web.pushEntryToHistory("http://m.weibo.cn/cctv/p3001");
		// Once the page finishes, the weibo_xilan_bar is hidden.
		web.getWebViewClient().onPageFinished(page, "http://m.weibo.cn/cctv/p3001");
		assertEquals(View.GONE, a.findViewById(R.id.weibo_xilan_bar).getVisibility());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With history, Back is consumed and goes back one page; idling the main looper lets that
		// take effect before getUrl is read.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://m.weibo.cn/rmrb/e1001", page.getUrl());
		assertFalse(a.isFinishing());
		// Only the first page is left now, so this Back has no history to use.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue("no history left: back closes", a.isFinishing());

		// a download link over https opens outside, as an http one does
		web.getDownloadListener().onDownloadStart("https://download.example/app/weibo-1.2.apk", "", "", "", 0);
		// The download listener starts an ACTION_VIEW intent whose data is the download URL.
		Intent download = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://download.example/app/weibo-1.2.apk", download.getDataString());
	}

	@Test
	public void postFromExtrasWithItsImage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XilanActivity.class)
				.putExtra("keywords", "春运").putExtra("wbcontent", "春运首日，北京西站客流高峰提前到来。")
				.putExtra("wbimageurl", "http://img.example/img/thumbnail/p3001.png");
		XilanActivity a = Robolectric.buildActivity(XilanActivity.class, intent).setup().get();
		assertEquals("春运", text(a, R.id.keyword));
		assertEquals("春运首日，北京西站客流高峰提前到来。", text(a, R.id.content));
		final ImageView image = (ImageView) a.findViewById(R.id.image);
		// The image arrives asynchronously, so the test polls until a drawable is set.
		assertTrue("the image comes through LoadImage", TestServer.waitFor(() -> image.getDrawable() != null, 10000));
	}

	/** The extras a hot weibo row sends for its event. */
	private static Intent event(String id) {
		// Only eventid changes between tests; a trend of -12 and a temperature of 95 drive the
		// arrow, colour and thermometer asserted in eventHotPosts.
		return new Intent(RuntimeEnvironment.getApplication(), HotWeiboListActivity.class)
				.putExtra("left", "<b>春运首日全国铁路发送旅客超千万人次</b>").putExtra("keywords", "春运")
				.putExtra("trendency", -12).putExtra("temperature", 95).putExtra("eventid", id)
				.putExtra("noheadimage", false).putExtra("noweiboimage", false).putExtra("date", "");
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
