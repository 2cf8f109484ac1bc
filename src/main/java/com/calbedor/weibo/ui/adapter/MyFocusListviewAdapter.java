/*
 * Lists the names in one focus segment, type 0 or 2, which the constructor reads once from
 * FileCacheHelper. Later file changes do not reach this adapter, so a new adapter must be built to
 * show them. getView chooses the company or keyword row layout and ids by mType. It passes taps on
 * a name, or on its delete view, to the callback together with that row's name, and the callback
 * decides what changes.
 */
package com.calbedor.weibo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.weibo.R;
import com.calbedor.weibo.util.FileCacheHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 关键词(type 0)或上市公司(type 2)列表。名称取自 mflist 中对应的一段(逗号分隔)；
 * 点名称编辑，点删除键删除，都交给回调处理。
 */
public class MyFocusListviewAdapter extends BaseAdapter {

	private Context mContext;
	private MyExlistviewAdapterCallback mCallback;
	private int mType;
	private List<String> names = new ArrayList<String>();

	public MyFocusListviewAdapter(Context context,
			MyExlistviewAdapterCallback callback, int type) {
		mContext = context;
		mCallback = callback;
		mType = type;
		String list = FileCacheHelper.getSingleFocusList(type);
		if (list != null) {
			// Empty pieces are dropped: an empty segment gives no rows, and "a,,b" gives two.
			for (String name : list.split(",")) {
				if (!name.equals("")) {
					names.add(name);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					mType == 2 ? R.layout.listitem_comfocus
							: R.layout.listitem_myfocus, parent, false);
		}
		// These ids must exist in the layout chosen above; a recycled row always has the right
		// layout because mType never changes for an adapter.
		TextView nameView = (TextView) convertView
				.findViewById(mType == 2 ? R.id.comFocusChilds
						: R.id.myFocusChilds);
		View deleteView = convertView
				.findViewById(mType == 2 ? R.id.deletecomName
						: R.id.deleteFocusName);
		// Each listener captures the name bound now; when a recycled row is rebound, both
		// listeners are replaced.
		final String name = names.get(position);
		nameView.setText(name);
		nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onEdit(v, name);
			}
		});
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onDelete(v, name);
			}
		});
		return convertView;
	}
}
