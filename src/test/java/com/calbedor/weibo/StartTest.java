/*
 * Drives the app's start paths under Robolectric against the in-JVM news service that TestServer
 * reaches through the HTTP proxy properties. The splash test checks three things: the splash waits
 * its full delay, it caches the category, update and phone data, and it then opens the tab host on
 * tab "1". The push test builds messages through PushService and reads back the last request the
 * channel client recorded. It then replays the notification click broadcast, with the app's task
 * listed as running or not. Started-activity queues are consumed as they are read, so each one is
 * read once, in the order the screens open.
 */
package com.calbedor.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.RadioButton;

import com.baidu.yun.channel.client.BaiduChannelClient;
import com.baidu.yun.channel.model.PushBroadcastMessageRequest;
import com.calbedor.weibo.util.FileCacheHelper;
import com.calbedor.weibo.util.PushService;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: splash, home tabs, and a pushed article from PushService through the receiver. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// start must run before clearFiles, because start points external storage at
		// FileCacheHelper's folder and clearFiles then deletes under that storage.
		TestServer.start();
		TestServer.clearFiles();
	}

	@Test
	public void splashCachesTheServerDataAndOpensTheHomeOnItsWeiboTab() {
		// A plain launcher intent carries no pushinfo or createdbypush extra, so the splash takes
		// its normal path to the tab host.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// first its 2.5 s: waiting for the answers runs the looper's clock too
		Intent home = after2500ms(splash);
		// The three files are written from separate answers, so all three must be non-empty.
		// waitFor runs the looper in 20 ms steps for up to 20000 ms until they are.
		assertTrue(TestServer.waitFor(() -> !empty(FileCacheHelper.readNewsClassify())
				&& !empty(FileCacheHelper.readWeixinClassfy()) && !empty(FileCacheHelper.readUpdateInfo()), 20000));
		// The message argument prints the whole cached string when the prefix check fails.
		assertTrue(FileCacheHelper.readNewsClassify(), FileCacheHelper.readNewsClassify().startsWith("头条;"));
		assertTrue(FileCacheHelper.readWeixinClassfy(), FileCacheHelper.readWeixinClassfy().startsWith("总榜;"));
		assertTrue(FileCacheHelper.readUpdateInfo().contains("\"version\""));
		assertTrue(FileCacheHelper.readPhoneInfo(), FileCacheHelper.readPhoneInfo().endsWith(",robolectric,version:1.0"));

		// home was taken from the splash before the cache checks, since the started-activity queue
		// hands each intent out only once.
		assertEquals(MyStartActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// Robolectric does not launch a started activity itself, so the tab host is built from the
		// intent the splash produced.
		MyStartActivity start = Robolectric.buildActivity(MyStartActivity.class, home).setup().get();
		assertEquals("1", start.getTabHost().getCurrentTabTag());
		assertTrue(start.getLocalActivityManager().getCurrentActivity() instanceof WeiboActivity);
		RadioButton weibo = (RadioButton) start.findViewById(R.id.mainTabs_radio_weibo);
		Drawable icon = start.getResources().getDrawable(R.drawable.weibo_btn);
		// The tab icon is drawn at 4/9 of the drawable's minimum width, using integer division.
		// For example, a minimum width of 90 gives bounds 40 wide, and 100 gives 44.
		assertEquals(icon.getMinimumWidth() * 4 / 9, weibo.getCompoundDrawables()[1].getBounds().width());
		// Each radio button click swaps the LocalActivityManager's current activity, which is what
		// the instanceof checks read.
		start.findViewById(R.id.mainTabs_radio_news).performClick();
		assertTrue(start.getLocalActivityManager().getCurrentActivity() instanceof NewsActivity);
		start.findViewById(R.id.mainTabs_radio_weixin).performClick();
		assertTrue(start.getLocalActivityManager().getCurrentActivity() instanceof WeiXinActivity);
	}

	@Test
	public void pushedNewsTappedOpensTheArticleTheSplashOrTheWeiboScreen() throws Exception {
		HashMap<String, String> news = new HashMap<String, String>();
		// The quotes in the title check that they survive JSON escaping and come back unchanged in
		// the message.
		news.put("title", "焦点\"新闻\"");
		news.put("content", "摘要");
		news.put("urltime", "2026.12.16 08:00");
		news.put("urlname", "news.example/a/2002.html");
		news.put("sid", "2002");
		news.put("urltitle", "北京启动空气重污染橙色预警");
		news.put("sitename", "新华网");
		PushService.pushXinwen(news);
		// getLastRequest holds only the latest send, so it is read before pushWeibo replaces it.
		PushBroadcastMessageRequest sent = BaiduChannelClient.getLastRequest();
		assertEquals(3, sent.getDeviceType());
		assertEquals(1, sent.getMessageType());
		JSONObject message = new JSONObject(sent.getMessage());
		assertEquals("焦点\"新闻\"", message.getString("title"));
		assertEquals("摘要", message.getString("description"));
		// The custom_content object is reserialized to a string and reused as the click's extra
		// for both the running and not-running taps.
		String custom = message.getJSONObject("custom_content").toString();
		PushService.pushWeibo("微博", "新热点");
		// pushWeibo sends only title and description, with no custom_content. The later taps with
		// null custom content model exactly that message.
		assertEquals("{\"title\":\"微博\",\"description\":\"新热点\"}", BaiduChannelClient.getLastRequest().getMessage());

		// app running: the article at once
		Bundle article = tap(custom, true, NewsXilanActivity.class).getExtras();
		// The five extras are joined with "|" so one assert compares them all. sid comes back as
		// an int parsed from the string put in the map.
		assertEquals("北京启动空气重污染橙色预警|2026.12.16 08:00|news.example/a/2002.html|2002|新华网",
				article.getString("urltitle") + "|" + article.getString("urltime") + "|" + article.getString("urlname")
						+ "|" + article.getInt("sid") + "|" + article.getString("sitename"));
		// app not running: the splash, which opens the article after its 2.5 s
		Intent splashIntent = tap(custom, false, SplashActivity.class);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
		// The splash keeps the push info and, once its delay ends, opens the article instead of
		// the tab host.
		Intent opened = after2500ms(splash);
		assertEquals(NewsXilanActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2002, opened.getIntExtra("sid", 0));
		assertEquals("北京启动空气重污染橙色预警", opened.getStringExtra("urltitle"));
		assertTrue(opened.getBooleanExtra("createdbypush", false));

		// no custom content: the Weibo screen when running, else the splash, whose flag reaches the Weibo tab
		Intent weibo = tap(null, true, WeiboActivity.class);
		assertTrue(weibo.getBooleanExtra("hasnews", false) && weibo.getBooleanExtra("createdbypush", false));
		// With no custom content and no running task, the chain runs tap, then splash, then tab
		// host. createdbypush must survive every step to reach the Weibo tab's own intent.
		splash = Robolectric.buildActivity(SplashActivity.class, tap(null, false, SplashActivity.class)).setup().get();
		MyStartActivity start = Robolectric.buildActivity(MyStartActivity.class, after2500ms(splash)).setup().get();
		assertTrue(start.getLocalActivityManager().getCurrentActivity().getIntent().getBooleanExtra("createdbypush", false));
	}

	/** The notification click as the push client broadcasts it; running sets the app's task as the top one. */
	private static Intent tap(String custom, boolean running, Class<?> expected) {
		// Lists one task, with WeiboActivity at its top and base, when running is true, and
		// otherwise an empty task list. The click receiver chooses its target from the
		// ActivityManager's tasks.
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(app, WeiboActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(
				running ? Collections.singletonList(task) : Collections.<ActivityManager.RunningTaskInfo>emptyList());
		Intent click = new Intent("com.baidu.android.pushservice.action.notification.CLICK");
		click.putExtra("extra_extra_custom_content", custom);
		// The action string is the push client's notification click action. Its extra key is where
		// the receiver looks for the custom content.
		app.sendBroadcast(click);
		// Idling the main looper delivers the broadcast; without it, no activity would have been
		// started yet and getNextStartedActivity would return null.
		shadowOf(Looper.getMainLooper()).idle();
		// Application-level queue, because the receiver starts activities from the app context
		// rather than from an activity.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		if (expected == SplashActivity.class) {
			assertEquals(custom, started.getStringExtra("pushinfo"));
			assertTrue(started.getBooleanExtra("createdbypush", false));
		}
		return started;
	}

	/** Nothing opens before the splash's 2.5 s; then one screen opens. */
	private static Intent after2500ms(SplashActivity splash) {
		// The first 2400 ms must start nothing and leave the splash running. The next 100 ms
		// reaches 2500 ms, and exactly then the splash starts one screen, which is returned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return shadowOf(splash).getNextStartedActivity();
	}

	private static boolean empty(String s) {
		// null and zero length count alike, so a missing file and an empty one both keep the wait
		// going.
		return s == null || s.length() == 0;
	}
}
