/*
 * Implements a search screen for posts and hot events: the user types a query, taps a suggestion
 * chip or dictates one, and the results come back as a JSON array over Volley and fill a
 * pull-to-refresh list. A new search runs search_button_click → stopTask → onRefresh →
 * initRefreshRequest, and its response rebuilds ListItems and creates a new PaginationAdapter.
 * Pulling up runs onLoadMore → initSearchMoreRequest → loadMoreData, which appends to that same
 * list. The isLoadingFinish flag lets only one request run at a time, and pagecode tracks the next
 * page to fetch. Tapping a row opens either an event list or a single post, and each share action
 * reports its outcome as a toast through myHandler.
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

/**
 * Acts as its own listener for voice results, list refresh and load-more, scrolling and view
 * clicks; onCreate wires each of these to this instance.
 */
public class SearchActivity extends Activity implements RecognizerDialogListener, XListView.IXListViewListener, AbsListView.OnScrollListener, View.OnClickListener {

	private ImageView back;
	private ImageButton search_button_clear;
	private ImageButton search_button;
	private ImageButton search_mic;
	private EditText search_edittext;
	private XListView news_list_search;
	private TextView nonetwork_search;
	private ProgressBar refreshImage_search;
	private ScrollView search_example;

	private TextView search_history_text;
	private ImageView logo_small_search;
	private LinearLayout searchhot_layout;
	private LinearLayout searchweibo_layout;
	private LinearLayout searchhistory_layout;
	private TextView mCategoryText;
	private SharedPreferences mSharedPreferences;
	private RecognizerDialog iatDialog;
	GestureDetector mGestureDetector;

	/**
	 * Replaced by each successful first-page response; load-more appends to it, so a refresh must
	 * have built it before paging can add rows.
	 */
	private PaginationAdapter searchadapter;

	private static final int SENSOR_SHAKE = 10;

	private String responseSearch = "";
	DateFormat mDateFormat = new SimpleDateFormat("yyyy.MM.dd");
	String datePara = mDateFormat.format(new Date());
	private String mSDCachePath;

	/**
	 * Display switches, read first from the settings file and then from the launching intent. The
	 * first two hide avatars and post images in getView, and NO_VOICE_IMAGE keeps dictation from
	 * starting a search.
	 */
	private Boolean NO_WEIBO_IMAGE = false;
	private Boolean NO_HEAD_IMAGE = false;
	private Boolean NO_VOICE_IMAGE = false;

	/**
	 * Created in onCreate on the main thread; share callbacks post message 0 for success or 1 for
	 * failure to it, so the toast is shown by myHandler.
	 */
	private Handler handler;
	private String clientID;
	private SocialShare socialShare;

	/**
	 * Semicolon-separated recent queries, newest first, in the form written by initRefreshRequest;
	 * only read at startup to build the history chips.
	 */
	private String search_history = "";

	/**
	 * Next page number for load-more. The first page is requested without a page parameter, so
	 * paging starts at 2: a refresh resets it to 2, and each load-more response raises it, e.g. 2
	 * becomes 3 after the first extra page.
	 */
	private int pagecode = 2;
	/**
	 * True when no request is in flight; onRefresh and onLoadMore only send when it is true, and
	 * refreshCompleted sets it back after a response, an error or stopTask.
	 */
	private boolean isLoadingFinish = true;
	private boolean isRefresh = false;

	private int medumValue = 18;

	private JsonUtil jsonUtil = new JsonUtil();
	private MyUtil myUtil = new MyUtil();
	/**
	 * Row data shared with the adapter, which holds this same list object; keys are renamed from
	 * the JSON, e.g. keywords is stored as mu and wbcontent as md.
	 */
	List<HashMap<String, Object>> ListItems = new ArrayList<HashMap<String, Object>>();

	/**
	 * Keeps the search button usable only while the field has text, and swaps the mic button for
	 * the clear button while it does.
	 */
	TextWatcher search_edittext_watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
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

	/**
	 * Binds the views, builds the three rows of suggestion chips, loads the image switches and
	 * registers listeners; the result list stays empty until the first search response sets an
	 * adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		back = (ImageView) findViewById(R.id.back_from_search);
		search_button_clear = (ImageButton) findViewById(R.id.search_button_clear);
		search_edittext = (EditText) findViewById(R.id.search_edittext);
		search_button = (ImageButton) findViewById(R.id.search_button);
		news_list_search = (XListView) findViewById(R.id.news_list_search);
		nonetwork_search = (TextView) findViewById(R.id.nonetwork_search);
		refreshImage_search = (ProgressBar) findViewById(R.id.refreshImage_search);
		search_mic = (ImageButton) findViewById(R.id.search_mic);
		search_example = (ScrollView) findViewById(R.id.example_scrollview);
		search_example.setVisibility(View.VISIBLE);
		logo_small_search = (ImageView) findViewById(R.id.logo_small_search);
		// Starts disabled because the field starts empty; the text watcher enables it on input.
		search_button.setEnabled(false);
		searchhot_layout = (LinearLayout) findViewById(R.id.searchhot_layout);
		searchweibo_layout = (LinearLayout) findViewById(R.id.searchweibo_layout);
		searchhistory_layout = (LinearLayout) findViewById(R.id.searchhistory_layout);
		searchhistory_layout.setVisibility(View.VISIBLE);

		mSDCachePath = Environment.getExternalStorageDirectory().getPath() + "/TRS/focusexpress/cache/img";
		// Created once and reused; showIatDialog only changes engine and sample rate before each
		// show.
		iatDialog = new RecognizerDialog(this, "appid=" + getString(R.string.app_id));
		iatDialog.setListener(this);
		// Settings are key:value pairs joined by semicolons, and a value of 2 for head_image or
		// content_image turns that image off. For example "head_image:2;content_image:1" sets only
		// NO_HEAD_IMAGE.
		String settings = FileCacheHelper.readSettingParams();
		String[] data = settings.split(";");
		for (int i = 0; i < data.length; i++) {
			String[] tmp = data[i].split(":");
			if ("head_image".equals(tmp[0]) && tmp[1].equals("2")) {
				NO_HEAD_IMAGE = true;
			}
			if ("content_image".equals(tmp[0]) && tmp[1].equals("2")) {
				NO_WEIBO_IMAGE = true;
			}
		}
		// These assignments run after the loop and are unconditional, so the intent extras decide
		// the final values; getExtras() must be non-null, so the launcher has to pass a bundle.
		NO_HEAD_IMAGE = getIntent().getExtras().getBoolean("no_head_img");
		NO_WEIBO_IMAGE = getIntent().getExtras().getBoolean("no_weibo_img");
		NO_VOICE_IMAGE = getIntent().getExtras().getBoolean("voice");
		news_list_search.setOnScrollListener(this);
		// Rows that carry an id are events and open the event list; rows without one are single
		// posts and open the post view.
		news_list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> hashMap = (HashMap<String, Object>) parent.getItemAtPosition(position);

				if (hashMap.get("id") != null) {
					toXilan(position, hashMap);
				} else {
					toWBContent(hashMap);
				}
			}
		});

		search_history = FileCacheHelper.readSearchCache();
		search_history_text = (TextView) findViewById(R.id.search_history_text);
		// Each stored query becomes a clickable chip whose tag holds the text that searchClick
		// reads; with no history the row and its title are hidden.
		if (search_history != null && !search_history.equals("")) {
			String[] tmp = search_history.split(";");
			for (String history : tmp) {
				TextView historyview = new TextView(this);
				historyview.setText(history);
				historyview.setTag(history);
				historyview.setPadding(5, 5, 5, 5);
				historyview.setTextSize(16);
				historyview.setBackgroundResource(R.drawable.custome_bg);
				historyview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						searchClick(v);
					}
				});
				searchhistory_layout.addView(historyview);
			}
		} else {
			searchhistory_layout.setVisibility(View.GONE);
			search_history_text.setVisibility(View.GONE);
		}

		// Hot and example chips are built the same way, from string arrays in the resources.
		String[] searchhot_examples = getResources().getStringArray(R.array.searchhot_example);
		for (String hot : searchhot_examples) {
			TextView hotview = new TextView(this);
			hotview.setText(hot);
			hotview.setTag(hot);
			hotview.setPadding(5, 5, 5, 5);
			hotview.setTextSize(16);
			hotview.setBackgroundResource(R.drawable.custome_bg);
			hotview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchClick(v);
				}
			});
			searchhot_layout.addView(hotview);
		}

		String[] searchweibo_examples = getResources().getStringArray(R.array.searchweibo_example);
		for (String searchweibo : searchweibo_examples) {
			TextView weibo = new TextView(this);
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

		// Tapping the history title asks for confirmation, then writes an empty cache and hides
		// the row; the chips stay in the layout, hidden, until the activity is created again.
		search_history_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).setTitle("清除搜索历史").setMessage("您确定要清除搜索历史吗？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								search_history_text.setVisibility(View.GONE);
								searchhistory_layout.setVisibility(View.GONE);
								FileCacheHelper.writeSearchCache("");
							}
						}).create();
				alertDialog.show();
			}
		});

		// Holds the speech preferences that showIatDialog reads.
		mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		back.setOnClickListener(this);
		logo_small_search.setOnClickListener(this);
		search_mic.setOnClickListener(this);
		search_edittext.addTextChangedListener(search_edittext_watcher);
		search_button_clear.setOnClickListener(this);
		search_button.setOnClickListener(this);
		handler = new myHandler();
		// The client id is read once, and the same share instance serves both the per-row share
		// buttons and printscreen_share.
		clientID = SocialConfig.getInstance(this).getClientId(MediaType.BAIDU);
		socialShare = SocialShare.getInstance(this, clientID);
		ActionManager.getInstance().add(SearchActivity.this);

		// Enables pull-up paging; pull-down and pull-up both come back through onRefresh and
		// onLoadMore.
		news_list_search.setPullLoadEnable(true);
		news_list_search.setXListViewListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		// Cancels in-flight searches before pausing so their callbacks do not touch a hidden
		// screen; this also resets the loading flag and hides the examples panel.
		stopTask();
		super.onPause();
	}

	/**
	 * Turns a chip's tag into a query: it trims the text, keeps only what comes before the first
	 * "/", then drops a leading “ and a trailing ”. For example "“abc” / xyz" becomes "“abc”" and
	 * then "abc". Setting the text fires the watcher, which enables the button, and the cursor
	 * moves to the end before the search starts.
	 */
	private void searchClick(View v) {
		String tempText = (v.getTag().toString()).trim();
		if (tempText.length() > 0) {
			if (tempText.indexOf("/") >= 0) {
				tempText = tempText.substring(0, tempText.indexOf("/")).trim();
			}
			if (tempText.startsWith("“")) {
				tempText = tempText.substring(1).trim();
			}

			if (tempText.endsWith("”")) {
				tempText = tempText.substring(0, tempText.length() - 1).trim();
			}
		}
		search_edittext.setText(tempText + "");
		search_edittext.setSelection(search_edittext.length());
		search_button_click();
	}

	/**
	 * Hides the keyboard, then clears any running request so that onRefresh always sends a fresh
	 * first-page search for the current text.
	 */
	private void search_button_click() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_edittext.getWindowToken(), 0);

		search_edittext.getText().toString().trim();

		// stopTask must come first: it resets isLoadingFinish, and without that onRefresh would
		// only stop the spinners while an earlier request is still pending.
		stopTask();
		onRefresh();

	}

	/**
	 * Configures the recognizer from preferences and shows it; the recognised text arrives in
	 * onResults.
	 */
	public void showIatDialog() {
		String engine = mSharedPreferences.getString(getString(R.string.preference_key_iat_engine), getString(R.string.preference_default_iat_engine));

		String area = null;
		// A search area is passed only for the poi engine, and only when the stored province
		// differs from the default; the city is appended only when it differs as well. For
		// example, a non-default province P with the default city gives "search_area=P".
		if ("poi".equals(engine)) {
			String defaultProvince = getString(R.string.preference_default_poi_province);
			String province = mSharedPreferences.getString(getString(R.string.preference_key_poi_province), defaultProvince);

			String defaultCity = getString(R.string.preference_default_poi_city);
			String city = mSharedPreferences.getString(getString(R.string.preference_key_poi_city), defaultCity);
			if (!defaultProvince.equals(province)) {
				area = "search_area=" + province;
				if (!defaultCity.equals(city)) {
					area += city;
				}
			}
		}

		// When an area is present it is passed with a trailing comma; otherwise the extra
		// parameters are empty.
		String extras = "";
		if (TextUtils.isEmpty(area)) {
			extras = "";
		} else {
			extras = area + ",";
		}

		iatDialog.setEngine(engine, extras, null);
		String rate = mSharedPreferences.getString(getString(R.string.preference_key_iat_rate), getString(R.string.preference_default_iat_rate));
		// Only these four strings change the rate; any other stored value leaves the dialog's
		// current rate.
		if (rate.equals("rate8k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate8k);
		} else if (rate.equals("rate11k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate11k);
		} else if (rate.equals("rate16k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		} else if (rate.equals("rate22k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate22k);
		}

		// Clears the field because onResults appends to its contents.
		search_edittext.setText(null);
		iatDialog.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_edittext.getWindowToken(), 0);

		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			overridePendingTransition(0, R.anim.push_down_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	/**
	 * Rebuilds ListItems from a first-page response and creates a new adapter over it. The list is
	 * cleared first, and because the current adapter holds the same list, that adapter loses its
	 * rows too. On a null or empty array, or when a field throws, no new adapter is made, and
	 * searchadapter keeps its previous value over the cleared or partly filled list.
	 */
	private void initializeSearchAdapter(JSONArray response) {
		if (ListItems.size() != 0) {
			ListItems.clear();
		}
		try {
			if (response != null && response.length() > 0) {
				for (int i = 0; i < response.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject jo = response.getJSONObject(i);
					if (jo.has("ordershow")) {
						map.put("ordershow", jo.getString("ordershow"));
					}
					if (jo.has("wbplusminus")) {
						map.put("wbplusminus", jo.getInt("wbplusminus"));
					}
					if (jo.has("keywords")) {
						// keywords is stored under mu and wbcontent under md; getView and toXilan
						// read these keys.
						map.put("mu", jo.getString("keywords"));
					}
					if (jo.has("weightvalue")) {
						// Only the presence of weightvalue is kept; the stored value is always an
						// empty string, which toXilan forwards.
						map.put("right", "");
					}
					if (jo.has("wbimagehead")) {
						map.put("wbimagehead", jo.getString("wbimagehead"));
					}
					if (jo.has("wbauthor")) {
						map.put("wbauthor", jo.getString("wbauthor"));
					}
					if (jo.has("wburltime")) {
						map.put("wburltime", jo.getLong("wburltime"));
					}
					if (jo.has("wburlname")) {
						map.put("wburlname", jo.getString("wburlname"));
					}
					if (jo.has("trendency")) {
						// The cast throws ClassCastException when trendency is not an integer in
						// the JSON, and the outer catch then ends the whole build.
						map.put("trendency", (Integer) jo.get("trendency"));
					}
					if (jo.has("id")) {
						// The id is kept as a string, and its presence marks the row as an event
						// for the click handler.
						map.put("id", jo.getInt("id") + "");
					}
					if (jo.has("wbcontent")) {
						map.put("md", jo.getString("wbcontent"));
					}
					if (jo.has("temperature")) {
						map.put("temperature", jo.getInt("temperature"));
					}
					if (jo.has("colorkeys")) {
						map.put("colorkeys", jo.getString("colorkeys"));
					}
					if (jo.has("wbimageurl")) {
						map.put("wbimageurl", jo.getString("wbimageurl"));
					}

					ListItems.add(map);
				}

				searchadapter = new PaginationAdapter(this, ListItems);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends one page of results to the current adapter. Each item has its own try, so a
	 * malformed item is skipped while the rest still load. A prior refresh must have built
	 * searchadapter; otherwise every addNewsItem call throws and is caught, and nothing is added.
	 * The caller redraws the list with notifyDataSetChanged.
	 */
	private void loadMoreData(JSONArray response) {

		if (response == null || response.length() == 0) {
			return;
		}

		for (int i = 0; i < response.length(); i++) {
			try {
				HashMap<String, Object> item = new HashMap<String, Object>();
				JSONObject jo = response.getJSONObject(i);
				if (jo.has("ordershow")) {
					item.put("ordershow", jo.getString("ordershow") + "");
				}
				if (jo.has("wburlname")) {
					item.put("wburlname", jo.getString("wburlname") + "");
				}
				if (jo.has("keywords")) {
					item.put("mu", jo.getString("keywords") + "");
				}
				if (jo.has("weightvalue")) {
					// The parse serves as a check: a non-numeric weight throws and skips the whole
					// item.
					Long.parseLong(jo.getString("weightvalue"));
					item.put("right", "");
				}
				if (jo.has("id")) {
					item.put("id", jo.getInt("id") + "");
				}
				if (jo.has("wbauthor")) {
					item.put("wbauthor", jo.getString("wbauthor"));
				}
				if (jo.has("wbcontent")) {
					String wbcontent = jo.getString("wbcontent");
					// Double quotes are removed from the post text on this path;
					// initializeSearchAdapter keeps the text as received.
					wbcontent = wbcontent.replaceAll("\"", "");
					item.put("md", wbcontent);
				}
				if (jo.has("wburltime")) {
					// Here the time arrives as text and is parsed to a Long, which getView casts
					// when it formats the time.
					item.put("wburltime", Long.parseLong(jo.getString("wburltime")));
				}
				if (jo.has("temperature")) {

					item.put("temperature", (Integer) jo.get("temperature"));
				}
				if (jo.has("wbplusminus")) {
					item.put("wbplusminus", (Integer) jo.get("wbplusminus"));
				}
				if (jo.has("trendency")) {
					item.put("trendency", (Integer) jo.get("trendency"));
				}
				if (jo.has("wbimagehead")) {
					String wbimagehead = jo.getString("wbimagehead");
					item.put("wbimagehead", wbimagehead);
					searchadapter.addImageUrl(wbimagehead);
				}
				if (jo.has("wbimageurl")) {
					item.put("wbimageurl", jo.getString("wbimageurl"));
				}
				if (jo.has("colorkeys")) {
					item.put("colorkeys", jo.getString("colorkeys"));
				}
				searchadapter.addNewsItem(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onEnd(SpeechError arg0) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Joins every partial result in this batch and appends them to what is already in the
		// field.
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}

		search_edittext.append(builder);
		String tempText = (search_edittext.getText()).toString();
		// Drops one trailing Chinese full stop or comma left by dictation, e.g. "天气。" becomes
		// "天气"; only a single character is removed.
		if (tempText.endsWith("。") || tempText.endsWith("，")) {
			tempText = tempText.substring(0, tempText.length() - 1);
		}

		search_edittext.setText(tempText + "");
		search_edittext.setSelection(search_edittext.length());
		// NO_VOICE_IMAGE comes from the "voice" extra. When it is set, the recognised text is only
		// placed in the field and the search is not started. Otherwise the last result starts it.
		if (isLast && !NO_VOICE_IMAGE) {
			search_button_click();
		}
	}

	@Override
	public String getRefreshTime() {
		return null;
	}

	@Override
	public void onRefresh() {
		if (isLoadingFinish) {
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

		if (isLoadingFinish) {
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

	@Override
	public void onload() {
		news_list_search.stopLoadMore();
		news_list_search.stopRefresh();
	}

	/**
	 * Captures the window as a bitmap and opens the share panel with it. The decor view is laid
	 * out to the display size and its drawing cache is enabled, so getDrawingCache returns the
	 * current frame, which createBitmap then copies.
	 */
	public void printscreen_share() {
		View view = this.getWindow().getDecorView();
		Display display = this.getWindowManager().getDefaultDisplay();
		view.layout(0, 0, display.getWidth(), display.getHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		ShareContent picContent = new ShareContent();

		picContent.setLinkUrl("http://weibo.example/u/1000000000");
		picContent.setImageUri(null);
		picContent.setContent("分享图片 (来自@示例应用)");

		picContent.setImageData(bitmap);
		// The listener's onComplete() and onError post message 0 or 1 to handler, whose
		// handleMessage shows the matching toast.
		socialShare.show(this.getWindow().getDecorView(), picContent, SocialShare.UIWidgetStyle.DEFAULT, new IBaiduListener() {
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

			@Override
			public void onComplete() {
				Message msg = handler.obtainMessage(0);
				msg.sendToTarget();
			}

			@Override
			public void onCancel() {
			}

		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Binds each row map to the listview3 layout. It keeps the caller's list by reference, so
	 * addNewsItem appends to ListItems itself, and callers must call notifyDataSetChanged after
	 * any change.
	 */
	class PaginationAdapter extends BaseAdapter {
		private ArrayList<String> mList = new ArrayList<String>();

		List<HashMap<String, Object>> listItems;

		public PaginationAdapter(Context context, List<HashMap<String, Object>> listitems) {

			listItems = listitems;

			for (int i = 0; i < listitems.size(); i++) {
				String wbimagehead = "";
				if (listitems.get(i).get("wbimagehead") != null && !"".equals(listitems.get(i).get("wbimagehead"))) {
					wbimagehead = (String) listitems.get(i).get("wbimagehead");
				}
				mList.add(wbimagehead);
			}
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;
			final String[] tags = new String[5];
			final viewHolder vHolder;
			// Only a newly inflated row looks up its child views; recycled rows get them back from
			// the view's tag.
			if (view == null) {
				view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.listview3, null);
				vHolder = new viewHolder();
				vHolder.numberTextView = (TextView) view.findViewById(R.id.number_new);
				vHolder.weibovalueTV = (TextView) view.findViewById(R.id.weightvalue_new);
				vHolder.thermometerIV = (ImageView) view.findViewById(R.id.todayhotweibolistgraphic_new);
				vHolder.trendencyIV = (ImageView) view.findViewById(R.id.trendency_new);
				vHolder.trendencyNumTV = (TextView) view.findViewById(R.id.trendencyNum);
				vHolder.dividerTV = (TextView) view.findViewById(R.id.divider_content);
				vHolder.blowheadimage = (TextView) view.findViewById(R.id.blow_headImage);

				vHolder.todayhotweibolistgraphicIV = (ImageView) view.findViewById(R.id.todayhotweibolistgraphic_new);
				vHolder.keywordsTextView = (TextView) view.findViewById(R.id.keywords_new);
				vHolder.wburltimeTV = (TextView) view.findViewById(R.id.wburltime_new);
				vHolder.todayhotweibolistauthorgraphIV = (NRoundAngleImageView) view.findViewById(R.id.todayhotweibolistauthorgraph_new);

				vHolder.blank = (LinearLayout) view.findViewById(R.id.blank);
				vHolder.todayhotweibolistauthorTV = (TextView) view.findViewById(R.id.todayhotweibolistauthor_new);
				vHolder.weibocontentTextView = (TextView) view.findViewById(R.id.weiboContent_new);
				vHolder.trendency = (ImageView) view.findViewById(R.id.trendency_new);
				vHolder.otherauthors = (TextView) view.findViewById(R.id.otherauthors_new);
				vHolder.listview_item = (RelativeLayout) view.findViewById(R.id.listview_item);
				vHolder.wbcontentImage = (NetworkImageView) view.findViewById(R.id.wbcontentImage_new);
				vHolder.relativeLayout = (RelativeLayout) view.findViewById(R.id.test_new);

				vHolder.trendencyNum = (TextView) view.findViewById(R.id.trendencyNum);
				vHolder.shareButton = (ImageButton) view.findViewById(R.id.shareButton);

				vHolder.pernier0 = (ImageView) view.findViewById(R.id.pernier0);
				vHolder.pernier1 = (ImageView) view.findViewById(R.id.pernier1);
				vHolder.pernier2 = (ImageView) view.findViewById(R.id.pernier2);
				vHolder.pernier3 = (ImageView) view.findViewById(R.id.pernier3);
				vHolder.pernier4 = (ImageView) view.findViewById(R.id.pernier4);
				vHolder.pernier5 = (ImageView) view.findViewById(R.id.pernier5);
				vHolder.pernier_1 = (ImageView) view.findViewById(R.id.pernier_1);
				vHolder.pernier_2 = (ImageView) view.findViewById(R.id.pernier_2);
				vHolder.pernier_3 = (ImageView) view.findViewById(R.id.pernier_3);
				vHolder.pernier_4 = (ImageView) view.findViewById(R.id.pernier_4);
				vHolder.pernier_5 = (ImageView) view.findViewById(R.id.pernier_5);
				vHolder.wbcontent_Layout = (RelativeLayout) view.findViewById(R.id.weibocontent_Relative);
				vHolder.emotion_Layout = (RelativeLayout) view.findViewById(R.id.emotion_Layout);
				view.setTag(vHolder);

			} else {
				vHolder = (viewHolder) view.getTag();
			}

			// Reset to visible because code further down may have hidden them for an earlier row.
			vHolder.wbcontentImage.setVisibility(View.VISIBLE);
			vHolder.keywordsTextView.setVisibility(View.VISIBLE);

			if (!NO_HEAD_IMAGE) {
				vHolder.blowheadimage.setVisibility(View.VISIBLE);
				// The avatar URL is stored as the view's tag and loaded through the shared image
				// loader, with a placeholder shown until the image arrives.
				if (listItems.get(position).get("wbimagehead") != null) {
					String wbimagehead = listItems.get(position).get("wbimagehead").toString();

					vHolder.todayhotweibolistauthorgraphIV.setTag(wbimagehead);
					vHolder.todayhotweibolistauthorgraphIV.setDefaultImageResId(R.drawable.nographic);
					vHolder.todayhotweibolistauthorgraphIV.setImageUrl(vHolder.todayhotweibolistauthorgraphIV.getTag().toString(), ImageCacheManager.getInstance().getImageLoader());

				} else {
					vHolder.todayhotweibolistauthorgraphIV.setImageResource(R.drawable.nographic);
				}
			} else {
				// With avatars off, the number text is left-aligned to take up the freed space.
				vHolder.todayhotweibolistauthorgraphIV.setVisibility(View.GONE);
				vHolder.numberTextView.setGravity(Gravity.LEFT);
				vHolder.blowheadimage.setVisibility(View.GONE);
			}

			if (!NO_WEIBO_IMAGE) {
				if (listItems.get(position).get("wbimageurl") != null) {
					final String wbimageurl = listItems.get(position).get("wbimageurl").toString();
					vHolder.wbcontentImage.setTag(wbimageurl);
					vHolder.wbcontentImage.setDefaultImageResId(R.drawable.news_default_small);
					vHolder.wbcontentImage.setImageUrl(vHolder.wbcontentImage.getTag().toString(), ImageCacheManager.getInstance().getImageLoader());

					vHolder.wbcontentImage.setTag(wbimageurl);
					// Tapping the post image opens it in the large-image screen, passing the URL
					// held in the view's tag.
					vHolder.wbcontentImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("wbimageurl_large", v.getTag().toString());
							intent.setClass(SearchActivity.this, BigImageActivity.class);
							startActivity(intent);
						}
					});
					tags[2] = wbimageurl;
				} else {
					tags[2] = "";
					vHolder.wbcontentImage.setVisibility(View.GONE);
				}
			} else {
				tags[2] = "";
				vHolder.wbcontentImage.setVisibility(View.GONE);
			}

			// ordershow may hold HTML markup, so it is rendered through Html.fromHtml.
			if (listItems.get(position).get("ordershow") != null) {
				String numberstr = listItems.get(position).get("ordershow").toString();
				Spanned s = Html.fromHtml(numberstr);
				vHolder.numberTextView.setText(s);

			} else {
				vHolder.numberTextView.setText("");
			}

			// The heat label, thermometer, trend arrow, trend number and divider are shown or
			// hidden together, depending on whether the row has a temperature.
			if (listItems.get(position).get("temperature") != null) {
				vHolder.weibovalueTV.setVisibility(View.VISIBLE);
				vHolder.thermometerIV.setVisibility(View.VISIBLE);
				vHolder.trendencyIV.setVisibility(View.VISIBLE);
				vHolder.trendencyNumTV.setVisibility(View.VISIBLE);
				vHolder.dividerTV.setVisibility(View.VISIBLE);
				vHolder.weibovalueTV.setText("热度 ");
			} else {

				vHolder.weibovalueTV.setVisibility(View.GONE);
				vHolder.thermometerIV.setVisibility(View.GONE);
				vHolder.trendencyIV.setVisibility(View.GONE);
				vHolder.trendencyNumTV.setVisibility(View.GONE);
				vHolder.dividerTV.setVisibility(View.GONE);
			}

			if (listItems.get(position).get("trendency") != null) {
				int trendencyNum = (Integer) listItems.get(position).get("trendency");
				// A negative trend is shown as its magnitude in green, a positive one in orange,
				// and 0 leaves the text unchanged. For example, -12 is shown as "12%" in green.
				// selectTrendency() receives the signed value, so -12 shows the down arrow.
				if (trendencyNum < 0) {
					trendencyNum *= -1;
					vHolder.trendencyNum.setTextColor(Color.rgb(104, 169, 1));
					vHolder.trendencyNum.setText(trendencyNum + "%");
				} else if (trendencyNum > 0) {
					vHolder.trendencyNum.setTextColor(Color.rgb(254, 78, 0));
					vHolder.trendencyNum.setText(trendencyNum + "%");
				}
				vHolder.trendency.setImageResource(myUtil.selectTrendency((Integer) listItems.get(position).get("trendency")));
			}

			if (listItems.get(position).get("temperature") != null) {
				int temperature = (Integer) listItems.get(position).get("temperature");
				// myUtil picks the thermometer drawable for the temperature value.
				vHolder.todayhotweibolistgraphicIV.setImageResource(myUtil.selectThermometer(temperature));
			}
			if (listItems.get(position).get("wbauthor") != null) {
				SpannableString ss = new SpannableString(listItems.get(position).get("wbauthor").toString());
				// Highlights the current query inside the author name.
				Utils.setKeywordHighlight(ss, listItems.get(position).get("wbauthor").toString(), search_edittext.getText().toString().trim());
				vHolder.todayhotweibolistauthorTV.setVisibility(View.VISIBLE);
				vHolder.todayhotweibolistauthorTV.setText(ss);
				tags[3] = listItems.get(position).get("wbauthor").toString();
			} else {
				tags[3] = "";
				vHolder.todayhotweibolistauthorTV.setVisibility(View.GONE);
			}

			vHolder.emotion_Layout.setVisibility(View.VISIBLE);

			// wbplusminus selects one of eleven markers for the values -5 to 5. All of them are
			// hidden first so a recycled row shows none from before, and a value outside that
			// range leaves every marker hidden while the layout stays visible.
			if (listItems.get(position).get("wbplusminus") != null) {
				int emotion = (Integer) listItems.get(position).get("wbplusminus");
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
					case 5:
						vHolder.pernier5.setImageResource(R.drawable.pernier);
						vHolder.pernier5.setVisibility(View.VISIBLE);
						break;
					case 4:
						vHolder.pernier4.setImageResource(R.drawable.pernier);
						vHolder.pernier4.setVisibility(View.VISIBLE);
						break;
					case 3:
						vHolder.pernier3.setImageResource(R.drawable.pernier);
						vHolder.pernier3.setVisibility(View.VISIBLE);
						break;
					case 2:
						vHolder.pernier2.setImageResource(R.drawable.pernier);
						vHolder.pernier2.setVisibility(View.VISIBLE);
						break;
					case 1:
						vHolder.pernier1.setImageResource(R.drawable.pernier);
						vHolder.pernier1.setVisibility(View.VISIBLE);
						break;
					case 0:
						vHolder.pernier0.setImageResource(R.drawable.pernier);
						vHolder.pernier0.setVisibility(View.VISIBLE);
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
			} else {
				vHolder.emotion_Layout.setVisibility(View.GONE);
			}

			// Times before January 1 of the current year show the full year; later times show only
			// month and day. For example, in year Y a post from December of Y-1 reads "yyyy-MM-dd
			// HH:mm", while one from March of Y reads like "03月05日 14:20".
			if (listItems.get(position).get("wburltime") != null) {
				vHolder.wburltimeTV.setVisibility(View.VISIBLE);
				String wburltime = "";
				try {
					int y = new Date().getYear() + 1900;
					SimpleDateFormat yearStartFormat = new SimpleDateFormat("yyyy-MM-dd");
					// The year start is parsed in the default time zone, the same zone the two
					// formatters use.
					Date ymd = yearStartFormat.parse(y + "-01-01");
					Date date = new Date((Long) listItems.get(position).get("wburltime"));
					if (date.before(ymd)) {
						wburltime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
					} else {
						wburltime = new SimpleDateFormat("MM月dd日 HH:mm").format(date);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// With a source link, the time becomes a blue link without an underline;
				// LinkMovementMethod is needed for the span to respond to taps.
				if (listItems.get(position).get("wburlname") != null) {
					String wburlname = (String) listItems.get(position).get("wburlname");
					SpannableString wburltimeLinked = new SpannableString(wburltime);
					wburltimeLinked.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, wburltime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					wburltimeLinked.setSpan(new URLSpanNoUnderline(wburlname, Color.rgb(52, 132, 211)), 0, wburltime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					vHolder.wburltimeTV.setText(wburltimeLinked);
					vHolder.wburltimeTV.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					vHolder.wburltimeTV.setText(wburltime);
				}
			} else {
				vHolder.wburltimeTV.setVisibility(View.GONE);
			}

			if (listItems.get(position).get("md") != null) {
				String wbcontent = (String) listItems.get(position).get("md");
				SpannableString ss = new SpannableString(wbcontent);
				String colorword;
				// colorkeys from the server take precedence; otherwise the query text in the field
				// is highlighted in red.
				if (listItems.get(position).get("colorkeys") != null) {
					colorword = listItems.get(position).get("colorkeys").toString();
				} else {
					colorword = search_edittext.getText().toString();
				}
				Utils.highlightKeywords(ss, colorword, Color.RED, 0);
				vHolder.weibocontentTextView.setText(ss);
				tags[4] = wbcontent;
			} else {
				tags[4] = "";
				vHolder.weibocontentTextView.setText("");
			}

			if (listItems.get(position).get("wburlname") != null) {
				tags[1] = (String) listItems.get(position).get("wburlname");
			} else {
				tags[1] = "";
			}

			// Rows with keywords get one background and show the keywords; rows without them use
			// another background, hide the keywords and share under a fixed fallback title.
			if (listItems.get(position).get("mu") != null) {
				vHolder.wbcontent_Layout.setBackgroundResource(R.drawable.wbcontent3);
				String keyword = listItems.get(position).get("mu").toString();
				SpannableString ss = new SpannableString(keyword);
				String colorword;
				if (listItems.get(position).get("colorkeys") != null) {
					colorword = listItems.get(position).get("colorkeys").toString();
				} else {
					colorword = search_edittext.getText().toString();
				}
				Utils.highlightKeywords(ss, colorword, Color.RED, 0);
				vHolder.keywordsTextView.setText(ss);
				tags[0] = listItems.get(position).get("mu").toString();
			} else {
				tags[0] = "分享内容";
				vHolder.keywordsTextView.setVisibility(View.GONE);
				vHolder.wbcontent_Layout.setBackgroundResource(R.drawable.wbcontent5);
			}

			vHolder.keywordsTextView.setSelected(true);

			vHolder.shareButton.setTag(tags);
			vHolder.shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds the share text as author, then post text, then a fixed suffix,
					// skipping empty slots; with no author the text starts with a space.
					String[] tag = (String[]) v.getTag();
					ShareContent shareContent = new ShareContent();
					String content = "";
					if (!tag[3].equals("")) {
						content = tag[3];
					}
					if (!tag[4].equals("")) {
						content += " " + tag[4];
					}
					content += " （来自@示例应用） ";
					shareContent.setTitle(tag[0]);
					shareContent.setContent(content);
					// When the link contains the matched domain after index 0, "m." is inserted
					// before it and every occurrence of that domain is replaced by its .cn form.
					// The result is written back into the tag, so a later tap finds no match and
					// reuses it as is.
					if (!tag[1].equals("")) {
						if (tag[1].indexOf("weibo.com") > 0) {
							StringBuffer wburlsb = new StringBuffer(tag[1]);
							wburlsb.insert(tag[1].indexOf("weibo.com"), "m.");
							tag[1] = wburlsb.toString().replace("weibo.com", "weibo.cn");
						}
						shareContent.setLinkUrl(tag[1]);
					}
					if (!tag[2].equals("")) {
						// The image is shared by its URI, not as downloaded data.
						shareContent.setImageUri(Uri.parse(tag[2]));
					}

					socialShare.show(SearchActivity.this.getWindow().getDecorView(), shareContent, SocialShare.UIWidgetStyle.DEFAULT, new IBaiduListener() {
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

						@Override
						public void onComplete() {
							Message msg = handler.obtainMessage(0);
							msg.sendToTarget();
						}

						@Override
						public void onCancel() {
						}
					});

				}
			});

			return view;
		}

		/**
		 * Appends to the shared list; the caller must notify the adapter afterwards.
		 */
		public void addNewsItem(HashMap<String, Object> listitem) {
			listItems.add(listitem);
		}

		public void addImageUrl(String url) {
			mList.add(url);
		}
	}

	/**
	 * Shows the share outcome on the main thread: message 0 means success, 1 means failure, and
	 * any other code is ignored.
	 */
	class myHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0:
					new MyToast(SearchActivity.this).showToast("分享成功", 1000);
					break;

				case 1:
					new MyToast(SearchActivity.this).showToast("分享失败，请稍后重试", 1000);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}

	}


	/**
	 * Caches a row's child views so recycled rows skip findViewById. trendencyIV and trendency,
	 * trendencyNumTV and trendencyNum, and thermometerIV and todayhotweibolistgraphicIV are each
	 * bound to the same view.
	 */
	class viewHolder {
		TextView numberTextView;
		TextView weibovalueTV;
		ImageView thermometerIV;
		ImageView trendencyIV;
		TextView trendencyNumTV;
		TextView dividerTV;

		ImageView todayhotweibolistgraphicIV;
		ImageView trendency;
		TextView trendencyNum;
		TextView keywordsTextView;

		LinearLayout blank;
		TextView todayhotweibolistauthorTV;
		TextView weibocontentTextView;
		TextView wburltimeTV;
		TextView otherauthors;
		NetworkImageView wbcontentImage;
		RelativeLayout listview_item;
		TextView dividerline;

		RelativeLayout relativeLayout;

		TextView blowheadimage;

		NRoundAngleImageView todayhotweibolistauthorgraphIV;

		ImageButton shareButton;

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
		RelativeLayout wbcontent_Layout;
		RelativeLayout emotion_Layout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_from_search:
				this.finish();
				overridePendingTransition(0, R.anim.push_down_out);
				break;

			case R.id.logo_small_search:
				this.finish();
				overridePendingTransition(0, R.anim.push_down_out);
				break;

			case R.id.search_button:
				isRefresh = false;
				search_button_click();
				break;
			case R.id.search_button_clear:
				search_edittext.setText("");
				break;

			case R.id.search_mic:
				showIatDialog();
				break;
			default:
				break;
		}

	}

	/**
	 * Opens the event list for an event row, passing the image switches, medumValue, and whichever
	 * of temperature, weight, ordershow, keywords, id and trend the row has.
	 */
	public void toXilan(int position, HashMap<String, Object> hashMap) {
		Intent intent = new Intent();
		intent.setClass(SearchActivity.this, HotWeiboListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("date", "");

		if (hashMap.get("temperature") != null) {
			bundle.putInt("temperature", (Integer) hashMap.get("temperature"));
		}

		bundle.putBoolean("noweiboimage", NO_WEIBO_IMAGE);
		bundle.putBoolean("noheadimage", NO_HEAD_IMAGE);

		if (hashMap.get("right") != null) {
			bundle.putString("weightvalue", (String) hashMap.get("right"));
		}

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
		bundle.putInt("medumValue", medumValue);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Opens the post view for the row's source link; a row without wburlname does nothing.
	 */
	public void toWBContent(HashMap<String, Object> hashmap) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (hashmap.get("wburlname") != null) {
			bundle.putString("wburl", hashmap.get("wburlname").toString());
		} else {
			return;
		}
		intent.putExtras(bundle);
		intent.setClass(SearchActivity.this, WBContentActivity.class);
		startActivity(intent);
	}

	/**
	 * Resets the loading state and cancels every request tagged "SearchActivity", which covers
	 * both request builders below.
	 */
	private void stopTask() {
		refreshCompleted();
		try {
			MyRequestManager.getRequestQueue().cancelAll("SearchActivity");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showRefreshing() {
		isLoadingFinish = false;
		refreshImage_search.setVisibility(View.VISIBLE);
	}

	/**
	 * Marks loading as finished and hides the progress bar, the no-network text and the examples
	 * panel; nothing later shows the examples again.
	 */
	private void refreshCompleted() {
		nonetwork_search.setVisibility(View.GONE);
		refreshImage_search.setVisibility(View.GONE);
		search_example.setVisibility(View.GONE);
		isLoadingFinish = true;
	}

	/**
	 * Builds the first-page search request and, as a side effect, records the keyword in the
	 * search history before the request is sent.
	 */
	private JsonArrayRequest initRefreshRequest(String keyword) {
		// The keyword is URL-encoded through MyRequestManager, and the device info string is
		// appended as is.
		String url = "http://service.example/webservice.do?cmd=7505&content=" + MyRequestManager.encode(keyword) + "&userid=demo" + DataTransferManager.phoneinfo;
		Log.d("搜索url", url);

		// move the keyword to the front of the search history, keeping at most four entries
		String search_history = FileCacheHelper.readSearchCache();
		if (search_history != null && !search_history.equals("")) {
			String[] tmp = search_history.split(";");
			// Marks an earlier copy of the keyword so it is not listed twice.
			for (int i = 0; i < tmp.length; i++) {
				if (tmp[i].equals(keyword)) {
					tmp[i] = null;
					break;
				}
			}
			search_history = keyword;
			// Appends the remaining entries after the keyword and stops once an entry at index 2
			// or later has been added. For example, a;b;c;d with keyword c gives c;a;b;d, a new
			// keyword e gives e;a;b;c, and keyword a gives a;b;c, because the stop depends on the
			// index.
			for (int i = 0; i < tmp.length; i++) {
				if (tmp[i] != null) {
					search_history += ";" + tmp[i];
					if (i >= 2) {
						break;
					}
				}
			}
		} else {
			search_history = keyword;
		}
		FileCacheHelper.writeSearchCache(search_history);

		JsonArrayRequest jar = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// Resets paging to 2, rebuilds the rows and sets a new adapter, so earlier results
				// are replaced, not appended to.
				refreshCompleted();
				onload();
				pagecode = 2;
				Log.d("搜索结果", response.toString());
				initializeSearchAdapter(response);
				news_list_search.setAdapter(searchadapter);
			}
		}, MyErrorListener);
		jar.setTag("SearchActivity");
		// Uses a 20-second initial timeout and at most one retry.
		jar.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		return jar;
	}

	private JsonArrayRequest initSearchMoreRequest(String keyword) {
		String url = "http://service.example/webservice.do?cmd=7505&content=" + MyRequestManager.encode(keyword) + "&userid=demo&pagecode=" + pagecode + DataTransferManager.phoneinfo;
		Log.d("搜索更多url", url);

		JsonArrayRequest jar = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				refreshCompleted();
				onload();
				// pagecode advances before the items are added, so the next load-more asks for the
				// following page even when this one was empty.
				pagecode++;
				loadMoreData(response);
				if (searchadapter != null) {
					searchadapter.notifyDataSetChanged();
				}
			}
		}, MyErrorListener);
		jar.setTag("SearchActivity");
		jar.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		return jar;
	}

	/**
	 * Shared by both requests: it clears the loading state and the list animations, then turns the
	 * server's error into a toast.
	 */
	private Response.ErrorListener MyErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			refreshCompleted();
			onload();
			if (error != null && error.getMessage() != null) {
				String errormessage = error.getMessage();
				Log.d("失败信息：", errormessage);
				// The JSON is cut from the first "{" to the first "}", so it must be flat. A
				// message without "{" shows the generic failure toast.
				if (errormessage.indexOf("{") >= 0) {
					JSONObject jo;
					try {
						jo = new JSONObject(errormessage.substring(errormessage.indexOf("{"), errormessage.indexOf("}") + 1));
						if (jo != null) {
							// A missing retcode throws JSONException and shows no toast; codes not
							// listed here also show none.
							int retcode = jo.getInt("retcode");
							switch (retcode) {
								case 504:
									new MyToast(SearchActivity.this).showToast("网络连接错误，请稍后重试", 1000);
									break;
								case -93:
									new MyToast(SearchActivity.this).showToast("服务器错误,请稍后重试", 1000);
									break;
								case -71:
									new MyToast(SearchActivity.this).showToast("暂无数据", 1000);
									break;
								case -100:
									new MyToast(SearchActivity.this).showToast("暂无数据", 1000);
									break;
								default:
									break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					new MyToast(SearchActivity.this).showToast("获取数据失败", 1000);
				}
			} else {
				new MyToast(SearchActivity.this).showToast("获取数据失败", 1000);
			}

		}
	};

}
