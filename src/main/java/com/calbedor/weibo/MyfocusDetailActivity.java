/*
 * Shows a paged list of rows for one keyword, fetched as JSON arrays from a web service, with an
 * optional weather or stock header and a day picker for one column type. onCreate reads setup
 * values, builds the views and runs a first refresh. Refresh requests rebuild listItems and a new
 * DetailAdapter, while load-more requests append to the same listItems and notify the adapter.
 * Both paths share isrefreshfinish and pagecode, and every request carries one tag so a new
 * refresh or onPause can cancel them together. Tapping a row opens a topic list or a post page,
 * and each row's share button passes the row's texts to SocialShare, whose callbacks come back to
 * this activity.
 */
package com.calbedor.weibo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.calbedor.weibo.fragment.MyRequestManager;
import com.calbedor.weibo.imagecache.Utils;
import com.calbedor.weibo.imagecache.volley.ImageCacheManager;
import com.calbedor.weibo.ui.MyToast;
import com.calbedor.weibo.ui.NRoundAngleImageView;
import com.calbedor.weibo.ui.XListView;
import com.calbedor.weibo.util.ChangeDate;
import com.calbedor.weibo.util.FileCacheHelper;
import com.calbedor.weibo.util.MyUtil;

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
 * Acts as its own XListView listener for pull-to-refresh and load-more, as the click listener for
 * the header and date controls, and as the share callback passed to socialShare.show.
 */
public class MyfocusDetailActivity extends Activity implements XListView.IXListViewListener,View.OnClickListener,IBaiduListener {

	/**
	 * Built by each successful refresh, or by a load-more when none is built yet, and reused by
	 * load-more. It reads listItems directly.
	 */
	private DetailAdapter adapter7506;
	private XListView mlistview;//显示内容的控件
	private ImageView back,logo;//返回键和logo可以返回上一页面
	private ImageView refresh;//刷新键，点击刷新当前页面
	private TextView datepicker;	//选中的日期，点击选择日期
	private ImageView selectdate,preday,nextday;     //选择日期的键，往上一天键，往下一天键
	private ProgressBar refreshProgress;

	private String keyword;//栏目标签名
	private boolean isrefresh=true; //区分刷新和加载更多的标志，刷新值为true，加载为false
	/**
	 * Set false by runTask and runGetMoreTask; only refreshCompleted sets it back to true.
	 */
	private boolean isrefreshfinish=true; //确定本次刷新结束标志，刷新中为false
	/**
	 * The first load-more after a refresh asks for page 2. Each successful load-more adds one,
	 * even when it returns no rows, and each successful refresh puts it back to 2.
	 */
	private int pagecode=2;//分页标记

	private MyUtil myUtil = new MyUtil();
	/**
	 * Kept in the same yyyy.MM.dd text form as todayDate, because the header requests are chosen
	 * by comparing the two strings with equals. It is also sent as the date parameter when
	 * focusType is 1.
	 */
	private String selectedDate; //选择的日期，默认是今天日期
	private String todayDate;    //今天日期
	private SimpleDateFormat simpleDateFormat;  //日期格式化

	private RelativeLayout datepicker_layout;
	/**
	 * 0 and 2 request list command 7506 without a date, and 1 requests 7507 with selectedDate.
	 * Type 1 also shows the date bar and, for today, the weather header; type 2 shows the stock
	 * header for today; 0 and 2 share the compact row style.
	 */
	private int focusType=0;  //栏目类型

	private Calendar calendar=Calendar.getInstance();
	private DatePickerDialog datePickerDialog;  //日期选择对话框

	/**
	 * When true, hides the author avatar or the post image in every row. Both come from intent
	 * extras and are false when the extra is absent.
	 */
	private Boolean NO_HEAD_IMAGE=false,NO_WEIBO_IMAGE=false;


	/**
	 * Built in prepareData from the client ID registered for MediaType.BAIDU and used by every
	 * row's share button.
	 */
	private SocialShare socialShare;

	private String clientID;

	/**
	 * One map per row, keyed by the names the parse loops use (for example keywords is stored as
	 * mu and wbcontent as md). Refresh clears and refills it, load-more appends, and DetailAdapter
	 * reads it by position. All changes happen in Volley listeners on the main thread and are
	 * followed by setAdapter or notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
	//分享结果返回
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					new MyToast(MyfocusDetailActivity.this).showToast("分享成功", 1000);
					break;
				case 1:
					new MyToast(MyfocusDetailActivity.this).showToast("分享失败，请稍后重试", 1000);
					break;

				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfocus_detail);

		// prepareData must run before initView, because initView shows todayDate. GetData must run
		// before initView and runTask, because they read focusType and keyword.
		prepareData();
		GetData();

		initView();
		// isrefreshfinish starts true, so this first refresh always runs.
		runTask();
	}

	/**
	 * 获取传过来的intent数据信息
	 */
	private void GetData() {
		// getExtras() must not return null, because every read goes through it. Absent keys give 0
		// for focustype, null for keyword and false for the two image flags.
		Intent intent = getIntent();
		this.focusType=intent.getExtras().getInt("focustype");//按键状态，决定了要显示哪个栏目
		this.keyword = intent.getExtras().getString("keyword");//获取点击的标题对应的标签
		this.NO_HEAD_IMAGE=intent.getExtras().getBoolean("headimage");//获取是否显示作者头像
		this.NO_WEIBO_IMAGE=intent.getExtras().getBoolean("weiboimage");//获取是否显示正文图片
	}
	/**
	 * 初始化一些主要数据
	 */
	private void prepareData() {
		// The share client is set up before any row can be bound, since each share button uses
		// socialShare.
		clientID = SocialConfig.getInstance(this).getClientId(MediaType.BAIDU);
		socialShare = SocialShare.getInstance(this, clientID);
		simpleDateFormat=new SimpleDateFormat("yyyy.MM.dd");
		// todayDate is computed once here and never updated. It is the start value of selectedDate
		// and of the date label.
		todayDate =simpleDateFormat.format(new Date());
		this.selectedDate = todayDate;
		// The dialog starts on the day held by calendar when it is built and reports each pick to
		// dateListener.
		datePickerDialog=new DatePickerDialog(this, dateListener,
				calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 初始化布局和控件，设置控件的监听器
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.myfocusdetail_back);
		logo = (ImageView) findViewById(R.id.myfocusdetail_small);
		back.setOnClickListener(this);
		logo.setOnClickListener(this);

		refresh = (ImageView) findViewById(R.id.myfocusdetail_refresh);
		refresh.setOnClickListener(this);
		refreshProgress=(ProgressBar)findViewById(R.id.myfocusdetail_refreshing);

		mlistview = (XListView)findViewById(R.id.myfocusdetail_list);
		mlistview.setPullLoadEnable(true);
		// Pull-to-refresh and load-more reach onRefresh and onLoadMore of this activity through
		// this listener.
		mlistview.setXListViewListener(this);
		mlistview.setSelected(true);

		//初始化日期选择控件
		datepicker_layout=(RelativeLayout)findViewById(R.id.mfd_datepickerlayout);
		// Only focusType 1 makes the date bar visible; for other types the layout keeps its XML
		// visibility.
		if(focusType==1){
			datepicker_layout.setVisibility(View.VISIBLE);
		}
		datepicker=(TextView)findViewById(R.id.mfd_datepicker);
		datepicker.setText(todayDate);
		selectdate=(ImageView)findViewById(R.id.mfd_selectdate);
		datepicker.setOnClickListener(this);
		selectdate.setOnClickListener(this);
		preday=( ImageView)findViewById(R.id.mfd_preday);
		nextday=(ImageView)findViewById(R.id.mfd_nextday);
		preday.setOnClickListener(this);
		nextday.setOnClickListener(this);
		//设置listview点击item事件
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
			                        int position, long id) {
				// The map is the one DetailAdapter.getItem returns for that row. Rows that have an
				// id open the topic list, and all other rows open the post page.
				HashMap<String, Object> hashMap = (HashMap<String, Object>) adapterView.getItemAtPosition(position);
				if (hashMap.get("id") != null ){//把热度框当成超链接使用
					toXilan(position,hashMap);
				}else {
					toWBContent(hashMap);
				}

			}
		});
	}

	/**
	 * 7506,7507的initialize方法
	 * @param response
	 */
	public void initializeMyfocusAdapter(String response){
		// Clears the old rows first. A response that MyUtil.isTextNull treats as empty leaves an
		// empty list, and adapter7506 keeps its previous instance, or stays null, for the caller's
		// setAdapter.
		if(listItems.size()!=0){
			listItems.clear();
		}
		boolean isEmpty = MyUtil.isTextNull(response);
		try {
			if (!isEmpty) { //服务器返回数据不为空
				JSONArray jos = new JSONArray(response);  //获得数据源数组

				// An empty array adds no rows but still reaches the new DetailAdapter below, so
				// the list shows as empty.
				if (jos != null && jos.length() > 0) {
					int size = jos.length();

					// A JSONException or NumberFormatException on any element jumps to the catch.
					// The rows added before it are kept, and no new adapter is built.
					for (int i = 0; i < size; i++) {
						JSONObject jo = jos.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						if (jo.has("ordershow"))// 名次必须要有，但标签和热度值，显示一个就可以，并且按照需要，名次可以不加粗
							map.put("ordershow", jo.getString("ordershow"));
						if (jo.has("keywords"))
							map.put("mu",jo.getString("keywords"));
						String right = "";
						if (jo.has("weightvalue")){
							long weightvaluel=Long.parseLong(jo.getString("weightvalue"));
							if(weightvaluel/10000>0){
								right=weightvaluel/10000+"."+(weightvaluel%10000)/1000+"万";
							}else {
								right=String.valueOf(weightvaluel);
							}
							right = "  "+right;
							map.put("right", "");
						}
						if (jo.has("wbimagehead"))
							map.put("wbimagehead", jo.getString("wbimagehead"));
						if (jo.has("wbauthor"))
							map.put("wbauthor", jo.getString("wbauthor"));
						if (jo.has("wburltime"))
							map.put("wburltime", jo.getLong("wburltime"));
						if (jo.has("trendency"))
							map.put("trendency",Integer.parseInt(jo.getString("trendency")));
						if (jo.has("id"))
							map.put("id", jo.getInt("id")+"");
						if (jo.has("wbcontent")){
							map.put("md",jo.getString("wbcontent"));
						}
						if (jo.has("temperature"))
							map.put("temperature",jo.getInt("temperature") );
						if ((null!=jo)&&jo.has("wburlname"))
							map.put("wburlname", jo.getString("wburlname"));
						if(jo.has("wbimageurl"))
							map.put("wbimageurl", jo.getString("wbimageurl"));
						if(jo.has("wbplusminus"))
							map.put("wbplusminus", jo.getInt("wbplusminus"));
						// Stored under colorword; it chooses the highlighted words in getView.
						if(jo.has("colorkeys"))
							map.put("colorword",jo.getString("colorkeys"));
						listItems.add(map);
					}
				}
				// Load-more calls notifyDataSetChanged on this adapter, and builds it itself when
				// no refresh has.
				adapter7506 = new DetailAdapter();//生成适配器
			}

		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 生成刷新式请求地址
	 * @return String URL
	 */
	private String initUrl(int focustype){
		// focusType 0 and 2 give the same command, 1 adds selectedDate, and any other value
		// returns the bare address with no query. keyword and the cached focus list pass through
		// MyRequestManager.encode, while phoneinfo is appended as read.
		StringBuilder url = new StringBuilder(
				"http://focus-service.example/webservice.do");
		if (focustype == 0|| focustype==2) {
			url.append("?cmd=7506")
					.append("&userid=focususer")
					.append("&keywords=")
					.append(MyRequestManager.encode(keyword))
					.append("&content=")
					.append(MyRequestManager.encode(FileCacheHelper.getMyFocusList()))
					.append("&phoneinfo=")
					.append(FileCacheHelper.readPhoneInfo());
		}
		if (focustype == 1) {
			url.append("?cmd=7507")
					.append("&userid=focususer")
					.append("&keywords=")
					.append(MyRequestManager.encode(keyword))
					.append("&content=")
					.append(MyRequestManager.encode(FileCacheHelper.getMyFocusList()))
					.append("&date=")
					.append(selectedDate)
					.append("&phoneinfo=")
					.append(FileCacheHelper.readPhoneInfo());

		}
		return url.toString();
	}

	/**
	 * 生成加载更多的URL地址，带有分页参数pagecode
	 * @param focustype 栏目类型
	 * @return String URL
	 */
	private String initgetmoreUrl(int focustype){
		// Uses the same parameters as initUrl plus pagecode, read when the request is built, so a
		// load-more right after a refresh asks for page 2.
		StringBuilder url = new StringBuilder(
				"http://focus-service.example/webservice.do");
		if (focustype == 0|| focustype==2) {
			url.append("?cmd=7506")
					.append("&userid=focususer")
					.append("&keywords=")
					.append(MyRequestManager.encode(keyword))
					.append("&content=")
					.append(MyRequestManager.encode(FileCacheHelper.getMyFocusList()))
					.append("&phoneinfo=")
					.append(FileCacheHelper.readPhoneInfo())
					.append("&pagecode=")
					.append(pagecode);
		}
		if (focustype == 1) {
			url.append("?cmd=7507")
					.append("&userid=focususer")
					.append("&keywords=")
					.append(MyRequestManager.encode(keyword))
					.append("&content=")
					.append(MyRequestManager.encode(FileCacheHelper.getMyFocusList()))
					.append("&date=")
					.append(selectedDate)
					.append("&phoneinfo=")
					.append(FileCacheHelper.readPhoneInfo())
					.append("&pagecode=")
					.append(pagecode);
		}
		return url.toString();
	}

	/**
	 * 刷新新闻
	 */
	private JsonArrayRequest initRefreshRequest() {
		// focusType, keyword and selectedDate are read now, so any date change must be made before
		// this request is built.
		String url = initUrl(focusType);
		Log.d("7506url",url);
		JsonArrayRequest jar = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// The busy flag, spinner and pull animations are reset before the rows are
						// rebuilt.
						refreshCompleted();
						onload();
						pagecode=2;
						// The list gets adapter7506 after every refresh, even when it was not
						// rebuilt, which redraws the list from the cleared or refilled listItems.
						initializeMyfocusAdapter(response.toString());
						// 给listview设置adapter
						mlistview.setAdapter(adapter7506);
					}
				}, MyErrorListener);

		jar.setTag("MyfocusDetailActivity");
		// Sets a 10-second timeout with one retry, and a multiplier of 1.0 keeps the timeout the
		// same on the retry; load-more allows 20 seconds.
		jar.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		return jar;
	}

	/**
	 *加载更多 -新闻
	 */
	private JsonArrayRequest initGetMoreRequest() {
		String url=initgetmoreUrl(focusType);

		JsonArrayRequest jar = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						refreshCompleted();
						onload();
						// Rows are appended after the current ones and nothing is cleared, so a
						// page that repeats earlier rows shows them twice.
						pagecode++;
						JSONObject jo=null;
						// A null or empty array leaves the list and adapter as they are.
						if(null!=response&&response.length() > 0){
						  	try {
								// Each element is parsed exactly as in
								// initializeMyfocusAdapter, so appended rows carry the same
								// map keys as refreshed ones.
								for(int i=0;i<response.length();i++){
									jo = response.getJSONObject(i);
									HashMap<String,Object> map = new HashMap<String, Object>();
									if(jo.has("ordershow"))// 名次必须要有，但标签和热度值，显示一个就可以，并且按照需要，名次可以不加粗
										map.put("ordershow", jo.getString("ordershow"));
									if(jo.has("keywords"))
										map.put("mu",jo.getString("keywords"));
									String right = "";
									if (jo.has("weightvalue")){
										long weightvaluel=Long.parseLong(jo.getString("weightvalue"));
										if(weightvaluel/10000>0){
											right=weightvaluel/10000+"."+(weightvaluel%10000)/1000+"万";
										}else {
											right=String.valueOf(weightvaluel);
										}
										right = "  "+right;
										map.put("right", "");
									}
									if(jo.has("wbimagehead"))
										map.put("wbimagehead", jo.getString("wbimagehead"));
									if(jo.has("wbauthor"))
										map.put("wbauthor", jo.getString("wbauthor"));
									if(jo.has("wburltime"))
										map.put("wburltime", jo.getLong("wburltime"));
									if(jo.has("trendency"))
										map.put("trendency",Integer.parseInt(jo.getString("trendency")));
									if(jo.has("id"))
										map.put("id", jo.getInt("id")+"");
									if(jo.has("wbcontent")){
										map.put("md",jo.getString("wbcontent"));
									}
									if(jo.has("temperature"))
										map.put("temperature",jo.getInt("temperature") );
									if((null!=jo)&&jo.has("wburlname"))
										map.put("wburlname", jo.getString("wburlname"));
									if(jo.has("wbimageurl"))
										map.put("wbimageurl", jo.getString("wbimageurl"));
									if(jo.has("wbplusminus"))
										map.put("wbplusminus", jo.getInt("wbplusminus"));
									if(jo.has("colorkeys"))
										map.put("colorword",jo.getString("colorkeys"));
									listItems.add(map);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A failed or empty first refresh built no adapter, so the first
							// rows loaded here build it.
							if(adapter7506==null){
								adapter7506 = new DetailAdapter();
								mlistview.setAdapter(adapter7506);
							}
							// notifyDataSetChanged makes the existing adapter re-read listItems,
							// so new rows show below the old ones and the scroll position is kept.
							adapter7506.notifyDataSetChanged();

						}

					}
				}, MyErrorListener);

		jar.setTag("MyfocusDetailActivity");
		jar.setRetryPolicy(new DefaultRetryPolicy(20* 1000, 1, 1.0f));
		return jar;

	}

	/**
	 * 获取天气预报
	 */
	private JsonObjectRequest initGetWeatherRequest() {
			// Uses command 7508 with only the keyword; MyUtil.getWeatherView turns the reply
			// object into a view.
			String url = "http://focus-service.example/webservice.do?cmd=7508&userid=focususer&keywords="+
					MyRequestManager.encode(keyword);
			JsonObjectRequest jor = new JsonObjectRequest(url,null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.d("天气预报",response.toString());
							View view=MyUtil.getWeatherView(MyfocusDetailActivity.this, response);
							// A null view keeps whatever header is there. Otherwise the old header
							// is removed first, so only one header shows.
							if(view!=null){
								mlistview.removeHeadView();
								mlistview.addHeadView(view);
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("天气预报错误信息", String.valueOf(error.getMessage()));
						}
					});
			jor.setTag("MyfocusDetailActivity");
			jor.setRetryPolicy(new DefaultRetryPolicy(8 * 1000, 1, 1.0f));
			return jor;
	}

	/**
	 *  获取股票信息
	 */
	private JsonObjectRequest initGetStockRequest() {
			// Command 7509, built the same way as the weather request; the header is placed by the
			// same steps.
			String url=  "http://focus-service.example/webservice.do?cmd=7509&userid=focususer&keywords="+MyRequestManager.encode(keyword);
			JsonObjectRequest jor = new JsonObjectRequest(url,null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							View view=MyUtil.getStockView(MyfocusDetailActivity.this, response);
							if(view!=null){
								mlistview.removeHeadView();
								mlistview.addHeadView(view);
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("股票错误信息", String.valueOf(error.getMessage()));
						}
					});
			jor.setTag("MyfocusDetailActivity");
			jor.setRetryPolicy(new DefaultRetryPolicy(8 * 1000, 1, 1.0f));
			return jor;

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.myfocus_detail, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}

	@Override
	protected void onPause() {
		// 在退出该Activity之前，cancel掉所有相关请求
		try {
			// Cancelled Volley requests deliver no callbacks, so no reply reaches the list after
			// the screen is paused; the pending refresh or load-more is ended here instead.
			MyRequestManager.getRequestQueue().cancelAll("MyfocusDetailActivity");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With isrefreshfinish true again, a later pull or button press is not ignored.
		refreshCompleted();
		onload();
		super.onPause();
	}

	/**
	 * 定义返回键的动作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Only the key-down of Back is consumed: it finishes the screen with the push_down_out
		// exit animation and returns true. Every other key and action goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 当用户点击返回键时，回到上一个activity
			overridePendingTransition(0,R.anim.push_down_out);
			finish();
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/** 监听错误信息 */
	private Response.ErrorListener MyErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			refreshCompleted();
			onload();
			// A null error or a null message shows the no-network toast.
			if (error != null && error.getMessage() != null) {
				String errormessage = error.getMessage();
				Log.d("失败信息：", errormessage);
				// Only a '{' after the first character counts as an embedded JSON reply. A message
				// with no '{', or one that starts with it, gets the generic failure toast. The
				// text from the first '{' to the first '}' is parsed, so for a message like code
				// {"retcode":-100} retcode is -100 and the no-data toast shows.
				if (errormessage.indexOf("{") > 0) {
					try {
						JSONObject jo = new JSONObject(errormessage
								.substring(errormessage.indexOf("{"),
										errormessage.indexOf("}") + 1));
						if (jo != null) {
							// A missing retcode throws a JSONException that is only logged, and
							// codes not listed below show nothing.
							int retcode = jo.getInt("retcode");
							switch (retcode) {
								case -13:// 缺少参数
									new MyToast(MyfocusDetailActivity.this)
											.showToast("缺少参数",1000);
									break;
								case -100:// 暂无数据
									new MyToast(MyfocusDetailActivity.this)
											.showToast("暂无数据",1000);
									break;
								case -71:// 暂无数据
									new MyToast(MyfocusDetailActivity.this)
											.showToast("暂无数据",1000);
									break;
								case -93:// 服务内部错误
									new MyToast(MyfocusDetailActivity.this)
											.showToast("服务器错误,请稍后重试",1000);
									break;
								case 504:// 网络连接错误
									new MyToast(MyfocusDetailActivity.this)
											.showToast("网络连接错误，请稍后重试",1000);
									break;
								default:
									break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					new MyToast(MyfocusDetailActivity.this).showToast("获取数据失败",1000);
				}
			} else {
				new MyToast(MyfocusDetailActivity.this).showToast("无法连接网络",1000);
			}
		}
	};
	/**
	 * 刷新数据
	 */
	private void runTask() {
		// Refresh and load-more share this flag, so only one list request runs at a time. A call
		// made while one is pending is ignored. refreshCompleted sets the flag back in both the
		// success and error listeners, and in onPause.
		if(isrefreshfinish){
			isrefresh=true;
			isrefreshfinish=false;
			try {
				// The header is removed before the requests are queued, so a type or day with no
				// header request ends with no header.
				showRefreshing();
				mlistview.removeHeadView();
				MyRequestManager.getRequestQueue().cancelAll("MyfocusDetailActivity"); //刷新前，先移除以前的请求
				// Weather and stock headers are requested only when the selected day is today;
				// equals works because both strings use the yyyy.MM.dd form.
				if(focusType==1 &&(selectedDate.equals(todayDate))){
					MyRequestManager.getRequestQueue().add(initGetWeatherRequest());
				}else if(focusType==2 &&( selectedDate.equals(todayDate))){
					MyRequestManager.getRequestQueue().add(initGetStockRequest());
				}
				// The list request is queued after the header request, but Volley does not promise
				// they finish in that order, and each listener updates only its own view.
				MyRequestManager.getRequestQueue().add(initRefreshRequest());
			} catch (Exception e) {
				// A failure while queuing is only logged. isrefreshfinish then stays false and the
				// spinner stays on until onPause calls refreshCompleted.
				e.printStackTrace();
			}
		}
	}
	/**
	 * 加载更多内容
	 */
	private void runGetMoreTask() {
		// Cancels nothing and leaves the header alone. It only queues the next page while no other
		// list request is pending.
		if(isrefreshfinish){
			isrefresh=false;															//是加载更多，不是刷新
			isrefreshfinish=false;
			try {
				showRefreshing();
				MyRequestManager.getRequestQueue().add(initGetMoreRequest());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 刷新时，进度条动画
	 */
	private void showRefreshing() {
		// The spinner takes the refresh button's place, and the hidden button cannot be pressed.
		refreshProgress.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.GONE);
	}

	/**
	 * 刷新时，完成隐藏动画
	 */
	private void refreshCompleted() {
		// Called from both list listeners and from onPause; it also reverses showRefreshing.
		isrefreshfinish=true;
		refreshProgress.setVisibility(View.GONE);
		refresh.setVisibility(View.VISIBLE);
	}


	/**
	 * Pull gestures go through the same busy check as the refresh button.
	 */
	@Override
	public void onRefresh() {
		runTask();
	}

	@Override
	public void onLoadMore() {
		runGetMoreTask();
	}

	@Override
	public void onload() { //完成动作完成
		// Stops both the footer and the header animation, because the caller may have been either
		// a refresh or a load-more.
		mlistview.stopLoadMore();
		mlistview.stopRefresh();
	}

	@Override
	public String getRefreshTime() { //返回刷新的时间
		return null;
	}


	@Override
	public void onClick(View v) {

		// Back and the logo both close the screen, and the date label and the calendar button both
		// open the picker.
		switch(v.getId()){
			case R.id.myfocusdetail_back:
				overridePendingTransition(0, R.anim.push_down_out);
				finish();         						//返回上一个页面
				break;
			case R.id.myfocusdetail_small:
				overridePendingTransition(0, R.anim.push_down_out);
				finish();         						//返回上一个页面
				break;
			case R.id.myfocusdetail_refresh:
				runTask();      						//刷新
				break;

			case R.id.mfd_preday:
				yesterday();
				break;

			case R.id.mfd_datepicker:
				showDatePickerDialog();
				break;

			case R.id.mfd_selectdate:
				showDatePickerDialog();
				break;
			case R.id.mfd_nextday:
				tomorrow();
				break;
		}

	}

	/**
	 * 后一天
	 */
	private void tomorrow() {
		// Steps from the day the label shows. ChangeDate.nextDay is called on the same text twice,
		// once for the label and once for selectedDate.
		String nowDate=(String)datepicker.getText();
		datepicker.setText(ChangeDate.nextDay(nowDate));
		this.selectedDate=ChangeDate.nextDay(nowDate);
		// Repeats runTask's request steps without its busy check: it cancels every tagged request
		// and queues new ones, and isrefreshfinish is not set false here.
		try {
			showRefreshing();
			mlistview.removeHeadView();
			MyRequestManager.getRequestQueue().cancelAll("MyfocusDetailActivity");
			if(focusType==1 &&(selectedDate.equals(todayDate))){
				MyRequestManager.getRequestQueue().add(initGetWeatherRequest());
			}else if(focusType==2 &&( selectedDate.equals(todayDate))){
				MyRequestManager.getRequestQueue().add(initGetStockRequest());
			}
			MyRequestManager.getRequestQueue().add(initRefreshRequest());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 前一天
	 */
	private void yesterday() {
		String nowDate=(String)datepicker.getText();
		datepicker.setText(ChangeDate.preDay(nowDate));
		this.selectedDate=ChangeDate.preDay(nowDate);
		// Runs the same request steps as tomorrow after the label moves back one day.
		try {
			showRefreshing();
			mlistview.removeHeadView();
			MyRequestManager.getRequestQueue().cancelAll("MyfocusDetailActivity");
			if(focusType==1 &&(selectedDate.equals(todayDate))){
				MyRequestManager.getRequestQueue().add(initGetWeatherRequest());
			}else if(focusType==2 &&( selectedDate.equals(todayDate))){
				MyRequestManager.getRequestQueue().add(initGetStockRequest());
			}
			MyRequestManager.getRequestQueue().add(initRefreshRequest());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示日期选择
	 */
	private void showDatePickerDialog(){

		datePickerDialog.show();
	}

	/**
	 * monthOfYear is zero-based, so 1 is added, and month and day are padded to two digits to
	 * match the yyyy.MM.dd form of todayDate. For example, monthOfYear 2 with dayOfMonth 5 gives
	 * month 03 and day 05.
	 */
	private DatePickerDialog.OnDateSetListener dateListener =  new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
		                      int dayOfMonth) {
			String month,day;
			if((monthOfYear+1)>9){
				month=(monthOfYear+1)+"";
			}else{
				month="0"+(monthOfYear+1);
			}
			if(dayOfMonth>9){
				day=dayOfMonth+"";
			}else{
				day="0"+dayOfMonth;
			}
			String dateselected=year+"."+month+"."+day;
			datepicker.setText(dateselected);
			MyfocusDetailActivity.this.selectedDate=dateselected;
			// Runs the same request steps as tomorrow for the picked day.
			try {
				showRefreshing();
				mlistview.removeHeadView();
				MyRequestManager.getRequestQueue().cancelAll("MyfocusDetailActivity");
				if(focusType==1 &&(selectedDate.equals(todayDate))){
					MyRequestManager.getRequestQueue().add(initGetWeatherRequest());
				}else if(focusType==2 &&( selectedDate.equals(todayDate))){
					MyRequestManager.getRequestQueue().add(initGetStockRequest());
				}
				MyRequestManager.getRequestQueue().add(initRefreshRequest());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Share callbacks with nothing to report are left empty. Only a completed object reply and an
	 * error produce a toast.
	 */
	@Override
	public void onCancel() {

	}

	@Override
	public void onComplete() {

	}

	@Override
	public void onComplete(JSONObject result) {
		// obtainMessage(0) takes a pooled message aimed at handler, and sendToTarget queues it
		// there.
		Message msg=handler.obtainMessage(0);
		msg.sendToTarget();
	}

	@Override
	public void onComplete(JSONArray result) {

	}

	@Override
	public void onError(BaiduException error) {
		Message msg=handler.obtainMessage(1);
		msg.sendToTarget();
	}

	/**
	 * 跳转到微博列表界面，这也详情页的人只能从微博主题跳转到微博列表页面
	 * @param position
	 * @param hashMap
	 */
	public void toXilan(int position,HashMap<String, Object> hashMap ){
		// Packs the row's values into extras for HotWeiboListActivity and leaves out any key the
		// map lacks. date is always empty and medumValue is always 11.
		Intent intent = new Intent();
		intent.setClass(MyfocusDetailActivity.this,
				HotWeiboListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("date", "");
		// The casts match the types the parse loops store: temperature and trendency are Integer,
		// and ordershow, mu and id are String.
		if(hashMap.get("temperature")!=null){
			bundle.putInt("temperature", (Integer)hashMap.get("temperature"));
		}
		bundle.putBoolean("noweiboimage", NO_WEIBO_IMAGE);
		bundle.putBoolean("noheadimage", NO_HEAD_IMAGE);
		if (hashMap.get("ordershow") != null) {

			bundle.putString("left", (String) hashMap
					.get("ordershow"));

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
		startActivity(intent);
	}

	/**
	 * 跳转到微博正文界面
	 * @param hashmap
	 */
	public void toWBContent(HashMap<String, Object> hashmap){
		// Tapping a row with no wburlname does nothing. In a URL where weibo.com appears after the
		// first character, every weibo.com is replaced by m.weibo.cn before WBContentActivity
		// opens.
		Intent intent=new Intent();
		Bundle bundle = new Bundle();
		if(hashmap.get("wburlname")!=null){
			String wburl=hashmap.get("wburlname").toString();
			if(wburl.indexOf("weibo.com")>0)
				wburl=wburl.replace("weibo.com", "m.weibo.cn");
			bundle.putString("wburl", wburl);
			intent.putExtras(bundle);
			intent.setClass(MyfocusDetailActivity.this,
					WBContentActivity.class);
			startActivity(intent);
		}
	}

	/**
	 *	adapter适配器.
	 */
	class DetailAdapter extends BaseAdapter {

		/**
		 * Counts listItems directly, so the adapter follows every clear and append once the list
		 * redraws.
		 */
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
			// Row ids are positions, so they change when rows shift.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder vHolder;
			// Times from the start of the current year onward use this month-day format; older
			// times use the full format further down.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
			// Holds this row's share texts by index: 0 title, 1 link, 2 large image URL, 3 author,
			// 4 content. Each branch below fills its slot, so all five are non-null when the share
			// button reads them.
			String[] tags = new String[5];
			// A new row inflates the layout and caches its views in a viewHolder stored as the
			// row's tag; a recycled row gets its holder back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(MyfocusDetailActivity.this).inflate(R.layout.listview3, null);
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
				vHolder.todayhotweibolistauthorgraphIV = (NRoundAngleImageView) convertView.findViewById(R.id.todayhotweibolistauthorgraph_new);
				vHolder.pernier0=(ImageView)convertView.findViewById(R.id.pernier0);
				vHolder.pernier1=(ImageView)convertView.findViewById(R.id.pernier1);
				vHolder.pernier2=(ImageView)convertView.findViewById(R.id.pernier2);
				vHolder.pernier3=(ImageView)convertView.findViewById(R.id.pernier3);
				vHolder.pernier4=(ImageView)convertView.findViewById(R.id.pernier4);
				vHolder.pernier5=(ImageView)convertView.findViewById(R.id.pernier5);
				vHolder.pernier_1=(ImageView)convertView.findViewById(R.id.pernier_1);
				vHolder.pernier_2=(ImageView)convertView.findViewById(R.id.pernier_2);
				vHolder.pernier_3=(ImageView)convertView.findViewById(R.id.pernier_3);
				vHolder.pernier_4=(ImageView)convertView.findViewById(R.id.pernier_4);
				vHolder.pernier_5=(ImageView)convertView.findViewById(R.id.pernier_5);

				vHolder.todayhotweibolistauthorTV = (TextView) convertView
				.findViewById(R.id.todayhotweibolistauthor_new);
				vHolder.weibocontentTextView = (TextView) convertView
				.findViewById(R.id.weiboContent_new);
				vHolder.trendency = (ImageView) convertView
				.findViewById(R.id.trendency_new);
				vHolder.otherauthors = (TextView) convertView.findViewById(R.id.otherauthors_new);
				vHolder.listview_item=(RelativeLayout)convertView.findViewById(R.id.listview_item);
				vHolder.dividerline =(TextView)convertView.findViewById(R.id.divider_content);
				vHolder.wbcontentImage=(NetworkImageView)convertView.findViewById(R.id.wbcontentImage_new);
                vHolder.relativeLayout = (RelativeLayout)convertView.findViewById(R.id.test_new);
				vHolder.trendencyNum = (TextView)convertView.findViewById(R.id.trendencyNum);
				vHolder.shareButton = (ImageButton)convertView.findViewById(R.id.shareButton);
				vHolder.wbcontent_Layout = (RelativeLayout)convertView.findViewById(R.id.weibocontent_Relative);
				vHolder.space=(TextView)convertView.findViewById(R.id.space);
				vHolder.devidercontent=(TextView)convertView.findViewById(R.id.divider_content);
				vHolder.blow_headimage=(TextView)convertView.findViewById(R.id.blow_headImage);
				vHolder.emotionLayout=(RelativeLayout)convertView.findViewById(R.id.emotion_Layout);
				convertView.setTag(vHolder);
			} else {
				vHolder = (viewHolder) convertView.getTag();
			}
			// Rows are recycled, so the image and title are made visible again before the type and
			// flag checks hide what this row does not need.
			vHolder.wbcontentImage.setVisibility(View.VISIBLE);
			vHolder.keywordsTextView.setVisibility(View.VISIBLE);
				// Types 0 and 2 use the compact style, with rank, trend, heat and thermometer
				// hidden; all other types show them.
				if(focusType==0||focusType==2){//新闻和股票
					vHolder.wbcontent_Layout.setBackgroundResource(R.drawable.wbcontent5);
					vHolder.keywordsTextView.setVisibility(View.GONE);
					vHolder.trendency.setVisibility(View.GONE);
					vHolder.trendencyNum.setVisibility(View.GONE);
					vHolder.weibovalueTV.setVisibility(View.GONE);
					vHolder.dividerline.setVisibility(View.INVISIBLE);
					vHolder.numberTextView.setVisibility(View.GONE);
					vHolder.weibocontentTextView.setPadding(0, 0, 0, 0);
					vHolder.todayhotweibolistgraphicIV.setVisibility(View.GONE);
					vHolder.devidercontent.setVisibility(View.GONE);
				}else{
					vHolder.wbcontent_Layout.setBackgroundResource(R.drawable.wbcontent3);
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
				}
			// The avatar URL is kept in the view's tag and read back for the load, and the default
			// image shows until the load finishes. Rows with no URL get the nographic image.
			if(!NO_HEAD_IMAGE){
				vHolder.blow_headimage.setVisibility(View.VISIBLE);
				if(listItems.get(position).get("wbimagehead")!=null){
					vHolder.todayhotweibolistauthorgraphIV.setVisibility(View.VISIBLE);
					String wbimagehead=listItems.get(position).get("wbimagehead").toString();
					vHolder.todayhotweibolistauthorgraphIV.setTag(wbimagehead);
					vHolder.todayhotweibolistauthorgraphIV.setDefaultImageResId(R.drawable.news_default_small);
					// 设置一个错误下的显示图片
					vHolder.todayhotweibolistauthorgraphIV.setImageUrl(vHolder.todayhotweibolistauthorgraphIV.getTag().toString(),ImageCacheManager.getInstance().getImageLoader());

				}else{
					vHolder.todayhotweibolistauthorgraphIV.setImageResource(R.drawable.nographic);
				}
			}else {
				vHolder.todayhotweibolistauthorgraphIV.setVisibility(View.GONE);
				vHolder.blow_headimage.setVisibility(View.GONE);
				vHolder.numberTextView.setGravity(Gravity.LEFT);
			}
			// When images are allowed and the row has a URL, the image is loaded. A tap opens
			// BigImageActivity with the URL read from the view's tag at click time, and the share
			// slot gets the URL with thumbnail replaced by large.
			if(!NO_WEIBO_IMAGE){
				if(listItems.get(position).get("wbimageurl")!=null){
                    String wbimageurl=listItems.get(position).get("wbimageurl").toString();
                    vHolder.wbcontentImage.setTag(wbimageurl);
					vHolder.wbcontentImage.setVisibility(View.VISIBLE);
					vHolder.wbcontentImage.setDefaultImageResId(R.drawable.news_default_small);
					// 设置一个错误下的显示图片
					vHolder.wbcontentImage.setImageUrl(vHolder.wbcontentImage.getTag().toString(), ImageCacheManager.getInstance().getImageLoader());
					vHolder.wbcontentImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            Intent intent=new Intent();
                            intent.putExtra("wbimageurl_large",v.getTag().toString());
                            intent.setClass(MyfocusDetailActivity.this, BigImageActivity.class);
                            startActivity(intent);
						}
					});
                    tags[2]=wbimageurl.replace("thumbnail","large");

				}else {
                    tags[2]="";
					vHolder.wbcontentImage.setVisibility(View.GONE);

				}
			}else {
                tags[2]="";
				vHolder.wbcontentImage.setVisibility(View.GONE);

			}

			// ordershow is parsed as HTML, so markup in it can style the rank text.
			if (listItems.get(position).get("ordershow") != null) {

				CharSequence s = Html.fromHtml((String) listItems.get(position).get("ordershow"));
				vHolder.numberTextView.setText(s);
			} else {
				vHolder.numberTextView.setText("");
			}
			vHolder.weibovalueTV.setText("热度");
			int trendencyNum;
			if (listItems.get(position).get("trendency") != null) {

				trendencyNum = (Integer) listItems.get(position)
						.get("trendency");
				// The percentage is shown without its sign, and color marks the direction. For
				// example, -12 shows "12%" in the first color and 12 shows "12%" in the second.
				// Zero shows no text.
				if (trendencyNum<0) {
					trendencyNum=trendencyNum*-1;
					vHolder.trendencyNum.setTextColor(Color.rgb(104, 169, 1));
					vHolder.trendencyNum.setText(String.valueOf(trendencyNum)+"%");
				}else if(trendencyNum>0){
					vHolder.trendencyNum.setTextColor(Color.rgb(254, 78, 0));
					vHolder.trendencyNum.setText(String.valueOf(trendencyNum)+"%");
				}else{
					vHolder.trendencyNum.setText("");
				}
			}
			// For non-zero values the arrow image comes from myUtil.selectTrendency; zero shows
			// the blank drawable.
			if (listItems.get(position).get("trendency") != null) {
				trendencyNum = (Integer) listItems.get(position)
						.get("trendency");
				if(trendencyNum==0){
					vHolder.trendency.setImageResource(R.drawable.blank);
				}else{
					vHolder.trendency.setImageResource(myUtil.selectTrendency(trendencyNum));
				}
			}

			if (listItems.get(position).get("temperature") != null) {
				int temperature=(Integer)listItems.get(position).get("temperature");
				//根据温度设置温度计图标
				vHolder.todayhotweibolistgraphicIV.setImageResource(myUtil.selectThermometer(temperature));
			}

			if (listItems.get(position).get("wbauthor") != null) {
                String wbauthor=(String) listItems.get(position).get("wbauthor");
                tags[3]=wbauthor;
				vHolder.todayhotweibolistauthorTV.setText(wbauthor);
				vHolder.todayhotweibolistauthorTV.setVisibility(View.VISIBLE);
			}else {
                tags[3]="";
                vHolder.todayhotweibolistauthorTV.setVisibility(View.GONE);

            }
			if (listItems.get(position).get("wburltime") != null) {
				String wburltime="";
				try {
					// The cutoff is midnight at the start of the current year in the device time
					// zone, and wburltime is a millisecond count since the epoch. If any step
					// throws, the text is empty but the field stays visible.
					int y=(new Date()).getYear()+1900;
					SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd");
				    Date ymd=format.parse(y+"-01-01");
					String s=listItems.get(position).get("wburltime").toString();
					long time =new Long(s);
					Date date=new Date(time);
					if(date.before(ymd))
                        wburltime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
					else
						wburltime=simpleDateFormat.format(date);


				} catch (Exception e) {
					e.printStackTrace();
				}
				vHolder.wburltimeTV.setText(wburltime);
				vHolder.wburltimeTV.setVisibility(View.VISIBLE);
			}else{
				vHolder.wburltimeTV.setVisibility(View.GONE);
			}
			if (listItems.get(position).get("wburlname") != null) {
                String wburlname=(String) listItems.get(position).get("wburlname");
                 tags[1]=wburlname;
            }else
                tags[1]="";

			// colorword, or the activity keyword when the row has none, goes to
			// Utils.highlightKeywords with red. The title below uses colorword or an empty string.
			if (listItems.get(position).get("md") != null) {
				String wbcontent=(String) listItems.get(position).get("md");
				SpannableString ss=new SpannableString(wbcontent);
				//高亮显示关键词
				String colorword;
				if(listItems.get(position).get("colorword") !=null)
					colorword=listItems.get(position).get("colorword").toString();
				else
					colorword=MyfocusDetailActivity.this.keyword;
				Utils.highlightKeywords(ss,colorword,Color.RED, 0);
				vHolder.weibocontentTextView.setText(ss);
                tags[4]=wbcontent;
            }else {
                tags[4]="";
				vHolder.weibocontentTextView.setText("");
			}
			// Without mu, the share title falls back to the fixed placeholder text.
			if (listItems.get(position).get("mu") != null) {
				String keywords=(String) listItems.get(position)
						.get("mu");
                tags[0]=keywords;
				SpannableString ss=new SpannableString(keywords);
				//高亮显示关键词
				String colorword="";
				if(listItems.get(position).get("colorword") !=null)
					colorword=listItems.get(position).get("colorword").toString();
				Utils.highlightKeywords(ss,colorword,Color.RED, 0);
				vHolder.keywordsTextView.setText(ss);
            }else
                tags[0]="分享内容";
			vHolder.keywordsTextView.setSelected(true);
            // The array is bound to the button here and read back in the click listener, so each
            // click shares the row last bound to that button.
            vHolder.shareButton.setTag(tags);
			// Each emotion value from -5 to 5 maps to one marker. All eleven are hidden first, so
			// a recycled row shows only the current value. A value outside the range shows no
			// marker while the layout stays visible.
			if (listItems.get(position).get("wbplusminus") != null) {
				vHolder.emotionLayout.setVisibility(View.VISIBLE);

				int emotion=(Integer)listItems.get(position).get("wbplusminus");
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
                    case -5:
                        vHolder.pernier_5.setImageResource(R.drawable.pernier);
                        vHolder.pernier_5.setVisibility(View.VISIBLE);
                        break;
                    case -4:
                        vHolder.pernier_4.setImageResource(R.drawable.pernier);
                        vHolder.pernier_4.setVisibility(View.VISIBLE);
                        break;
                    case -3:
                        vHolder.pernier_3.setImageResource(R.drawable.pernier);
                        vHolder.pernier_3.setVisibility(View.VISIBLE);
                        break;
                    case -2:
                        vHolder.pernier_2.setImageResource(R.drawable.pernier);
                        vHolder.pernier_2.setVisibility(View.VISIBLE);
                        break;
                    case -1:
                        vHolder.pernier_1.setImageResource(R.drawable.pernier);
                        vHolder.pernier_1.setVisibility(View.VISIBLE);
                        break;

                }
			}else {
				vHolder.emotionLayout.setVisibility(View.GONE);

			}
			// A new listener is set on every bind. It reads its data only from the button's tag,
			// not from position.
			vHolder.shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String[] tag=(String[])v.getTag();
					ShareContent shareContent = new ShareContent();

					String content="";
					// content is the author, then a space and the post text when present, then a
					// fixed suffix. With no author it starts with the space.
					if(!tag[3].equals(""))
						content=tag[3];
					if (!tag[4].equals("")) {
						content+=" "+tag[4];
					}
					shareContent.setTitle(tag[0]);
					// When weibo.com appears after the first character, m. is inserted before the
					// first weibo.com and then every weibo.com becomes weibo.cn, so host weibo.com
					// ends up as m.weibo.cn.
					if (!tag[1].equals("")){
						if(tag[1].indexOf("weibo.com")>0) {
							StringBuffer wburlsb=new StringBuffer(tag[1]);
							wburlsb.insert(tag[1].indexOf("weibo.com"), "m.");
							tag[1]=wburlsb.toString().replace("weibo.com", "weibo.cn");
						}

						shareContent.setLinkUrl(tag[1]);
					}
					// tags[2] holds the large image URL, or empty when images are off or the row
					// has none.
					if (!tag[2].equals(""))
						shareContent.setImageUri(Uri.parse(tag[2]));
					content+="(来自@焦点快报)";
					shareContent.setContent(content);

					// The activity is passed as the listener, so the result arrives in onComplete
					// or onError above.
					socialShare.show(MyfocusDetailActivity.this.getWindow().getDecorView(),
							shareContent, SocialShare.UIWidgetStyle.DEFAULT,
							MyfocusDetailActivity.this);
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches one row's views, found once when the row is inflated. Being static, it holds no
	 * reference to the activity.
	 */
	static class viewHolder {
		TextView numberTextView;//名次
		TextView weibovalueTV;//热度标题
		TextView keywordsTextView;//标签
		TextView wburltimeTV;//时间
		ImageView todayhotweibolistgraphicIV;//温度计图标
		NRoundAngleImageView todayhotweibolistauthorgraphIV;
		ImageView pernier0; //0
		ImageView pernier1; //1
		ImageView pernier2; //2
		ImageView pernier3; //3
		ImageView pernier4; //4
		ImageView pernier5; //5
		ImageView pernier_1; //-1
		ImageView pernier_2; //-2
		ImageView pernier_3; //-3
		ImageView pernier_4; //-4
		ImageView pernier_5; //-5

		TextView todayhotweibolistauthorTV;//作者名字
		TextView weibocontentTextView;//微博主题
		ImageView trendency;
		TextView otherauthors;
		RelativeLayout listview_item;

		TextView dividerline;

		TextView trendencyNum;
		RelativeLayout relativeLayout;
		NetworkImageView wbcontentImage;
		ImageButton shareButton;

		RelativeLayout wbcontent_Layout;
		RelativeLayout emotionLayout;
		TextView blow_headimage;
		TextView space;
		TextView devidercontent;

	}

}
