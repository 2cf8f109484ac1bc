/*
 * Builds a popup menu: addActionItem appends labelled items to the quickaction_items container,
 * each tagged with its id. init wraps the root view in a PopupWindow. Until init is called mWindow
 * is null, so item taps only reach the callback. A tap on the root outside the items dismisses the
 * window. A tap on an item dismisses it first and then reports the item's id.
 */
package com.calbedor.weibo.ui.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbedor.weibo.R;

/**
 * 底部弹出的快捷操作菜单。每项有一个 id，点一项先关闭弹窗，再把 id 交给回调；
 * 点菜单外的空白处也关闭弹窗。
 */
public class MyQuickAction {

	public interface QuickActionCallback {
		void onItemClicked(int id);
	}

	private LayoutInflater mInflater;
	private View mRootView;
	private LinearLayout mItems;
	private PopupWindow mWindow;
	private QuickActionCallback mCallback;

	public MyQuickAction(Context context) {
		mInflater = LayoutInflater.from(context);
		// Inflated with no parent, because the PopupWindow built in init becomes its container.
		mRootView = mInflater.inflate(R.layout.quickaction, null);
		mItems = (LinearLayout) mRootView.findViewById(R.id.quickaction_items);
		mRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWindow != null) {
					mWindow.dismiss();
				}
			}
		});
	}

	public void setQuickActionCallback(QuickActionCallback callback) {
		mCallback = callback;
	}

	public PopupWindow init(int width, int height) {
		// Each call builds a new window around the same root view; the listeners dismiss whichever
		// window was created last.
		mWindow = new PopupWindow(mRootView, width, height);
		mWindow.setFocusable(true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return mWindow;
	}

	public void addActionItem(final int id, String label) {
		TextView item = (TextView) mInflater.inflate(R.layout.quickaction_item,
				mItems, false);
		item.setText(label);
		// The id is stored as an Integer tag so that deleteActionItem can find the item by
		// equality; if two items share an id, only the first one found is removed.
		item.setTag(id);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWindow != null) {
					mWindow.dismiss();
				}
				// The callback is optional: with none set, a tap only closes the window.
				if (mCallback != null) {
					mCallback.onItemClicked(id);
				}
			}
		});
		mItems.addView(item);
	}

	/** 删除某 id 的菜单项，没有该项时什么也不做 */
	public void deleteActionItem(int id) {
		View item = mItems.findViewWithTag(id);
		if (item != null) {
			mItems.removeView(item);
		}
	}
}
