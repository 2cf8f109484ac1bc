/*
 * Checks the application that Robolectric starts and the shared ActionManager registry. The
 * application must be MyApplication with an image loader ready, and exit must finish every
 * activity added to the registry. The activities are only created, not resumed, which is enough
 * for add and exit.
 */
package com.calbedor.weibo.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calbedor.weibo.imagecache.volley.ImageCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionManagerTest {

	@Test
	public void applicationSetsUpImageLoader() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertNotNull(ImageCacheManager.getInstance().getImageLoader());
	}

	@Test
	public void exitFinishesEveryAddedScreen() {
		Activity first = Robolectric.buildActivity(Activity.class).create().get();
		Activity second = Robolectric.buildActivity(Activity.class).create().get();
		ActionManager.getInstance().add(first);
		ActionManager.getInstance().add(second);
		ActionManager.getInstance().exit();
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}
}
