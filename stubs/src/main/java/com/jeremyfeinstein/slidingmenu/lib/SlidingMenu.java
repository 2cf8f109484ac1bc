/*
 * Stand-in for the SlidingMenu library (ActionBarSherlock build), which no registry serves.
 * Only the members the app calls: a FrameLayout that holds the behind view (the menu) under the
 * content and slides the content aside to show the menu, by toggle/showMenu or by a swipe.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** the menu lies at the right of the content */
	public static final int RIGHT = 1;
	/** touch modes of the content: only a swipe from the edge, or a swipe anywhere */
	public static final int TOUCHMODE_MARGIN = 0;
	/**
	 * There is no TOUCHMODE_NONE here, so any value but TOUCHMODE_FULLSCREEN acts as the edge-only
	 * margin mode. In the library, TOUCHMODE_NONE stops swipes on the content.
	 */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	/** draws on the behind view's canvas as the menu opens */
	public interface CanvasTransformer {
		public void transformCanvas(Canvas canvas, float percentOpen);
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	/**
	 * The menu starts on the right here, and every mode but RIGHT puts it on the left. The
	 * library's SlidingMenu starts with LEFT and also has LEFT_RIGHT.
	 */
	private int mMode = RIGHT;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private float mFade;
	private CanvasTransformer mTransformer;
	private boolean mShowing;
	/** how far the content is moved aside now, in pixels (0 = closed) */
	private float mOpen;
	private float mDownX, mDownY;
	private boolean mDragging;
	private final int mSlop;
	private final int mMargin;

	public SlidingMenu(Context context) {
		super(context);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMargin = (int) (48 * getResources().getDisplayMetrics().density);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		mAbove = new FrameLayout(context);
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		Drawable bg = a.getDrawable(0);
		a.recycle();
		mAbove.setBackgroundDrawable(bg != null ? bg : new android.graphics.drawable.ColorDrawable(Color.WHITE));
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** the content (the activity's setContentView) */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	/** the behind view (the activity's setBehindContentView) */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	public void setMode(int mode) {
		mMode = mode;
		layoutBehind();
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		layoutBehind();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		setShadowDrawable(getResources().getDrawable(resId));
	}

	public void setShadowDrawable(Drawable d) {
		mShadow = d;
		invalidate();
	}

	public void setFadeDegree(float f) {
		mFade = f;
	}

	public void setBehindCanvasTransformer(CanvasTransformer t) {
		mTransformer = t;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void showMenu() {
		mShowing = true;
		moveTo(menuWidth());
	}

	public void showContent() {
		mShowing = false;
		moveTo(0);
	}

	public void toggle() {
		if (mShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	// the menu takes the width less the behind offset, on the side the mode names
	private void layoutBehind() {
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
		lp.rightMargin = mMode == RIGHT ? 0 : mBehindOffset;
		mBehind.setLayoutParams(lp);
	}

	private int menuWidth() {
		int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, w - mBehindOffset);
	}

	/**
	 * The content jumps straight to the new position. The library's showMenu, showContent and
	 * toggle animate the slide by default.
	 */
	private void moveTo(float open) {
		mOpen = Math.max(0, Math.min(open, menuWidth()));
		mAbove.setTranslationX(mMode == RIGHT ? -mOpen : mOpen);
		mBehind.setVisibility(mOpen > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		moveTo(mShowing ? menuWidth() : 0);
	}

	// where a swipe may start when the menu is closed
	private boolean canOpenFrom(float x) {
		if (mTouchMode == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		return mMode == RIGHT ? x >= getWidth() - mMargin : x <= mMargin;
	}

	// the part of the content still on screen beside the open menu
	private boolean onContent(float x) {
		return mMode == RIGHT ? x < getWidth() - mOpen : x > mOpen;
	}

	// how far the finger moved towards opening
	private float openDelta(float x) {
		return mMode == RIGHT ? mDownX - x : x - mDownX;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			return mShowing && onContent(mDownX);
		case MotionEvent.ACTION_MOVE:
			float dx = openDelta(ev.getX());
			boolean towards = mShowing ? dx < -mSlop : dx > mSlop && canOpenFrom(mDownX);
			if (towards && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float start = mShowing ? menuWidth() : 0;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			return mShowing ? onContent(mDownX) : canOpenFrom(mDownX);
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(openDelta(ev.getX())) > mSlop) {
				mDragging = true;
			}
			if (mDragging) {
				moveTo(start + openDelta(ev.getX()));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				if (mOpen > menuWidth() / 2) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mShowing && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				// a tap on the content beside the menu closes it
				showContent();
			}
			mDragging = false;
			return true;
		default:
			return true;
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float percent = menuWidth() > 0 ? mOpen / menuWidth() : 0;
		if (child == mBehind) {
			if (mOpen <= 0) {
				return false;
			}
			canvas.save();
			if (mTransformer != null) {
				mTransformer.transformCanvas(canvas, percent);
			}
			boolean more = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
			// the menu fades in as it opens
			int alpha = (int) (mFade * (1 - percent) * 255);
			if (alpha > 0) {
				canvas.save();
				canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
				canvas.drawColor(Color.argb(alpha, 0, 0, 0));
				canvas.restore();
			}
			return more;
		}
		boolean more = super.drawChild(canvas, child, drawingTime);
		// the shadow on the content's edge towards the menu
		if (child == mAbove && mShadow != null && mShadowWidth > 0 && mOpen > 0) {
			int edge = (int) (mMode == RIGHT ? child.getRight() - mOpen : child.getLeft() + mOpen);
			if (mMode == RIGHT) {
				mShadow.setBounds(edge, child.getTop(), edge + mShadowWidth, child.getBottom());
			} else {
				mShadow.setBounds(edge - mShadowWidth, child.getTop(), edge, child.getBottom());
			}
			mShadow.draw(canvas);
		}
		return more;
	}
}
