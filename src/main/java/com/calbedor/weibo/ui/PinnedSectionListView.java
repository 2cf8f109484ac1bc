/*
 * A pull-to-refresh list that keeps a section header in view. After each normal draw, it finds the
 * pinned-type row at or above the first visible item, has the adapter build and lay out a view for
 * that row, and paints it over the top edge with an optional shadow. When the next pinned row
 * reaches that area, the drawn header is shifted up by the overlap. A touch that starts on the
 * drawn header is consumed by it and becomes an item click on release.
 */
package com.calbedor.weibo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

/**
 * 带下拉刷新的分组列表：滚动时，当前分组的标题固定画在列表顶部，下一个分组标题到来时把它顶上去。
 * 点固定的标题与点该标题行本身一样触发 OnItemClickListener。
 */
public class PinnedSectionListView extends XListView {

	/** 列表的适配器实现它，说明哪种 view type 是要固定的分组标题 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View mPinnedView;
	/**
	 * The adapter position of the drawn header, or -1 when none is drawn. mPinnedOffset is always
	 * 0 or negative.
	 */
	private int mPinnedPosition = -1;
	private int mPinnedOffset;
	private boolean mShadowVisible = true;
	private GradientDrawable mShadow;
	private int mShadowHeight;
	private boolean mTouchOnPinned;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xffa0a0a0, 0x50a0a0a0, 0x00a0a0a0 });
		mShadowHeight = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	public void setShadowVisible(boolean visible) {
		mShadowVisible = visible;
		invalidate();
	}

	/**
	 * XListView adds its own header and footer, so ListView wraps the adapter in a
	 * HeaderViewListAdapter, and the real adapter is unwrapped from it.
	 */
	private PinnedSectionListAdapter getPinnedAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof PinnedSectionListAdapter) {
			return (PinnedSectionListAdapter) adapter;
		}
		return null;
	}

	/** 找出顶部可见行所属的分组标题，建好它的 view，并算出被下一个标题顶起的偏移 */
	private void updatePinnedView() {
		PinnedSectionListAdapter adapter = getPinnedAdapter();
		int headers = getHeaderViewsCount();
		// Positions are shifted by the header count to index the unwrapped adapter. While a list
		// header is the first visible row, first is negative and nothing is pinned.
		int first = getFirstVisiblePosition() - headers;
		int section = -1;
		if (adapter != null && getChildCount() > 0 && first >= 0
				&& first < adapter.getCount()) {
			for (int i = first; i >= 0; i--) {
				if (adapter.isItemViewTypePinned(adapter.getItemViewType(i))) {
					section = i;
					break;
				}
			}
		}
		if (section < 0) {
			mPinnedPosition = -1;
			return;
		}
		// mPinnedView is passed back as convertView so the adapter can reuse it from one frame to
		// the next.
		View view = adapter.getView(section, mPinnedView, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (view.getLayoutParams() != null && view.getLayoutParams().height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(view.getLayoutParams().height,
					MeasureSpec.EXACTLY);
		}
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		mPinnedView = view;
		mPinnedPosition = section;

		mPinnedOffset = 0;
		int last = getLastVisiblePosition() - headers;
		for (int i = first + 1; i <= last && i < adapter.getCount(); i++) {
			if (adapter.isItemViewTypePinned(adapter.getItemViewType(i))) {
				View next = getChildAt(i + headers - getFirstVisiblePosition());
				int top = next.getTop() - getPaddingTop();
				// For example, with a 40 px header and the next section's row at top 25 px, the
				// offset becomes -15, so the header is drawn 15 px higher and looks pushed up.
				if (top < view.getMeasuredHeight()) {
					mPinnedOffset = top - view.getMeasuredHeight();
				}
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		updatePinnedView();
		if (mPinnedPosition >= 0) {
			int height = mPinnedView.getMeasuredHeight();
			canvas.save();
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth()
					- getPaddingRight(), getPaddingTop() + height + mShadowHeight);
			canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
			mPinnedView.draw(canvas);
			if (mShadowVisible) {
				mShadow.setBounds(0, height, mPinnedView.getMeasuredWidth(), height
						+ mShadowHeight);
				mShadow.draw(canvas);
			}
			canvas.restore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		boolean onPinned = mPinnedPosition >= 0
				&& ev.getY() >= getPaddingTop() + mPinnedOffset
				&& ev.getY() < getPaddingTop() + mPinnedOffset
						+ mPinnedView.getMeasuredHeight();
		if (action == MotionEvent.ACTION_DOWN) {
			mTouchOnPinned = onPinned;
		}
		// A gesture that began elsewhere goes entirely to the list, even if it later passes over
		// the header.
		if (!mTouchOnPinned) {
			return super.dispatchTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_UP) {
			mTouchOnPinned = false;
			// The click fires only if the finger is still over the header on release. The section
			// position is converted back into a list position that includes the headers.
			if (onPinned) {
				int position = mPinnedPosition + getHeaderViewsCount();
				performItemClick(mPinnedView, position, getItemIdAtPosition(position));
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			mTouchOnPinned = false;
		}
		// Every event of a gesture that began on the header is consumed, so the rows underneath
		// never receive it.
		return true;
	}
}
