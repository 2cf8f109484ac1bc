/*
 * Shows one news tab, picked by the "title" argument, as a pull-to-refresh list with an optional
 * image carousel header. Cached JSON for the title is turned into list rows and carousel items by
 * initnewslistAdapter. Network refreshes and page loads go through Volley requests tagged with the
 * title, and their listeners write back into the same shared lists, cache text and page counter.
 * The isLoadingFinish flag lets one request start at a time, and every response and error path
 * clears it. Rows are drawn greyed when their sid appears in the read-tag string kept per title.
 */
package com.calbedor.weibo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.calbedor.weibo.NewsXilanActivity;
import com.calbedor.weibo.R;
import com.calbedor.weibo.imagecache.ImageLoader;
import com.calbedor.weibo.imagecache.Utils;
import com.calbedor.weibo.imagecache.volley.ImageCacheManager;
import com.calbedor.weibo.ui.ChildViewPager;
import com.calbedor.weibo.ui.LargeImgs;
import com.calbedor.weibo.ui.MyToast;
import com.calbedor.weibo.ui.XListView;
import com.calbedor.weibo.util.FileCacheHelper;
import com.calbedor.weibo.util.FileHelper;
import com.calbedor.weibo.util.JsonUtil;
import com.calbedor.weibo.util.MyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the XListView callbacks: pull-down maps to onRefresh, pull-up to onLoadMore, and onload
 * and getRefreshTime feed the list's indicators and timestamp.
 */
public class NewNewsFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener
{
	private View view;
	private View view1;
	private View view2;
	private View view3;
	private String title;
	/**
	 * Row template ids for getItemViewType; TYPE_2 is used when an item has exactly three
	 * ';'-separated image URLs.
	 */
	private final static int TYPE_1 = 1;
	private final static int TYPE_2 = 2;
	private ChildViewPager bigimg_pager;
	private LinearLayout bigimg_layout;
	private NewsAdapter adapter;//listview的适配器
	private HashMap<String, Object> infos;//活动的初始化数据
	private List<View> viewList;//窗口view的list
	private myViewpageAdapter bigimg_adapter;
	private LargeImgs largeImgs;//轮播图布局
	private Boolean isSDcardReady;//sd卡状态
	private LayoutInflater mInflater;
	private String responseNews;//新闻数据
	private XListView news_listview;//listview
	private ProgressBar refreshProgress;//刷新
	/**
	 * Busy flag. Set false when a request is queued, and set back to true by refreshCompleted and
	 * onload on every response, error and cancel path.
	 */
	private boolean isLoadingFinish = true;//加载是否完成
	private boolean isRefresh = true;//是否下拉新闻
	/**
	 * Raw JSON array text of everything loaded so far: the cache or the last refresh, plus
	 * appended pages. onResume rebuilds the list from it.
	 */
	private String newsResponse = "";//新闻数据
	/**
	 * Next page requested by load-more. A refresh resets it to 2, since the refresh and the cache
	 * hold page 1, and each successful page response adds one.
	 */
	private int pagecount = 2;//上拉加载时请求的页码
	private List<JSONObject> jsonObjects = new ArrayList<JSONObject>();//新闻的jsonarray条目
	private ArrayList<HashMap<String, Object>> NewsArrayList = new ArrayList<HashMap<String, Object>>();
	private ImageView refresh;
	/**
	 * Items carrying an "ishead" key, shown in the LargeImgs carousel rather than in the list.
	 */
	private List<HashMap<String, Object>> bigimgInfo_map = new ArrayList<HashMap<String, Object>>();
	/**
	 * Copied from the activity's tag map under "no_weibo_img". When true, every item goes to the
	 * list and the carousel header is removed.
	 */
	private Boolean NO_WEIBO_IMAGE = false;//true表示不显示新闻图片
	private JsonUtil jsonUtil = new JsonUtil();
	/**
	 * ';'-terminated list of read sids for this title, matched in getView.
	 */
	private String readTag;
	/**
	 * Backing list shared by reference with every NewsAdapter this fragment builds, so clearing
	 * and refilling it changes what the current adapter shows.
	 */
	List<HashMap<String, Object>> ListItems = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The refresh icon and progress bar live in the hosting activity's layout, not in this
		// fragment's, so the activity must already contain them when onCreate runs.
		refreshProgress = (ProgressBar) getActivity().findViewById(R.id.public_refreshing);
		refresh = (ImageView) getActivity().findViewById(R.id.public_refresh_new);
		isSDcardReady = Utils.isSDReady();
		viewList = new ArrayList<View>();
		// The title is required. It keys the news cache, the read tags, the request keywords and
		// the request cancel tag.
		title = getArguments().getString("title");
		// Read here and again after each click marks a title as read.
		readTag = FileCacheHelper.readReadTag(title);
		// The activity's pager view must carry a HashMap tag holding Boolean values under
		// "no_weibo_img" and, for onResume, "modechanged".
		infos = (HashMap<String, Object>) getActivity().findViewById(R.id.pager_news).getTag();
		NO_WEIBO_IMAGE = (Boolean) infos.get("no_weibo_img");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mInflater = inflater;
		View mainview = mInflater.inflate(R.layout.layout_news, container, false);
		news_listview = (XListView) mainview.findViewById(R.id.fragment_listview4news);
		responseNews = FileCacheHelper.readNewsCache(title);//读取新闻内容缓存
		news_listview.setPullLoadEnable(true);//下拉刷新，上拉加载
		news_listview.setXListViewListener(this);
		bigimg_layout = (LinearLayout) mainview.findViewById(R.id.news_bigimg_layout);
		bigimg_layout.setVisibility(View.GONE);//数据为到来之前隐藏轮播图
		bigimg_pager = (ChildViewPager) mainview.findViewById(R.id.news_bigimage_pager);
		// A click greys the title at once, records the sid as read, and re-reads readTag so later
		// redraws of recycled rows keep the grey.
		news_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				HashMap<String, Object> hashMap = (HashMap<String, Object>) parent.getItemAtPosition(position);
				TextView v1 = (TextView) view.findViewById(R.id.news_title);
				TextView v2 = (TextView) view.findViewById(R.id.news_title2);
				// Only one of the two title views exists in a row, depending on whether it was
				// inflated from listview1 or listview2.
				if (v1 != null)
				{
					v1.setTextColor(Color.rgb(128, 128, 128));
				} else if (v2 != null)
				{
					v2.setTextColor(Color.rgb(128, 128, 128));
				}
				if (hashMap.get("sid") != null)
				{
					// The sid was stored as an Integer by getInt, so this cast holds for items
					// built in this class.
					int sid = (Integer) hashMap.get("sid");
					FileCacheHelper.writeReadTag(title, sid + "");//写已读信息
					readTag = FileCacheHelper.readReadTag(title);
				}
				toXilan(hashMap);//跳转到详情页
			}
		});
		newsResponse = FileCacheHelper.readNewsCache(title);
		pagecount = 2;// 缓存只有第一页
		// With a cache present the list is filled immediately, before any network reply. Items are
		// built first, then the carousel header, then the adapter is attached.
		if (!MyUtil.isTextNull(newsResponse))
		{
			try
			{
				JSONArray ja = new JSONArray(newsResponse);
				initnewslistAdapter(ja);
				if (NO_WEIBO_IMAGE)
				{
					news_listview.removeHeadView();
				} else
				{
					largeImgs = new LargeImgs(getActivity(), ImageCacheManager.getInstance().getImageLoader(), mInflater, bigimgInfo_map);
					if (bigimgInfo_map.size() > 0)
					{
						addheaderView();
					}
				}
				news_listview.setAdapter(adapter);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		// In onCreateView, only the tab whose title equals this literal fetches by itself. It
		// fetches when its cache file is missing or older than 10 * 60 * 1000 = 600000 ms; other
		// titles wait for a runTask call such as pull-to-refresh.
		if (title.equals("头条"))
		{
			// The path is built by hand. If it differs from the file saveNewsCache writes,
			// exists() is false and every view creation triggers a fetch.
			File cache = new File(FileCacheHelper.cacheTextFolder + FileCacheHelper.separator + "news_头条.txt");
			if (cache.exists())
			{
				if (System.currentTimeMillis() - cache.lastModified() > 10 * 60 * 1000)
					runTask(title);
			} else
			{
				runTask(title);
			}
		}
		return mainview;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The tag map is re-read because display settings can change while this fragment is
		// paused.
		infos = (HashMap<String, Object>) getActivity().findViewById(R.id.pager_news).getTag();
		Boolean modechanged = (Boolean) infos.get("modechanged");
		NO_WEIBO_IMAGE = (Boolean) infos.get("no_weibo_img");
		// 显示模式改变后按缓存数据重建列表
		if (modechanged && !MyUtil.isTextNull(newsResponse))
		{
			try
			{
				JSONArray ja = new JSONArray(newsResponse);
				initnewslistAdapter(ja);
				if (NO_WEIBO_IMAGE)
				{
					news_listview.removeHeadView();
				} else
				{
					largeImgs = new LargeImgs(getActivity(), ImageCacheManager.getInstance().getImageLoader(), mInflater, bigimgInfo_map);
					if (bigimgInfo_map.size() > 0)
					{
						addheaderView();
					}
				}
				news_listview.setAdapter(adapter);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Leaving the tab cancels its requests and restores the refresh icon and the list's indicators.
		stopTask();
	}

	/**
	 * Clears both lists, then refills them from the array. In no-image mode every item goes to
	 * ListItems; otherwise items with an "ishead" key go to bigimgInfo_map and the rest to
	 * ListItems. The adapter is recreated on each element, ending as one adapter over ListItems.
	 * On a null or empty array no adapter is built, and the old one, if any, now shows the cleared
	 * list.
	 */
	private void initnewslistAdapter(JSONArray response)
	{
		if (bigimgInfo_map != null)
		{
			bigimgInfo_map.clear();
		}
		if (ListItems != null)
		{
			ListItems.clear();
		}
		try
		{
			if (response != null && response.length() > 0)
			{
				int size = response.length();
				if (NO_WEIBO_IMAGE)
				{
					for (int i = 0; i < size; i++)
					{
						JSONObject jo = response.getJSONObject(i);
						HashMap<String, Object> item = new HashMap<String, Object>();
						try
						{
							if (jo.has("urltitle"))
								item.put("title", jo.getString("urltitle"));
							if (jo.has("images"))
							{
								// "imageurl" keeps the first URL, e.g. "a.jpg;b.jpg;c.jpg" gives
								// "a.jpg". The full string is kept under "images" because it picks
								// the row template and is passed to the detail screen.
								item.put("imageurl", jo.getString("images").split(";")[0]);
								item.put("images", jo.getString("images"));
							}
							if (jo.has("ir_abstract"))
								item.put("ir_abstract", jo.getString("ir_abstract"));
							if (jo.has("ishead"))
								item.put("ishead", jo.getString("ishead"));
							if (jo.has("urltime"))
								item.put("urltime", jo.getString("urltime"));
							if (jo.has("urlname"))
								item.put("urlname", jo.getString("urlname"));
							if (jo.has("sid"))
								item.put("sid", jo.getInt("sid"));
							if (jo.has("sitename"))
								item.put("sitename", jo.getString("sitename"));
							ListItems.add(item);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						adapter = new NewsAdapter(getActivity(), ListItems);
					}
				} else
				{
					for (int i = 0; i < size; i++)
					{
						JSONObject jo = response.getJSONObject(i);
						HashMap<String, Object> item = new HashMap<String, Object>();
						try
						{
							// The presence of the key decides, not its value: an item with
							// "ishead":"0" still goes to the carousel.
							if (jo.has("ishead"))
							{
								if (jo.has("urltitle"))
									item.put("title", jo.getString("urltitle"));
								if (jo.has("images"))
								{
									item.put("imageurl", jo.getString("images").split(";")[0]);
									item.put("images", jo.getString("images"));
								}
								if (jo.has("ir_abstract"))
									item.put("ir_abstract", jo.getString("ir_abstract"));
								if (jo.has("ishead"))
									item.put("ishead", jo.getString("ishead"));
								if (jo.has("urltime"))
									item.put("urltime", jo.getString("urltime"));
								if (jo.has("urlname"))
									item.put("urlname", jo.getString("urlname"));
								if (jo.has("sid"))
									item.put("sid", jo.getInt("sid"));
								if (jo.has("sitename"))
									item.put("sitename", jo.getString("sitename"));
								bigimgInfo_map.add(item);
							} else
							{
								if (jo.has("urltitle"))
									item.put("title", jo.getString("urltitle"));
								if (jo.has("images"))
								{
									item.put("imageurl", jo.getString("images").split(";")[0]);
									item.put("images", jo.getString("images"));
								}
								if (jo.has("ir_abstract"))
									item.put("ir_abstract", jo.getString("ir_abstract"));
								if (jo.has("ishead"))
									item.put("ishead", jo.getString("ishead"));
								if (jo.has("urltime"))
									item.put("urltime", jo.getString("urltime"));
								if (jo.has("urlname"))
									item.put("urlname", jo.getString("urlname"));
								if (jo.has("sid"))
									item.put("sid", jo.getInt("sid"));
								if (jo.has("sitename"))
									item.put("sitename", jo.getString("sitename"));
								ListItems.add(item);
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						adapter = new NewsAdapter(getActivity(), ListItems);
					}
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Appends one page of items through adapter.addNewsItem, which adds to ListItems. Unlike
	 * initnewslistAdapter, it sets no "imageurl" and sends no item to the carousel. The caller
	 * must make sure adapter is non-null and must call notifyDataSetChanged afterwards.
	 */
	private void loadmore(String moreResponse)
	{
		// 进行分页操作
		try
		{
			if (!MyUtil.isTextNull(moreResponse))
			{
				JSONArray ja = new JSONArray(moreResponse);
				if (ja != null && ja.length() > 0)
				{
					int size = ja.length();
					for (int i = 0; i < size; i++)
					{
						HashMap<String, Object> item = new HashMap<String, Object>();
						JSONObject jo = ja.getJSONObject(i);
						try
						{
							if (jo.has("urltitle"))
								item.put("title", jo.getString("urltitle"));
							if (jo.has("ir_abstract"))
								item.put("ir_abstract", jo.getString("ir_abstract"));
							if (jo.has("images"))
								item.put("images", jo.getString("images"));
							if (jo.has("urltime"))
								item.put("urltime", jo.getString("urltime"));
							if (jo.has("urlname"))
								item.put("urlname", jo.getString("urlname"));
							if (jo.has("sid"))
								item.put("sid", jo.getInt("sid"));
							if (jo.has("sitename"))
								item.put("sitename", jo.getString("sitename"));
							adapter.addNewsItem(item);
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					// 分页数据也记入newsResponse，显示模式改变后重建列表时不丢
					newsResponse = JsonUtil.append(newsResponse, ja);
				}
			}
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
	}

	public void showRefreshing()
	{
		refresh.setVisibility(View.INVISIBLE);
		refreshProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Besides swapping the icons back, this clears the busy flag so the next refresh or load-more
	 * may start.
	 */
	public void refreshCompleted()
	{
		isLoadingFinish = true;
		refresh.setVisibility(View.VISIBLE);
		refreshProgress.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v)
	{
	}

	/**
	 * Overwrites title with the argument before checking the busy flag. When a request is already
	 * pending, it only calls onload, which stops the list indicators and clears the busy flag; the
	 * pending request keeps running and its listener still fires.
	 */
	public void runTask(String thetitle)
	{
		title = thetitle;
		if (isLoadingFinish)
		{
			isRefresh = true;
			isLoadingFinish = false;
			showRefreshing();
			try
			{
				MyRequestManager.getRequestQueue().add(initRefreshNewsRequest());
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else
		{
			onload();
		}
	}

	/**
	 * Cancels every queued request whose tag equals the current title. Both request builders tag
	 * with the title they were built with.
	 */
	public void stopTask()
	{
		try
		{
			refreshCompleted();
			MyRequestManager.getRequestQueue().cancelAll(title);
			onload();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh()
	{
		runTask(title);
	}

	/**
	 * Unlike runTask, does nothing at all while a request is pending.
	 */
	@Override
	public void onLoadMore()
	{
		if (isLoadingFinish)
		{
			isRefresh = false;
			isLoadingFinish = false;
			showRefreshing();
			try
			{
				MyRequestManager.getRequestQueue().add(initGetMoreNewsRequest());
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops both list indicators and clears the busy flag. Called from every response and error
	 * path, and from stopTask.
	 */
	@Override
	public void onload()
	{
		isLoadingFinish = true;
		isRefresh = false;
		news_listview.stopLoadMore();
		news_listview.stopRefresh();
	}

	@Override
	public String getRefreshTime()
	{
		// Passes the same number the request URLs send as cmd, together with the title.
		return FileHelper.getLastRefreshTime(7532, title, 0);
	}

	/**
	 * Keeps the list passed in by reference rather than copying it, so later changes to ListItems
	 * reach this adapter. Images are loaded through the Volley ImageCacheManager, not through
	 * mLoader.
	 */
	class NewsAdapter extends BaseAdapter
	{
		List<HashMap<String, Object>> listItems;
		ImageLoader mLoader;
		Handler mHandler;
		Handler mHandler2;

		public NewsAdapter(Context context, List<HashMap<String, Object>> listitems)
		{
			mLoader = new ImageLoader(context);
			listItems = listitems;
		}

		@Override
		public int getCount()
		{
			return listItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Counts the ';'-separated parts: "a;b;c" gives 3 parts and TYPE_2, while "a;b" or no
		 * images gives TYPE_1. String.split drops trailing empty parts, so "a;b;c;" also gives
		 * TYPE_2.
		 */
		@Override
		public int getItemViewType(int position)
		{
			return (listItems.get(position).get("images") != null ? (listItems.get(position).get("images").toString().split(";").length == 3 ? TYPE_2 : TYPE_1) : TYPE_1);//有三张图的需要切换模板。
		}

		/**
		 * The list sorts recycled views into pools indexed by type, so every type must be below
		 * this count. Types 1 and 2 fit under 3, and index 0 stays unused.
		 */
		@Override
		public int getViewTypeCount()
		{
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			viewHolder1 vHolder1 = null;
			viewHolder2 vHolder2 = null;
			int type = getItemViewType(position);
			// A recycled convertView always has the same type as this position, so the holder cast
			// from its tag matches the layout.
			if (view == null)
			{
				switch (type)
				{
				case TYPE_1:
					view = LayoutInflater.from(getActivity()).inflate(R.layout.listview1, null);
					vHolder1 = new viewHolder1();
					vHolder1.thumbnail = (NetworkImageView) view.findViewById(R.id.news_thumbnail);
					vHolder1.newsTitle = (TextView) view.findViewById(R.id.news_title);
					vHolder1.newsAbstract = (TextView) view.findViewById(R.id.news_abstract);
					view.setTag(vHolder1);
					break;
				case TYPE_2:
					view = LayoutInflater.from(getActivity()).inflate(R.layout.listview2, null);
					vHolder2 = new viewHolder2();
					vHolder2.newsabstract2 = (TextView) view.findViewById(R.id.news_abstract2);
					vHolder2.newsTitle2 = (TextView) view.findViewById(R.id.news_title2);
					vHolder2.thumbnail1 = (NetworkImageView) view.findViewById(R.id.news_image1);
					vHolder2.thumbnail2 = (NetworkImageView) view.findViewById(R.id.news_image2);
					vHolder2.thumbnail3 = (NetworkImageView) view.findViewById(R.id.news_image3);
					view.setTag(vHolder2);
					break;
				}
			} else
			{
				switch (type)
				{
				case TYPE_1:
					vHolder1 = (viewHolder1) view.getTag();
					break;
				case TYPE_2:
					vHolder2 = (viewHolder2) view.getTag();
					break;
				}
			}
			switch (type)
			{
			case TYPE_1:
				if (listItems.get(position).get("title") != null)
				{
					// The color is reset first because a recycled row may still be grey from the
					// item it showed before.
					vHolder1.newsTitle.setTextColor(Color.rgb(47, 47, 47));
					if (listItems.get(position).get("sid") != null)
					{
						int sid = (Integer) listItems.get(position).get("sid");
						// An item counts as read when the tag string holds its sid as a whole
						// ';'-ended entry, e.g. sid 42 needs "42;" at the start or after ';'.
						if (!MyUtil.isTextNull(readTag))
						{
							// Both sides are wrapped in ';' so partial matches fail. For example,
							// readTag "142;" gives ";142;", which does not contain ";42;".
							if ((";" + readTag).contains(";" + sid + ";"))
							{
								vHolder1.newsTitle.setTextColor(Color.rgb(128, 128, 128));
							}
						}
					}
					vHolder1.newsTitle.setText(listItems.get(position).get("title").toString());
				}
				if (listItems.get(position).get("ir_abstract") != null)
					vHolder1.newsAbstract.setText(listItems.get(position).get("ir_abstract").toString());
				if (NO_WEIBO_IMAGE)
				{
					vHolder1.thumbnail.setVisibility(View.GONE);
				} else
				{
					if (listItems.get(position).get("images") != null)
					{
						vHolder1.thumbnail.setVisibility(View.VISIBLE);
						String thumbnail = listItems.get(position).get("images").toString().split(";")[0];
						// The placeholder is set before the URL, so it shows while loading and
						// stays on failure.
						vHolder1.thumbnail.setErrorImageResId(R.drawable.news_default_small);
						vHolder1.thumbnail.setDefaultImageResId(R.drawable.news_default_small);
						vHolder1.thumbnail.setImageUrl(thumbnail, ImageCacheManager.getInstance().getImageLoader());
					} else
						vHolder1.thumbnail.setVisibility(View.GONE);
				}
				break;
			case TYPE_2:
				if (listItems.get(position).get("title") != null)
				{
					vHolder2.newsTitle2.setTextColor(Color.rgb(47, 47, 47));
					if (listItems.get(position).get("sid") != null)
					{
						int sid = (Integer) listItems.get(position).get("sid");
						if (!MyUtil.isTextNull(readTag))
						{
							if ((";" + readTag).contains(";" + sid + ";"))
							{
								vHolder2.newsTitle2.setTextColor(Color.rgb(128, 128, 128));
							}
						}
					}
					vHolder2.newsTitle2.setText(listItems.get(position).get("title").toString());
				}
				if (NO_WEIBO_IMAGE)
				{
					if (listItems.get(position).get("ir_abstract") != null)
					{
						vHolder2.newsabstract2.setVisibility(View.VISIBLE);
						vHolder2.newsabstract2.setText(listItems.get(position).get("ir_abstract").toString());
					}
					vHolder2.thumbnail1.setVisibility(View.GONE);
					vHolder2.thumbnail2.setVisibility(View.GONE);
					vHolder2.thumbnail3.setVisibility(View.GONE);
				} else
				{
					if (listItems.get(position).get("images") != null)
					{
						vHolder2.newsabstract2.setVisibility(View.GONE);
						vHolder2.thumbnail1.setVisibility(View.VISIBLE);
						vHolder2.thumbnail2.setVisibility(View.VISIBLE);
						vHolder2.thumbnail3.setVisibility(View.VISIBLE);
						// This item reached TYPE_2 only because its split gave exactly three
						// parts, so indexes 0 to 2 exist.
						String[] imageurls = listItems.get(position).get("images").toString().split(";");
						vHolder2.thumbnail1.setErrorImageResId(R.drawable.news_default_small);
						vHolder2.thumbnail2.setErrorImageResId(R.drawable.news_default_small);
						vHolder2.thumbnail3.setErrorImageResId(R.drawable.news_default_small);
						vHolder2.thumbnail1.setDefaultImageResId(R.drawable.news_default_small);
						vHolder2.thumbnail2.setDefaultImageResId(R.drawable.news_default_small);
						vHolder2.thumbnail3.setDefaultImageResId(R.drawable.news_default_small);
						vHolder2.thumbnail1.setImageUrl(imageurls[0], ImageCacheManager.getInstance().getImageLoader());
						vHolder2.thumbnail2.setImageUrl(imageurls[1], ImageCacheManager.getInstance().getImageLoader());
						vHolder2.thumbnail3.setImageUrl(imageurls[2], ImageCacheManager.getInstance().getImageLoader());
					} else
					{
						if (listItems.get(position).get("ir_abstract") != null)
						{
							vHolder2.newsabstract2.setVisibility(View.VISIBLE);
							vHolder2.newsabstract2.setText(listItems.get(position).get("ir_abstract").toString());
						}
						vHolder2.thumbnail1.setVisibility(View.GONE);
						vHolder2.thumbnail2.setVisibility(View.GONE);
						vHolder2.thumbnail3.setVisibility(View.GONE);
					}
				}
				break;
			}
			return view;
		}

		/**
		 * Adds to the shared list without notifying; loadmore's caller calls notifyDataSetChanged.
		 */
		public void addNewsItem(HashMap<String, Object> listitem)
		{
			listItems.add(listitem);
		}
	}

	/**
	 * Holder for listview1 rows, stored in the row's tag so getView skips findViewById on reuse.
	 */
	static class viewHolder1
	{
		TextView newsAbstract;
		TextView newsTitle;
		NetworkImageView thumbnail;
	}

	/**
	 * Holder for listview2 rows, the three-image template.
	 */
	static class viewHolder2
	{
		TextView newsabstract2;
		TextView newsTitle2;
		NetworkImageView thumbnail1;
		NetworkImageView thumbnail2;
		NetworkImageView thumbnail3;
	}

	/**
	 * Copies only the fields present into the extras; the list key "title" is sent as "urltitle",
	 * and the abstract and imageurl are not sent.
	 */
	private void toXilan(HashMap<String, Object> hashMap)
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), NewsXilanActivity.class);
		Bundle bundle = new Bundle();
		if (hashMap.get("sid") != null)
			bundle.putInt("sid", (Integer) hashMap.get("sid"));
		if (hashMap.get("title") != null)
			bundle.putString("urltitle", hashMap.get("title").toString());
		if (hashMap.get("images") != null)
			bundle.putString("images", hashMap.get("images").toString());
		if (hashMap.get("urltime") != null)
			bundle.putString("urltime", hashMap.get("urltime").toString());
		if (hashMap.get("urlname") != null)
			bundle.putString("urlname", hashMap.get("urlname").toString());
		if (hashMap.get("sitename") != null)
			bundle.putString("sitename", hashMap.get("sitename").toString());
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	/**
	 * Pages come straight from viewList. instantiateItem returns the view itself, which is why
	 * isViewFromObject compares by identity.
	 */
	class myViewpageAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object)
		{
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}

	/**
	 * Removes any existing header first, so repeated refreshes do not stack carousels. largeImgs
	 * must already be built.
	 */
	public void addheaderView()
	{
		news_listview.removeHeadView();
		news_listview.addHeadView(largeImgs.GetView());
	}

	/**
	 * Builds a first-page request whose URL carries the URL-encoded title as keywords. On success
	 * it resets the indicators and the page counter, rebuilds both lists, and caches the raw array
	 * text under the title. It then shows or removes the carousel and attaches the new adapter.
	 */
	private JsonArrayRequest initRefreshNewsRequest()
	{
		String url = "http://news.example/webservice.do?cmd=7532&userid=demo&keywords=" + MyRequestManager.encode(title);
		JsonArrayRequest jar = new JsonArrayRequest(url, new Response.Listener<JSONArray>()
		{
			@Override
			public void onResponse(final JSONArray response)
			{
				refreshCompleted();
				onload();
				pagecount = 2;
				initnewslistAdapter(response);
				newsResponse = response.toString();
				FileCacheHelper.saveNewsCache(newsResponse, title);
				if (!NO_WEIBO_IMAGE && (bigimgInfo_map != null & bigimgInfo_map.size() > 0))
				{
					largeImgs = new LargeImgs(getActivity(), ImageCacheManager.getInstance().getImageLoader(), mInflater, bigimgInfo_map);
					addheaderView();
				} else
					news_listview.removeHeadView();
				news_listview.setAdapter(adapter);
			}
		}, MyErrorListener);
		// The tag is the title at build time; if runTask later changes title, stopTask no longer
		// matches this request.
		jar.setTag(title);
		// 10000 ms timeout with one retry. Volley grows the timeout by the backoff multiplier, so
		// with the default of 1 the retry waits up to 20000 ms.
		jar.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));//设置超时
		return jar;
	}

	/**
	 * Asks for page pagecount. After a refresh the first load-more requests page 2 and a success
	 * moves the counter to 3; an error leaves it unchanged, so the same page is asked for again.
	 */
	private JsonArrayRequest initGetMoreNewsRequest()
	{
		String url = "http://news.example/webservice.do?cmd=7532&userid=demo&keywords=" + MyRequestManager.encode(title) + "&pagecode=" + pagecount;
		JsonArrayRequest jar = new JsonArrayRequest(url, new Response.Listener<JSONArray>()
		{
			@Override
			public void onResponse(JSONArray response)
			{
				refreshCompleted();
				onload();
				pagecount++;
				if (response != null)
				{
					// With no cache and no successful refresh yet, adapter is still null, so one
					// is created over ListItems and attached before appending.
					if (adapter == null)
					{
						adapter = new NewsAdapter(getActivity(), ListItems);
						news_listview.setAdapter(adapter);
					}
					loadmore(response.toString());
					adapter.notifyDataSetChanged();
				}
			}
		}, MyErrorListener);
		jar.setTag(title);
		jar.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));//设置超时
		return jar;
	}

	/**
	 * Shared by both requests. It clears the indicators and the busy flag first, so a failure
	 * never blocks later requests.
	 */
	private Response.ErrorListener MyErrorListener = new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			refreshCompleted();
			onload();
			if (error != null && error.getMessage() != null)
			{
				String errormessage = error.getMessage();
				Log.d("失败信息：", errormessage);
				// Needs a '{' after the first character. The text from the first '{' to the first
				// '}' is parsed, so for "x {\"retcode\":-13}" the retcode is -13. A message
				// starting with '{' gets the generic toast instead.
				if (errormessage.indexOf("{") > 0)
				{
					try
					{
						JSONObject jo = new JSONObject(errormessage.substring(errormessage.indexOf("{"), errormessage.indexOf("}") + 1));
						if (jo != null)
						{
							int retcode = jo.getInt("retcode");
							// Codes not listed here show no toast, and a missing retcode throws
							// JSONException, which is caught without a toast.
							switch (retcode)
							{
							case -100:
								new MyToast(getActivity()).showToast("暂无数据", 1000);
								break;
							case -93:
								new MyToast(getActivity()).showToast("服务器错误,请稍后重试", 1000);
								break;
							case -71:
								new MyToast(getActivity()).showToast("暂无数据", 1000);
								break;
							case -13:
								new MyToast(getActivity()).showToast("缺少参数", 1000);
								break;
							case 504:
								new MyToast(getActivity()).showToast("网络连接错误，请稍后重试", 1000);
								break;
							}
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				} else
				{
					new MyToast(getActivity()).showToast("获取数据失败", 1000);
				}
			} else
				new MyToast(getActivity()).showToast("获取数据失败", 1000);
		}
	};
}
