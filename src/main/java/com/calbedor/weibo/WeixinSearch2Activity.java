/*
 * Runs a search screen: the user types a query, taps a history, hot or example chip, or dictates
 * text, and the query is sent as a Volley JSON array request whose rows fill the shared ListItems
 * list shown by PaginationAdapter in the XListView. Pulling up fetches further pages through
 * initSearchMoreRequest, with pagecode tracking the next page. The isLoadingFinish flag lets only
 * one request run at a time; stopTask cancels every request tagged "SearchActivity" and resets
 * that flag, so a new search always starts clean. Each refresh also rewrites the stored search
 * history, newest term first. Each row's share button opens the social share widget, and its
 * outcome comes back as handler messages that show toasts.
 */
package com.calbedor.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.calbedor.weibo.fragment.MyRequestManager;
import com.calbedor.weibo.imagecache.Utils;
import com.calbedor.weibo.imagecache.volley.ImageCacheManager;
import com.calbedor.weibo.ui.MyToast;
import com.calbedor.weibo.ui.NRoundAngleImageView;
import com.calbedor.weibo.ui.XListView;
import com.calbedor.weibo.util.ActionManager;
import com.calbedor.weibo.util.DataTransferManager;
import com.calbedor.weibo.util.FileCacheHelper;
import com.calbedor.weibo.util.JsonUtil;
import com.calbedor.weibo.util.MyUtil;
import com.calbedor.weibo.util.URLSpanNoUnderline;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeixinSearch2Activity extends Activity implements
		 RecognizerDialogListener, XListView.IXListViewListener,
		AbsListView.OnScrollListener, View.OnClickListener {
 
	private static final int SENSOR_SHAKE = 10; 
 	private String responseSearch = "";
	GestureDetector mGestureDetector;
	private ImageButton search_button;// 搜索事件按钮
	private ImageButton search_button_clear;// 清除搜索事件按钮
	private EditText search_edittext;// 搜索文本
	private PaginationAdapter searchadapter;
	private XListView news_list_search;// 事件列表
	private TextView mCategoryText;
	private TextView nonetwork_search;
	DateFormat mDateFormat = new SimpleDateFormat("yyyy.MM.dd");
	String datePara = mDateFormat.format(new Date());
	private ProgressBar refreshImage_search; 
	private ImageButton search_mic;
	private ScrollView search_example;
	private ImageView back;
	private ImageView logo_small_search;
	private String mSDCachePath;
	/**
	 * The image flags start false, may be set from the settings file in onCreate, and are then
	 * overwritten by the intent extras, so the extras decide their final values.
	 */
	private Boolean NO_WEIBO_IMAGE = false;
	private Boolean NO_HEAD_IMAGE = false;
	private Boolean NO_VOICE_IMAGE = false;
	private TextView search_history_text;
	private LinearLayout searchhistory_layout;
	private LinearLayout searchhot_layout;
	private LinearLayout searchweibo_layout;
	/**
	 * Semicolon-joined history terms as read in onCreate; initRefreshRequest works on its own
	 * local copy, so this field keeps the value from startup.
	 */
	private String search_history = "";// 搜索历史词
	/**
	 * Starts at 2 because the first page comes from initRefreshRequest, which sends no pagecode;
	 * each refresh response resets it to 2 and each load-more response adds one.
	 */
	private int pagecode = 2;// 搜索页码
	/**
	 * True while no search request is running. showRefreshing, onRefresh and onLoadMore clear it,
	 * and refreshCompleted sets it again; while it is false, further refresh or load-more gestures
	 * only collapse the list header and footer.
	 */
	private boolean isLoadingFinish = true;// 是否已经加载完毕数据
	/**
	 * Set true by onRefresh and false by onLoadMore and by the search button before it starts a
	 * search.
	 */
	private boolean isRefresh = false;// 在刷新状态
	/**
	 * Passed on unchanged to HotWeiboListActivity under the key "medumValue".
	 */
	private int medumValue = 18;  		// 文字尺寸标识
    private JsonUtil jsonUtil = new JsonUtil();// json解析工具
    private MyUtil myUtil = new MyUtil();// 工具
    private String clientID;
    private SocialShare socialShare;   
	private Handler handler;
	/**
	 * Backing list of result rows, keyed by short names such as "mu" and "md". PaginationAdapter
	 * keeps this same list object, so initializeSearchAdapter clearing and refilling it changes
	 * what any current adapter shows.
	 */
	List<HashMap<String, Object>> ListItems = new ArrayList<HashMap<String, Object>>();// 所有事件
	/**
	 * Binds the views, loads display settings and saved history, builds the clickable chips, and
	 * registers listeners. mSharedPreferences is assigned before the mic button listener is
	 * attached, which showIatDialog relies on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		back = (ImageView) findViewById(R.id.back_from_search);
		search_button_clear=(ImageButton)findViewById(R.id.search_button_clear);
		search_edittext=(EditText)findViewById(R.id.search_edittext);
		search_button = (ImageButton) findViewById(R.id.search_button);
		news_list_search = (XListView) findViewById(R.id.news_list_search);
		nonetwork_search = (TextView) findViewById(R.id.nonetwork_search);
		refreshImage_search = (ProgressBar) findViewById(R.id.refreshImage_search);
		search_mic = (ImageButton) findViewById(R.id.search_mic);
		search_example=(ScrollView) findViewById(R.id.example_scrollview);
		search_example.setVisibility(View.VISIBLE);
		logo_small_search=(ImageView) findViewById(R.id.logo_small_search);
		// Stays disabled until search_edittext_watcher sees non-empty text.
		search_button.setEnabled(false);
		// 显示搜索词条
		searchhot_layout=(LinearLayout)findViewById(R.id.searchhot_layout);
		searchweibo_layout=(LinearLayout)findViewById(R.id.searchweibo_layout);
		searchhistory_layout=(LinearLayout)findViewById(R.id.searchhistory_layout);
		searchhistory_layout.setVisibility(View.VISIBLE);
	     
		mSDCachePath = new StringBuilder().append(
				Environment.getExternalStorageDirectory().getPath()).append(
				"/NewsApp/newsdigest/cache/img").toString();
		// 初始化语音识别Dialog.
		iatDialog = new RecognizerDialog(this, "appid="
				+ getString(R.string.app_id));
		// This activity is the recognizer listener, so dictated text arrives in onResults.
		iatDialog.setListener(this);
		/*
		 * 从文件读设置项目，如果缓存有配置项，那么不显示图片的设置将会沿用该缓存
		 */
		String settings = FileCacheHelper.readSettingParams();
		// Settings are "key:value" pairs separated by semicolons; a value of "2" turns the
		// matching image off. For example "head_image:2;content_image:1" sets only NO_HEAD_IMAGE.
		String[] data = settings.split(";");
		String tmp[];
		for (int i = 0; i < data.length; i++) {
			tmp = data[i].split(":");

			if ("head_image".equals(tmp[0])) {
				if (tmp[1].equals("2")) {
					NO_HEAD_IMAGE = true;

				}
			}
			if ("content_image".equals(tmp[0])) {
				if (tmp[1].equals("2")) {
					NO_WEIBO_IMAGE = true;

				}
			}

		}

		// getExtras() is used without a null check, so the activity must be started with an extras
		// bundle holding these booleans; a missing key reads as false.
		NO_HEAD_IMAGE = this.getIntent().getExtras()
				.getBoolean("no_head_img");
		NO_WEIBO_IMAGE = this.getIntent().getExtras()
				.getBoolean("no_weibo_img");
		NO_VOICE_IMAGE=this.getIntent().getExtras()
				.getBoolean("voice");

		news_list_search.setOnScrollListener(this);
		// Rows built from server items that carry an "id" are events and open
		// HotWeiboListActivity; all other rows are posts and open their page if they have a link.
		news_list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hashMap = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				if (hashMap.get("id") != null) {// 点击事件跳转
					toXilan(position, hashMap);
				} else {// 点击微博跳转
					toWBContent(hashMap);
				}
			}
		});
		//搜索历史
		search_history = FileCacheHelper.readSearchCache();
		search_history_text=(TextView)findViewById(R.id.search_history_text);
		// With no stored history, both the chip row and the clear-history link are hidden.
		if (search_history == null || search_history.equals("")) {
			searchhistory_layout.setVisibility(View.GONE);
			search_history_text.setVisibility(View.GONE);
		}else{			
			// Each history term becomes a chip whose tag holds the term, which searchClick reads
			// instead of the displayed text.
			tmp = search_history.split(";");// 历史
			for (String history:tmp) {
				TextView historyview=new TextView(this);
				historyview.setText(history);
				historyview.setTag(history);
			    historyview.setPadding(5, 5, 5, 5);
			    historyview.setTextSize(16);
			    historyview.setBackgroundResource(R.drawable.custome_bg);
			    historyview.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
					     searchClick(v);	
					}  	
			    });
			    searchhistory_layout.addView(historyview);
			}
		}
		//热门词条
		String[] searchhot_examples = getResources().getStringArray(R.array.searchhot_example);
		for (String hot:searchhot_examples) {
			TextView hotview=new TextView(this);
			hotview.setText(hot);
			hotview.setTag(hot);
		    hotview.setPadding(5, 5, 5, 5);
		    hotview.setTextSize(16);
		    hotview.setBackgroundResource(R.drawable.custome_bg);
		    hotview.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				     searchClick(v);	
				}  	
		    });
		    searchhot_layout.addView(hotview);
		}
		//微博例句
		String[] searchweibo_examples = getResources().getStringArray(R.array.searchweibo_example);
		for (String searchweibo : searchweibo_examples) {
			TextView weibo=new TextView(this);
			weibo.setText(searchweibo);
			weibo.setTag(searchweibo);
			weibo.setPadding(5, 5, 5, 5);
			weibo.setTextSize(16);
			weibo.setBackgroundResource(R.drawable.custome_bg);
			weibo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchClick(v);
				}
			});
		    searchweibo_layout.addView(weibo);
		}
		//清除搜索历史词
		search_history_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// show a dialog notifying user that he has
				// clicked the delete option
				AlertDialog alertDialog;
				alertDialog = new AlertDialog.Builder(v.getContext())
						.setTitle("清除搜索历史").setMessage("您确定要清除搜索历史吗？")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										search_history_text.setVisibility(View.GONE);
										searchhistory_layout.setVisibility(View.GONE);
										FileCacheHelper.writeSearchCache("");
									}
								}).create();
				alertDialog.show();
			}
		});
		//设置参数
		mSharedPreferences = getSharedPreferences(getPackageName(),
				Activity.MODE_PRIVATE);
		//初始化事件
		back.setOnClickListener(this);
		logo_small_search.setOnClickListener(this);
		search_mic.setOnClickListener(this);
		search_edittext.addTextChangedListener(search_edittext_watcher);
		search_button_clear.setOnClickListener(this);
		search_button.setOnClickListener(this);
	    // 分享 
		handler=new myHandler();
	    clientID = SocialConfig.getInstance(this).getClientId(MediaType.BAIDU);
	    socialShare = SocialShare.getInstance(this, clientID);	    
		// 添加事件
		ActionManager.getInstance().add(this);
		
		// Enables pull-up loading; XListView then calls onRefresh and onLoadMore on this activity.
		news_list_search.setPullLoadEnable(true); 
		news_list_search.setXListViewListener(this);

	}
	
	@Override
	protected void onResume() {
		super.onResume();  
	}

	@Override
	protected void onPause() {
		// Cancels in-flight searches so no response handler runs against a paused screen, and
		// resets isLoadingFinish so the next search can start.
		stopTask();
		super.onPause();
	}
	// 词条列表项的点击事件
	private void searchClick(View v) {
		// Normalises a chip tag into a query. For the tag "“rain” / note": cutting at "/" gives
		// "“rain”", the leading quote is removed giving "rain”", and the trailing quote is removed
		// giving "rain".
		String tempText = v.getTag().toString().trim();
		if (tempText.length() > 0){
		    if (tempText.indexOf("/")>=0){
			   tempText = tempText.substring(0, tempText.indexOf("/")).trim();
		    }
		    // The length checks guard substring after the cut: a tag such as "/abc" becomes empty
		    // and skips the quote steps.
		    if (tempText.length() > 0 && tempText.substring(0,1).equals("“")) {
			   tempText = tempText.substring(1).trim();
		    }
		    if (tempText.length() > 0 && tempText.substring(tempText.length()-1).equals("”")) {
			   tempText = tempText.substring(0, tempText.length()-1).trim();
		    }
		}
	    search_edittext.setText(""+tempText.trim());
		search_edittext.setSelection(search_edittext.length());
		// Setting the text first matters, because the search reads its keyword from
		// search_edittext.
		search_button_click();
	}
	
	// 搜索按钮点击事件
	private void search_button_click() {
		// Hides the keyboard, then stopTask cancels any running request and sets isLoadingFinish
		// true. That has to happen before onRefresh, which otherwise would only collapse the list
		// while a request is in flight.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_edittext.getWindowToken(), 0);
		search_edittext.getText().toString().trim();
		stopTask();
		onRefresh();
	}

	// 搜索提示文本框内容改变观察者
	TextWatcher search_edittext_watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Non-empty text enables the search button and swaps the mic for the clear button; empty
		// text reverses this, so clearing the field brings the mic back.
		public void afterTextChanged(Editable s) {
			if (search_edittext.getText().toString() != null
					&& !"".equals(search_edittext.getText().toString())) {
				search_button.setEnabled(true);
				search_button.setImageResource(R.drawable.search_clickable);
				search_button_clear.setVisibility(View.VISIBLE);
				search_mic.setVisibility(View.GONE);
			} else {
				search_button.setEnabled(false);
				search_button.setImageResource(R.drawable.search_unclickable);
			    search_button_clear.setVisibility(View.GONE);
			    search_mic.setVisibility(View.VISIBLE);
			}
		}
	};
	
	
	// 话音识别设置参数项
	private SharedPreferences mSharedPreferences;
	// 语音识别对象
	private RecognizerDialog iatDialog;

	
  //语音识别Diaolog出现
  public void showIatDialog() {
	// Engine, area and sample rate come from shared preferences. With the "poi" engine and a
	// province other than the default, the area becomes "search_area=" plus the province, plus the
	// city when that is not the default too; a non-empty area then gets a trailing comma, e.g.
	// "search_area=P,".
	String engine = mSharedPreferences.getString(getString(R.string.preference_key_iat_engine),
						getString(R.string.preference_default_iat_engine));
	String area = null;
    if ("poi".equals(engine)) {
		String defaultProvince = getString(R.string.preference_default_poi_province);
		String province = mSharedPreferences.getString(getString(R.string.preference_key_poi_province),defaultProvince);
		String defaultCity = getString(R.string.preference_default_poi_city);
		String city = mSharedPreferences.getString(getString(R.string.preference_key_poi_city), defaultCity);
		if (!defaultProvince.equals(province)) { // 必须提供省份信息，否则使用全局搜索
			 area = "search_area=" + province;
			if (!defaultCity.equals(city)) { // 可选提供城市信息
				area += city;
			}
		}
	}
	if (TextUtils.isEmpty(area)) {
		area = "";
	} else {
		area += ",";
	}
	iatDialog.setEngine(engine, area, null);
	String rate = mSharedPreferences.getString(getString(R.string.preference_key_iat_rate),getString(R.string.preference_default_iat_rate));
	if (rate.equals("rate8k")) {
		iatDialog.setSampleRate(SpeechConfig.RATE.rate8k);
	} else if (rate.equals("rate11k")) {
		iatDialog.setSampleRate(SpeechConfig.RATE.rate11k);
	} else if (rate.equals("rate16k")) {
		iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
	} else if (rate.equals("rate22k")) {
		iatDialog.setSampleRate(SpeechConfig.RATE.rate22k);
	}
	// Clearing the field first means the recognized text is appended to an empty box in onResults.
	search_edittext.setText(null);
	iatDialog.show();
  }
  
    // 触摸事件
	public boolean onTouchEvent(MotionEvent event) {
		// 取得InputMethodManager实例
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 使InputMethodManager实例调用hideInputMethod方法,并且传入当前获得焦点的View所在窗口的WindowToken，以及隐藏类型
		imm.hideSoftInputFromWindow(search_edittext.getWindowToken(), 0);

		// Only touches that no child view consumed reach the activity; the keyboard is hidden and
		// the event still goes to the default handling.
		return super.onTouchEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the slide-down animation; the key is still passed to the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(0, R.anim.push_down_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	// 菜单事件
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}


	//微博适配器
	class PaginationAdapter extends BaseAdapter {
		/**
		 * The same list object the activity passed in; rows added through addNewsItem or by
		 * refilling ListItems appear after notifyDataSetChanged.
		 */
		List<HashMap<String, Object>> listItems;
		private ArrayList<String> mList = new ArrayList<String>();
		/**
		 * Records one head-image URL per starting row in mList, using an empty string when the row
		 * has none, so mList starts parallel to listItems.
		 */
		public PaginationAdapter(Context context, List<HashMap<String, Object>> listitems) {
		    listItems=listitems;
			
			for (int i = 0; i < listitems.size(); i++) {
				String imageUrl="";
				if (null != listitems.get(i).get("wbimagehead") && !"".equals((String) listitems.get(i).get("wbimagehead"))) {
					imageUrl = (String) listitems.get(i).get("wbimagehead");
				}
			 	mList.add(imageUrl);
			}
			
 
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

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			viewHolder vHolder;
			View view = convertView;
			// Share data for this row, held on the share button's tag: 0 is the title ("mu" or a
			// fixed text), 1 the link, 2 the image URL, 3 the author, 4 the content. Every branch
			// below fills all five slots, so the share handler's equals calls never see null.
			final String[] tags=new String[5]; 
			// Holder pattern: child views are looked up once per inflated row and reused from the
			// tag when the row is recycled.
			if (view == null) {
				view = LayoutInflater.from(WeixinSearch2Activity.this).inflate(
						R.layout.listview3, null);
				vHolder = new viewHolder();
				vHolder.numberTextView = (TextView) view
						.findViewById(R.id.number_new);
				 vHolder.weibovalueTV = (TextView) view
						 .findViewById(R.id.weightvalue_new);
				 vHolder.thermometerIV = (ImageView) view
						 .findViewById(R.id.todayhotweibolistgraphic_new);
				 vHolder.trendencyIV = (ImageView) view
						 .findViewById(R.id.trendency_new);
				 vHolder.trendencyNumTV = (TextView) view
						 .findViewById(R.id.trendencyNum);
				 vHolder.dividerTV = (TextView) view
						 .findViewById(R.id.divider_content);
				 vHolder.blowheadimage = (TextView) view
						 .findViewById(R.id.blow_headImage);
				 vHolder.todayhotweibolistgraphicIV = (ImageView) view
						 .findViewById(R.id.todayhotweibolistgraphic_new);
				vHolder.keywordsTextView = (TextView) view
						.findViewById(R.id.keywords_new);
				vHolder.wburltimeTV = (TextView) view
						.findViewById(R.id.wburltime_new);
				vHolder.todayhotweibolistauthorgraphIV=(NRoundAngleImageView) view
						.findViewById(R.id.todayhotweibolistauthorgraph_new); 
				vHolder.blank = (LinearLayout) view
						.findViewById(R.id.blank);
				vHolder.todayhotweibolistauthorTV = (TextView) view
						.findViewById(R.id.todayhotweibolistauthor_new);
				vHolder.weibocontentTextView = (TextView) view
						.findViewById(R.id.weiboContent_new);
				vHolder.trendency = (ImageView) view
						 .findViewById(R.id.trendency_new);
				vHolder.otherauthors = (TextView) view
						.findViewById(R.id.otherauthors_new);
				vHolder.listview_item = (RelativeLayout) view
						.findViewById(R.id.listview_item);
				vHolder.wbcontentImage = (NetworkImageView) view
						.findViewById(R.id.wbcontentImage_new);
			 	vHolder.relativeLayout = (RelativeLayout) view
						.findViewById(R.id.test_new);
			 	vHolder.trendencyNum = (TextView) view
						.findViewById(R.id.trendencyNum);
			 	vHolder.shareButton = (ImageButton) view
						.findViewById(R.id.shareButton);
			 	vHolder.pernier0 = (ImageView) view
						.findViewById(R.id.pernier0);
			 	vHolder.pernier1 = (ImageView) view
						.findViewById(R.id.pernier1);
			 	vHolder.pernier2 = (ImageView) view
						.findViewById(R.id.pernier2);
			 	vHolder.pernier3 = (ImageView) view
						.findViewById(R.id.pernier3);
			 	vHolder.pernier4 = (ImageView) view
						.findViewById(R.id.pernier4);
			 	vHolder.pernier5 = (ImageView) view
						.findViewById(R.id.pernier5);
			 	vHolder.pernier_1 = (ImageView) view
						.findViewById(R.id.pernier_1);
			 	vHolder.pernier_2 = (ImageView) view
						.findViewById(R.id.pernier_2);
			 	vHolder.pernier_3 = (ImageView) view
						.findViewById(R.id.pernier_3);
			 	vHolder.pernier_4 = (ImageView) view
						.findViewById(R.id.pernier_4);
			 	vHolder.pernier_5 = (ImageView) view
						.findViewById(R.id.pernier_5);
			 	vHolder.wbcontent_Layout=(RelativeLayout) view
						.findViewById(R.id.weibocontent_Relative);
			 	vHolder.emotion_Layout=(RelativeLayout) view
						.findViewById(R.id.emotion_Layout);
				view.setTag(vHolder);
			} else {
				vHolder = (viewHolder) view.getTag();
			}
			// A recycled row may have had these views hidden for an earlier item, so they are made
			// visible again before this item's fields decide.
			vHolder.wbcontentImage.setVisibility(View.VISIBLE);
			vHolder.keywordsTextView.setVisibility(View.VISIBLE);
			// 复用的行先恢复上一行隐藏的热度、作者和时间
			for (View v : new View[] { vHolder.weibovalueTV, vHolder.thermometerIV, vHolder.trendencyIV, vHolder.trendencyNumTV, vHolder.dividerTV, vHolder.todayhotweibolistauthorTV, vHolder.wburltimeTV })
				v.setVisibility(View.VISIBLE);
			
			// With head images on, the avatar loads through the shared Volley image loader and
			// shows a placeholder until the image arrives or when no URL is given.
			if (NO_HEAD_IMAGE==false){
				vHolder.blowheadimage.setVisibility(View.VISIBLE);
				 if (listItems.get(position).get("wbimagehead")!=null) {
					 String imageurl=listItems.get(position).get("wbimagehead").toString();
						vHolder.todayhotweibolistauthorgraphIV.setTag(imageurl);
						vHolder.todayhotweibolistauthorgraphIV.setDefaultImageResId(R.drawable.nographic);
						vHolder.todayhotweibolistauthorgraphIV.setImageUrl(vHolder.todayhotweibolistauthorgraphIV.getTag().toString(), ImageCacheManager.getInstance().getImageLoader());
				 }else{
					vHolder.todayhotweibolistauthorgraphIV.setImageResource(R.drawable.nographic); 
				 }
			}else{
				// With head images off, the avatar and its companion view are removed and the
				// number text is left-aligned.
				vHolder.todayhotweibolistauthorgraphIV.setVisibility(View.GONE);
				vHolder.numberTextView.setGravity(Gravity.LEFT);
				vHolder.blowheadimage.setVisibility(View.GONE);
			}
			if(NO_WEIBO_IMAGE==false){
			      String imagename=null;
				  //判断Url是否存在;
				  if (listItems.get(position).get("wbimageurl")!=null) {
					  imagename=listItems.get(position).get("wbimageurl").toString();
   					  vHolder.wbcontentImage.setTag(imagename);
					  vHolder.wbcontentImage.setDefaultImageResId(R.drawable.news_default_small);
					  vHolder.wbcontentImage.setImageUrl(vHolder.wbcontentImage.getTag().toString(), ImageCacheManager.getInstance().getImageLoader());
					  vHolder.wbcontentImage.setTag(imagename);
					  // Tapping the content image opens BigImageActivity with the URL kept in the
					  // view's tag.
					  vHolder.wbcontentImage.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								Intent intent=new Intent();
								intent.putExtra("wbimageurl_large", v.getTag().toString());
								intent.setClass(WeixinSearch2Activity.this, BigImageActivity.class);
								startActivity(intent);
							}			  
					  });	
					  tags[2]= imagename;
				  }else{
					  tags[2]="";
					  vHolder.wbcontentImage.setVisibility(View.GONE);
				  }
			}else{
				  tags[2]="";
				  vHolder.wbcontentImage.setVisibility(View.GONE);
			}
			
			// The row number arrives as HTML markup and is rendered with Html.fromHtml.
			if (listItems.get(position).get("ordershow")!=null) {
			     CharSequence s = Html.fromHtml(listItems.get(position).get("ordershow").toString());
			     vHolder.numberTextView.setText(s);
			}else{
				  vHolder.numberTextView.setText("");
		    }
			// Without a "temperature" value, the whole heat and trend group is hidden for this
			// row.
			if (listItems.get(position).get("temperature")!=null) {
			     vHolder.weibovalueTV.setText("热度 ");//热度值
			}else{
				vHolder.weibovalueTV.setVisibility(View.GONE);
				vHolder.thermometerIV.setVisibility(View.GONE);
				vHolder.trendencyIV.setVisibility(View.GONE);
				vHolder.trendencyNumTV.setVisibility(View.GONE);
				vHolder.dividerTV.setVisibility(View.GONE);
			}
			
			// A negative trend shows its absolute value in green, a positive one in orange-red,
			// and zero shows no text; e.g. -12 shows "12%" in green. The icon is still chosen from
			// the signed value.
			if (listItems.get(position).get("trendency")!=null) {//趋势值显示
				int i= (Integer) listItems.get(position).get("trendency");
				if (i<0) {
					 i=i*(-1);
					 vHolder.trendencyNum.setTextColor(Color.rgb(104, 169, 1));
				     vHolder.trendencyNum.setText(i+"%");
				}else if (i>0) {
					 vHolder.trendencyNum.setTextColor(Color.rgb(254, 78, 0));
				     vHolder.trendencyNum.setText(i+"%");
				}else {
					 vHolder.trendencyNum.setText("");
				}
				vHolder.trendency.setImageResource(myUtil
			     .selectTrendency((Integer) listItems.get(position).get("trendency")));  
			}
			
			if (listItems.get(position).get("temperature")!=null) {//热度值显示
				   // The thermometer image is chosen by myUtil from the raw temperature integer.
				   int temperature= (Integer) listItems.get(position).get("temperature");
	    		   vHolder.todayhotweibolistgraphicIV.setImageResource(myUtil
	    		     .selectThermometer(temperature));  
			}
			
			if (listItems.get(position).get("wbauthor")!=null) {
				SpannableString ss = null;
			    // Parts of the author name matching the current search text are highlighted.
			    ss = new SpannableString(listItems.get(position).get("wbauthor").toString());
				Utils.setKeywordHighlight(ss, listItems.get(position).get("wbauthor").toString(), search_edittext
						.getText().toString().trim());
			    vHolder.todayhotweibolistauthorTV.setText(ss);
			    
			    tags[3]= listItems.get(position).get("wbauthor").toString();
			}else{
				tags[3]="";
				vHolder.todayhotweibolistauthorTV.setVisibility(View.GONE);
			}
			
			vHolder.emotion_Layout.setVisibility(View.VISIBLE);
			// For values -5 to 5 exactly one of the eleven markers is shown. All are hidden first
			// so a recycled row keeps no old marker; a value outside that range leaves the emotion
			// layout visible with no marker.
			if (listItems.get(position).get("wbplusminus")!=null) {
				int i= (Integer) listItems.get(position).get("wbplusminus");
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
				switch (i) {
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
				}
			}else{
				vHolder.emotion_Layout.setVisibility(View.GONE);
			}
			
			// The time is in epoch milliseconds. A post before 1 January of the current year shows
			// "yyyy-MM-dd HH:mm"; a post from this year shows "MM月dd日 HH:mm". If anything in the
			// try block throws, the time text stays empty.
			if (listItems.get(position).get("wburltime")!=null) {//时间
				String time = "";
				try {
					int y = new Date().getYear()+1900;
				    Date ymd = new SimpleDateFormat("yyyy-MM-dd").parse(y+"-01-01");
				    Date date = new Date(
				 	    (Long) listItems.get(position).get("wburltime"));
				    if (date.before(ymd)) {
				       time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
				    }else{
					   time = new SimpleDateFormat("MM月dd日 HH:mm").format(date);
				     }
			    } catch (Exception e1) {
				   e1.printStackTrace();
			    }
				if (listItems.get(position).get("wburlname")!=null) {
				    String wburlname= (String) listItems.get(position).get("wburlname");
				    SpannableString wburltimeLinked = new SpannableString(time);

					// The time text becomes a link to the post URL; LinkMovementMethod is needed
					// for taps on that span to be handled.
					wburltimeLinked.setSpan(new StyleSpan(Typeface.NORMAL), 0, time.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					wburltimeLinked.setSpan(new URLSpanNoUnderline(wburlname, Color.rgb(52, 132, 211)), 0,
							time.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					vHolder.wburltimeTV.setText(wburltimeLinked);
					vHolder.wburltimeTV.setMovementMethod(LinkMovementMethod.getInstance());
				}
				else{
					vHolder.wburltimeTV.setText(time);
			    }
			}else{
				 vHolder.wburltimeTV.setVisibility(View.GONE);
			}
			
			//微博内容
			if (listItems.get(position).get("md")!=null) {
				String wbcontent= (String) listItems.get(position).get("md");
				SpannableString ss = null;
				String colorword=null;
				ss = new SpannableString(wbcontent);
				// Highlight words sent by the server win over the text in the search box.
				if (listItems.get(position).get("colorkeys") != null) {
					colorword = listItems.get(position).get("colorkeys")
							.toString();
				} else {
					colorword = search_edittext.getText().toString();
				}
				Utils.highlightKeywords(ss,  colorword, Color.RED, 0);
				vHolder.weibocontentTextView.setText(ss);
				tags[4]= wbcontent;
			    }else{
				 tags[4]= "";
		    } 
			
			if (listItems.get(position).get("wburlname")!=null) {//URLname
				 String wburlname= (String)listItems.get(position).get("wburlname");
				 tags[1]= wburlname;
			    }else{
				 tags[1]= "";
		    }
			
			// When the row has a keyword, the keyword line is shown and the wbcontent3 background
			// used; otherwise the keyword line is hidden, wbcontent5 is used, and the share title
			// falls back to a fixed text.
			if (listItems.get(position).get("mu")!=null) {//关键字
				vHolder.wbcontent_Layout.setBackgroundResource(R.drawable.wbcontent3);//紧凑模式
				String keyword = listItems.get(position).get("mu")
						.toString();
				SpannableString ss = null;
				String colorword=null;
				ss = new SpannableString(keyword);
				if (listItems.get(position).get("colorkeys") != null) {
					colorword = listItems.get(position).get("colorkeys")
							.toString();
				} else {
					colorword = search_edittext.getText().toString();
				}
				Utils.highlightKeywords(ss,  colorword, Color.RED, 0);
				vHolder.keywordsTextView.setText(ss);
				tags[0]= listItems.get(position).get("mu").toString();
			}else{
				tags[0]= "分享内容";
				vHolder.keywordsTextView.setVisibility(View.GONE); 
				vHolder.wbcontent_Layout.setBackgroundResource(R.drawable.wbcontent5);//紧凑模式
			}
			vHolder.keywordsTextView.setSelected(true);
		    
            //分享
			 vHolder.shareButton.setTag(tags);
			 vHolder.shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The description is the author and content each added only when non-empty,
					// followed by a fixed source suffix.
					String[] tag=(String[]) v.getTag();
					ShareContent shareContent = new ShareContent();
					String description = "";
					if (!tag[3].equals("")) {
						description = tag[3];
					}
					if (!tag[4].equals("")) {
						description = description + " " + tag[4];
					}
					description = description + " （来自@新闻速递） ";
					shareContent.setTitle(tag[0]);
					shareContent.setContent(description);
					if (!tag[1].equals("")) {
						// indexOf must be greater than 0, so this runs only when the host text
						// starts after the first character; "m." is then put in front of it and
						// the first host string is replaced by the second one in every place.
						if (tag[1].indexOf("weibo.com")>0) {
							StringBuffer wburlsb =new StringBuffer(tag[1]);
							wburlsb.insert(tag[1].indexOf("weibo.com"), "m.");
							tag[1] =wburlsb.toString().replace("weibo.com", "weibo.cn");
						}
						shareContent.setLinkUrl(tag[1]);
					}
					if (!tag[2].equals("")) {
						shareContent.setImageUri(Uri.parse(tag[2]));
					}
					// A finished share posts message 0 and an error posts message 1 to the
					// handler; cancel and the data-carrying completions do nothing.
					socialShare.show(getWindow().getDecorView(), shareContent,
							SocialShare.UIWidgetStyle.DEFAULT,
							new IBaiduListener() {
								@Override
								public void onComplete() {
									Message msg = handler.obtainMessage(0);
									msg.sendToTarget();
								}								 
								@Override
								public void onCancel() {
								}		 
								@Override
								public void onError(BaiduException arg0) {
									Message msg = handler.obtainMessage(1);
									msg.sendToTarget();
								}		 
								@Override
								public void onComplete(JSONArray arg0) {
								}
								@Override
								public void onComplete(JSONObject arg0) {
								}

							});
				}
			});
			return view;
		}
		
		/**
		 * Appends to the shared list; the caller must call notifyDataSetChanged for the row to
		 * appear.
		 */
		public void addNewsItem(HashMap<String, Object> listitem) {
			listItems.add(listitem);
		}
		/**
		 * Keeps mList in step with rows added later, but only for items that carry a head image.
		 */
		public void addImageUrl(String url) {
			mList.add(url);
		}

	}

	/**
	 * Several fields point at the same view id: thermometerIV and todayhotweibolistgraphicIV,
	 * trendencyIV and trendency, trendencyNumTV and trendencyNum, so a change through either name
	 * affects one view.
	 */
	class viewHolder {
		TextView numberTextView;//排序号
		TextView wburltimeTV;//微博时间
		TextView weibocontentTextView;//微博内容
		NRoundAngleImageView todayhotweibolistauthorgraphIV;//微博头像
		ImageView todayhotweibolistgraphicIV;//热度
		TextView otherauthors;
		TextView keywordsTextView;//关键字
		TextView dividerline;//热度符号
		TextView weibovalueTV;//热度值
		ImageView thermometerIV;//热度值
		ImageView trendencyIV;//热度值
		TextView trendencyNumTV;//热度值
		TextView dividerTV;//热度值
		TextView blowheadimage;//头像
		TextView todayhotweibolistauthorTV;//作者
		NetworkImageView wbcontentImage;//微博图片
		LinearLayout blank;//占位
		RelativeLayout relativeLayout;
		RelativeLayout listview_item;
		RelativeLayout wbcontent_Layout;
		RelativeLayout emotion_Layout;
		ImageView trendency;//趋势
		TextView trendencyNum;//趋势加百分比
		ImageButton shareButton;// 分享按钮
		ImageView pernier0;//热点情绪笔尖
		ImageView pernier1;
		ImageView pernier2;
		ImageView pernier3;
		ImageView pernier4;
		ImageView pernier5;
		ImageView pernier_1;//负面情绪笔尖
		ImageView pernier_2;
		ImageView pernier_3;
		ImageView pernier_4;
		ImageView pernier_5;
	}
	// 语音识别返回值
	@Override
	public void onEnd(SpeechError arg0) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Joins the chunks of this callback and appends them to the box. A single trailing
		// full-width period or comma is dropped, so "rain。" becomes "rain". The search runs only
		// on the last chunk and only when the "voice" extra was false.
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		search_edittext.append(builder);
		String tempText= search_edittext.getText().toString();	
		if (tempText.endsWith("。")
				|| tempText.endsWith("，")) {
			tempText = tempText.substring(0, tempText.length() - 1);
		}
		search_edittext.setText(""+tempText);
		search_edittext.setSelection(search_edittext.length());
		if (this.NO_VOICE_IMAGE==false && isLast) {
			this.search_button_click();		
		}
	}

	// XListView相关接口
	@Override
	public void onRefresh() {
		// A new request starts only when none is running; otherwise the header is simply
		// collapsed. The keyword is read from the search box at this moment.
		if (isLoadingFinish) {
			// 正在刷新
			showRefreshing();
			isRefresh = true;
			isLoadingFinish = false;
			try {
				MyRequestManager.getRequestQueue().add(initRefreshRequest(search_edittext.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			onload();
		}

	}

	@Override
	public void onLoadMore() {
		// 还没有列表（未搜索或首页为空）时没有可追加的，只收起上拉
		if (isLoadingFinish && searchadapter != null) {// 正在加载更多
			isRefresh = false;
			isLoadingFinish = false;
			try {
				MyRequestManager.getRequestQueue().add(initSearchMoreRequest(search_edittext.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			onload();
		}
	}

	// 刷新或加载更多停止
	@Override
	public void onload() {
		// Collapses both the pull-down header and the pull-up footer, whichever is showing.
		news_list_search.stopLoadMore();
		news_list_search.stopRefresh();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public String getRefreshTime() {
		// No last-refresh time text is supplied to the list.
		return null;
	}
	 
    
	public void printscreen_share(){
		  // 获取windows中最顶层的view
		    View view = getWindow().getDecorView();
		    Display display = getWindowManager().getDefaultDisplay();
			  //获取屏幕信息 
			//获取宽高
			int windowWidth = display.getWidth();
			int windowHeight = display.getHeight();
			 
			// Lays the decor view out at the full display size and reads its drawing cache;
			// Bitmap.createBitmap copies the cached image into a new bitmap that is attached to
			// the share content.
			view.layout(0, 0, windowWidth, windowHeight);
			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
			
			ShareContent picContent = new ShareContent();
		    picContent.setLinkUrl("http://share-link.example/u/1000000000");
		    picContent.setImageUri(null);
		    picContent.setContent("分享图片 (来自@新闻速递)");
			picContent.setImageData(bitmap);
			 
			// Uses the same handler messages as the row share button: 0 for success, 1 for
			// failure.
			socialShare.show(getWindow().getDecorView(),
					picContent, SocialShare.UIWidgetStyle.DEFAULT,
					new IBaiduListener() {

						@Override
						public void onComplete() {
							 Message msg=handler.obtainMessage(0);   
							 msg.sendToTarget();   
						}

						@Override
						public void onCancel() {
						}

						@Override
						public void onError(BaiduException arg0) {
							 Message msg=handler.obtainMessage(1);   
							 msg.sendToTarget(); 
						}

						@Override
						public void onComplete(JSONArray arg0) {
							
						}

						@Override
						public void onComplete(JSONObject arg0) {
							
						}

					});
	}
	    
    /**
     * Turns share outcomes into toasts: 0 reports success, 1 failure; other codes show nothing.
     */
    class myHandler extends Handler{    
	public void handleMessage(Message msg) {
         
        switch (msg.what) {    
         
        case 0:    
        	new MyToast(WeixinSearch2Activity.this).showToast("分享成功", 1000);
            break;   
        case 1:
        	new MyToast(WeixinSearch2Activity.this).showToast("分享失败，请稍后重试", 1000);
            break;
        }    
        super.handleMessage(msg);    
		}    
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow and the small logo both close the screen with the same slide-down
		// animation.
		case R.id.back_from_search:
			finish();
			overridePendingTransition(0, R.anim.push_down_out);
			break;
		case R.id.logo_small_search:
			finish();
			overridePendingTransition(0, R.anim.push_down_out);
			break;
		case R.id.search_mic:
			showIatDialog();
			 break;
		case R.id.search_button_clear:
			// Emptying the text lets the watcher disable the search button and show the mic again.
			search_edittext.setText("");
		    break;
		case R.id.search_button:
			isRefresh = false;
			this.search_button_click();
			 break;
		default:
			break;
		}
		
	}
	
	private void stopTask() {
		// refreshCompleted runs first so the UI and isLoadingFinish are reset even if the queue
		// cannot be reached. Both request builders use this tag, so every pending search and
		// load-more is cancelled, and Volley does not deliver responses for cancelled requests.
		refreshCompleted();
		try {
			MyRequestManager.getRequestQueue().cancelAll("SearchActivity");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示刷新状态动画
	@SuppressWarnings("deprecation")
	private void showRefreshing() {
		// Also cleared by onRefresh; setting it here keeps the flag false whenever the progress
		// bar is shown.
		isLoadingFinish = false;
		refreshImage_search.setVisibility(View.VISIBLE);
	}

	// 刷新状态停止
	private void refreshCompleted() {
		// Called by every response and error path and by stopTask. The example panel is hidden
		// here and only made visible in onCreate, so it does not return after the first search.
		nonetwork_search.setVisibility(View.GONE);
		refreshImage_search.setVisibility(View.GONE);
		search_example.setVisibility(View.GONE);
		isLoadingFinish = true;
	}

	// 更新adapter
	private void initializeSearchAdapter(JSONArray response) {
		String imagename,imagehead;

		// The shared list is cleared before parsing, so any current adapter loses its old rows
		// even when the response turns out to be empty.
		if (ListItems.size() != 0) {
			ListItems.clear();
		}
		try {
			// A null or empty response leaves searchadapter unchanged, which may still be null
			// before any non-empty result; the caller sets that adapter on the list regardless.
			if (response != null && response.length() > 0) {
				for (int i = 0; i < response.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject jo = response.getJSONObject(i);
					if(jo.has("ordershow")){
				    	String ordershow = jo.getString("ordershow");
				 	    map.put("ordershow", ordershow);
					}
					if (jo.has("wbplusminus")) { 
						int wb_value = jo.getInt("wbplusminus");
						map.put("wbplusminus", wb_value);
					}
					if(jo.has("keywords") ){
						String key_words = jo.getString("keywords");
						// Server fields are stored under renamed keys: keywords as "mu", wbcontent
						// as "md", id as a String, and weightvalue only as an empty "right"
						// marker.
						map.put("mu", key_words);
					}
					if(jo.has("weightvalue")){
					    map.put("right", "");
					}
					if (jo.has("wbimagehead")) {
						imagehead = jo.getString("wbimagehead");
						map.put("wbimagehead", imagehead);
				 	}
					if (jo.has("wbauthor")) {
						String wbauthor = jo.getString("wbauthor");
						map.put("wbauthor", wbauthor);
					}
					if(jo.has("wburltime")){
						long wburltime = jo.getLong("wburltime");
						map.put("wburltime", wburltime);
				 	}
					if (jo.has("wburlname")) {
						String wburlname = jo.getString("wburlname");
						map.put("wburlname", wburlname);
					}
					if (jo.has("trendency")) {
						// The Integer cast requires a JSON integer; any exception in this loop is
						// caught outside it, which drops the rest of the rows and leaves the
						// adapter unbuilt.
						map.put("trendency", (Integer) jo.get("trendency"));
					}
					if (jo.has("id")) {
    					int eventid = jo.getInt("id");
    					map.put("id", eventid+"");
					}
					if (jo.has("wbcontent")) {
    					String wbcontent = jo.getString("wbcontent");
    					map.put("md", wbcontent);
					}
					if (jo.has("temperature")) {
						int temperature = jo.getInt("temperature");
						map.put("temperature", temperature);
					}
					if (jo.has("colorkeys")) {
						String colorhighlight = jo.getString("colorkeys");
						map.put("colorkeys", colorhighlight);
					}
					
					if (jo.has("wbimageurl")) {
	    				imagename = jo.getString("wbimageurl");
        				map.put("wbimageurl", imagename);
				    }
					
					ListItems.add(map);
				}
				// A new adapter over the same ListItems object is built only for a non-empty
				// response.
				searchadapter = new PaginationAdapter(WeixinSearch2Activity.this, ListItems);
				return;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	// 加载数据
	private void loadMoreData(JSONArray response) {
		String imagename,imagehead;
		// Unlike the refresh parser, each item has its own try block, so one bad item is skipped
		// and the rest are still added.
		if (response == null || response.length() == 0) {
			return;
		}
		for (int i = 0; i < response.length(); i++) {
			try {
				HashMap<String, Object> item = new HashMap<String, Object>();
				JSONObject jo = response.getJSONObject(i);
				// 序号
				if (jo.has("ordershow")) {
					item.put("ordershow", "" + jo.getString("ordershow"));

				}
				// url
				if (jo.has("wburlname")) {
					String wburlname = jo.getString("wburlname");
					item.put("wburlname", "" + wburlname);

				}
				// 事件名
				if (jo.has("keywords")) {
					String keywords = jo.getString("keywords");
					item.put("mu", "" + keywords);

				}
				// 热度值
				if (jo.has("weightvalue")) {

					// weightvalue must parse as a long; a non-numeric value throws and skips this
					// item, although only an empty "right" marker is kept.
					long right = Long.parseLong(jo.getString("weightvalue"));
					item.put("right", "");
				}
				// ID
				if (jo.has("id")) {
					int eventid = jo.getInt("id");
					item.put("id", eventid + "");
				}
				// 昵称
				if (jo.has("wbauthor")) {
					String wbauthor = jo.getString("wbauthor");
					item.put("wbauthor", wbauthor);
				}
				// 微博内容
				if (jo.has("wbcontent")) {
					String wbcontent = jo.getString("wbcontent");
					// Double quotes are stripped from content only on this load-more path.
					wbcontent = wbcontent.replaceAll("\"", "");
					item.put("md", wbcontent);
				}

				// 时间
				if (jo.has("wburltime")) {

					// Here the time is read as a string and parsed, while the refresh path reads
					// it with getLong.
					item.put("wburltime",
							Long.parseLong(jo.getString("wburltime")));
				}
				// 热度图形
				if (jo.has("temperature")) {
					item.put("temperature", (Integer) jo.get("temperature"));
				}
				// 热点情绪
				if (jo.has("wbplusminus")) {
					item.put("wbplusminus", (Integer) jo.get("wbplusminus"));
				}
				// 趋势
				if (jo.has("trendency")) {
					item.put("trendency", (Integer) jo.get("trendency"));
				}
				// Imageurl头像
				if (jo.has("wbimagehead")) {
					imagehead = jo.getString("wbimagehead");
					item.put("wbimagehead", imagehead);
					// Only items with a head image add to mList.
					searchadapter.addImageUrl(imagehead);
				}
				// Imageurl
				if (jo.has("wbimageurl")) {
					imagename = jo.getString("wbimageurl");
					item.put("wbimageurl", imagename);

				}
				//高亮
				if (jo.has("colorkeys")) {
					String colorhighlight = jo.getString("colorkeys");
					item.put("colorkeys", colorhighlight);
				}
				// Rows are appended to the shared list; the response handler calls
				// notifyDataSetChanged afterwards.
				searchadapter.addNewsItem(item);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 初始化刷新请求
	private JsonArrayRequest initRefreshRequest(String keyword) {
		// The keyword is encoded by MyRequestManager.encode and the device info string from
		// DataTransferManager is appended.
		String Url = "http://news-service.example/webservice.do?cmd=7505&content="
				+ MyRequestManager.encode(keyword)
				+ "&userid=appuser"+DataTransferManager.phoneinfo;
		Log.d("搜索url", Url);
		/***********************************************************************/
		// 新词放在最前，去掉与其重复的旧词
		String search_history = FileCacheHelper.readSearchCache();
		// The history is rewritten when the request is built, before any response. An earlier copy
		// of the keyword is removed and the keyword is put first. Because the loop stops once
		// index 2 has been added, at most four terms remain: "b;c;d;e" searched with "c" gives
		// "c;b;d", and with "x" gives "x;b;c;d".
		if (search_history == null || search_history.equals("")) {
			search_history = keyword;
		} else {
			String[] tmp = search_history.split(";");
			for (int i = 0; i < tmp.length; i++) {
				if (tmp[i].equals(keyword)) {
					tmp[i] = null;
					break;
				}
			}
			search_history = keyword;
			for (int i = 0; i < tmp.length; i++) {
				if (tmp[i] != null) {
					search_history += ";" + tmp[i];
					if (i >= 2)
						break;
				}
			}
		}
		FileCacheHelper.writeSearchCache(search_history);
		/***********************************************************************/
		JsonArrayRequest jar = new JsonArrayRequest(Url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// 刷新结束
						refreshCompleted();
						// UI reset and header collapse come before the list is rebuilt, so errors
						// while parsing do not leave the progress bar showing.
						onload();
						// 重置页码
						pagecode = 2;
						Log.d("搜索结果", response.toString());
						initializeSearchAdapter(response);
						news_list_search.setAdapter(searchadapter);
					}
				}, MyErrorListener);
		jar.setTag("SearchActivity");
		// A 20000 ms timeout, one retry and a backoff multiplier of 1, so the retry uses the same
		// timeout.
		jar.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
		return jar;
	}
	 
	// 初始化加载更多微博请求
	private JsonArrayRequest initSearchMoreRequest(String keyword) {
		String Url;
		// Same query as the refresh, with the current pagecode added; the history is not updated
		// for load-more.
		Url = "http://news-service.example/webservice.do?cmd=7505&content="
				+ MyRequestManager.encode(keyword) + "&userid=appuser&" + "pagecode="
				+ pagecode+DataTransferManager.phoneinfo;
		Log.d("搜索更多url", Url);
		JsonArrayRequest jar = new JsonArrayRequest(Url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// 刷新结束
						refreshCompleted();
						onload();
						// The page number advances even when the response has no rows.
						pagecode++;// 页码+1
						loadMoreData(response);
						searchadapter.notifyDataSetChanged();
					}
				}, MyErrorListener);
		jar.setTag("SearchActivity");
		jar.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
		return jar;
	}

	// 错误监听
	private Response.ErrorListener MyErrorListener = new Response.ErrorListener() {
		public void onErrorResponse(VolleyError error) {
			// Every failure first resets the UI and collapses the list. The message is searched
			// for a JSON object from the first "{" to the first "}", and its retcode chooses the
			// toast: -100 and -71 report no data, 504 a network error, -93 a server error; other
			// codes show nothing.
			refreshCompleted();
			onload();
			// 出现错误
			if (error != null && error.getMessage() != null) {
				String errormessage = error.getMessage();
				Log.d("失败信息：",errormessage);
				// indexOf must be greater than 0, so a message that starts with "{" falls to the
				// generic failure toast; e.g. a message like "x{\"retcode\":-100}" shows the
				// no-data toast.
				if (errormessage.indexOf("{") > 0) {
					try {
						JSONObject jo = new JSONObject(errormessage.substring(
								errormessage.indexOf("{"),
								errormessage.indexOf("}") + 1));
						if (jo != null) {
							int retcode = jo.getInt("retcode");
							switch (retcode) {
							case -100:// 无数据

								new MyToast(WeixinSearch2Activity.this).showToast(
										"暂无数据", 1000);
								break;
							case -71:// 无数据

								new MyToast(WeixinSearch2Activity.this).showToast(
										"暂无数据", 1000);
								break;
							case 504:// 非正常错误
								
								new MyToast(WeixinSearch2Activity.this).showToast("网络连接错误，请稍后重试", 1000);
								break;
							case -93:// 非正常错误
								new MyToast(WeixinSearch2Activity.this).showToast("服务器错误,请稍后重试", 1000);
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					new MyToast(WeixinSearch2Activity.this).showToast("获取数据失败", 1000);
				}

			}else{
				new MyToast(WeixinSearch2Activity.this).showToast("获取数据失败", 1000);
			}

		}
	};
	
	// 热点跳转热点微博列表
	public void toXilan(int position, HashMap<String, Object> hashMap) {
		// Opens HotWeiboListActivity with the row's fields. "date" is always empty, and
		// "weightvalue" is the empty "right" marker whenever the server sent weightvalue; the
		// image flags and medumValue are passed as well.
		Intent intent = new Intent();
		intent.setClass(WeixinSearch2Activity.this,
				HotWeiboListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("date", "");
		if (hashMap.get("temperature") != null)
			bundle.putInt("temperature",
					(Integer) hashMap.get("temperature"));
		bundle.putBoolean("noweiboimage", NO_WEIBO_IMAGE);
		bundle.putBoolean("noheadimage", NO_HEAD_IMAGE);
		if (hashMap.get("right") != null)
			bundle.putString("weightvalue",
					(String) hashMap.get("right"));
		if (hashMap.get("ordershow") != null)
			bundle.putString("left",
					(String) hashMap.get("ordershow"));
		if (hashMap.get("mu") != null)
			bundle.putString("keywords", (String) hashMap.get("mu"));
		if (hashMap.get("id") != null)
			bundle.putString("eventid", (String) hashMap.get("id"));
		if (hashMap.get("trendency") != null)
			bundle.putInt("trendency",
					(Integer) hashMap.get("trendency"));
		bundle.putInt("medumValue", medumValue);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	//微博点击跳转	
	public void toWBContent(HashMap<String, Object> hashmap) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();//创建intent中的bundle，用来传值
		// Rows without a post link do nothing when tapped.
		if (hashmap.get("wburlname") != null) {
			bundle.putString("wburl", hashmap.get("wburlname").toString());//添加单个字符串类型的url
			intent.putExtras(bundle);//order携带这一个字符串类型的值
			intent.setClass(WeixinSearch2Activity.this, WBContentActivity.class);
			startActivity(intent);// 跳转到微博详情页面
		}
	}
}
