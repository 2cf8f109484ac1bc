/*
 * Shows the user's followed topics as a list of posts grouped under pinned section headers. The
 * list is loaded from a JSON cache file on external storage and refreshed from a web service
 * through Volley. onCreateView draws the cached JSON first and calls runTask when the file is
 * missing or older than 600 seconds. runTask and runGetMoreTask queue requests whose listeners
 * either rebuild the list through initializeFocusListViewAdapter or append a page through the
 * adapter. isLoadingFinish gates new requests: runTask and runGetMoreTask clear it, and
 * refreshCompleted and onload set it again. Tapping a section header opens a quick-action menu;
 * the tapped header is remembered in nowData and the chosen action is handled by onItemClicked.
 */
package com.calbedor.weibo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.calbedor.weibo.BigImageActivity;
import com.calbedor.weibo.HotWeiboListActivity;
import com.calbedor.weibo.MyFocusTabActivity;
import com.calbedor.weibo.MyfocusDetailActivity;
import com.calbedor.weibo.R;
import com.calbedor.weibo.WBContentActivity;
import com.calbedor.weibo.imagecache.Utils;
import com.calbedor.weibo.imagecache.volley.ImageCacheManager;
import com.calbedor.weibo.ui.Length;
import com.calbedor.weibo.ui.MyToast;
import com.calbedor.weibo.ui.NRoundAngleImageView;
import com.calbedor.weibo.ui.PinnedSectionListView;
import com.calbedor.weibo.ui.XListView;
import com.calbedor.weibo.ui.popwindow.MyQuickAction;
import com.calbedor.weibo.util.FileCacheHelper;
import com.calbedor.weibo.util.FileHelper;
import com.calbedor.weibo.util.JsonUtil;
import com.calbedor.weibo.util.MyUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页---------我关注的
 */
public class NewMyfocusFragment extends MyBaseFragment implements
		View.OnClickListener, XListView.IXListViewListener, MyQuickAction.QuickActionCallback {

	private PinnedSectionListView mListview;
	private View mainView;
	private ImageView refresh;
	private ProgressBar refreshProgress;
	private Context mcontext;
	private PopupWindow window;
	private MyQuickAction myQuickAction;
	private Handler handler;
	private RelativeLayout coverlayout;
	private TextView nofocusname;
	private RelativeLayout nofocusname_R;
	private HashMap<String, Object> infos;

	private String theWholeData;
	private SimpleDateFormat simpleDateFormat;

	/**
	 * Selects the request command in initUrl: 7511 or 7512. It is rewritten by initRequest, and by
	 * initializeFocusListViewAdapter each time a header entry is parsed, so it follows the last
	 * data shown. Only 7512 supports paging in runGetMoreTask.
	 */
	private int datatag = 7511;
	private Calendar calendar = Calendar.getInstance();

	/**
	 * Next page number sent by initgetMoreRequest. A full reload resets it to 2, and each
	 * load-more response adds 1. Being static, it is shared by every instance of this fragment.
	 */
	private static int pagecode = 2;//默认分页标志为2

	/**
	 * Raw JSON text last read from the cache file, passed to initializeFocusListViewAdapter.
	 */
	private String responseMyfocus = "";

	private Boolean isSDcardReady;
	private Boolean NO_HEAD_IMAGE = false;
	private Boolean NO_WEIBO_IMAGE = false;

	/**
	 * True when no list request is in flight. runTask and runGetMoreTask start a request only
	 * while it is true and clear it. refreshCompleted and onload set it back, and the error
	 * listener calls both.
	 */
	private boolean isLoadingFinish = true;
	private boolean isRefresh = true;

	/**
	 * Static row list shared by this fragment and FocusListviewAdapter, which keeps a reference to
	 * the same instance. Clearing or refilling it here changes what an adapter already set on the
	 * list view shows. Each entry is a HashMap whose "type" is ITEM (0) for a post or SECTION (1)
	 * for a header.
	 */
	private static List<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();

	/**
	 * Rebuilt on each successful parse in initializeFocusListViewAdapter. It stays null until one
	 * parse produces at least one entry, so code that uses it assumes a load has already
	 * succeeded.
	 */
	private FocusListviewAdapter adapter_7506;

	private JsonUtil jsonUtil = new JsonUtil();
	private MyUtil myUtil = new MyUtil();
	private File cache7506;
	public static final int ITEM = 0;
	public static final int SECTION = 1;

	private String keyword;
	private int focusType;
	private boolean createdByPush = false;
	/**
	 * Holds the keyword, focustype and keytype of the last tapped section header. onItemClicked
	 * reads them after the user picks a menu entry.
	 */
	private NowData nowData = new NowData();

	private long gaptime;

	private void ViewMore(int focustype, String keyword) {

		Bundle b = new Bundle();
		b.putInt("focustype", focustype);
		b.putString("keyword", keyword);
		b.putBoolean("headimage", NO_HEAD_IMAGE);
		b.putBoolean("weiboimage", NO_WEIBO_IMAGE);
		Intent i = new Intent();
		i.putExtras(b);
		i.setClass(getActivity(), MyfocusDetailActivity.class);
		startActivity(i);

	}

	/**
	 * Reads the share SDK client, the host activity's refresh views and overlay, and the image
	 * flags from the map stored as the tag of the pager view. It also reads the data tag from the
	 * arguments and builds the quick-action popup. It must run after the host activity has
	 * inflated those views, because it looks them up on the activity rather than on this
	 * fragment's own layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		clientID = SocialConfig.getInstance(getActivity()).getClientId(
				MediaType.BAIDU);
		socialShare = SocialShare.getInstance(getActivity(), clientID);

		isSDcardReady = Utils.isSDReady();

		refreshProgress = (ProgressBar) getActivity().findViewById(
				R.id.public_refreshing);
		refresh = (ImageView) getActivity().findViewById(R.id.public_refresh_new);

		infos = (HashMap<String, Object>) getActivity()
				.findViewById(R.id.pager).getTag();
		// These casts unbox the Boolean flags, so the pager tag map is expected to hold
		// "no_head_img" and "no_weibo_img". The optional "createdbypush" is read only when
		// present.
		NO_HEAD_IMAGE = (Boolean) infos.get("no_head_img");
		NO_WEIBO_IMAGE = (Boolean) infos.get("no_weibo_img");

		if (infos.containsKey("createdbypush")) {
			createdByPush = (Boolean) infos.get("createdbypush");
		}

		Bundle mBundle = getArguments();
		datatag = mBundle.getInt("tag");

		simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
		theWholeData = mBundle.getString("result");

		// Turns share results into toasts: what 0 shows success and 1 shows failure. The share
		// listener in getView posts these messages instead of showing a toast itself, so the toast
		// is shown on the thread whose looper this handler was created on.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					new MyToast(getActivity()).showToast("分享成功", 1000);
					break;
				case 1:
					new MyToast(getActivity()).showToast("分享失败，请稍后重试", 1000);
					break;
				}
			}
		};

		mcontext = getActivity().getApplicationContext();
		myQuickAction = new MyQuickAction(getActivity());
		myQuickAction.setQuickActionCallback(this);
		// The popup is created once and reused. Its four entries are rebuilt on each header tap.
		// Dismissing it hides coverlayout, which is assigned later in this method, before any
		// dismiss can happen.
		window = myQuickAction.init(ViewGroup.LayoutParams.MATCH_PARENT,
				new Length().px2dip(getActivity(), 900.0F));
		window.setAnimationStyle(R.style.AnimationFade);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				coverlayout.setVisibility(View.GONE);
			}
		});

		coverlayout = (RelativeLayout) getActivity().findViewById(
				R.id.coverlayout);

		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflates the list and applies the cache-first load. If the cache file exists, its content is
	 * drawn at once and a network reload runs only when the file is more than 600000 ms (600 s)
	 * old. If the file is missing, a reload starts straight away. Row taps are routed by row type.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.listview4focus, container, false);

		mListview = (PinnedSectionListView)mainView
				.findViewById(R.id.fragment_listview4weibo);

		// Pull-to-load is enabled for both modes. In mode 7511, runGetMoreTask answers a load-more
		// with a "no more" toast.
		mListview.setPullLoadEnable(true);
		mListview.setXListViewListener(this);
		mListview.setSelected(true);

		nofocusname_R = (RelativeLayout)mainView.findViewById(R.id.nofocusname_R);
		nofocusname = (TextView) mainView.findViewById(R.id.nofocusname);

		nofocusname_R.setVisibility(View.GONE);
		nofocusname.setOnClickListener(this);

		mListview.setShadowVisible(false);

		HashMap<String, Object> map = MyUtil.getFirstFocus();
		keyword = map.get("keyword").toString();
		focusType = (int) map.get("focustype");

		/*
		 * 首次载入时，根据本地缓存文件myfocusCache.txt是否存在来进行判断； <a>
		 * 如果存在，则先用该文件的内容完成显示，若其最后修改时间已超过600秒，再进行云端请求。
		 * <b> 否则，进行云端请求。
		 */
		cache7506 = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/TRS/focusexpress/cache/text/myfocusCache.txt");

		if (cache7506.exists()) {
			long gaptime = System.currentTimeMillis()
					- cache7506.lastModified();

			// 将数据显示到views

			responseMyfocus = FileCacheHelper.read(cache7506);
			initializeFocusListViewAdapter(responseMyfocus);
			// The adapter stays null when the cached text is empty, "[]" or fails to parse, so it
			// is set only when a parse produced rows.
			if (adapter_7506 != null) {
				mListview.setAdapter(adapter_7506);
			}
			Log.d("7511缓存时间：", (gaptime / 1000) + "秒");

			// Example: a cache file last written 700 s ago gives gaptime 700000, which is above
			// 600000, so the rows from the file are shown and a fresh request is queued as well.
			if (gaptime > 600000L) {// 缓存已超过600秒，重新请求
				runTask(datatag);
			}
			Log.d("7511执行createview后的tag值", datatag + "");

		} else {

			Log.d("7511缓存 不存在", "");
			runTask(datatag);

		}

		// Row type 0 is a post: it opens the event list when the row has an "id", otherwise the
		// post's web page. Any other row is a section header, which opens the quick-action menu
		// for that followed topic.
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> hashMap = (HashMap<String, Object>) parent
						.getItemAtPosition(position);

				if ((hashMap.containsKey("type"))
						&& (int) hashMap.get("type") == 0) {

					if (hashMap.get("id") != null) { //有id，则到详情页
						toXilan(position, hashMap);
					} else { //无id，则到地址
						toWBContent(hashMap);
					}

				} else {

					// Header maps always carry "title" but carry "keytype" only when the JSON
					// entry had one. Mapping keytype to focustype: "key" gives 0, "city" 1,
					// "stock" 2, and any other value 0.
					String keytype = hashMap.get("keytype").toString();
					nowData.setKeytype(keytype);
					String keyword = hashMap.get("title").toString();
					int focustype = 0;
					if (keytype.equals("key")) {
						focustype = 0;
					} else if (keytype.equals("city")) {
						focustype = 1;
					} else if (keytype.equals("stock")) {
						focustype = 2;
					}
					nowData.setKeyword(keyword);
					nowData.setFocustype(focustype);

					// The four entries are removed and added again on every tap, so their labels
					// name the tapped keyword. Entry 2 offers the opposite mode of the current
					// datatag, and onItemClicked case 2 switches to that mode.
					coverlayout.setVisibility(View.VISIBLE);
					myQuickAction.deleteActionItem(0);
					myQuickAction.deleteActionItem(1);
					myQuickAction.deleteActionItem(2);
					myQuickAction.deleteActionItem(3);
					myQuickAction.addActionItem(0, "更多\"" + keyword + "\"");
					myQuickAction.addActionItem(1, "删除\"" + keyword + "\"");
					if (datatag == 7511) {
						myQuickAction.addActionItem(2, "切换至智能排序");
					} else {
						myQuickAction.addActionItem(2, "切换至分组排序");
					}
					myQuickAction.addActionItem(3, "设置我的关注");
					window.setOutsideTouchable(true);
					window.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}

			}
		});

		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		infos = (HashMap<String, Object>) getActivity()
				.findViewById(R.id.pager).getTag();
		// This unboxes "modechanged", so the pager tag map is expected to hold it on every resume,
		// along with the two image flags.
		boolean modechanged = (boolean) infos.get("modechanged");
		NO_HEAD_IMAGE = (Boolean) infos.get("no_head_img");
		NO_WEIBO_IMAGE = (Boolean) infos.get("no_weibo_img");

		if (hasFocus()) {

			// The list is rebuilt from the cache file when the mode changed. A prompt still shown
			// means the first focus was just set, so the feed is loaded; otherwise the rows stay.
			if (modechanged) {
				nofocusname_R.setVisibility(View.GONE);
				HashMap<String, Object> map = MyUtil.getFirstFocus();
				keyword = map.get("keyword").toString();
				focusType = (int) map.get("focustype");
				cache7506 = new File(Environment.getExternalStorageDirectory()
						.getPath()
						+ "/TRS/focusexpress/cache/text/myfocusCache.txt");

				if (cache7506.exists()) {

					responseMyfocus = FileCacheHelper.read(cache7506);
					initializeFocusListViewAdapter(responseMyfocus);
					mListview.setAdapter(adapter_7506);
				}
			} else if (nofocusname_R.getVisibility() == View.VISIBLE) {
				nofocusname_R.setVisibility(View.GONE);
				runTask(datatag);
			}

		} else {
			nofocusname_R.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Cancels this fragment's queued requests and resets the refresh indicator and the loading
	 * flag, so requests answered after leaving the screen do not update it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopTask();
	}

	/**
	 * Clears the shared list and fills it from a JSON array of posts, inserting a header map
	 * whenever "keyname" changes. Example: keynames A, A, B give header A, row, row, header B,
	 * row. On null, "", "[]" or an empty array, the list is only cleared and the adapter is not
	 * rebuilt, so an existing adapter shows nothing. A parse error stops the loop: rows added so
	 * far stay in the list and no new adapter is built.
	 */
	public void initializeFocusListViewAdapter(String response) {
		if ((listItems != null) && (listItems.size() > 0)) {
			listItems.clear();
		}

		if ((response == null) || (response.equals(""))) {
			return;
		}
		if (response.equals("[]")) {
			return;
		}

		try {
			JSONArray jsonArray = new JSONArray(response);
			if ((jsonArray != null) && (jsonArray.length() > 0)) {

				String title = "";
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					//分组显示
					if (jo.has("keyname")) {
						String theTitle = jo.getString("keyname");
						// title carries the last header name across iterations, so consecutive
						// entries with the same keyname share one header. An entry without
						// "keyname" is filed under the previous section's title.
						if ((theTitle != null) && (!theTitle.equals(title))) {
							HashMap<String, Object> header = new HashMap<String, Object>();
							header.put("title", theTitle);
							header.put("type", 1);
							title = theTitle;
							if (jo.has("keytype")) {
								header.put("keytype", jo.getString("keytype"));
							}
							// A header entry that holds "keyoder" switches datatag to 7512; one
							// without it switches datatag to 7511. The last header parsed
							// therefore decides the mode used by later reloads and by load-more.
							if (jo.has("keyoder")) {
								datatag = 7512;
							} else {
								datatag = 7511;
							}

							listItems.add(header);

						}
					}

					//具体每条微博字段
					HashMap<String, Object> map = new HashMap<String, Object>();

					// Each post row stores its section title and keytype (an empty string when
					// missing), which deleteNewsItem later uses to remove a whole section. Several
					// JSON keys are stored under other map keys: "keywords" as "mu", "wbcontent"
					// as "md" and "colorkeys" as "colorword".
					map.put("type", 0);
					map.put("title", title);
					if (jo.has("keytype")) {
						map.put("keytype", jo.getString("keytype"));
					} else {
						map.put("keytype", "");
					}
					if (jo.has("wbimagehead")) {
						map.put("wbimagehead", jo.getString("wbimagehead"));
					}
					if (jo.has("wbauthor")) {
						map.put("wbauthor", jo.getString("wbauthor"));
					}
					if (jo.has("ordershow")) {
						map.put("ordershow", jo.getString("ordershow"));
					}
					if (jo.has("keywords")) {
						map.put("mu", jo.getString("keywords"));
					}

					if (jo.has("wburltime")) {
						map.put("wburltime", jo.getLong("wburltime"));
					}
					if (jo.has("trendency")) {
						// "trendency" arrives as a string and is stored as an int. A non-numeric
						// value throws and ends the parse through the catch below.
						map.put("trendency", Integer.parseInt(jo.getString("trendency")));
					}
					if (jo.has("id")) {
						map.put("id", jo.getInt("id") + "");
					}
					if (jo.has("wbcontent")) {
						map.put("md", jo.getString("wbcontent"));

					}
					if (jo.has("temperature")) {
						map.put("temperature", jo.getInt("temperature"));
					}
					if (jo.has("wburlname")) {
						map.put("wburlname", jo.getString("wburlname"));
					}
					if (jo.has("wbimageurl")) {
						map.put("wbimageurl", jo.getString("wbimageurl"));
					}
					if (jo.has("wbplusminus")) {
						map.put("wbplusminus", jo.getInt("wbplusminus"));
					}

					if (jo.has("colorkeys")) {
						map.put("colorword", jo.getString("colorkeys"));
					}

					// The adapter is created after the loop, so it exists only when every entry
					// parsed. It wraps the same static list that was just filled.
					listItems.add(map);
				}
				// 创建数据源
				adapter_7506 = new FocusListviewAdapter(mcontext, listItems);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swaps the refresh icon for the progress bar. refreshCompleted swaps them back.
	 */
	public void showRefreshing() {
		isRefresh = true;
		refresh.setVisibility(View.INVISIBLE);
		refreshProgress.setVisibility(View.VISIBLE);

	}

	/**
	 * Also clears the loading flag so the next runTask can start, and hides the no-focus prompt
	 * once a focus is set.
	 */
	public void refreshCompleted() {
		isLoadingFinish = true;
		refresh.setVisibility(View.VISIBLE);
		refreshProgress.setVisibility(View.INVISIBLE);
		if (hasFocus()) {
			nofocusname_R.setVisibility(View.GONE);
		}
	}

	/** Whether the my-focus list holds any entry. */
	private boolean hasFocus() {
		String focuslist = FileCacheHelper.getMyFocusList();
		// Besides null and "", the stored list ";;" also counts as following nothing.
		return focuslist != null && !focuslist.equals("") && !focuslist.equals(";;");
	}

	/**
	 * Only the no-focus prompt is handled here: it opens the screen for editing the followed list.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nofocusname:

			myUtil.jumpToAnotherActivity(getActivity(), MyFocusTabActivity.class);

			break;
		default:
			break;
		}
	}

	/**
	 * Pull-down refresh. It reloads with the current datatag when no request is running; otherwise
	 * it just ends the list's pull animation, because the running request will finish the refresh.
	 */
	@Override
	public void onRefresh() {
		isRefresh = true;
		infos = (HashMap<String, Object>) getActivity()
				.findViewById(R.id.pager).getTag();
		if (isLoadingFinish) {
			runTask(datatag);
		} else {
			mListview.stopLoadMore();
			mListview.stopRefresh();
		}

	}

	/**
	 * Pull-up load-more, gated the same way as onRefresh.
	 */
	@Override
	public void onLoadMore() {

		isRefresh = false;
		if (isLoadingFinish) {
			runGetMoreTask();
		} else {
			mListview.stopLoadMore();
			mListview.stopRefresh();
		}
	}

	/**
	 * Ends both pull states of the list and marks loading finished. Both response listeners and
	 * the error listener call it.
	 */
	@Override
	public void onload() {
		isLoadingFinish = true;
		mListview.stopLoadMore();
		mListview.stopRefresh();

	}

	@Override
	public String getRefreshTime() {
		// The list header's last-refresh text comes from FileHelper with fixed arguments,
		// independent of datatag.
		return FileHelper.getLastRefreshTime(7506, "", 0);
	}

	/**
	 * Opens the event list for a post that carries an "id". It forwards only the fields present in
	 * the row, because Bundle puts of missing keys are skipped.
	 */
	public void toXilan(int position, HashMap<String, Object> hashMap) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), HotWeiboListActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("date", "");
		if (hashMap.get("temperature") != null) {
			bundle.putInt("temperature", (Integer) hashMap.get("temperature"));
		}
		bundle.putBoolean("noweiboimage", NO_WEIBO_IMAGE);
		bundle.putBoolean("noheadimage", NO_HEAD_IMAGE);
		if (hashMap.get("ordershow") != null) {
			bundle.putString("left", (String) hashMap.get("ordershow"));
		}
		if (hashMap.get("mu") != null) {
			bundle.putString("keywords", (String) hashMap.get("mu"));
		}
		if (hashMap.get("id") != null) {
			bundle.putString("eventid", (String) hashMap.get("id"));
		}
		if (hashMap.get("trendency") != null) {
			bundle.putInt("trendency", (int) hashMap.get("trendency"));
		}
		bundle.putInt("medumValue", 11);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	public void toWBContent(HashMap<String, Object> hashmap) {
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		if (hashmap.get("wburlname") != null) {
			String wburl = hashmap.get("wburlname").toString();
			if ((wburl.indexOf("weibo.com") > 0)) {
				wburl = wburl.replace("weibo.com", "m.weibo.cn");
			}
			bundle.putString("wburl", wburl);

			i.putExtras(bundle);
			i.setClass(getActivity(), WBContentActivity.class);
			getActivity().startActivity(i);
		}
	}

	/**
	 * In mode 7511 there is no paging, so the list is closed with a "no more" toast. In mode 7512
	 * the progress bar is shown before the isLoadingFinish check, so it appears even when a
	 * request is already running.
	 */
	public void runGetMoreTask() {

		if (datatag == 7511) {
			new MyToast(getActivity()).showToast("没有更多了", 1000);
			onload();
		} else {

			showRefreshing();

			if (isLoadingFinish) {
				isRefresh = false;
				isLoadingFinish = false;

				try {
					MyRequestManager.getRequestQueue().add(initgetMoreRequest());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Full reload in the given mode. initRequest stores that mode into datatag before the request
	 * is sent. When a request is already running, only the list's pull animation is stopped.
	 */
	public void runTask(int datatag) {

		Log.d("即将执行刷新的tag是：", datatag + "");

		if (isLoadingFinish) {
			isRefresh = true;
			isLoadingFinish = false;

			showRefreshing();

			try {
				// A failure while queuing is only logged, so isLoadingFinish stays false until
				// refreshCompleted or onload runs again, for example from onPause.
				MyRequestManager.getRequestQueue().add(initRequest(datatag));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mListview.stopLoadMore();
			mListview.stopRefresh();
		}
	}

	/**
	 * refreshCompleted runs first so that isLoadingFinish is true again even though the cancelled
	 * requests will never call back. cancelAll matches the tag that both request builders set.
	 */
	public void stopTask() {
		refreshCompleted();
		try {
			MyRequestManager.getRequestQueue().cancelAll("NewMyfocusFragment");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignores the given tag and reloads in the fragment's current datatag.
	 */
	@Override
	public void Refresh(int tag) {
		runTask(datatag);

	}

	@Override
	public void StopRefresh() {
		stopTask();
	}

	/**
	 * Builds the reload URL from the followed list, URL-encoded as UTF-8. Modes 7511 and 7512
	 * differ only in the cmd value; any other datatag yields "", which Volley cannot request.
	 */
	private String initUrl(int datatag) {
		String focuslist = FileCacheHelper.getMyFocusList();
		try {
			focuslist = URLEncoder.encode(focuslist, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (datatag == 7511) {
			return "http://t.focusnews.example/webservice.do?cmd=7511&userid=demo&content="
					+ focuslist;
		} else if (datatag == 7512) {
			return "http://t.focusnews.example/webservice.do?cmd=7512&userid=demo&content="
					+ focuslist;
		} else {
			return "";
		}

	}

	/**
	 * Builds the full-reload request. On success it ends the refresh UI, resets paging to 2, saves
	 * the raw array as the new cache, and rebuilds and sets the adapter. Errors go to
	 * MyErrorListener.
	 */
	private JsonArrayRequest initRequest(int datatype) {
		String url = initUrl(datatype);
		datatag = datatype;
		JsonArrayRequest GetMyfocusData = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {

						refreshCompleted();

						onload();

						pagecode = 2;
						FileCacheHelper.saveMyfocusCache(response.toString());
						initializeFocusListViewAdapter(response.toString());
						// setAdapter runs even when the response parsed to no rows, in which case
						// adapter_7506 still refers to the previous adapter, whose shared list is
						// now empty.
						mListview.setAdapter(adapter_7506);

					}
				}, MyErrorListener);
		GetMyfocusData.setTag("NewMyfocusFragment");

		// Each attempt waits 20 s, with one retry.
		GetMyfocusData.setRetryPolicy(new DefaultRetryPolicy(
				20 * 1000,
				1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		return GetMyfocusData;
	}

	/**
	 * Builds the next-page request, always in mode 7512, sending the current pagecode. Pages are
	 * appended through the adapter instead of going through initializeFocusListViewAdapter, and
	 * they are not written to the cache file. An empty response still advances pagecode.
	 */
	private JsonArrayRequest initgetMoreRequest() {

		String focuslist = FileCacheHelper.getMyFocusList();
		try {
			focuslist = URLEncoder.encode(focuslist, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = new StringBuilder()
				.append("http://t.focusnews.example/webservice.do?cmd=7512&userid=demo&content=")
				.append(focuslist).append("&pagecode=").append(pagecode)
				.toString();
		Log.d("加载更多的url", url);

		JsonArrayRequest getmorefocusdata = new JsonArrayRequest(url,

				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {

						refreshCompleted();

						onload();

						// pagecode advances before parsing. Example: the first load-more after a
						// reload requests page 2 and leaves pagecode at 3 for the next one.
						pagecode += 1;
						if ((response != null) && (response.length() > 0)) {

							// Title tracking starts empty for each page, so the first entry of a
							// page that has a "keyname" always adds a header row, even when it
							// matches the last header already shown.
							String title = "";
							try {
								for (int i = 0; i < response.length(); i++) {
									JSONObject jo = response.getJSONObject(i);

									if (jo.has("keyname")) {
										String theTitle = jo
												.getString("keyname");
										if ((theTitle != null)
												&& (!theTitle.equals(title))) {
											HashMap<String, Object> header = new HashMap<String, Object>();
											header.put("title", theTitle);
											header.put("type", 1);
											title = theTitle;
											if (jo.has("keytype")) {
												header.put("keytype", jo
														.getString("keytype"));
											}
											// The header and row maps are appended to the
											// adapter's list, which is the shared static list, so
											// the rows already shown are kept.
											adapter_7506.addNewsItem(header);

										}
									}

									// Like the full load, each row carries its section title and
									// keytype, so deleteNewsItem removes it with its section.
									HashMap<String, Object> map = new HashMap<String, Object>();

									map.put("type", 0);
									map.put("title", title);
									if (jo.has("keytype")) {
										map.put("keytype", jo.getString("keytype"));
									} else {
										map.put("keytype", "");
									}

									if (jo.has("wbimagehead")) {
										map.put("wbimagehead", jo
												.getString("wbimagehead"));
									}
									if (jo.has("wbauthor")) {
										map.put("wbauthor", jo
												.getString("wbauthor"));
									}
									if (jo.has("ordershow")) {
										map.put("ordershow", jo
												.getString("ordershow"));
									}
									if (jo.has("keywords")) {
										map.put("mu",
												jo.getString("keywords"));
									}
									if (jo.has("wburltime")) {
										map.put("wburltime", jo
												.getLong("wburltime"));
									}
									if (jo.has("trendency")) {
										map.put("trendency", Integer.parseInt(jo
												.getString("trendency")));
									}
									if (jo.has("id")) {
										map.put("id",
												jo.getInt("id") + "");
									}
									if (jo.has("wbcontent")) {
										map.put("md", jo.getString("wbcontent"));

									}
									if (jo.has("temperature")) {
										map.put("temperature", jo
												.getInt("temperature"));
									}
									if (jo.has("wburlname")) {
										map.put("wburlname", jo
												.getString("wburlname"));
									}
									if (jo.has("wbimageurl")) {
										map.put("wbimageurl", jo
												.getString("wbimageurl"));
									}
									if (jo.has("wbplusminus")) {
										map.put("wbplusminus", jo
												.getInt("wbplusminus"));
									}

									if (jo.has("colorkeys")) {
										map.put("colorword", jo
												.getString("colorkeys"));
									}

									adapter_7506.addNewsItem(map);

								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							// Runs even when parsing stopped part-way, so rows added before the
							// error are shown.
							adapter_7506.notifyDataSetChanged();
						}

					}
				}, MyErrorListener);
		getmorefocusdata.setTag("NewMyfocusFragment");

		getmorefocusdata.setRetryPolicy(new DefaultRetryPolicy(
				20 * 1000,
				1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		return getmorefocusdata;
	}

	/**
	 * Adapter over the shared row list with two view types: post rows (ITEM) and pinned section
	 * headers (SECTION). Post rows also wire the image preview and the share button.
	 */
	private class FocusListviewAdapter extends BaseAdapter implements
			PinnedSectionListView.PinnedSectionListAdapter {

		Context mContext;
		List<HashMap<String, Object>> listItems;

		public FocusListviewAdapter(Context context,
				List<HashMap<String, Object>> listItems) {
			mContext = context;
			this.listItems = listItems;

		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates or reuses a row by its "type". Because getViewTypeCount returns 2 and
		 * getItemViewType returns the same "type", a recycled convertView always has the matching
		 * holder class in its tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			int viewtype = (int) listItems.get(position).get("type");

			if (viewtype == ITEM) {
				// This formatter is never used. The time text is built further down.
				final SimpleDateFormat formatter = new SimpleDateFormat(
						"MM月dd日 HH:mm");

				final viewHolder vHolder;

				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.listview3, null);
					vHolder = new viewHolder();
					vHolder.numberTextView = (TextView) convertView
							.findViewById(R.id.number_new);
					vHolder.weibovalueTV = (TextView) convertView
							.findViewById(R.id.weightvalue_new);
					vHolder.todayhotweibolistgraphicIV = (ImageView) convertView
							.findViewById(R.id.todayhotweibolistgraphic_new);

					vHolder.keywordsTextView = (TextView) convertView
							.findViewById(R.id.keywords_new);
					vHolder.wburltimeTV = (TextView) convertView
							.findViewById(R.id.wburltime_new);

					vHolder.todayhotweibolistauthorgraphIV = (NRoundAngleImageView) convertView
							.findViewById(R.id.todayhotweibolistauthorgraph_new);

					vHolder.pernier0 = (ImageView) convertView
							.findViewById(R.id.pernier0);
					vHolder.pernier1 = (ImageView) convertView
							.findViewById(R.id.pernier1);
					vHolder.pernier2 = (ImageView) convertView
							.findViewById(R.id.pernier2);
					vHolder.pernier3 = (ImageView) convertView
							.findViewById(R.id.pernier3);
					vHolder.pernier4 = (ImageView) convertView
							.findViewById(R.id.pernier4);
					vHolder.pernier5 = (ImageView) convertView
							.findViewById(R.id.pernier5);
					vHolder.pernier_1 = (ImageView) convertView
							.findViewById(R.id.pernier_1);
					vHolder.pernier_2 = (ImageView) convertView
							.findViewById(R.id.pernier_2);
					vHolder.pernier_3 = (ImageView) convertView
							.findViewById(R.id.pernier_3);
					vHolder.pernier_4 = (ImageView) convertView
							.findViewById(R.id.pernier_4);
					vHolder.pernier_5 = (ImageView) convertView
							.findViewById(R.id.pernier_5);
					vHolder.todayhotweibolistauthorTV = (TextView) convertView
							.findViewById(R.id.todayhotweibolistauthor_new);
					vHolder.weibocontentTextView = (TextView) convertView
							.findViewById(R.id.weiboContent_new);
					vHolder.trendency = (ImageView) convertView
							.findViewById(R.id.trendency_new);
					vHolder.otherauthors = (TextView) convertView
							.findViewById(R.id.otherauthors_new);
					vHolder.listview_item = (RelativeLayout) convertView
							.findViewById(R.id.listview_item);
					vHolder.dividerline = (TextView) convertView
							.findViewById(R.id.divider_content);
					vHolder.wbcontentImage = (NetworkImageView) convertView
							.findViewById(R.id.wbcontentImage_new);
					vHolder.relativeLayout = (RelativeLayout) convertView
							.findViewById(R.id.test_new);
					vHolder.trendencyNum = (TextView) convertView
							.findViewById(R.id.trendencyNum);

					vHolder.shareButton = (ImageButton) convertView
							.findViewById(R.id.shareButton);
					vHolder.wbcontent_Layout = (RelativeLayout) convertView
							.findViewById(R.id.weibocontent_Relative);
					vHolder.space = (TextView) convertView
							.findViewById(R.id.space);
					vHolder.devidercontent = (TextView) convertView
							.findViewById(R.id.divider_content);
					vHolder.blow_headimage = (TextView)convertView
							.findViewById(R.id.blow_headImage);
					vHolder.emotionLayout = (RelativeLayout)convertView
							.findViewById(R.id.emotion_Layout);

					convertView.setTag(vHolder);
				} else {
					vHolder = (viewHolder) convertView.getTag();
				}

				// Every bind resets the visibility of fixed parts first, because a recycled view
				// keeps whatever the previous row set. Several views are made visible and then
				// hidden again in the following lines, so their final state here is hidden.
				vHolder.wbcontentImage.setVisibility(View.VISIBLE);
				vHolder.keywordsTextView.setVisibility(View.VISIBLE);
				vHolder.wbcontent_Layout
						.setBackgroundResource(R.drawable.wbcontent5);

				vHolder.keywordsTextView.setVisibility(View.GONE);

				vHolder.trendency.setVisibility(View.GONE);

				vHolder.trendencyNum.setVisibility(View.GONE);
				vHolder.weibovalueTV.setVisibility(View.GONE);
				vHolder.dividerline.setVisibility(View.INVISIBLE);
				vHolder.numberTextView.setVisibility(View.GONE);

				vHolder.weibocontentTextView.setPadding(0, 0, 0, 0);
				vHolder.todayhotweibolistgraphicIV.setVisibility(View.GONE);
				vHolder.devidercontent.setVisibility(View.GONE);

				// With head images enabled, the avatar loads from "wbimagehead" through the shared
				// Volley image loader, with a default placeholder. A row without an avatar URL
				// gets the placeholder resource instead.
				if (!NO_HEAD_IMAGE) {
					vHolder.blow_headimage.setVisibility(View.VISIBLE);
					if (listItems.get(position).get("wbimagehead") != null) {
						vHolder.todayhotweibolistauthorgraphIV.setVisibility(View.VISIBLE);
						String wbimagehead = listItems.get(position)
								.get("wbimagehead").toString();

						vHolder.todayhotweibolistauthorgraphIV.setTag(wbimagehead);
						vHolder.todayhotweibolistauthorgraphIV
								.setDefaultImageResId(R.drawable.nographic);

						vHolder.todayhotweibolistauthorgraphIV
								.setImageUrl(vHolder.todayhotweibolistauthorgraphIV
										.getTag().toString(),
										ImageCacheManager.getInstance()
												.getImageLoader());
					} else {
						vHolder.todayhotweibolistauthorgraphIV
								.setImageResource(R.drawable.nographic);
					}
				} else {
					vHolder.todayhotweibolistauthorgraphIV
							.setVisibility(View.GONE);
					vHolder.blow_headimage.setVisibility(View.GONE);
					vHolder.numberTextView
							.setGravity(Gravity.LEFT);
				}
				// Share data for this row, stored as the share button's tag: [0] title (keywords,
				// or a fixed default text), [1] post link, [2] large image URL, [3] author, [4]
				// post text. Empty strings mark missing parts.
				final String[] tags = new String[5];
				if (!NO_WEIBO_IMAGE) {

					if (listItems.get(position).get("wbimageurl") != null) {

						final String wbimageurl = listItems.get(position)
								.get("wbimageurl").toString();

						vHolder.wbcontentImage.setTag(wbimageurl);
						vHolder.wbcontentImage.setVisibility(View.VISIBLE);

						vHolder.wbcontentImage
								.setDefaultImageResId(R.drawable.news_default_small);
						vHolder.wbcontentImage
								.setImageUrl(
										vHolder.wbcontentImage
												.getTag().toString(),
										ImageCacheManager.getInstance()
												.getImageLoader());
						vHolder.wbcontentImage
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.putExtra("wbimageurl_large", v
												.getTag().toString());
										intent.setClass(getActivity(),
												BigImageActivity.class);
										startActivity(intent);
									}
								});
						// The share image is the same URL with "thumbnail" replaced by "large".
						// Example: ".../thumbnail/a.jpg" becomes ".../large/a.jpg".
						tags[2] = wbimageurl.replace("thumbnail", "large");
					} else {
						tags[2] = "";
						vHolder.wbcontentImage
								.setVisibility(View.GONE);

					}

				} else {
					tags[2] = "";
					vHolder.wbcontentImage
							.setVisibility(View.GONE);
				}

				if (listItems.get(position).get("ordershow") != null) {

					String orderShow = listItems.get(position).get("ordershow")
							.toString();
					// "ordershow" may contain HTML markup, so it is rendered through
					// Html.fromHtml.
					Spanned s = Html.fromHtml(orderShow);
					vHolder.numberTextView.setText(s);

				} else {
					vHolder.numberTextView.setText("");
				}

				vHolder.weibovalueTV.setText("热度");

				if (listItems.get(position).get("trendency") != null) {

					int trendencyNum = (int) listItems.get(position).get(
							"trendency");
					// A negative trend is shown as its absolute value in green and a positive one
					// in orange, for example -12 shows "12%". Zero leaves the text as it was. The
					// view itself was hidden above.
					if (trendencyNum < 0) {
						trendencyNum = trendencyNum * (-1);
						vHolder.trendencyNum.setTextColor(Color.rgb(104, 169,
								1));
						vHolder.trendencyNum
								.setText(String.valueOf(trendencyNum) + "%");

					} else if (trendencyNum > 0) {
						vHolder.trendencyNum.setTextColor(Color.rgb(254, 78, 0));
						vHolder.trendencyNum
								.setText(String.valueOf(trendencyNum) + "%");
					}
				}

				if (listItems.get(position).get("trendency") != null) {

					int trendency = (int) listItems.get(position).get(
							"trendency");

					if (trendency == 0) {
						vHolder.trendency.setImageResource(R.drawable.blank);
					} else {
						vHolder.trendency.setImageResource(myUtil
								.selectTrendency(trendency));
					}

				}

				if (listItems.get(position).get("temperature") != null) {
					int temperature = (int) listItems.get(position).get(
							"temperature");
					vHolder.todayhotweibolistgraphicIV
							.setImageResource(myUtil
									.selectThermometer(temperature));
				}
				if (listItems.get(position).get("wbauthor") != null) {
					String wbauthor = listItems.get(position).get("wbauthor")
							.toString();
					tags[3] = wbauthor;
					vHolder.todayhotweibolistauthorTV.setText(wbauthor);
					vHolder.todayhotweibolistauthorTV.setVisibility(View.VISIBLE);
				} else {
					tags[3] = "";
					vHolder.todayhotweibolistauthorTV.setVisibility(View.GONE);
				}

				// Posts from before the first day of the current year are shown with their year
				// ("yyyy-MM-dd HH:mm"); newer ones as month, day and time. If parsing fails, the
				// time text is set empty but stays visible.
				if (listItems.get(position).get("wburltime") != null) {

					String timeFormat = "";
					try {
						Date date = new Date();
						@SuppressWarnings("deprecation")
						int year = date.getYear() + 1900;
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd");
						Date firstDay = simpleDateFormat
								.parse(String.valueOf(year) + "-01-01");

						String strTime = listItems.get(position)
								.get("wburltime").toString();
						long longtime = new Long(strTime);
						Date newDate = new Date(longtime);
						if (newDate.before(firstDay)) {
							timeFormat = (new SimpleDateFormat("yyyy-MM-dd HH:mm"))
									.format(newDate);
						} else {
							timeFormat = (new SimpleDateFormat("MM月dd日 HH:mm"))
									.format(newDate);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					vHolder.wburltimeTV.setText(timeFormat);
					vHolder.wburltimeTV.setVisibility(View.VISIBLE);
				} else {
					vHolder.wburltimeTV.setVisibility(View.GONE);
				}

				if (listItems.get(position).get("wburlname") != null) {
					final String wburlname = listItems.get(position)
							.get("wburlname").toString();
					tags[1] = wburlname;
				} else {
					tags[1] = "";
				}

				if (listItems.get(position).get("md") != null) {
					String wbcontent = (String) listItems.get(position).get(
							"md");
					SpannableString ss = new SpannableString(wbcontent);
					// Keywords listed in "colorword" are highlighted in red inside the post text.
					// The same highlighting is applied to the keywords text below, using an empty
					// string when no "colorword" exists.
					if (listItems.get(position).get("colorword") != null) {
						String colorword = listItems.get(position)
								.get("colorword").toString();

						Utils.highlightKeywords(ss, colorword, Color.RED, 0);
					}
					vHolder.weibocontentTextView.setText(ss);

					tags[4] = wbcontent;
				} else {
					tags[4] = "";
					vHolder.weibocontentTextView.setText("");
				}

				if (listItems.get(position).get("mu") != null) {
					final String keywords = listItems.get(position)
							.get("mu").toString();
					tags[0] = keywords;
					SpannableString ss = new SpannableString(keywords);
					String colorword = "";
					if (listItems.get(position).get("colorword") != null) {
						colorword = listItems.get(position).get("colorword")
								.toString();
					}
					Utils.highlightKeywords(ss, colorword, Color.RED, 0);
					vHolder.keywordsTextView.setText(ss);
				} else {
					tags[0] = "分享内容";
				}
				vHolder.keywordsTextView.setSelected(true);

				// The tag is set on every bind, so a reused share button always shares the row it
				// currently shows.
				vHolder.shareButton.setTag(tags);
				
				// "wbplusminus" selects one of eleven markers for -5 to 5. All are hidden first,
				// and a value outside that range leaves every marker hidden. Example: -3 shows
				// only pernier_3.
				if(listItems.get(position).get("wbplusminus") != null){
					
					vHolder.emotionLayout.setVisibility(View.VISIBLE);
					
					int emotion = (int) listItems.get(position).get("wbplusminus");
					
					vHolder.pernier0.setVisibility(View.INVISIBLE);
					vHolder.pernier1.setVisibility(View.INVISIBLE);
					vHolder.pernier2.setVisibility(View.INVISIBLE);
					vHolder.pernier3.setVisibility(View.INVISIBLE);
					vHolder.pernier4.setVisibility(View.INVISIBLE);
					vHolder.pernier5.setVisibility(View.INVISIBLE);
					vHolder.pernier_1.setVisibility(View.INVISIBLE);
					vHolder.pernier_2.setVisibility(View.INVISIBLE);
					vHolder.pernier_3.setVisibility(View.INVISIBLE);
					vHolder.pernier_4.setVisibility(View.INVISIBLE);
					vHolder.pernier_5.setVisibility(View.INVISIBLE);		
								
					switch (emotion) {
					case 0:
						vHolder.pernier0.setImageResource(R.drawable.pernier);
						vHolder.pernier0.setVisibility(View.VISIBLE);
						break;
					case 1:
						vHolder.pernier1.setImageResource(R.drawable.pernier);
						vHolder.pernier1.setVisibility(View.VISIBLE);
						break;
					case 2:
						vHolder.pernier2.setImageResource(R.drawable.pernier);
						vHolder.pernier2.setVisibility(View.VISIBLE);
						break;
					case 3:
						vHolder.pernier3.setImageResource(R.drawable.pernier);
						vHolder.pernier3.setVisibility(View.VISIBLE);
						break;
					case 4:
						vHolder.pernier4.setImageResource(R.drawable.pernier);
						vHolder.pernier4.setVisibility(View.VISIBLE);
						break;
					case 5:
						vHolder.pernier5.setImageResource(R.drawable.pernier);
						vHolder.pernier5.setVisibility(View.VISIBLE);
						break;
					case -1:						
						vHolder.pernier_1.setImageResource(R.drawable.pernier);
						vHolder.pernier_1.setVisibility(View.VISIBLE);
						break;
					case -2:
						vHolder.pernier_2.setImageResource(R.drawable.pernier);
						vHolder.pernier_2.setVisibility(View.VISIBLE);
						break;
					case -3:
						vHolder.pernier_3.setImageResource(R.drawable.pernier);
						vHolder.pernier_3.setVisibility(View.VISIBLE);
						break;
					case -4:
						vHolder.pernier_4.setImageResource(R.drawable.pernier);
						vHolder.pernier_4.setVisibility(View.VISIBLE);
						break;
					case -5:
						vHolder.pernier_5.setImageResource(R.drawable.pernier);
						vHolder.pernier_5.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}		
				}else{
				
					vHolder.emotionLayout.setVisibility(View.GONE);
				}
				
				// Builds the share text as author, a space, the post text, then a fixed suffix.
				// Example: author "A" and text "B" give "A B" followed by the suffix. The link,
				// when present, is rewritten to the mobile host. Success and error callbacks are
				// posted to the fragment's handler for a toast; cancel and the other completions
				// do nothing.
				vHolder.shareButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String[] tag = (String[]) v.getTag();

						final ShareContent shareContent = new ShareContent();
						String content = "";
						if (!tag[3].equals("")) {
							content = tag[3];
						}
						if (!tag[4].equals("")) {
							content = content + " " + tag[4];
						}

						shareContent.setTitle(tag[0]);
						if (!tag[1].equals("")) {

							if ((tag[1].indexOf("weibo.com") > 0)) {
								StringBuffer wburlsb = new StringBuffer(tag[1]);
								wburlsb.insert(tag[1].indexOf("weibo.com"),
										"m.");
								tag[1] = wburlsb.toString().replace(
										"weibo.com", "weibo.cn");
							}

							shareContent.setLinkUrl(tag[1]);
						}
						if (!tag[2].equals("")) {
							shareContent.setImageUri(Uri.parse(tag[2]));
						}
						content = content + "(来自@焦点快报)";
						shareContent.setContent(content);

						IBaiduListener ibdl = new IBaiduListener() {
							@Override
							public void onComplete(JSONObject arg0) {
								Message msg = handler.obtainMessage(0);
								msg.sendToTarget();
							}

							@Override
							public void onComplete(JSONArray arg0) {
							}

							@Override
							public void onComplete() {
							}

							@Override
							public void onCancel() {
							}

							@Override
							public void onError(BaiduException e) {
								Message msg = handler.obtainMessage(1);
								msg.sendToTarget();
							}
						};

						try {
							// The share panel is shown only while the activity is not finishing.
							// Exceptions from the SDK are logged.
							if (!getActivity().isFinishing()) {
								socialShare.show(mainView, shareContent,
										SocialShare.UIWidgetStyle.DEFAULT, ibdl);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} else {

				final viewHolder2 sectionHolder;
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.section, null);
					sectionHolder = new viewHolder2();
					sectionHolder.title = (TextView) convertView
							.findViewById(R.id.sectiontv);

					sectionHolder.menu = (ImageView) convertView
							.findViewById(R.id.listviewtitlemenu);

					convertView.setTag(sectionHolder);
				} else {
					sectionHolder = (viewHolder2) convertView.getTag();
				}

				StringBuilder title = new StringBuilder();

				// Header text is a Chinese label for the keytype ("key", "city" or "stock"), a
				// dash, then the title. An unknown keytype leaves the label empty before the dash,
				// and a header without keytype shows empty text.
				if (listItems.get(position).containsKey("keytype")) {
					String keytype = (String) listItems.get(position).get(
							"keytype");
					String mykeytype = "";
					if (keytype.equals("key")) {
						mykeytype = "关键词";
					} else if (keytype.equals("city")) {
						mykeytype = "地域";
					} else if (keytype.equals("stock")) {
						mykeytype = "上市公司";
					}

					title.append(mykeytype).append("-")
							.append(listItems.get(position).get("title").toString());

				}
				sectionHolder.title.setText(title.toString());

			}

			return convertView;
		}

		/**
		 * Only SECTION rows stay pinned at the top while the list scrolls.
		 */
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == SECTION;
		}

		@Override
		public int getItemViewType(int position) {
			return (int) listItems.get(position).get("type");
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Appends to the shared list without notifying; the caller calls notifyDataSetChanged
		 * after the batch.
		 */
		public void addNewsItem(HashMap<String, Object> listitem) {
			listItems.add(listitem);
		}

		/**
		 * Removes every map whose title and keytype both match, which covers the header and all of
		 * that section's post rows, because rows carry their section title. Matches are collected
		 * first and removed afterwards, so the list is not changed while it is being iterated. An
		 * emptied list also blanks the cache file.
		 */
		public void deleteNewsItem(String title, String keytype) {

			if ((listItems != null) && (listItems.size() > 0)) {
				List<HashMap<String, Object>> dellist = new ArrayList<HashMap<String, Object>>();
				for (Iterator<HashMap<String, Object>> iterator = listItems
						.iterator(); iterator.hasNext();) {
					HashMap<String, Object> map = iterator.next();
					if ((map.containsKey("title"))
							&& (map.containsKey("keytype"))
							&& (map.get("title").toString().equals(title))
							&& (map.get("keytype").toString().equals(keytype))) {
						dellist.add(map);
					}

				}
				listItems.removeAll(dellist);

				if (listItems.size() <= 0) {
					FileCacheHelper.saveMyfocusCache("");
				}
			}

		}

	}

	/**
	 * Switches between the two modes by reloading in the other one. runTask stores the new mode
	 * into datatag only when the request is actually queued.
	 */
	private void changeTask() {
		if (datatag == 7511) {
			runTask(7512);
		} else if (datatag == 7512) {
			runTask(7511);
		}
	}

	/**
	 * Handles the quick-action entry chosen for the header remembered in nowData. 0 opens the
	 * detail screen for that keyword, 1 unfollows it, 2 switches mode, and 3 opens the
	 * followed-list settings.
	 */
	@Override
	public void onItemClicked(int id) {
		switch (id) {
		case 0:
			Bundle b = new Bundle();
			b.putString("keyword", nowData.getKeyword());
			b.putInt("focustype", nowData.getFocustype());
			b.putBoolean("headimage", NO_HEAD_IMAGE);
			b.putBoolean("weiboimage", NO_WEIBO_IMAGE);
			Intent intent = new Intent();
			intent.putExtras(b);
			intent.setClass(getActivity(), MyfocusDetailActivity.class);
			startActivity(intent);
			break;
		case 1:
			// The keyword is removed from the stored followed list first, then its section is
			// dropped from the visible rows, and the cache file is rewritten last so that a later
			// cache-first load does not bring it back.
			int type = 2;
			FileCacheHelper.updateMyFocusList2(type, nowData.getKeyword(), "",
					nowData.getFocustype());
			adapter_7506.deleteNewsItem(nowData.getKeyword(),
					nowData.getKeytype());
			adapter_7506.notifyDataSetChanged();
			// 删除信息后，需要判断一下，当前的用户列表是否为空，如果为空，则需要将缓存文档内容置为空。
			File cachefile = new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ "/TRS/focusexpress/cache/text/myfocusCache.txt");

			// The cache is filtered to entries that have "keyname" and "keytype" and differ from
			// the removed topic in at least one of them. Example: removing "X"/"key" keeps
			// "X"/"city". When nothing remains, "" is saved so the next cache read shows an empty
			// list.
			if (cachefile.exists()) {
				String cache = FileCacheHelper.read(cachefile);
				if ((cache != null) && (!cache.equals(""))) {
					try {
						JSONArray newarray = new JSONArray();
						JSONArray ca = new JSONArray(cache);

						if ((ca != null) && (ca.length() > 0)) {

							for (int i = 0; i < ca.length(); i++) {
								JSONObject jo = ca.getJSONObject(i);
								// Entries lacking "keyname" or "keytype" are dropped from the
								// rewritten cache. So are entries matching both the tapped keyword
								// and keytype. An empty result is saved as "".
								if (jo.has("keyname") && jo.has("keytype")) {
									if ((!jo.getString("keyname").equals(
											nowData.getKeyword()))
											|| (!jo.getString("keytype").equals(
													nowData.getKeytype()))) {
										newarray.put(jo);
									}
								}

							}
						}
						if (newarray.length() <= 0) {
							FileCacheHelper.saveMyfocusCache("");
						} else {
							FileCacheHelper.saveMyfocusCache(newarray
									.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 2:
			changeTask();
			break;
		case 3:

			Intent intent2 = new Intent();
			intent2.setClass(getActivity(), MyFocusTabActivity.class);
			startActivity(intent2);

			break;
		}
	}

	/**
	 * Share SDK client and instance, created in onCreate and used by the share button in each post
	 * row.
	 */
	private String clientID;
	private SocialShare socialShare;

	/**
	 * Caches the child views of a post row so a recycled row is rebound without calling
	 * findViewById again.
	 */
	static class viewHolder {

		TextView numberTextView;
		ImageView todayhotweibolistgraphicIV;
		TextView weibovalueTV;
		TextView keywordsTextView;
		TextView wburltimeTV;
		NRoundAngleImageView todayhotweibolistauthorgraphIV;
		ImageView pernier0;
		ImageView pernier1;
		ImageView pernier2;
		ImageView pernier3;
		ImageView pernier4;
		ImageView pernier5;
		ImageView pernier_1;
		ImageView pernier_2;
		ImageView pernier_3;
		ImageView pernier_4;
		ImageView pernier_5;
		TextView todayhotweibolistauthorTV;
		TextView weibocontentTextView;
		ImageView trendency;
		TextView otherauthors;
		RelativeLayout listview_item;
		TextView dividerline;
		NetworkImageView wbcontentImage;
		RelativeLayout relativeLayout;
		TextView trendencyNum;
		ImageButton shareButton;
		RelativeLayout wbcontent_Layout;
		TextView space;
		TextView devidercontent;
		TextView  blow_headimage;
		RelativeLayout emotionLayout;
	}

	/**
	 * Caches the title and menu views of a section header row.
	 */
	static class viewHolder2 {

		TextView title;
		ImageView menu;
	}

	public interface IOnShareListener {
		void onShare(ShareContent shareContent);
	}

	/**
	 * Selection state passed from a header tap to onItemClicked. It is overwritten on each tap.
	 */
	class NowData {

		String keyword;
		int focustype;
		String keytype;

		public String getKeytype() {
			return keytype;
		}

		public void setKeytype(String keytype) {
			this.keytype = keytype;
		}

		public String getKeyword() {
			return keyword;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		public int getFocustype() {
			return focustype;
		}

		public void setFocustype(int focustype) {
			this.focustype = focustype;
		}

	}

	/**
	 * Shared by both requests. It first ends the refresh UI so a new request can start, then picks
	 * a toast. When the message contains a JSON object after its first character, the text from
	 * the first "{" to the first "}" is parsed and its "retcode" decides the toast; unknown codes
	 * show nothing.
	 */
	private Response.ErrorListener MyErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {

			refreshCompleted();

			onload();

			if ((error != null) && (error.getMessage() != null)) {
				
				String errormessage = error.getMessage();
				
				Log.d("失败信息：", errormessage);
				
				if(errormessage.indexOf("{")>0){
				
					try {
							// Only a flat object can be parsed this way: a nested "}" ends the
							// substring early, the parse throws and the error is only logged, with
							// no toast.
							JSONObject jo = new JSONObject(errormessage.substring(
								errormessage.indexOf("{"),
								errormessage.indexOf("}") + 1));
						if (jo != null) {
							int errorcode = jo.getInt("retcode");
							
							switch (errorcode) {
							case -100:
								new MyToast(getActivity()).showToast("暂无数据", 1000);
								break;
	
							case -93:
								new MyToast(getActivity()).showToast("服务器错误,请稍后重试", 1000);
								break;
	
							case -71:
								new MyToast(getActivity()).showToast("暂无数据", 1000);
								break;
	
							case 504:
								new MyToast(getActivity())
										.showToast("网络连接错误，请稍后重试", 1000);
								break;
	
							default:
								break;
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
	
					new MyToast(getActivity()).showToast("获取数据失败", 1000);
				}
			} else {
				new MyToast(getActivity()).showToast("获取数据失败", 1000);
			}
		}
	};
}
