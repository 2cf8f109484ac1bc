/*
 * A NetworkImageView whose drawing is clipped to a rounded rectangle with 6 dp corners covering
 * the whole view.
 */
package com.calbedor.weibo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆角的网络图片（头像）
 */
public class NRoundAngleImageView extends NetworkImageView {
	private final Path clip = new Path();
	private final RectF rect = new RectF();

	public NRoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = 6 * getResources().getDisplayMetrics().density;
		rect.set(0, 0, getWidth(), getHeight());
		clip.reset();
		clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// The save/restore pair keeps the clip from affecting anything drawn on the canvas after
		// this view. The path and rect are reused on every draw instead of being allocated again.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
