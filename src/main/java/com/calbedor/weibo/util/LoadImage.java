/*
 * Downloads one image per call on a new thread, decodes it into a Drawable, and posts the result
 * to the main thread so the callback can update views. A null url returns at once. Failures are
 * only logged and undecodable data is dropped, so the callback may never run.
 */
package com.calbedor.weibo.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * 后台下载一张图片，下载好后在主线程交给回调
 */
public class LoadImage {
	private String url;

	public LoadImage(String url) {
		this.url = url;
	}

	public void loadImage(final ImageCallBack callBack) {
		if (url == null) {
			return;
		}
		// The Handler is bound to the main looper rather than the caller's, so loadImage can be
		// called from any thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Drawable drawable;
					// The finally closes the stream even when decoding throws.
					try {
						drawable = Drawable.createFromStream(in, "src");
					} finally {
						in.close();
					}
					// createFromStream returns null for data it cannot decode, and then no
					// callback is posted.
					if (drawable != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callBack.getDrawable(drawable);
							}
						});
					}
				} catch (Exception e) {
					Log.e("LoadImage", "load failed: " + url, e);
				}
			}
		}.start();
	}

	public interface ImageCallBack {
		void getDrawable(Drawable drawable);
	}
}
