/*
 * Shows text in a Toast. An ms above 2000 picks the long duration, and any other value picks the
 * short one.
 */
package com.calbedor.weibo.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * 简单的提示：显示一段文字，约 ms 毫秒
 */
public class MyToast {
	private Context context;

	public MyToast(Context context) {
		this.context = context;
	}

	public void showToast(String text, int ms) {
		Toast.makeText(context, text, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
