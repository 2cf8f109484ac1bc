/*
 * Each test starts TestServer and clears the files, then drives one menu screen. After each click
 * the main looper is run so that posted work completes, and the test checks what the screen saved,
 * showed or broadcast.
 */
package com.calbedor.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.core.SessionManager;
import com.baidu.cloudsdk.social.oauth.SocialOAuthActivity;
import com.calbedor.weibo.util.FileCacheHelper;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The screens the right menu opens, each by itself. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	@Before
	public void setUp() {
		TestServer.start();
		TestServer.clearFiles();
	}

	/**
	 * idle runs the tasks already queued on the main looper, so work the click posted is done
	 * before the next assertion.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int icon(Activity a, int id) {
		// Compares the resource id each drawable was created from, because drawables cannot be
		// compared directly.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsAreSavedReadBackAndBroadcastToTheHomeScreen() {
		// The home screen is started first so that it exists to react to the settings changes; its
		// ViewPager tag is read later.
		WeiboActivity home = Robolectric.buildActivity(WeiboActivity.class).setup().get();
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity s = c.get();
		int[] switches = { R.id.setting_wbimage, R.id.setting_wbheadimage, R.id.setting_voiceimage,
				R.id.setting_pushimage };
		for (int id : switches) {
			// With cleared files every switch starts on, and each click turns it off.
			assertEquals(R.drawable.setting_open, icon(s, id));
			click(s, id);
			assertEquals(R.drawable.setting_close, icon(s, id));
		}
		String saved = FileCacheHelper.readSettingParams();
		// After four clicks the saved settings hold 2 for each key, the value that goes with the
		// off icon.
		for (String kv : new String[] { "content_image:2", "head_image:2", "voice_done:2", "switch_push:2" })
			assertTrue(saved, saved.contains(kv));
		// the home screen applied the image switches to its pages
		Map<?, ?> infos = (Map<?, ?>) ((ViewPager) home.findViewById(R.id.pager)).getTag();
		// infos is the same map object the home screen updates, so later assertions on it see
		// later changes.
		assertEquals(true, infos.get("no_weibo_img"));
		assertEquals(true, infos.get("no_head_img"));
		List<Intent> sent = shadowOf(s.getApplication()).getBroadcastIntents();
		// The voice switch's broadcast is expected to be the last one sent, carrying the value 2.
		Intent voice = sent.get(sent.size() - 1);
		assertEquals("com.calbedor.weibo.SettingActivity.READMODE", voice.getAction());
		assertEquals(2, voice.getIntExtra("voiceimage", 0));

		// push takes effect as the screen closes
		assertTrue(PushManager.isPushEnabled(s));
		// Push stays on after the click and only changes when the screen is destroyed.
		c.pause().stop().destroy();
		assertFalse(PushManager.isPushEnabled(s));

		// A new SettingActivity reads the saved settings, so every switch now shows off.
		c = Robolectric.buildActivity(SettingActivity.class).setup();
		s = c.get();
		for (int id : switches)
			assertEquals(R.drawable.setting_close, icon(s, id));
		click(s, R.id.setting_wbimage);
		// Turning the image switch back on flips the same map entry to false.
		assertEquals(false, infos.get("no_weibo_img"));
		click(s, R.id.setting_pushimage);
		c.pause().stop().destroy();
		// Switching push on and then destroying the screen re-enables it, and content_image is
		// saved as 1.
		assertTrue(PushManager.isPushEnabled(s));
		assertTrue(FileCacheHelper.readSettingParams().contains("content_image:1"));
	}

	@Test
	public void feedbackToastFollowsTheServersAnswer() {
		SuggestionActivity a = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		// Empty content is refused with a toast before anything is sent.
		click(a, R.id.suggestsubmit);
		assertEquals("没有填写任何内容哦", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.suggestionContent)).setText("列表 加载 很快");
		((EditText) a.findViewById(R.id.suggestionContact)).setText("qq 123");
		click(a, R.id.suggestsubmit);
		// Sending happens off the main thread, so the test polls for the toast for up to 5 s.
		assertTrue(TestServer.waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()), 5000));

		// only spaces: sent as empty, the service refuses it and checkData reports that
		((EditText) a.findViewById(R.id.suggestionContent)).setText("   ");
		// The answer to spaces-only content must be the failure toast, checked the same way.
		click(a, R.id.suggestsubmit);
		assertTrue(TestServer.waitFor(() -> "发送失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void shareAccountsBindAndUnbind() {
		// The first platform gets a saved session and the second has its session removed, so the
		// list shows one bound row and then one unbound row.
		String sina = MediaType.SINAWEIBO.toString();
		String qq = MediaType.QQWEIBO.toString();
		SessionManager sessions = SessionManager.getInstance(RuntimeEnvironment.getApplication());
		sessions.remove(qq);
		sessions.save(sina, "alice");
		AuthInfoActivity a = Robolectric.buildActivity(AuthInfoActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.authinfolist);
		// setup has laid out the list, so both rows exist; the same row views are checked again
		// after later taps without being fetched again.
		View sinaRow = list.getChildAt(0), qqRow = list.getChildAt(1);
		assertEquals(2, list.getChildCount());
		assertEquals("新浪微博", text(sinaRow, R.id.sharetype));
		assertEquals("alice", text(sinaRow, R.id.shareID));
		assertEquals("解除", text(sinaRow, R.id.bindBtn));
		assertEquals("腾讯微博", text(qqRow, R.id.sharetype));
		assertEquals("未绑定", text(qqRow, R.id.shareID));
		assertEquals("绑定", text(qqRow, R.id.bindBtn));

		// bind goes through the sign-in screen
		qqRow.findViewById(R.id.bindBtn).performClick();
		// getNextStartedActivity only returns the intent, so the test builds the sign-in activity
		// from it.
		Intent signIn = shadowOf(a).getNextStartedActivity();
		assertEquals(SocialOAuthActivity.class.getName(), signIn.getComponent().getClassName());
		assertEquals(qq, signIn.getStringExtra("media_type"));
		SocialOAuthActivity oauth = Robolectric.buildActivity(SocialOAuthActivity.class, signIn).setup().get();
		// The sign-in form is reached by child position: child 1 is the account field and child 2
		// the submit control.
		ViewGroup form = (ViewGroup) ((ViewGroup) oauth.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(1)).setText("bob");
		form.getChildAt(2).performClick();
		// Submitting updates the row that is already shown in the list.
		assertEquals("bob", text(qqRow, R.id.shareID));
		assertEquals("解除", text(qqRow, R.id.bindBtn));

		// unbind removes the session
		sinaRow.findViewById(R.id.bindBtn).performClick();
		// Unbinding deletes the session from SessionManager and resets the row's labels.
		assertNull(sessions.get(sina));
		assertEquals("未绑定", text(sinaRow, R.id.shareID));
		assertEquals("绑定", text(sinaRow, R.id.bindBtn));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutShowsTheVersionAndBackCloses() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The about screen shows a fixed version label, and the back control finishes the
		// activity.
		assertEquals("V1.0", ((TextView) a.findViewById(R.id.about_version)).getText().toString());
		click(a, R.id.back_form_about);
		assertTrue(a.isFinishing());
	}
}
