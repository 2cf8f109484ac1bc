/*
 * Opens WXContentActivity with a wburl and a content extra and checks that the WebView loaded that
 * URL. It checks that the share button starts a chooser wrapping a send intent whose subject is
 * the content and whose text is the bracketed content followed by the URL. It checks that Back
 * first steps back through the WebView's history and only finishes the activity when none is left.
 * ShadowWebView records loads, history entries and goBack calls without rendering anything.
 */
package com.calbedor.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The article reader: loads the page, shares it, steps back through the page history. */
@RunWith(RobolectricTestRunner.class)
public class WXContentActivityTest {
	@Test
	public void readsSharesAndGoesBackThroughHistory() {
		Intent start = new Intent().putExtra("wburl", "http://mp.weixin.example/s/5015")
				.putExtra("content", "春运火车票开售，抢票攻略请收好");
		WXContentActivity reader = Robolectric.buildActivity(WXContentActivity.class, start).setup().get();
		WebView page = (WebView) reader.findViewById(R.id.wxPage);
		ShadowWebView web = shadowOf(page);
		assertEquals("http://mp.weixin.example/s/5015", web.getLastLoadedUrl());

		reader.findViewById(R.id.shareweixin).performClick();
		// The share click starts a chooser, and the send intent itself is unpacked from its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("春运火车票开售，抢票攻略请收好", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("【春运火车票开售，抢票攻略请收好】"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://mp.weixin.example/s/5015"));

		// a link followed inside the page: Back returns to the article first, then closes
		web.pushEntryToHistory("http://mp.weixin.example/s/5015");
		// Two entries make canGoBack true for the first Back. The shadow's goBack drops the top
		// entry, so the second Back finds no history and closes the reader.
		web.pushEntryToHistory("http://mp.weixin.example/s/5001");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(reader.isFinishing());
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(reader.isFinishing());
	}
}
