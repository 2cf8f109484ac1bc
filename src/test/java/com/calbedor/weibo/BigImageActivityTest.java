/*
 * Opens BigImageActivity with the large-image extra and polls until its ImageView holds a
 * BitmapDrawable, moving the paused main-looper clock forward on each poll. It then checks that
 * the bitmap is wider than a thumbnail, taps the image, and expects the activity to finish.
 */
package com.calbedor.weibo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A tap on a post image opens it large from the replacement; a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class BigImageActivityTest {

	@Test
	public void showsTheLargeImageAndClosesOnTap() {
		TestServer.start();
		Intent intent = new Intent().putExtra("wbimageurl_large", "http://img.example/img/thumbnail/e1001.png");
		BigImageActivity activity = Robolectric.buildActivity(BigImageActivity.class, intent).setup().get();
		final ImageView image = (ImageView) activity.findViewById(R.id.big_image);
		// Volley's ImageLoader hands images over 100 ms later: let the paused clock move too
		assertTrue("the image arrives", TestServer.waitFor(() -> {
			// Each poll advances the clock 20 ms, so the 100 ms hand-over is passed after about
			// five polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return image.getDrawable() instanceof BitmapDrawable;
		}, 10000));
		int width = ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
		// The width tells the large image apart from the 240 px thumbnail that the intent's URL
		// path names.
		assertTrue("the large image, not the 240 px thumbnail: " + width, width > 240);
		assertFalse(activity.isFinishing());
		image.performClick();
		assertTrue(activity.isFinishing());
	}
}
