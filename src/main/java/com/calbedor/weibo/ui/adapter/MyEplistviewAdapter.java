/*
 * Backs the area-focus expandable list: group i is PROVINCES[i] and its children are the
 * comma-separated cities in CITIES[i], so the two arrays must stay aligned and equal in length.
 * The followed cities are read from FileCacheHelper's type-1 focus segment into selected at
 * construction and again after every change. Tapping a city row adds or removes it in that
 * segment, rereads selected, and calls notifyDataSetChanged so every row redraws its check mark.
 * Only an add calls the callback's onAdd.
 */
package com.calbedor.weibo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.calbedor.weibo.R;
import com.calbedor.weibo.util.FileCacheHelper;

import java.util.Arrays;
import java.util.List;

/**
 * 地域关注(type 1)：省份为组，城市为子项。点城市即在 mflist 的地域段里加入或删除该城市，
 * 已关注的城市打勾。加入后通知回调 onAdd。
 */
public class MyEplistviewAdapter extends BaseExpandableListAdapter {

	/**
	 * Order here fixes the group positions; each entry pairs with the CITIES entry at the same
	 * index.
	 */
	private static final String[] PROVINCES = { "北京", "天津", "上海", "重庆",
			"河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江", "江苏", "浙江", "安徽", "福建",
			"江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "四川", "贵州",
			"云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "香港", "澳门", "台湾" };

	/**
	 * An entry with no comma splits into one element, so each municipality has a single child,
	 * while "石家庄,唐山,保定" gives three.
	 */
	private static final String[] CITIES = { "北京", "天津", "上海", "重庆",
			"石家庄,唐山,保定", "太原,大同", "呼和浩特,包头", "沈阳,大连", "长春,吉林",
			"哈尔滨,大庆", "南京,苏州,无锡", "杭州,宁波,温州", "合肥,芜湖", "福州,厦门,泉州",
			"南昌,九江", "济南,青岛,烟台", "郑州,洛阳", "武汉,宜昌", "长沙,株洲",
			"广州,深圳,珠海,东莞", "南宁,桂林", "海口,三亚", "成都,绵阳", "贵阳,遵义",
			"昆明,大理", "拉萨", "西安,宝鸡", "兰州", "西宁", "银川", "乌鲁木齐", "香港",
			"澳门", "台北,高雄" };

	private Context mContext;
	private MyExlistviewAdapterCallback mCallback;
	/**
	 * Replaced as a whole by readSelected after each change rather than edited, because the list
	 * comes from Arrays.asList and cannot grow or shrink.
	 */
	private List<String> selected;

	public MyEplistviewAdapter(Context context,
			MyExlistviewAdapterCallback callback) {
		mContext = context;
		mCallback = callback;
		readSelected();
	}

	private void readSelected() {
		// An empty segment splits into one empty string, so selected is never empty but matches no
		// city.
		selected = Arrays.asList(FileCacheHelper.getSingleFocusList(1).split(","));
	}

	@Override
	public int getGroupCount() {
		return PROVINCES.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The string is split again on every call; getChildrenCount and getChild must split the
		// same way so that child positions line up.
		return CITIES[groupPosition].split(",").length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return PROVINCES[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return CITIES[groupPosition].split(",")[childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_areagroup, parent, false);
		}
		((TextView) convertView).setText(PROVINCES[groupPosition]);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_areafocus, parent, false);
		}
		// The row layout's root must itself be a CheckedTextView, because the inflated view is
		// cast directly.
		CheckedTextView cityView = (CheckedTextView) convertView;
		final String city = (String) getChild(groupPosition, childPosition);
		cityView.setText(city);
		// The check state and the listener are rebound on every call, so a recycled row never
		// keeps another city's state.
		cityView.setChecked(selected.contains(city));
		cityView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected.contains(city)) {
					// Removes the city from the type-1 segment; the tests add a keyword with the
					// same call, passing 1 as the first argument and type 0.
					FileCacheHelper.updateMyFocusList2(2, city, "", 1);
					readSelected();
				} else {
					FileCacheHelper.updateMyFocusList2(1, "", city, 1);
					readSelected();
					// onAdd runs after selected has been refreshed, so the callback sees the
					// updated segment.
					mCallback.onAdd();
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
