/*
 * Shows one of two ranked lists of posts, chosen by the "tag" argument (7501 or 7502), and keeps
 * it current through Volley requests. On creation it reads shared display settings from the host
 * pager's tag map. It shows any cached JSON from external storage right away, then fetches fresh
 * JSON. Each response is saved to the cache, parsed by an initialize method into a list of
 * HashMaps, and wrapped in the inner WeiboListviewAdapter. For 7502, a date bar lets the user step
 * or pick a day, which requests that day again, and pull-up paging appends further pages. Every
 * request carries the tag "NewweiboFragment", so stopTask can cancel all of them on pause, and
 * share results reach the UI through a Handler that shows toasts.
 */
package com.calbedor.weibo.fragment;

import android.app.DatePickerDialog;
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.calbedor.weibo.R;
import com.calbedor.weibo.WBContentActivity;
import com.calbedor.weibo.imagecache.ImageLoader;
import com.calbedor.weibo.imagecache.Utils;
import com.calbedor.weibo.imagecache.volley.ImageCacheManager;
import com.calbedor.weibo.ui.Length;
import com.calbedor.weibo.ui.MyToast;
import com.calbedor.weibo.ui.NRoundAngleImageView;
import com.calbedor.weibo.ui.XListView;
import com.calbedor.weibo.util.ChangeDate;
import com.calbedor.weibo.util.DataTransferManager;
import com.calbedor.weibo.util.FileCacheHelper;
import com.calbedor.weibo.util.FileHelper;
import com.calbedor.weibo.util.JsonUtil;
import com.calbedor.weibo.util.MyUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The XListView listener makes pull-down call onRefresh and pull-up call onLoadMore, while the
 * click listener serves the date bar buttons.
 */
public class NewweiboFragment extends MyBaseFragment implements
		View.OnClickListener, XListView.IXListViewListener {
	/** 7501所需的 Adapter **/
	private WeiboListviewAdapter adapter_7501;
	/** 7502所需的 Adapter **/
	private WeiboListviewAdapter adapter_7502;
	/** 7501缓存 **/
	private File cache7501;
	/** 7502缓存 **/
	private File cache7502;
	/** listview 控件 **/
	private XListView mListview;
	/** 分享用的 client id **/
	private String clientID = "";
	/** 分享的控制类 **/
	private SocialShare socialShare;
	/** 应用 Context **/
	private Context mcontext;

	/** Calendar**/
	private Calendar calendar = Calendar.getInstance();
	/** DatePickerDialog**/
	private DatePickerDialog datePickerDialog;
	/** 获取所选日期**/
	private String selectedDate;
	/** 今日日期**/
	private String todayDate;
	/** 今日日期的格式化**/
	private SimpleDateFormat simpleDateFormat;
	/** TV**/
	private TextView datepicker;
	/**
	 * Made visible only for tag 7502, in onCreateView and onResume, since only that list depends
	 * on a date.
	 */
	private RelativeLayout datepicker_layout;
	/** IV**/
	private ImageView selectdate,preday,nextday;
	/**
	 * The refresh icon and its progress bar are looked up in the activity's layout, not in this
	 * fragment's, so they are shared with the host screen; showRefreshing and refreshCompleted
	 * swap their visibility.
	 */
	private ImageView refresh;
	/** 刷新进度条**/
	private ProgressBar refreshProgress;
	/** 点击分享时候的显示toast的handler**/
	private Handler handler;
	/** 页面共享的设置信息**/
	private HashMap<String, Object> infos;
	/** SDcard状态判断**/
	private Boolean isSDcardReady;
	/** 时间间隔**/
	private long gaptime;
	/** 热榜7502用的 ArrayList**/
	private ArrayList<HashMap<String, Object>> hoteventArrayList = new ArrayList<HashMap<String, Object>>();
	/** 热榜7501用的ArrayList**/
	private ArrayList<HashMap<String, Object>> todayWeiboArrayList = new ArrayList<HashMap<String, Object>>();
	/** 热榜7502响应东西**/
	private String responseKeyWords = "";
	/** 热榜7501响应所获取东西**/
	private String responseWeibo = "";
	/** 是否有无图设置**/
	private Boolean NO_HEAD_IMAGE = false;
	/**
	 * Both image flags are reread from the pager's map in onCreate and onResume. getView hides
	 * avatars or post images while they are true, and toXilan passes them on to the next screen.
	 */
	private Boolean NO_WEIBO_IMAGE = false;
	/**
	 * Checked by onRefresh, onLoadMore and runTask before they queue a request; refreshCompleted
	 * and onload set it back to true.
	 */
	private boolean isLoadingFinish = true;
	// true 为下拉刷新，false 为上拉加载
	private boolean isRefresh = true;
	/**
	 * Next page number for 7502 paging. The first-page request sends no pagecode, so the counter
	 * is reset to 2 after every first-page load and goes up by one after each appended page.
	 */
	private int pagecodeofTodayhot = 2;
	/** 一个JsonUtil**/
	private JsonUtil jsonUtil = new JsonUtil();
	/** 初始化需要的数据，tag**/
	private int tag;
	/**
	 * Used to switch activities and to map trend and temperature numbers to drawables in getView.
	 */
	private MyUtil myUtil = new MyUtil();
	/** 整个所需要的数据**/
	private String theWholeData;
	/**
	 * Filled from the optional "createdbypush" entry; when true, every 7501 response scrolls the
	 * list toward position 3.
	 */
	private boolean createdByPush = false;

	/** 请求失败的监听 **/
	private Response.ErrorListener MyErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Resets the refresh icon and closes the XListView header and footer first, so the UI
			// leaves its loading state whatever the error turns out to be.
			refreshCompleted();
			onload();
			if (error != null && error.getMessage() != null) {
				String errormessage = error.getMessage();
				Log.d("失败信息：", errormessage);
				// The error text is expected to carry a JSON object. The text from the first '{'
				// through the first '}' is parsed and its retcode picks a toast; e.g. a message
				// ending in {"retcode":-100} shows the no-data toast. Other retcodes show nothing,
				// and a JSONException is only printed.
				if (errormessage.indexOf("{") >= 0) {
					try {
						JSONObject jo = new JSONObject(errormessage.substring(
								errormessage.indexOf("{"),
								errormessage.indexOf("}") + 1));
						int retcode = jo.getInt("retcode");
						switch (retcode) {
						case -100:
							new MyToast(getActivity()).showToast("暂无数据", 1000);
							break;
						case -93:
							new MyToast(getActivity()).showToast(
									"服务器错误,请稍后重试", 1000);
							break;
						case -71:
							new MyToast(getActivity()).showToast("暂无数据", 1000);
							break;
						case 504:
							new MyToast(getActivity()).showToast(
									"网络连接错误，请稍后重试", 1000);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					new MyToast(getActivity()).showToast("获取数据失败", 1000);
				}
			} else {
				new MyToast(getActivity()).showToast("获取数据失败", 1000);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Everything here goes through getActivity(), so the fragment must be attached, and the
		// host layout must already hold the refresh views and R.id.pager with a HashMap tag
		// containing the image flags.
		clientID = SocialConfig.getInstance(getActivity()).getClientId(
				MediaType.BAIDU);
		socialShare = SocialShare.getInstance(getActivity(), clientID);
		isSDcardReady = Utils.isSDReady();
		refreshProgress = (ProgressBar)getActivity().findViewById(R.id.public_refreshing);
		refresh = (ImageView)getActivity().findViewById(R.id.public_refresh_new);
		// Built once, opening on today's date; a confirmed pick goes to dateListener.
		datePickerDialog = new DatePickerDialog(getActivity(), dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		//无图设置
		infos = (HashMap<String, Object>) getActivity().findViewById(R.id.pager).getTag();
		NO_HEAD_IMAGE =  (Boolean) infos.get("no_head_img");
		NO_WEIBO_IMAGE = (Boolean) infos.get("no_weibo_img");
		//调出此页面的方式
		if(infos.containsKey("createdbypush")){
			// The key is optional; when it is absent, createdByPush stays false.
			createdByPush = (Boolean)infos.get("createdbypush");
		}
		//获取数据
		Bundle mBundle = getArguments();
		//获取tag值，标识 7501 或 7502
		tag = mBundle.getInt("tag");
		//日期
		simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
		// The zero-padded year.month.day text, the same form the date bar shows and the request
		// URLs send.
		todayDate = simpleDateFormat.format(new Date());
		// Starts equal to today; the date controls update it together with the date bar text.
		selectedDate = todayDate;
		//获取整个所需要的数据
		theWholeData = mBundle.getString("result");
		//分享结果提示
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// what 0 means the share succeeded and 1 means it failed, the codes posted by the
				// share callback in getView. The Handler is created in onCreate, so the toasts run
				// on that thread.
				switch (msg.what) {
				case 0:
					new MyToast(getActivity()).showToast("分享成功", 1000);
					break;
				case 1:
					new MyToast(getActivity()).showToast("分享失败，请稍后重试",
							1000);
					break;
				}
			}
		};
		// The application context is what the adapters pass to their ImageLoader.
		mcontext = getActivity().getApplicationContext();
		super.onCreate(savedInstanceState);
	}

	private View mainView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.listview4weibo, container, false);
		//listview
		mListview = (XListView) mainView
				.findViewById(R.id.fragment_listview4weibo);
		// Pull-up is enabled for both tags, but for 7501 onLoadMore only reports that there is
		// nothing more.
		mListview.setPullLoadEnable(true);
		mListview.setXListViewListener(this);
		mListview.setSelected(true);
		
		// RelativeLayout
		datepicker_layout = (RelativeLayout) mainView
				.findViewById(R.id.datepickerlayout_new);
		// TextView
		datepicker = (TextView) mainView.findViewById(R.id.datepicker_new);
		//显示日期
		datepicker.setText(todayDate);
		//ImageView
		selectdate = (ImageView) mainView.findViewById(R.id.selectdate);
		//设置监听事件
		datepicker.setOnClickListener(this);
		selectdate.setOnClickListener(this);
		// 日期选择
		// 向前按钮
		preday = (ImageView) mainView.findViewById(R.id.preday_new);
		// 向后按钮
		nextday = (ImageView) mainView.findViewById(R.id.nextday_new);
		//设置监听事件
		preday.setOnClickListener(this);
		nextday.setOnClickListener(this);
		
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 7502 rows always open the keyword list. 7501 rows open it only when they carry
				// an "id" and otherwise open the post itself through its link.
				if (tag == 7502) {
					// 获取点击item的实例
					HashMap<String, Object> hashMap = (HashMap<String, Object>) parent
							.getItemAtPosition(position);
					// 跳转到listview 2
					toXilan(position, hashMap);
				} else if (tag == 7501) {
					// 获取点击item的实例
					HashMap<String, Object> hashMap = (HashMap<String, Object>) parent
							.getItemAtPosition(position);
					if (hashMap.get("id") != null) {
						toXilan(position, hashMap);
					} else {
						toWBContent(hashMap);
					}
					
				}
			}
		});
		// These files serve only the exists() checks below; their contents are read through
		// FileCacheHelper.
		cache7501 = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/TRS/focusexpress/cache/text/" + "cache7501.txt");
		cache7502 = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/TRS/focusexpress/cache/text/" + "cache7502.txt");
		// Cached JSON is shown at once, so the list is not empty while the network runs. 7501 also
		// queues a fresh request here; 7502 only shows its cache and issues no request in this
		// method.
		switch (tag) {
		case 7501:
			if (cache7501.exists()) {
				// 获取7501用的response
				responseWeibo = FileCacheHelper.readCache7501();
				// 初始化7501adapter
				initializetodayweiboAdapter(responseWeibo);
				mListview.setAdapter(adapter_7501);
			}
			runTask(7501);
			break;

		case 7502:
			datepicker_layout.setVisibility(View.VISIBLE);
			if (cache7502.exists()) {

				// 获取7502用的response
				responseKeyWords = FileCacheHelper.readCache7502();
				// 初始化adapter
				initializehoteventAdapter(responseKeyWords);
				mListview.setAdapter(adapter_7502);
			}
			break;
		}
		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the shared map because settings may have changed while paused. "modechanged"
		// must be present, since it is unboxed to a primitive boolean.
		infos = (HashMap<String, Object>) getActivity().findViewById(R.id.pager).getTag();
		//判断模式是否改变
		boolean modechanged = (Boolean)infos.get("modechanged");
		NO_HEAD_IMAGE =  (Boolean) infos.get("no_head_img");
		NO_WEIBO_IMAGE = (Boolean) infos.get("no_weibo_img");
		// On a mode change the adapter is rebuilt from the last stored response, so rows pick up
		// the new image flags; with no stored response the data is fetched instead.
		if(modechanged){
			switch(tag){
			case 7501:
				if (!MyUtil.isTextNull(responseWeibo)) {
					initializetodayweiboAdapter(responseWeibo);
					mListview.setAdapter(adapter_7501);
				}else{
					runTask(tag);
				}
				break;
			case 7502:
				datepicker_layout.setVisibility(View.VISIBLE);
				if (!MyUtil.isTextNull(responseKeyWords)) {
					initializehoteventAdapter(responseKeyWords);
					mListview.setAdapter(adapter_7502);
					// The list is back to its first page, so paging must start again at page 2.
					pagecodeofTodayhot = 2;
				}else{
					runTask(tag);
				}
				break;
			}
		}
	}

	@Override
	public void onPause() {
		// Cancels every request tagged for this fragment, so no response reaches the views after
		// the pause.
		stopTask();
		super.onPause();
	}

	// 7501adapter初始化
	public void initializetodayweiboAdapter(String responseweibo) {
		// The adapter keeps this same list object, not a copy, so clearing it here also empties
		// the adapter that is currently set.
		if (todayWeiboArrayList.size() != 0) {
			todayWeiboArrayList.clear();
		}
		try {
			JSONArray jArray = new JSONArray(responseweibo);
			if (jArray != null && jArray.length() > 0) {
                HashMap<String, Object> map1 = new HashMap<String, Object>();
                map1.put("left", "今日热点");
				int size = (jArray.length() - 1);
				JSONObject joo = jArray.getJSONObject(size);
				// 关键词
				if (joo.has("keywords")) {
					map1.put("mu", joo.getString("keywords"));
				}
				if (joo.has("ordershow")) {
					map1.put("ordershow", joo.getString("ordershow"));
				}
				if (joo.has("id")) {
					map1.put("id", joo.getInt("id") + "");
				}
				// 温度
				if (joo.has("temperature")) {
					map1.put("temperature", joo.getInt("temperature"));
				}
				// 微博内容
				if (joo.has("wbcontent")) {
					map1.put("md", joo.get("wbcontent"));
				}
				if (joo.has("wburltime")) {
					map1.put("wburltime", joo.get("wburltime"));
				}
				// wburlname
				if (joo.has("wburlname")) {
					map1.put("wburlname", joo.get("wburlname"));
				}
				// 微博作者
				if (joo.has("wbauthor")) {
					map1.put("wbauthor", joo.getString("wbauthor"));
				}
				// 作者头像链接地址
				if (joo.has("wbimagehead")) {
					map1.put("wbimagehead", joo.get("wbimagehead").toString());
				}
				// 升降趋势
				if (joo.has("trendency")) {
					map1.put("trendency", joo.get("trendency"));
				}
				if (joo.has("wbimageurl")) {
					map1.put("wbimageurl", joo.getString("wbimageurl"));
				}
				// 上升下将数
				if (joo.has("wbplusminus")) {
					map1.put("wbplusminus", joo.getInt("wbplusminus"));
				}
				todayWeiboArrayList.add(map1);

				Date currentDate = new Date();
				int currentHour = currentDate.getHours();
				int theSize = (jArray.length() - 1);
				// The loop stops one short of the end because the last element was already added
				// as the header row.
				for (int i = 0; i < theSize; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject jo = jArray.getJSONObject(i);
					// 序号
					if (jo.has("ordershow")) {
						map.put("ordershow", jo.getString("ordershow"));
					}
					// 作者
					if (jo.has("wbauthor")) {
						map.put("wbauthor", jo.getString("wbauthor"));
					}
					// 升降趋势
					if (jo.has("trendency")) {
						map.put("trendency", jo.get("trendency"));
					}
					// 头像
					if (jo.has("wbimagehead")) {
						map.put("wbimagehead", jo.get("wbimagehead").toString());
					}
					// 关键词
					if (jo.has("keywords")) {
						map.put("mu", jo.getString("keywords"));
					}

					// 热点id号
					if (jo.has("id")) {
						map.put("id", jo.getInt("id") + "");
					}

					// 温度
					if (jo.has("temperature")) {
						map.put("temperature", jo.getInt("temperature"));
					}
					// 微博内容
					if (jo.has("wbcontent")) {
						map.put("md", jo.get("wbcontent"));
					}
					if (jo.has("wburltime")) {
						map.put("wburltime", jo.get("wburltime"));
					}
					// wburlname
					if (jo.has("wburlname")) {
						map.put("wburlname", jo.get("wburlname"));
					}
					if (jo.has("wbimageurl")) {
						map.put("wbimageurl", jo.getString("wbimageurl"));
					}
					// 上升下将数
					if (jo.has("wbplusminus")) {
						map.put("wbplusminus", jo.getInt("wbplusminus"));
					}
					todayWeiboArrayList.add(map);
				}
				adapter_7501 = new WeiboListviewAdapter(mcontext,
						todayWeiboArrayList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 热榜7502adapter初始化
	public void initializehoteventAdapter(String responseHotevent) {

		// Parses a 7502 JSON array into hoteventArrayList in server order, labelling rows "No.1",
		// "No.2" and so on. It uses the same shared-list ownership and key renames as the 7501
		// builder. Here wburltime is read as a long and trendency as an Integer, the types getView
		// and toXilan cast them to.
		if (hoteventArrayList.size() != 0) {
			hoteventArrayList.clear();
		}
		try {
			// Null or empty input skips parsing, which leaves the list empty and adapter_7502 as
			// it was.
			if (!"".equals(responseHotevent) && responseHotevent != null) {
				JSONArray jsonArray = new JSONArray(responseHotevent);
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = jsonArray.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("left", "No." + (i + 1));
						if (jo.has("keywords")) {
							map.put("mu", jo.getString("keywords"));
						}
						if (jo.has("ordershow")) {
							map.put("ordershow", jo.getString("ordershow"));
						}
						// 右
						if (jo.has("weightvalue")) {
							long weightvaluel = Long.parseLong(jo
									.getString("weightvalue"));
							String weightvalue;
							if (weightvaluel / 10000 > 0) {
								weightvalue = String.valueOf(weightvaluel
										/ 10000)
										+ "."
										+ ((weightvaluel % 10000) / 1000)
										+ "万";
							} else {
								weightvalue = String.valueOf(weightvaluel);
							}
							map.put("right", "");
						}
						// 头像
						if (jo.has("wbimagehead")) {
							map.put("wbimagehead", jo.getString("wbimagehead"));
						}
						if (jo.has("wbauthor")) {
							map.put("wbauthor", jo.getString("wbauthor"));
						}
						// 微博发表日期
						if (jo.has("wburltime")) {
							// Stored as a Long; getView turns it back into a Date through its
							// string form.
							map.put("wburltime", jo.getLong("wburltime"));
						}
						// 趋向
						if (jo.has("trendency")) {
							// A non-numeric trendency string throws. The catch sits outside the
							// loop, so parsing stops there and adapter_7502 is not rebuilt.
							map.put("trendency",
									Integer.parseInt(jo.getString("trendency")));
						}

						// 热点id号
						if (jo.has("id")) {
							map.put("id", jo.getInt("id") + "");
						}
						if (jo.has("wbcontent")) {
							map.put("md", jo.getString("wbcontent"));
						}

						// 温度
						if (jo.has("temperature")) {
							map.put("temperature", jo.getInt("temperature"));
						}
						if (jo.has("wburlname")) {
							map.put("wburlname", jo.getString("wburlname"));
						}
						if (jo.has("wbplusminus")) {
							map.put("wbplusminus", jo.getInt("wbplusminus"));
						}
						if (jo.has("wbimageurl")) {
							map.put("wbimageurl", jo.getString("wbimageurl"));
						}
						hoteventArrayList.add(map);
					}
					adapter_7502 = new WeiboListviewAdapter(mcontext,
							hoteventArrayList);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	// 开始刷新，先让点击图标不可见
	public void showRefreshing() {
		refresh.setVisibility(View.INVISIBLE);
		refreshProgress.setVisibility(View.VISIBLE);
	}

	// 刷新结束，让刷新图标可见，同时停止转动
	public void refreshCompleted() {
		// Also reopens the isLoadingFinish gate, so every success and error path that calls this
		// lets the next request through.
		isLoadingFinish = true;
		refresh.setVisibility(View.VISIBLE);
		refreshProgress.setVisibility(View.INVISIBLE);
	}

	// 日期选择的监听接口
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String month;
			// The picker's month is zero-based, hence +1. Month and day are zero-padded to match
			// yyyy.MM.dd; e.g. monthOfYear 2 and dayOfMonth 5 give ".03.05".
			if (monthOfYear + 1 > 9) {
				month = "" + (monthOfYear + 1);
			} else {
				month = "0" + (monthOfYear + 1);
			}
			String day;
			if (dayOfMonth > 9) {
				day = "" + dayOfMonth;
			} else {
				day = "0" + dayOfMonth;
			}
			String dateselected = year + "." + month + "." + day;
			Date currentDate = new Date();
			try {
				// The parse only validates. On a ParseException the date bar and selectedDate stay
				// unchanged and no request is made.
				simpleDateFormat.parse(dateselected);
				datepicker.setText(dateselected);
				// 获取选择的日期
				selectedDate = dateselected;
				// Only 7502 depends on the date. Pending requests are cancelled, then a first-page
				// request is queued; it reads the date bar text that was just set above.
				if (tag == 7502) {
					StopRefresh();
					isRefresh = true;
					showRefreshing();
					try {
						MyRequestManager.getRequestQueue().add(
								initHotRequest());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The date label and the calendar icon both open the picker, and the arrows move the date
		// by one day.
		switch (v.getId()) {
		// 访问关注
		case R.id.nofocusname:
			// 获取更多关系词
			myUtil.jumpToAnotherActivity(getActivity(), MyFocusTabActivity.class);
			break;

		case R.id.preday_new:
			yesterday();
			break;
		case R.id.datepicker_new:
			showDatePickerDialog();
			break;
		case R.id.selectdate:
			showDatePickerDialog();
			break;
		case R.id.nextday_new:
			tomorrow();
			break;

		}
	}

	// 前一天
	private void yesterday() {
		// The date bar text holds the current date: ChangeDate shifts it, and the result is shown,
		// stored in selectedDate, and read later by initHotRequest.
		String nowDate = (String) datepicker.getText();
		datepicker.setText(ChangeDate.preDay(nowDate));
		// 获取选择的日期
		selectedDate = ChangeDate.preDay(nowDate);
		infos = (HashMap<String, Object>) getActivity().findViewById(R.id.pager).getTag();
		// This local tag comes from the pager's map, not from the fragment's own field, so the map
		// needs a "tag" entry.
		int tag = (Integer) infos.get("tag");
		if (tag == 7502) {
			StopRefresh();
			isRefresh = true;
			showRefreshing();
			try {
				MyRequestManager.getRequestQueue().add(
						initHotRequest());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 后一天
	private void tomorrow() {
		String nowDate = (String) datepicker.getText();
		// Mirrors yesterday with ChangeDate.nextDay; this method puts no upper bound on the date.
		datepicker.setText(ChangeDate.nextDay(nowDate));
		// 获取选择的日期
		selectedDate = ChangeDate.nextDay(nowDate);
		infos = (HashMap<String, Object>) getActivity().findViewById(R.id.pager).getTag();
		int tag = (Integer) infos.get("tag");
		if (tag == 7502) {
			StopRefresh();
			isRefresh = true;
			showRefreshing();
			try {
				MyRequestManager.getRequestQueue().add(
						initHotRequest());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 选择日期对话框
	private void showDatePickerDialog() {
		datePickerDialog.show();
	}

	@Override
	public void onRefresh() {
		// Marks this as a pull-down and shows the spinner. If a load is still marked unfinished,
		// onload only closes the pull header.
		isRefresh = true;
		showRefreshing();
		infos = (HashMap<String, Object>) getActivity().findViewById(R.id.pager).getTag();
		// As in the date handlers, the tag is read from the pager's map.
		int tag = (Integer) infos.get("tag");
		//判断是否刷新结束
		if (isLoadingFinish) {
			switch (tag) {
			case 7501:
				try {
					MyRequestManager.getRequestQueue().add(
							initWeiboRequest());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 7502:
				try {
					MyRequestManager.getRequestQueue().add(
							initHotRequest());

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		} else {
			onload();
		}

	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		//判断是否刷新结束
		if (isLoadingFinish) {
			// 7501没有上拉加载更多,如果是7501则不需要操作
			if (tag == 7501) {
				// 7501 has no paging, so the footer is closed and a no-more toast is shown.
				onload();
				new MyToast(getActivity()).showToast("没有更多了", 1000);
			} else {
				try {
					// Requests page pagecodeofTodayhot; the counter only moves once that response
					// has been handled.
					showRefreshing();
					MyRequestManager.getRequestQueue().add(
							initMoreHotRequest());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			onload();
		}

	}

	@Override
	public void onload() {
		// Closes both the XListView header and footer. Every response and error path calls this
		// together with refreshCompleted.
		isLoadingFinish = true;
		mListview.stopLoadMore();
		mListview.stopRefresh();
	}

	@Override
	public String getRefreshTime() {
		// Stays null for any tag other than 7501 or 7502.
		String lastfreshtime = null;
		switch (tag) {
		case 7501:
			lastfreshtime = FileHelper.getLastRefreshTime(7501, "",
					0);
			break;

		case 7502:
			lastfreshtime = FileHelper.getLastRefreshTime(
					7502, "", 0);
			break;

		}
		return lastfreshtime;

	}

	// 跳转
	public void toXilan(int position, HashMap<String, Object> hashMap) {

		// Packs the row for HotWeiboListActivity: ordershow goes out as "left", mu as "keywords"
		// and id as "eventid". date is always empty and medumValue is fixed at 11. temperature and
		// trendency are cast to Integer, so rows must store them that way.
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
			bundle.putInt("trendency", (Integer) hashMap.get("trendency"));
		}
		bundle.putInt("medumValue", 11);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);

	}
	
	public void toWBContent(HashMap<String, Object> hashmap){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// A row without a link does nothing. A link that contains weibo.com after its first
		// character is pointed at m.weibo.cn before WBContentActivity opens it.
		if(hashmap.get("wburlname") != null){
			String wburl = hashmap.get("wburlname").toString();
			if(wburl.indexOf("weibo.com")>0){
				wburl = wburl.replace("weibo.com", "m.weibo.cn");
			}
			bundle.putString("wburl", wburl);
			intent.putExtras(bundle);
			intent.setClass(getActivity(), WBContentActivity.class);
			getActivity().startActivity(intent);
		}
	}

	public static interface IOnShareListener {
		public void onShare(ShareContent shareContent);
	}

	public void stopTask() {
		// Resets the UI first, then cancels every queued request with the shared tag; a failure
		// from the request manager is only printed.
		refreshCompleted();
		try {
			MyRequestManager.getRequestQueue().cancelAll("NewweiboFragment");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void runTask(int tag) {
		// Used on first show and after a mode change. Unlike onRefresh, it takes the tag passed in
		// and is gated the same way.
		if (isLoadingFinish) {
			isRefresh = true;
			showRefreshing();
			switch (tag) {
			case 7501:

				try {
					MyRequestManager.getRequestQueue().add(
							initWeiboRequest());
				} catch (Exception e) {
					e.printStackTrace();

				}
				break;

			case 7502:
				try {
					MyRequestManager.getRequestQueue().add(
							initHotRequest());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			}
		} else {
			onload();
		}

	}

	// 获取实际的px
	private int getPX(int dip) {
		Length length = new Length();
		return length.dip2px(getActivity(), dip);
	}

	@Override
	public void Refresh(int tag) {
		// Outside refresh calls go through runTask, so they obey the same isLoadingFinish gate.
		runTask(tag);
	}

	@Override
	public void StopRefresh() {
		// The same cancellation as onPause.
		stopTask();
	}

	/**
	 * Works on the list it is given, so items appended by addNewsItem or cleared by the parsers
	 * show in the list after notifyDataSetChanged or a new setAdapter.
	 */
	class WeiboListviewAdapter extends BaseAdapter {
		Handler mHandler;
		/**
		 * 数据源
		 */
		List<HashMap<String, Object>> listItems;

		private ArrayList<String> mList = new ArrayList<String>();

		ImageLoader mLoader;

		public WeiboListviewAdapter(Context context,
				List<HashMap<String, Object>> listitems) {
			mLoader = new ImageLoader(context);
			this.listItems = listitems;
			for (int i = 0; i < listitems.size(); i++) {
				String wbimagehead = "";
				if (listitems.get(i).get("wbimagehead") != null) {
					wbimagehead = (String) listitems.get(i).get("wbimagehead");
				}
				mList.add(wbimagehead);
			}
		}

		public void addNewsItem(HashMap<String, Object> listitem) {
			// Appends without notifying; the paging callback calls notifyDataSetChanged once,
			// after the whole page.
			listItems.add(listitem);
		}

		public int getCount() {
			return listItems.size();
		}

		public Object getItem(int position) {
			return listItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"MM月dd日 HH:mm");
			viewHolder vHolder;
			// Collects this row's share data: slot 0 keyword title, 1 link, 2 large image URL, 3
			// author, 4 content. It is stored on the share button and read back by its listener.
			String[] tags = new String[5];
			// Holder pattern: views are looked up once per inflated row and cached in the row's
			// tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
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
				// 钟表
				vHolder.wburltimeTV = (TextView) convertView
						.findViewById(R.id.wburltime_new);
				vHolder.todayhotweibolistauthorgraphIV = (NRoundAngleImageView) convertView
						.findViewById(R.id.todayhotweibolistauthorgraph_new);
				// 五个不可见的心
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
				
				// 枯心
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
				// 作者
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
				// 分割线
				vHolder.dividerline = (TextView) convertView
						.findViewById(R.id.divider_content);
				// 微博图片
				vHolder.wbcontentImage = (NetworkImageView) convertView
						.findViewById(R.id.wbcontentImage_new);
				vHolder.relativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.test_new);
				// 趋势数值
				vHolder.trendencyNum = (TextView) convertView
						.findViewById(R.id.trendencyNum);
				// 分享按钮
				vHolder.shareButton = (ImageButton) convertView
						.findViewById(R.id.shareButton);
				// 图片图标
				vHolder.wbcontent_Layout = (RelativeLayout) convertView
						.findViewById(R.id.weibocontent_Relative);
				// 第一行和第二行之间的小线
				vHolder.space = (TextView) convertView
						.findViewById(R.id.space);
				// 第二行
				vHolder.devidercontent = (TextView) convertView
						.findViewById(R.id.divider_content);
				// 第二行的图
				vHolder.blow_headimage = (TextView) convertView
						.findViewById(R.id.blow_headImage);
				// 五个心
				vHolder.emotionLayout = (RelativeLayout) convertView
						.findViewById(R.id.emotion_Layout);
				convertView.setTag(vHolder);
			} else {
				vHolder = (viewHolder) convertView.getTag();
			}

			// Recycled rows keep the previous row's visibility settings, so the elements are reset
			// to their defaults before this row's data is applied.
			vHolder.wbcontentImage.setVisibility(View.VISIBLE);
			vHolder.keywordsTextView.setVisibility(View.VISIBLE);
			vHolder.wbcontent_Layout
					.setBackgroundResource(R.drawable.wbcontent3);
			vHolder.keywordsTextView.setVisibility(View.VISIBLE);
			vHolder.trendency.setVisibility(View.VISIBLE);
			vHolder.trendencyNum.setVisibility(View.VISIBLE);

			vHolder.weibovalueTV.setVisibility(View.VISIBLE);
			vHolder.dividerline.setVisibility(View.VISIBLE);
			vHolder.todayhotweibolistgraphicIV.setVisibility(View.VISIBLE);
			vHolder.numberTextView.setVisibility(View.VISIBLE);

			vHolder.weibocontentTextView.setPadding(0, 1, 0, 0);
			vHolder.devidercontent.setVisibility(View.VISIBLE);
			vHolder.space.setVisibility(View.GONE);

			// The avatar URL is kept in the view's tag and loaded through the shared Volley image
			// loader, with nographic shown until it arrives. With NO_HEAD_IMAGE set, the avatar
			// column is removed and the number is aligned left.
			if (!NO_HEAD_IMAGE) {
				vHolder.blow_headimage.setVisibility(View.VISIBLE);
				if (listItems.get(position).get("wbimagehead") != null) {
					vHolder.todayhotweibolistauthorgraphIV
							.setVisibility(View.VISIBLE);
					String wbimagehead = listItems.get(position)
							.get("wbimagehead").toString();

					vHolder.todayhotweibolistauthorgraphIV.setTag(wbimagehead);
					vHolder.todayhotweibolistauthorgraphIV
							.setDefaultImageResId(R.drawable.nographic);
					vHolder.todayhotweibolistauthorgraphIV
							.setImageUrl(
									vHolder.todayhotweibolistauthorgraphIV
											.getTag().toString(),
									ImageCacheManager.getInstance()
											.getImageLoader());

				} else {
					// A row without an avatar URL shows the placeholder.
					vHolder.todayhotweibolistauthorgraphIV
							.setImageResource(R.drawable.nographic);
				}
			} else {
				vHolder.todayhotweibolistauthorgraphIV.setVisibility(View.GONE);
				vHolder.blow_headimage.setVisibility(View.GONE);
				vHolder.numberTextView.setGravity(Gravity.LEFT);
			}

			if (!NO_WEIBO_IMAGE) {
				if (listItems.get(position).get("wbimageurl") != null) {
					String wbimageurl = listItems.get(position)
							.get("wbimageurl").toString();
					vHolder.wbcontentImage.setTag(wbimageurl);
					vHolder.wbcontentImage.setVisibility(View.VISIBLE);
					vHolder.wbcontentImage
							.setDefaultImageResId(R.drawable.news_default_small);
					vHolder.wbcontentImage
							.setImageUrl(vHolder.wbcontentImage.getTag()
									.toString(), ImageCacheManager
									.getInstance().getImageLoader());
					vHolder.wbcontentImage
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									// The full-size view receives the view's tag, which is the URL
									// set above.
									intent.putExtra("wbimageurl_large",
											v.getTag().toString());
									intent.setClass(getActivity(),
											BigImageActivity.class);
									startActivity(intent);

								}

							});
					// Sharing uses the large variant: "thumbnail" in the URL is replaced by
					// "large".
					tags[2] = wbimageurl.replace("thumbnail", "large");
				} else {
					tags[2] = "";
					vHolder.wbcontentImage.setVisibility(View.GONE);
				}
			} else {
				tags[2] = "";
				vHolder.wbcontentImage.setVisibility(View.GONE);
			}

			if (listItems.get(position).get("ordershow") != null) {
				// ordershow goes through Html.fromHtml, so any markup in it is rendered, not shown
				// as text.
				CharSequence s = Html.fromHtml(listItems.get(position)
						.get("ordershow").toString());
				vHolder.numberTextView.setText(s);
			} else {
				vHolder.numberTextView.setText("");
			}

			vHolder.weibovalueTV.setText("热度");

			// Trend percentage: a negative value is shown as its absolute value in green, a
			// positive one in orange-red; e.g. -12 shows "12%" in rgb(104,169,1), and 7 shows "7%"
			// in rgb(254,78,0).
			if (listItems.get(position).get("trendency") != null) {
				int trendencyNum = (Integer) listItems.get(position).get(
						"trendency");
				if (trendencyNum < 0) {
					trendencyNum = trendencyNum * -1;
					vHolder.trendencyNum.setTextColor(Color.rgb(104, 169, 1));
					vHolder.trendencyNum.setText(String.valueOf(trendencyNum)
							+ "%");
				} else if (trendencyNum > 0) {
					vHolder.trendencyNum.setTextColor(Color.rgb(254, 78, 0));
					vHolder.trendencyNum.setText(String.valueOf(trendencyNum)
							+ "%");
				}
			}

			if (listItems.get(position).get("trendency") != null) {
				int trendencyNum = (Integer) listItems.get(position).get(
						"trendency");
				// Zero shows a blank image; any other value gets the drawable chosen by
				// MyUtil.selectTrendency.
				if (trendencyNum == 0) {
					vHolder.trendency.setImageResource(R.drawable.blank);
				} else
					vHolder.trendency.setImageResource(myUtil
							.selectTrendency(trendencyNum));
			}
			// The temperature number picks the thermometer drawable through
			// MyUtil.selectThermometer.
			if (listItems.get(position).get("temperature") != null) {
				int temperature = (Integer) listItems.get(position).get(
						"temperature");
				vHolder.todayhotweibolistgraphicIV.setImageResource(myUtil
						.selectThermometer(temperature));
			}
			if (listItems.get(position).get("wbauthor") != null) {
				String wbauthor = listItems.get(position).get("wbauthor")
						.toString();
				tags[3] = wbauthor;
				vHolder.todayhotweibolistauthorTV.setVisibility(View.VISIBLE);
				vHolder.todayhotweibolistauthorTV.setText(wbauthor);
			} else {
				tags[3] = "";
				vHolder.todayhotweibolistauthorTV.setVisibility(View.GONE);
			}

			// wburltime is epoch milliseconds. Posts from before the first day of the current year
			// show the year as yyyy-MM-dd HH:mm; later ones show only month, day and time. If
			// parsing fails, the label stays empty but visible.
			if (listItems.get(position).get("wburltime") != null) {
				String wburltime = "";
				try {
					// Date.getYear counts from 1900, so adding 1900 gives the calendar year.
					String currentyear = String.valueOf(new Date().getYear() + 1900);
					SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
					Date yearfirstDateFormat= format.parse(currentyear+"-01-01");
					String wburltimestr = listItems.get(position).get("wburltime").toString();
					long time = new Long(wburltimestr);
		            Date date = new Date(time);
		            if(date.before(yearfirstDateFormat)){
		            	wburltime = (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(date);
		            }else{
		            	wburltime = (new SimpleDateFormat("MM月dd日 HH:mm")).format(date);
		            }
				} catch (Exception e) {
					e.printStackTrace();
				}
				vHolder.wburltimeTV.setVisibility(View.VISIBLE);
				vHolder.wburltimeTV.setText(wburltime);

			} else {
				vHolder.wburltimeTV.setVisibility(View.GONE);
			}
			if (listItems.get(position).get("wburlname") != null) {
				tags[1] = listItems.get(position).get("wburlname").toString();
			} else {
				tags[1] = "";
			}
			if (listItems.get(position).get("md") != null) {
				// Content text and its share copy both come from "md"; the text is set only for
				// the two known tags.
				if (tag == 7501) {
					String wbcontent = (String) listItems.get(position).get(
							"md");
					vHolder.weibocontentTextView.setText(wbcontent);
					tags[4] = wbcontent;
				} else if (tag == 7502) {
					String wbcontent = (String) listItems.get(position).get(
							"md");
					vHolder.weibocontentTextView.setText(wbcontent);
					tags[4] = wbcontent;
				}
			} else {
				tags[4] = "";
				vHolder.weibocontentTextView.setText("");
			}
			/** 关键词 **/
			if (listItems.get(position).get("mu") != null) {
				String keywords = listItems.get(position).get("mu").toString();
				tags[0] = keywords;
				// Highlighting applies only when tag is 7506: the row's "colorword" is coloured
				// red inside the keyword text.
				if (tag == 7506) {
					// 创建一个 SpannableString对象
					SpannableString ss = new SpannableString(keywords);
					String colorword = "";
					if (listItems.get(position).get("colorword") != null) {
						colorword = listItems.get(position).get("colorword")
								.toString();
					}
					Utils.highlightKeywords(ss, colorword, Color.RED, 0);
					vHolder.keywordsTextView.setText(ss);
				} else {
					vHolder.keywordsTextView.setText(keywords);
				}
			} else {
				// Without a keyword, the share title falls back to a fixed default string.
				tags[0] = "分享内容";
				vHolder.keywordsTextView.setText("");
			}
			vHolder.keywordsTextView.setSelected(true);
			// Set after all five slots are filled; the listener reads them when the button is
			// clicked.
			vHolder.shareButton.setTag(tags);
			// 上升下将数
			if (listItems.get(position).get("wbplusminus") != null) {
				vHolder.emotionLayout.setVisibility(View.VISIBLE);
				int emotion = (Integer) listItems.get(position).get("wbplusminus");
				vHolder.pernier0.setVisibility(View.INVISIBLE);
				vHolder.pernier1.setVisibility(View.INVISIBLE);
				vHolder.pernier2.setVisibility(View.INVISIBLE);
				vHolder.pernier3.setVisibility(View.INVISIBLE);
				vHolder.pernier4.setVisibility(View.INVISIBLE);
				vHolder.pernier5.setVisibility(View.INVISIBLE);
				// 枯心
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

				// 枯心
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
				}
			}else{
				vHolder.emotionLayout.setVisibility(View.GONE);
			}

			/** 分享的监听 **/
			vHolder.shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 分享的内容
					String[] tag = (String[]) v.getTag();
					ShareContent shareContent = new ShareContent();
					String content = "";
					if (!tag[3].equals("")) {
						content = content + tag[3];
					}
					if (!tag[4].equals("")) {
						content = content + " " + tag[4];
					}

					shareContent.setTitle(tag[0]);
					if (!tag[1].equals("")) {
						// "m." is inserted before weibo.com, then weibo.com becomes weibo.cn, so
						// the host weibo.com ends up as m.weibo.cn. The array is changed in place,
						// and the new link no longer contains weibo.com, so later clicks leave it
						// as it is.
						if (tag[1].indexOf("weibo.com") > 0) {
							StringBuffer wburlsb = new StringBuffer(tag[1]);
							wburlsb.insert(tag[1].indexOf("weibo.com"),
									"m.");
							tag[1] = wburlsb.toString().replace("weibo.com",
									"weibo.cn");
						}
						shareContent.setLinkUrl(tag[1]);
					}
					if (!tag[2].equals("")) {
						// Only rows that have a post image share one; the URL is the large variant
						// from slot 2.
						shareContent.setImageUri(Uri.parse(tag[2]));
					}
					content = content + "(来自@焦点快报)";

					shareContent.setContent(content);
					// 回调
					IBaiduListener ibdl = new IBaiduListener() {

						@Override
						public void onComplete(JSONObject result) {
							// Only a JSONObject completion counts as success, and onError as
							// failure; the other callbacks do nothing, so a cancelled share shows
							// no toast. Results go through handler, so the toasts run on its
							// thread.
							Message msg = handler.obtainMessage(0);
							msg.sendToTarget();
						}

						@Override
						public void onComplete(JSONArray response) {

						}

						@Override
						public void onComplete() {

						}

						@Override
						public void onError(BaiduException exception) {
							Message msg = handler.obtainMessage(1);
							msg.sendToTarget();
						}

						@Override
						public void onCancel() {

						}
					};
					try {
						// Skipped while the activity is finishing, so the share panel is not
						// opened on a closing window; exceptions from the share call are only
						// printed.
						if(!getActivity().isFinishing()){
							socialShare.show(mainView, shareContent,
									SocialShare.UIWidgetStyle.DEFAULT, ibdl);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});

			return convertView;
		}
	}

	/**
	 * A static holder, so it keeps no reference to the fragment; dividerline and devidercontent
	 * both point at R.id.divider_content.
	 */
	static class viewHolder {
		TextView numberTextView;
		/** 关键字在上 **/
		TextView keywordsTextView;

		/** 热度 **/
		TextView weibovalueTV;
		/** 热度图标 **/
		ImageView todayhotweibolistgraphicIV;
		/** 趋势 **/
		ImageView trendency;
		/** 头像 **/
		NRoundAngleImageView todayhotweibolistauthorgraphIV;
		/** 作者 **/
		TextView todayhotweibolistauthorTV;
		/** 微博内容 **/
		TextView weibocontentTextView;
		/** 微博时间 **/
		TextView wburltimeTV;
		/** 其他作者 **/
		TextView otherauthors;
		/** 自定义layout **/
		RelativeLayout listview_item;
		/** 微博图片 **/
		NetworkImageView wbcontentImage;
		/** 分割线 **/
		TextView dividerline;
		/** 趋势值 **/
		TextView trendencyNum;
		/** 分享 **/
		ImageButton shareButton;
		/** 分割线 **/
		TextView space;
		/** 图标 **/
		RelativeLayout wbcontent_Layout;
		/** 图标分割线 **/
		TextView devidercontent;
		/** 背景 **/
		RelativeLayout relativeLayout;
		/** 头像分割线 **/
		TextView blow_headimage;
		/** 五个心**/
		RelativeLayout emotionLayout;
		/** 五个心**/
		ImageView pernier0;
		ImageView pernier1;
		ImageView pernier2;
		ImageView pernier3;
		ImageView pernier4;
		ImageView pernier5;
		/** 五个忧桑的心**/
		ImageView pernier_1;
		ImageView pernier_2;
		ImageView pernier_3;
		ImageView pernier_4;
		ImageView pernier_5;
	}

	// 初始化7501的request
	private JsonArrayRequest initWeiboRequest() {

		// Always asks for today's date, whatever the date bar shows, and appends
		// DataTransferManager.phoneinfo to the query.
		String url = "http://api.hotnews.example/webservice.do?cmd=7501&userid=trs&date="
				+ todayDate + DataTransferManager.phoneinfo;
		JsonArrayRequest GetTodayWeibo = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// The steps run in order: UI reset, cache write, then parse and
						// setAdapter. The cache therefore holds the latest raw JSON even when
						// parsing fails.
						refreshCompleted();
						onload();
						Log.d("7501", response.toString());
						FileCacheHelper
								.saveCache7501(response.toString());
						// 初始化7501adapter
						initializetodayweiboAdapter(response.toString());
						mListview.setAdapter(adapter_7501);
						//假如是点击推送跳出，把滑动条移到第三个
						if(createdByPush){
							mListview.smoothScrollToPosition(3);
						}
						
					}
				}, MyErrorListener);
		// The shared tag lets stopTask cancel this request.
		GetTodayWeibo.setTag("NewweiboFragment");
		// The first try times out after 20000 ms. Volley then makes one retry, with the timeout
		// raised by 20000 × 1.0 to 40000 ms.
		GetTodayWeibo.setRetryPolicy(new DefaultRetryPolicy(20000,
				1,
				1.0F));
		return GetTodayWeibo;
	}

	// 初始化7502的request
	private JsonArrayRequest initHotRequest() {

		// The date parameter is the date bar text, so callers must update the bar before building
		// this request.
		String url = "http://api.hotnews.example/webservice.do?cmd=7502&userid=trs&date="
				+ datepicker.getText();
		JsonArrayRequest GetHotEvent = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						refreshCompleted();
						onload();
						Log.d("7502url",
								"http://api.hotnews.example/webservice.do?"
										+ "cmd=7502&userid=trs&date="
										+ datepicker.getText() + DataTransferManager.phoneinfo);
						Log.d("7502", response.toString());
						// pagecode设置为2，方便进行初始化
						pagecodeofTodayhot = 2;
						FileCacheHelper.saveCache7502(response
								.toString());

						initializehoteventAdapter(response.toString());
						mListview.setAdapter(adapter_7502);

					}
				}, MyErrorListener);
		GetHotEvent.setTag("NewweiboFragment");
		GetHotEvent.setRetryPolicy(new DefaultRetryPolicy(20000,
				1,
				1.0F));
		return GetHotEvent;
	}

	// 初始化7502的requestMore
	private JsonArrayRequest initMoreHotRequest() {
		// The same request with a page number; e.g. after a first-page load the counter is 2, so
		// the first pull-up asks for page 2 and a non-empty reply moves the counter to 3.
		String url = "http://api.hotnews.example/webservice.do?cmd=7502&userid=trs&date="
				+ datepicker.getText()
				+ "&pagecode="
				+ pagecodeofTodayhot;
		JsonArrayRequest GetMoreHotEvent = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						refreshCompleted();
						onload();
						Log.d("7502翻页url",
								"http://api.hotnews.example/webservice.do?"
										+ "cmd=7502&userid=trs&date="
										+ datepicker.getText() + "&pagecode="
										+ pagecodeofTodayhot);
						Log.d("7502翻页", response.toString());
						// An empty page or a missing adapter adds nothing and keeps the page
						// number, so the next pull-up asks for the same page.
						if (response != null && response.length() > 0 && adapter_7502 != null) {
							for (int i = 0; i < response.length(); i++) {
								try {
									HashMap<String, Object> item = new HashMap<String, Object>();
									JSONObject jo = response.getJSONObject(i);
									// 序号
									if (jo.has("ordershow")) {
										item.put("ordershow",
												""+ jo.getString("ordershow"));
									}
									// 关键词
									if (jo.has("keywords")) {
										item.put("mu", ""
												+ jo.getString("keywords"));
									}
									// 右
									if (jo.has("weightvalue")) {
										long weightvaluel = Long.parseLong(jo
												.getString("weightvalue"));
										String weightvalue;
										if (weightvaluel / 10000 > 0) {
											weightvalue = String
													.valueOf(weightvaluel / 10000)
													+ "."
													+ ((weightvaluel % 10000) / 1000)
													+ "万";
										} else {
											weightvalue = String
													.valueOf(weightvaluel);
										}
										item.put("right", "");
									}

									// 热点id号
									if (jo.has("id")) {
										item.put("id", jo.getInt("id") + "");
									}
									// 微博作者
									if (jo.has("wbauthor")) {
										item.put("wbauthor", jo.getString("wbauthor"));
									}
									// 微博内容
									if (jo.has("wbcontent")) {
										String wbcontent = jo
												.getString("wbcontent");
										// Double quotes are stripped from the content on this
										// paging path only.
										wbcontent = wbcontent.replaceAll("\"", "");
										item.put("md", wbcontent);
									}
									// 微博发表时间
									if (jo.has("wburltime")) {
										item.put("wburltime", Long.parseLong(jo
												.getString("wburltime")));
									}
									// 升降温
									if (jo.has("temperature")) {
										// The cast throws if the JSON value is not an Integer; the
										// per-item catch below then skips just that item.
										item.put("temperature", ((Integer) jo
												.get("temperature")).intValue());
									}
									// 升降趋势
									if (jo.has("trendency")) {
										item.put("trendency", ((Integer) jo
												.get("trendency")));

									}
									// 微博头像
									if (jo.has("wbimagehead")) {
										item.put("wbimagehead", jo.getString("wbimagehead"));
									}
									if (jo.has("wburlname")) {
										item.put("wburlname", jo.getString("wburlname"));
									}
									if (jo.has("wbimageurl")) {
										item.put("wbimageurl", jo.getString("wbimageurl"));
									}
									// 上升下将数
									if (jo.has("wbplusminus")) {
										item.put("wbplusminus", jo.getInt("wbplusminus"));
									}
									adapter_7502.addNewsItem(item);

								} catch (Exception e) {
									e.printStackTrace();
									// A bad item is skipped, and the rest of the page is still
									// appended.
									continue;
								}
							}
							// The counter moves once per non-empty page, even if every item in it
							// failed to parse.
							pagecodeofTodayhot++;
							adapter_7502.notifyDataSetChanged();
						}
					}
				}, MyErrorListener);
		GetMoreHotEvent.setTag("NewweiboFragment");
		GetMoreHotEvent.setRetryPolicy(new DefaultRetryPolicy(20000,
				1,
				1.0F));
		return GetMoreHotEvent;

	}

}
