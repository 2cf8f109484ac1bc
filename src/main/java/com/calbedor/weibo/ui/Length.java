/*
 * Converts dp to px and back using the display density, rounding to the nearest whole value by
 * adding 0.5 before truncation.
 */
package com.calbedor.weibo.ui;

import android.content.Context;

/**
 * dp 与 px 互换
 */
public class Length {

	public int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public int px2dip(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
