/*
 * Builds a carousel from a copy of the given items. GetView inflates the layout and binds an
 * ImgsAdapter that creates one NetworkImageView per item, and the caption shows the title plus
 * position/count. A Runnable posted on the pager advances one page every INTERVAL ms while the
 * view is attached to a window, and the posts are removed on detach. Tapping a page starts
 * NewsXilanActivity with the item's fields copied into extras.
 */
package com.calbedor.weibo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.calbedor.weibo.NewsXilanActivity;
import com.calbedor.weibo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新闻列表顶部的轮播图：每条头条（ishead）一页，显示首图和标题，定时翻页，点击打开新闻详情
 */
public class LargeImgs {
	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final int INTERVAL = 4000;
	private Context context;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	// 调用方会清空并重填它传进来的列表，这里留一份副本
	private List<HashMap<String, Object>> items;
	private ChildViewPager pager;
	private TextView title;

	public LargeImgs(Context context, ImageLoader imageLoader, LayoutInflater inflater, List<HashMap<String, Object>> items) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.inflater = inflater;
		this.items = new ArrayList<HashMap<String, Object>>(items);
	}

	public View GetView() {
		View view = inflater.inflate(R.layout.news_largeimgs, null);
		pager = (ChildViewPager) view.findViewById(R.id.largeimgs_pager);
		title = (TextView) view.findViewById(R.id.largeimgs_title);
		pager.setAdapter(new ImgsAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		// The page listener fires only on later changes, so the caption for the first page is set
		// here by hand.
		showTitle(0);
		// 显示在窗口上时才轮播
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				pager.postDelayed(next, INTERVAL);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				// Removes every pending post of next, so a later attach starts a single fresh
				// chain.
				pager.removeCallbacks(next);
			}
		});
		return view;
	}

	private Runnable next = new Runnable() {
		@Override
		public void run() {
			// With 0 or 1 item the page never moves, but the Runnable keeps re-posting itself.
			// With 3 items the positions go 0, 1, 2, 0 as (current+1) % 3 wraps around.
			if (items.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size());
			}
			pager.postDelayed(this, INTERVAL);
		}
	};

	private void showTitle(int position) {
		if (position < items.size()) {
			Object t = items.get(position).get("title");
			// For example, the second of five items, titled Foo, reads "Foo  2/5", and a missing
			// title leaves only the counter.
			title.setText((t == null ? "" : t.toString()) + "  " + (position + 1) + "/" + items.size());
		}
	}

	private void toXilan(HashMap<String, Object> item) {
		Intent intent = new Intent(context, NewsXilanActivity.class);
		Bundle bundle = new Bundle();
		// Only non-null fields are copied. sid must hold an Integer for the cast.
		if (item.get("sid") != null)
			bundle.putInt("sid", (Integer) item.get("sid"));
		if (item.get("title") != null)
			bundle.putString("urltitle", item.get("title").toString());
		if (item.get("images") != null)
			bundle.putString("images", item.get("images").toString());
		if (item.get("urltime") != null)
			bundle.putString("urltime", item.get("urltime").toString());
		if (item.get("urlname") != null)
			bundle.putString("urlname", item.get("urlname").toString());
		if (item.get("sitename") != null)
			bundle.putString("sitename", item.get("sitename").toString());
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	class ImgsAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			NetworkImageView image = new NetworkImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setDefaultImageResId(R.drawable.news_default_small);
			image.setErrorImageResId(R.drawable.news_default_small);
			Object url = items.get(position).get("imageurl");
			// A null URL makes NetworkImageView show its default image instead of loading
			// anything.
			image.setImageUrl(url == null ? null : url.toString(), imageLoader);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each page captures its own position, so a tap opens that page's item from
					// the copied list.
					toXilan(items.get(position));
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
