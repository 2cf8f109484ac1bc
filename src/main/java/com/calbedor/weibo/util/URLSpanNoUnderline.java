/*
 * A clickable link span drawn in a given color with no underline; a click is still handled by
 * URLSpan.
 */
package com.calbedor.weibo.util;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * 可点的链接，用给定颜色显示，不带下划线
 */
public class URLSpanNoUnderline extends URLSpan {
	private int color;

	public URLSpanNoUnderline(String url, int color) {
		super(url);
		this.color = color;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// super runs first so that the color and underline it sets can then be overridden.
		super.updateDrawState(ds);
		ds.setColor(color);
		ds.setUnderlineText(false);
	}
}
