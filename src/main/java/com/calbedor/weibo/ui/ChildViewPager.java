/*
 * A ViewPager that stops its parent from intercepting a gesture on touch-down, and lets the parent
 * intercept again once a move is more vertical than horizontal, measured from the down point.
 */
package com.calbedor.weibo.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌在外层 ViewPager（新闻分类页）和列表里的 ViewPager：横向滑动时不让外层拦截，轮播图才能翻页；
 * 竖向滑动仍交给外层的列表（滚动、下拉刷新）
 */
public class ChildViewPager extends ViewPager {
	private float downX;
	private float downY;

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getParent() != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// For example, a down at (100,100) and a move to (110,130) give 30 vertical
				// against 10 horizontal, so the parent may take over. Only the next down blocks
				// the parent again.
				if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
