/*
 * Callbacks that the focus adapters fire on row taps: onAdd after an area is added, and onEdit and
 * onDelete with the tapped view and its name.
 */
package com.calbedor.weibo.ui.adapter;

import android.view.View;

/**
 * 我的关注列表的回调，由 MyFocusTabActivity 实现。传入的 View 的 id 决定关注类型：
 * deleteFocusName/myFocusChilds 为关键词，deletecomName/comFocusChilds 为上市公司。
 */
public interface MyExlistviewAdapterCallback {

	Boolean onAdd();

	Boolean onDelete(View v, String name);

	Boolean onEdit(View v, String name);
}
