/*
 * A lazily created singleton that builds the list fragments, choosing the concrete type by a
 * numeric tag. Each fragment gets its arguments Bundle before it is returned. The last fragment
 * built is kept in a field.
 */
package com.calbedor.weibo.fragment;

import android.os.Bundle;

public class MyFragmentManager {

	private static MyFragmentManager mFragmentManager = null;

	/**
	 * Holds the last fragment built and is overwritten on each matching call. An unmatched tag
	 * therefore returns the previous fragment, or null if none was built yet.
	 */
	private MyBaseFragment mBaseFragment = null;

	public static MyFragmentManager getInstance() {
		if (mFragmentManager == null) {
			mFragmentManager = new MyFragmentManager();
		}
		return mFragmentManager;
	}

	public MyBaseFragment getFragment(int tag, int focustype, String keyword) {
		Bundle args = new Bundle();
		switch (tag) {
		// Tags 7501 and 7502 build the same fragment type; only the stored "tag" argument tells
		// them apart.
		case 7501:
			mBaseFragment = new NewweiboFragment();
			args.putInt("tag", tag);
			mBaseFragment.setArguments(args);
			break;
		case 7502:
			mBaseFragment = new NewweiboFragment();
			args.putInt("tag", tag);
			mBaseFragment.setArguments(args);
			break;
		//我的关注
		case 7511:
			mBaseFragment = new NewMyfocusFragment();
			args.putInt("tag", tag);
			// The "result" argument is always set to an empty string here, and keyword and
			// focustype are used only by this case.
			args.putString("result", "");
			args.putString("keyword", keyword);
			args.putInt("focusType", focustype);
			mBaseFragment.setArguments(args);
			break;
		}
		return mBaseFragment;
	}
}
