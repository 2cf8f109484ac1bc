/*
 * Abstract fragment base that lets callers trigger Refresh(flag) and StopRefresh without knowing
 * the concrete subclass.
 */
package com.calbedor.weibo.fragment;

import android.support.v4.app.Fragment;

public abstract class MyBaseFragment extends Fragment{

	/**
	 * 刷新数据
	 */
	public abstract void Refresh(int flag);

	/**
	 * 停止刷新
	 */
	public abstract void StopRefresh();
}
