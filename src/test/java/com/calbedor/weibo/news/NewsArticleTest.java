/*
 * Tests NewsXilanActivity, the article screen, opened with a sid and the header extras built in
 * open(). Passing createdbypush changes Back: the article then starts NewsActivity as it closes.
 * Tests check header text, the body loaded into a WebView placed inside
 * news_xilan_content_webview, the source link opening WBContentActivity, the shared text, the back
 * button, and toasts for a missing article and an unreachable service.
 */
package com.calbedor.weibo.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.weibo.NewsActivity;
import com.calbedor.weibo.NewsXilanActivity;
import com.calbedor.weibo.R;
import com.calbedor.weibo.TestServer;
import com.calbedor.weibo.WBContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The article screen: header, body from the service, source link, share, Back, error toasts. */
@RunWith(RobolectricTestRunner.class)
public class NewsArticleTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestServer.clearFiles();
	}

	static NewsXilanActivity open(int sid, boolean byPush) {
		Intent intent = new Intent().putExtra("sid", sid).putExtra("urltitle", "北京启动空气重污染橙色预警")
				.putExtra("urltime", "2026-12-16 08:00").putExtra("sitename", "人民网")
				.putExtra("urlname", "news.example/a/2002.htm");
		if (byPush)
			intent.putExtra("createdbypush", true);
		return Robolectric.buildActivity(NewsXilanActivity.class, intent).setup().get();
	}

	@Test
	public void articleShowsTheBodyAndItsLinks() {
		final NewsXilanActivity a = open(2002, false);
		assertEquals("北京启动空气重污染橙色预警", ((TextView) a.findViewById(R.id.news_xilan_title)).getText().toString());
		assertEquals("人民网", ((TextView) a.findViewById(R.id.news_xilan_from)).getText().toString());
		// The bottom back button becomes visible only once the body has loaded, so it is the sign
		// to wait for.
		assertTrue(TestServer.waitFor(() -> a.findViewById(R.id.news_xilan_back_bottom).getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, a.findViewById(R.id.news_xilan_bar).getVisibility());
		// The WebView is the container's first child.
		WebView web = (WebView) ((LinearLayout) a.findViewById(R.id.news_xilan_content_webview)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("北京市空气重污染应急指挥部决定"));

		a.findViewById(R.id.news_xilan_url).performClick();
		Intent source = shadowOf(a).getNextStartedActivity();
		assertEquals(WBContentActivity.class.getName(), source.getComponent().getClassName());
		assertEquals("http://news.example/a/2002.htm", source.getStringExtra("wburl"));

		// shared through the share stand-in: the link as .html and the body's first picture
		a.findViewById(R.id.news_xilan_shareNews).performClick();
		// The share starts a chooser whose EXTRA_INTENT holds the send intent with the text.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("【北京启动空气重污染橙色预警】"));
		// The .htm address is shared ending in .html.
		assertTrue(text.contains("http://news.example/a/2002.html"));
		assertTrue(text.contains("http://img.example/img/n2002.png"));
		assertTrue(TestServer.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 2000));

		a.findViewById(R.id.news_xilan_back_bottom).performClick();
		assertTrue(a.isFinishing());
		// Not opened by push, so the back button only finishes.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void backFromAPushedArticleOpensTheNewsHome() {
		NewsXilanActivity a = open(2002, true);
		// other keys, a volume key say, leave the article open
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(a.isFinishing());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// Opened by push, closing also starts the news home.
		assertEquals(NewsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedFetchesShowToasts() {
		open(1, false);
		// Sid 1 has no article, which gives this toast.
		assertTrue(TestServer.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// nothing listens where the service should be
		System.setProperty("http.proxyPort", "1");
		try {
			open(2002, false);
			assertTrue(TestServer.waitFor(() -> "网络连接错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
		} finally {
			TestServer.start();
		}
	}
}
