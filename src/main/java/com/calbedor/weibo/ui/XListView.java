/*
 * Adds a collapsible refresh header and a load-more footer to a ListView, driving both from
 * onTouchEvent. At the top of the list a downward drag grows the header container's height, and at
 * the bottom an upward drag grows the footer's bottom margin. Releasing past a threshold sets the
 * refreshing or loading state and calls the listener, which must later call stopRefresh or
 * stopLoadMore to reset it. Every event is still passed on to ListView, so normal scrolling keeps
 * working.
 */
package com.calbedor.weibo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.weibo.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView。
 * 刷新头和底部都是不可选的 header/footer：位置与 getItemAtPosition 一致，点它们不会触发 onItemClick。
 */
public class XListView extends ListView {

	/** 手指移动距离与头部拉开距离之比 */
	private static final float OFFSET_RATIO = 1.8f;

	private IXListViewListener mListener;
	/**
	 * The raw Y of the previous event, or -1 between gestures, so that the first event of a
	 * gesture seeds it.
	 */
	private float mLastY = -1;

	private View mHeaderContainer;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderProgress;
	/**
	 * The full height of the header content, used as the refresh threshold and, halved, as the
	 * load-more threshold.
	 */
	private int mHeaderHeight;
	private boolean mRefreshing;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private View mFooterProgress;
	private int mFooterPull;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	/** addHeadView 加的额外头部（如轮播图、天气） */
	private View mHeadView;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progress);
		// The threshold is taken from the content's layout height, so the layout must set a fixed
		// height there.
		mHeaderHeight = header.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		mHeaderContainer = header.findViewById(R.id.xlistview_header_container);
		// The header is added as non-selectable with null data, so it takes position 0 and never
		// produces an item click.
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progress);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		// The footer stays in the list but shows nothing until setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 是否显示“查看更多”并允许上拉加载 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterView.setClickable(enable);
		if (enable && !mPullLoading) {
			setFooterState("查看更多", false);
		}
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState("查看更多", false);
		}
	}

	/** 加一个额外头部，先去掉之前加的那个 */
	public void addHeadView(View view) {
		// Only one extra header is tracked, so adding another replaces the previous one.
		removeHeadView();
		mHeadView = view;
		addHeaderView(view, null, false);
	}

	public void removeHeadView() {
		if (mHeadView != null) {
			removeHeaderView(mHeadView);
			mHeadView = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int headerVisible = mHeaderContainer.getLayoutParams().height;
			// For example, with the header closed at the top of the list, a 36 px downward move
			// opens it to 20 px (36 / 1.8). The last-refresh time is filled in once each time the
			// header opens from zero.
			if (getFirstVisiblePosition() == 0 && (headerVisible > 0 || deltaY > 0)) {
				if (headerVisible == 0 && !mRefreshing) {
					showRefreshTime();
				}
				setHeaderVisibleHeight(headerVisible + (int) (deltaY / OFFSET_RATIO));
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// An upward move has a negative deltaY, so subtracting it grows the pull. For
				// example, -18 px adds 10 px of margin.
				setFooterPull(mFooterPull - (int) (deltaY / OFFSET_RATIO));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && mHeaderContainer.getLayoutParams().height > 0) {
				// A release beyond mHeaderHeight starts a refresh and snaps the header to full
				// height. A shorter pull closes the header, or returns it to full height if a
				// refresh is already running.
				if (!mRefreshing && mHeaderContainer.getLayoutParams().height > mHeaderHeight) {
					mRefreshing = true;
					setHeaderVisibleHeight(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderVisibleHeight(mRefreshing ? mHeaderHeight : 0);
				}
			}
			if (mFooterPull > 0) {
				// Loading needs more than half the header height, for example more than 30 px with
				// a 60 px header. The margin is reset before loading starts.
				boolean load = mFooterPull > mHeaderHeight / 2;
				setFooterPull(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void showRefreshTime() {
		String time = mListener == null ? null : mListener.getRefreshTime();
		mHeaderTime.setText("最后刷新：" + time);
		// The line is hidden when there is no listener or no time.
		mHeaderTime.setVisibility(time == null ? View.GONE : View.VISIBLE);
	}

	private void setHeaderVisibleHeight(int height) {
		height = Math.max(height, 0);
		if (mRefreshing) {
			mHeaderHint.setText("正在刷新");
		} else {
			mHeaderHint.setText(height > mHeaderHeight ? "松开刷新" : "下拉刷新");
		}
		mHeaderProgress.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setFooterPull(int pull) {
		mFooterPull = Math.max(pull, 0);
		if (!mPullLoading) {
			setFooterState(mFooterPull > mHeaderHeight / 2 ? "松开加载更多" : "查看更多", false);
		}
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = mFooterPull;
		mFooterContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Prevents a second load, whether from a tap or a pull, until stopLoadMore is called.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState("正在加载", true);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setFooterState(String hint, boolean loading) {
		mFooterHint.setText(hint);
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	/**
	 * 列表的回调。onload 由实现者自己在数据回来后调用，收起刷新头和底部。
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		void onload();

		/**
		 * The text shown after the last-refresh label. Returning null hides that line.
		 */
		String getRefreshTime();
	}
}
