/*
 * Runs a news search screen. A keyword can be typed, tapped from the saved history or dictated
 * through the speech recognizer dialog, and it is sent as a Volley JSON-array request whose rows
 * fill an XListView. Pull-to-refresh reloads the first page, and load-more fetches the page
 * numbered by pagecode. Both response handlers feed parsed rows into the shared Listitems list
 * behind the inner adapter, which picks a one-image or three-image layout per row and greys titles
 * already opened. The history is a semicolon-separated string kept through FileCacheHelper; each
 * refresh request rewrites it with the current word first. Requests share one tag so that
 * stopTask, called on pause and before each search started by search_button_click, can cancel
 * them, and isloadingFinish decides whether onRefresh and onLoadMore send anything.
 */
package com.calbedor.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.calbedor.weibo.fragment.MyRequestManager;
import com.calbedor.weibo.imagecache.ImageLoader;
import com.calbedor.weibo.imagecache.volley.ImageCacheManager;
import com.calbedor.weibo.ui.MyToast;
import com.calbedor.weibo.ui.XListView;
import com.calbedor.weibo.util.ActionManager;
import com.calbedor.weibo.util.DataTransferManager;
import com.calbedor.weibo.util.FileCacheHelper;
import com.calbedor.weibo.util.JsonUtil;
import com.calbedor.weibo.util.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNewsActivity extends Activity implements View.OnClickListener,RecognizerDialogListener,XListView.IXListViewListener{
	/**
	 * Row kinds returned by getItemViewType: TYPE_1 inflates the single-thumbnail layout and
	 * TYPE_2 inflates the three-image layout.
	 */
	private final static int TYPE_1 = 1;
	private final static int TYPE_2 = 2;
	private loadMoreTask loadmore;
	private ImageView back;
	private ImageButton searchButton;
	private String history;
	private LinearLayout history_list;
	private TextView history_title;
	private ImageView logo;
	private EditText searchnews_edittext;
	private ImageButton mic;
	private ImageButton clear;
	private XListView searchnewslist;
	private SearchNewsAdapter adapter;
	private ProgressBar loadingProgress;
	/**
	 * Read from the launching intent; when true, every row hides its thumbnails.
	 */
	private boolean NO_WEIBO_IMG = false;
	/**
	 * Cached read-id string stored under the key "search"; getView checks each row's sid against
	 * it, and it is reloaded after every item click.
	 */
	private String readTag;
	// 听写设置
	private SharedPreferences mSharedPreferences;
	// 语音听写对象
	private RecognizerDialog iatDialog;
	/**
	 * Read from the launching intent; when true, a final dictation result only fills the field and
	 * does not start a search.
	 */
	private boolean NOVOICE_SEARCH = false;

	private String responseNews;
	private List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
	private ArrayList<HashMap<String, Object>> NewsArrayList = new ArrayList<HashMap<String, Object>>();
	private SearchNewsTask searchNewsTask;

	/**
	 * Page number the next load-more asks for. A refresh returns the first page, so every refresh
	 * response resets this to 2, and every load-more response adds one.
	 */
	private int pagecode = 2;
	private boolean isrefresh = true;
	/**
	 * Gate for onRefresh and onLoadMore: while false they only stop the list indicators. stopTask
	 * sets it back to true.
	 */
	private boolean isloadingFinish = true;
	private JsonUtil jsonUtil = new JsonUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_news);
		back = (ImageView) findViewById(R.id.back_from_searchnews);	
		logo = (ImageView) findViewById(R.id.logo_small_searchnews);
		back.setVisibility(View.VISIBLE);
		loadingProgress = (ProgressBar) findViewById(R.id.refreshImage_searchnews);
		history_title = (TextView)findViewById(R.id.searchnews_history);
		history_list = (LinearLayout)findViewById(R.id.searchnews_history_list);
		history_list.setVisibility(View.VISIBLE);
		searchnews_edittext = (EditText) findViewById(R.id.search_news_edittext);
		searchnews_edittext.addTextChangedListener(search_edittext_watcher);
		// The history is loaded once at creation. Each non-blank ";"-separated piece becomes a
		// tappable chip, so "a;;b" gives chips "a" and "b".
		history = FileCacheHelper.readSearchNewsCache();
		if (!MyUtil.isTextNull(history)) {
			history_title.setVisibility(View.VISIBLE);
			String[] words = history.split(";");
			for (int i = 0; i < words.length; i++) {
				if (words[i] != null && !words[i].trim().equals("")) {
					TextView v = new TextView(this);
					v.setText(words[i]);
					v.setTag(words[i]);
					v.setPadding(5, 5, 5, 5);
					v.setTextSize(16);
					v.setBackgroundResource(R.drawable.custome_bg);
					v.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The chip's tag holds its word; searchClick reads the tag again,
							// trims it and runs the search.
							searchnews_edittext.setText(v.getTag().toString());
							searchClick(v);
						}
					});
					history_list.addView(v);
				}
			}
			
		} else {
			history_title.setVisibility(View.GONE);
			history_list.setVisibility(View.GONE);
		}
		// Tapping the history title asks for confirmation. On confirm, the title and chips are
		// hidden and an empty string is written to the cache; the chip views stay in the layout.
		history_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(v.getContext())
		        .setTitle("清除搜索历史")
		        .setMessage("您确定要清除搜索历史吗？")
		        .setNegativeButton("取消",new DialogInterface.OnClickListener() {
		        	
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						history_title.setVisibility(View.GONE);
						history_list.setVisibility(View.GONE);
						FileCacheHelper.writeSearchNewsCache("");
					}
				}).create();
		        alertDialog.show();
			}
		});
		mic = (ImageButton) findViewById(R.id.search_news_mic);
		clear = (ImageButton) findViewById(R.id.search_news_button_clear);
		searchButton = (ImageButton) findViewById(R.id.search_news_button);
		searchnewslist = (XListView) findViewById(R.id.news_list_searchnews);
		// With this activity as listener, a pull-down calls onRefresh and a pull-up calls
		// onLoadMore.
		searchnewslist.setPullLoadEnable(true);
		searchnewslist.setXListViewListener(this);
		// Stays disabled until search_edittext_watcher sees non-empty text.
		searchButton.setEnabled(false);
		mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// The dialog is built with the app id from resources; dictated text comes back through
		// onResults.
		iatDialog = new RecognizerDialog(this, "appid=" + getString(R.string.app_id));
		iatDialog.setListener(this);
		searchButton.setOnClickListener(this);
		mic.setOnClickListener(this);
		clear.setOnClickListener(this);
		back.setOnClickListener(this);
		logo.setOnClickListener(this);
		// The launching intent must carry an extras bundle, because getExtras() is dereferenced
		// directly here.
		NO_WEIBO_IMG = getIntent().getExtras().getBoolean("no_weibo_img");
		NOVOICE_SEARCH = getIntent().getExtras().getBoolean("voice");

		readTag = FileCacheHelper.readReadTag("search");

		searchnewslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each list item is the HashMap built by initnewsAdapter or loadmore, so sid, when
				// present, is an Integer.
				HashMap<String, Object> hashMap = (HashMap<String, Object>) parent.getItemAtPosition(position);
				TextView v1 = (TextView) view.findViewById(R.id.news_title);
				TextView v2 = (TextView) view.findViewById(R.id.news_title2);
				// Only one of the two title views exists in a row, depending on its type. It is
				// greyed at once because the adapter only reads readTag when the row is bound
				// again.
				if (v1 != null) {
					v1.setTextColor(Color.rgb(128, 128, 128));
				} else if (v2 != null) {
					v2.setTextColor(Color.rgb(128, 128, 128));
				}
				if (hashMap.get("sid") != null) {
					int sid = (Integer) hashMap.get("sid");
					// Recording the sid marks the item as read, and readTag is read again so rows
					// drawn later in this session show it too.
					FileCacheHelper.writeReadTag("search", "" + sid);
					readTag = FileCacheHelper.readReadTag("search");
				}
				// Opens the detail screen with this row's fields.
				toXilan(hashMap);
			}
		});
		ActionManager.getInstance().add(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key-down closes the search with a slide-down exit animation, the same as the back
		// and logo buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(0,R.anim.push_down_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling on pause keeps queued callbacks from updating views after the activity leaves
		// the foreground; the spinner and list indicators stop with them.
		stopTask();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach this method, so tapping empty space closes the
		// keyboard.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(searchnews_edittext.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}
	
	private void search_button_click() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchnews_edittext.getWindowToken(), 0);
		// stopTask cancels tagged requests and sets isloadingFinish to true, so the onRefresh that
		// follows always sends a new request.
		stopTask();
		onRefresh();
	}

	private void searchClick(View v) {
        // Normalises the tapped word before searching: text from the first "/" on is dropped, then
        // one leading and one trailing curly quote are removed. For example, "“abc” /x" becomes
        // "“abc”" and then "abc".
        String tempText = v.getTag().toString().trim();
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
		searchnews_edittext.setText("" + tempText.trim());	
		searchnews_edittext.setSelection(searchnews_edittext.length());
		search_button_click();
	}

	private void initnewsAdapter(JSONArray response) {
		// Replaces the result set: the shared list is cleared before the new rows are parsed.
		if (Listitems != null && Listitems.size() > 0) {
			Listitems.clear();
		}
		// On a null or empty response the list stays cleared and adapter is left as it was,
		// possibly null, for the caller to attach.
		if (response != null && response.length() > 0) {
			for (int i = 0; i < response.length(); i++) {
				try {
					// Only the seven known keys are copied. sid is kept as an int, and the other
					// keys are kept as strings.
					HashMap<String, Object> item = new HashMap<String, Object>();
					JSONObject jo = response.getJSONObject(i);
					if (jo.has("urltitle")) {
						item.put("urltitle", jo.getString("urltitle"));
					}
					if (jo.has("ir_abstract")) {
						item.put("ir_abstract", jo.getString("ir_abstract"));
					}
					if (jo.has("images")) {
						item.put("images", jo.getString("images"));
					}
					if (jo.has("urltime")) {
						item.put("urltime", jo.getString("urltime"));
					}
					if (jo.has("urlname")) {
						item.put("urlname", jo.getString("urlname"));
					}
					if (jo.has("sid")) {
						item.put("sid", jo.getInt("sid"));
					}
					if (jo.has("sitename")) {
						item.put("sitename", jo.getString("sitename"));
					}
					Listitems.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Each pass assigns a new adapter over the same Listitems. The caller attaches
				// whichever instance is current after the loop.
				adapter = new SearchNewsAdapter(this, Listitems);
			}
			
		}
	}

	/**
	 * Appends a page of results to the existing rows instead of replacing them.
	 */
	private void loadmore(JSONArray response) {
		if (response != null) {
			try {
				if (response.length() > 0) {
					for (int i = 0; i < response.length(); i++) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						// A failure here goes to the outer catch and drops every remaining
						// element. Field errors below are caught per element, so only that row is
						// skipped.
						JSONObject jo = response.getJSONObject(i);
						try {
							if (jo.has("urltitle")) {
								item.put("urltitle", jo.getString("urltitle"));
							}
							if (jo.has("ir_abstract")) {
								item.put("ir_abstract", jo.getString("ir_abstract"));
							}
							if (jo.has("images")) {
								item.put("images", jo.getString("images"));
							}
							if (jo.has("urltime")) {
								item.put("urltime", jo.getString("urltime"));
							}
							if (jo.has("urlname")) {
								item.put("urlname", jo.getString("urlname"));
							}
							if (jo.has("sid")) {
								item.put("sid", jo.getInt("sid"));
							}
							if (jo.has("sitename")) {
								item.put("sitename", jo.getString("sitename"));
							}
							// New rows go into the shared Listitems through the adapter. The
							// caller creates the adapter if none exists yet and must call
							// notifyDataSetChanged afterwards.
							adapter.addNewsItem(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Back and logo both close the screen with the slide-down exit. Clearing the field lets
		// the text watcher swap the clear button back to the mic.
		switch (v.getId()) {
			case R.id.back_from_searchnews:
				finish();
				overridePendingTransition(0,R.anim.push_down_out);
				break;
			case R.id.logo_small_searchnews:
				finish();
				overridePendingTransition(0,R.anim.push_down_out);
				break;
			case R.id.search_news_button:
				search_button_click();
				break;
			case R.id.search_news_button_clear:
				searchnews_edittext.setText("");
				break;
			case R.id.search_news_mic:
				showIatDialog();
				break;
			default:
				break;
		}
	}
	
	TextWatcher search_edittext_watcher = new TextWatcher() {
	    public void afterTextChanged(Editable s) {
	    		// Non-empty text enables search and shows the clear button in place of the mic.
	    		// Empty text reverses this, so a blank search cannot be started from the button.
	    		if (searchnews_edittext.getText().toString() != null && !"".equals(searchnews_edittext.getText().toString())) {
	    			searchButton.setEnabled(true);
	    			searchButton.setImageResource(R.drawable.search_clickable);
	    			clear.setVisibility(View.VISIBLE);
	    			mic.setVisibility(View.GONE);
	    		} else {
	    			searchButton.setEnabled(false);
	    			searchButton.setImageResource(R.drawable.search_unclickable);
	    			clear.setVisibility(View.GONE);
	    			mic.setVisibility(View.VISIBLE);
	    		}
	    }
	    public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {
	    }
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	        
	    }
	};

	@Override
	public void onEnd(SpeechError error) {}

	/**
	 * 处理听写结果
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Joins all recognizer chunks of this callback in order.
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}	
		// Appends rather than replaces, so the chunks of one dictation build up after
		// showIatDialog has emptied the field.
		searchnews_edittext.append(builder);
		String tempText = searchnews_edittext.getText().toString();
		// Drops one trailing full-width period or comma the recognizer adds, so "新闻。" becomes
		// "新闻". Only one character is removed.
		if (tempText.endsWith("。") || tempText.endsWith("，")) {
			tempText = tempText.substring(0, tempText.length() - 1);
		}
		// setText also fires the text watcher, which enables the search button for the dictated
		// text.
		searchnews_edittext.setText("" + tempText);
		searchnews_edittext.setSelection(searchnews_edittext.length());
		// 如果自动听写，听写结束后自动进行搜索
		if (isLast && !NOVOICE_SEARCH) {
			search_button_click();
		}
	}

	/**
	 * 显示听写对话框
	 */
	public void showIatDialog() {
		// The engine name comes from the shared preferences, with a default from resources.
		String engine = mSharedPreferences.getString(getString(R.string.preference_key_iat_engine),getString(R.string.preference_default_iat_engine));
		String area = null;
		// 设置听写引擎
		if("poi".equals(engine)) {
			// For the "poi" engine, a province differing from its default adds "search_area=" plus
			// the province, and a non-default city is appended straight after it.
			String poi_province_none = getString(R.string.preference_default_poi_province);
			String currentProvince = mSharedPreferences.getString(getString(R.string.preference_key_poi_province),poi_province_none);
			String poi_cities_none = getString(R.string.preference_default_poi_city);
			String cities = mSharedPreferences.getString(getString(R.string.preference_key_poi_city),poi_cities_none);
			if (!poi_province_none.equals(currentProvince)) {
				area = "search_area=" + currentProvince;
				if (!poi_cities_none.equals(cities)) {
					area += cities;
				}
			}
		}
		// A non-empty area gets a trailing comma, so province P and city C give "search_area=PC,".
		// With no area, an empty string is passed.
		if(TextUtils.isEmpty(area)){
			area = "";
		} else {
			area += ",";
		}
		iatDialog.setEngine(engine, area, null);		
		// 设置采样率
		String rate = mSharedPreferences.getString(getString(R.string.preference_key_iat_rate),getString(R.string.preference_default_iat_rate));
		// Maps the stored rate name to the SDK constant; an unrecognised name leaves the dialog's
		// current rate unchanged.
		if(rate.equals("rate8k")){
			iatDialog.setSampleRate(SpeechConfig.RATE.rate8k);
		}else if(rate.equals("rate11k")){
			iatDialog.setSampleRate(SpeechConfig.RATE.rate11k);
		}else if(rate.equals("rate16k")){
			iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		} else if(rate.equals("rate22k")){
			iatDialog.setSampleRate(SpeechConfig.RATE.rate22k);
		}
		// Cleared because onResults appends to the field.
		searchnews_edittext.setText(null);
		iatDialog.show();
	}

	@Override
	public void onRefresh() {
		// Shows the spinner and queues a first-page request for the current field text. An enqueue
		// failure is only logged.
		if (isloadingFinish) {
			isrefresh = true;
			showRefreshing();
			try {
				MyRequestManager.getRequestQueue().add(initRefreshRequest(searchnews_edittext.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A load is still marked as running, so the pull gesture is just ended.
			onload();
		}
	}

	@Override
	public void onLoadMore() {
		if (isloadingFinish) {
			// Load-more shows no spinner; the request carries the current pagecode.
			isrefresh = false;
			try {
				MyRequestManager.getRequestQueue().add(initSearchMoreRequest(searchnews_edittext.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			onload();
		}
	}

	@Override
	public void onload() {
		// Ends both list animations; it is called after every response, error and cancellation.
		searchnewslist.stopLoadMore();
		searchnewslist.stopRefresh();
	}
	
	@Override
	public String getRefreshTime() {
		return null;
	}

	/**
	 * Passes sid as an int and the text fields as strings to NewsXilanActivity. Absent keys are
	 * skipped, and ir_abstract is never passed.
	 */
	private void toXilan(HashMap<String, Object> hashMap) {
		Intent intent = new Intent();
		intent.setClass(this, NewsXilanActivity.class);
		Bundle bundle = new Bundle();
		if (hashMap.get("sid") != null) {
			bundle.putInt("sid", (Integer)hashMap.get("sid"));
		}
		if (hashMap.get("urltitle") != null) {
			bundle.putString("urltitle", hashMap.get("urltitle").toString());
		}
		if (hashMap.get("images") != null) {
			bundle.putString("images", hashMap.get("images").toString());
		}
		if (hashMap.get("urltime") != null) {
			bundle.putString("urltime", hashMap.get("urltime").toString());
		}
		if (hashMap.get("urlname") != null) {
			bundle.putString("urlname", hashMap.get("urlname").toString());
		}
		if (hashMap.get("sitename") != null) {
			bundle.putString("sitename", hashMap.get("sitename").toString());
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void stopTask() {
		// The flag, the spinner and the list indicators are reset before cancelling, so the screen
		// is idle even if nothing was running.
		isloadingFinish = true;
		loadingProgress.setVisibility(View.GONE);
		onload();
		try {
			// The tag matches the one set on both request builders, so refresh and load-more
			// requests are cancelled together.
			MyRequestManager.getRequestQueue().cancelAll("SearchNewsActivity");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private JsonArrayRequest initRefreshRequest(String keyword) {
		StringBuffer sb = new StringBuffer("http://t.example/webservice.do?");
		sb.append("cmd=").append(7534).append("&")
		  .append("userid=").append("demo").append("&")
		  .append("keywords=");
		// The keyword is encoded by MyRequestManager.encode and placed last, after the fixed
		// command and user parameters.
		String url = sb.toString() + MyRequestManager.encode(keyword);
		Log.d("搜索url", url);
		// 存入搜索词文件缓存：当前词置顶并去重
		String search_history = FileCacheHelper.readSearchNewsCache();
		// The word stored is the field text, not the keyword argument; both callers pass the field
		// text, so the two match.
		String theWord = searchnews_edittext.getText().toString();
		if (search_history != null && !search_history.equals("")) {
			String[] tmp = search_history.split(";");
			for (int i = 0; i < tmp.length; i++) {
				// Only the first exact match is removed, which keeps the current word from
				// appearing twice.
				if (tmp[i].equals(theWord)) {
					tmp[i] = null;
					break;
				}
			}
			search_history = theWord;
			// Keeps the current word first and then copies at most four older entries. For
			// example, history "a;b;c;d;e" searched with "c" becomes "c;a;b;d;e", and searched
			// with "x" becomes "x;a;b;c;d".
			for (int i = 0; i < tmp.length; i++) {
				if (tmp[i] != null) {
					search_history += ";" + tmp[i];
					if (search_history.split(";").length >= 5) {
						break;
					}
				}
			}
		} else {
			search_history = theWord;
		}
		FileCacheHelper.writeSearchNewsCache(search_history);
		JsonArrayRequest jar = new JsonArrayRequest(url, 
		new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				// On success the history and spinner are hidden, the list indicators stop, and
				// paging restarts so the next load-more asks for page 2.
				refreshCompleted();
				onload();
				pagecode = 2;
				Log.d("搜索结果", response.toString());
				initnewsAdapter(response);
				// Attaches the adapter rebuilt by initnewsAdapter; on an empty first response this
				// may be null.
				searchnewslist.setAdapter(adapter);
				
			}
		}, MyErrorListener);
		jar.setTag("SearchNewsActivity");
		// Allows a 20000 ms timeout with one retry and a backoff multiplier of 1.0.
		jar.setRetryPolicy(new DefaultRetryPolicy(
		        20000, 
		        1, 
		        1.0F)); 
		return jar;
	}

	private JsonArrayRequest initSearchMoreRequest(String keyword) {
		StringBuffer sb = new StringBuffer("http://t.example/webservice.do?");
		sb.append("cmd=").append(7534).append("&")
		  .append("userid=").append("demo").append("&")
		  .append("keywords=");
		// Same URL as a refresh plus the page number. The first load-more after a refresh sends
		// pagecode=2.
		String url = sb.toString() + MyRequestManager.encode(keyword)
				   + "&pagecode=" + pagecode;
		Log.d("搜索更多url", url);
		JsonArrayRequest jar = new JsonArrayRequest(url,
		new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				refreshCompleted();
				onload();
				// The page number advances before parsing, so a response with no rows still moves
				// paging forward.
				pagecode++;
				// Load-more can answer before any refresh has set an adapter. An adapter over the
				// shared list is then created and attached.
				if (adapter == null) {
					adapter = new SearchNewsAdapter(SearchNewsActivity.this, Listitems);
					searchnewslist.setAdapter(adapter);
				}
				loadmore(response);
				// loadmore only appends to the list, so the list must be notified to draw the new
				// rows.
				adapter.notifyDataSetChanged();
			}
		}, MyErrorListener);
		jar.setTag("SearchNewsActivity");
		jar.setRetryPolicy(new DefaultRetryPolicy(
		        20000, 
		        1, 
		        1.0F)); 
		return jar;
	}
	
	private Response.ErrorListener MyErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Errors get the same cleanup as successes, so the spinner and pull indicators always
			// stop.
			refreshCompleted();
			onload();
			if (error != null && error.getMessage() != null) {
				String errormessage = error.getMessage();
				Log.d("失败信息：", errormessage);
				// The first "{" must come after at least one character. The text from the first
				// "{" through the first "}" is parsed, so `err {"retcode":-71}` shows the no-data
				// toast. A missing retcode or nested braces throw a JSONException, which is only
				// logged, and an unlisted retcode shows nothing.
				if (errormessage.indexOf("{") > 0) {
					try {
						JSONObject jo = new JSONObject(errormessage.substring(errormessage.indexOf("{"), errormessage.indexOf("}") + 1));
						if (jo != null) {
							int retcode = jo.getInt("retcode");
							switch(retcode) {
							case -100:
								new MyToast(SearchNewsActivity.this).showToast("暂无数据", 1000);
								break;
							case -93:
								new MyToast(SearchNewsActivity.this).showToast("服务器错误,请稍后重试", 1000);
								break;
							case -71:
								new MyToast(SearchNewsActivity.this).showToast("暂无数据", 1000);
								break;
							case 504:
								new MyToast(SearchNewsActivity.this).showToast("网络连接错误，请稍后重试", 1000);
								break;
							default:
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					new MyToast(SearchNewsActivity.this).showToast("获取数据失败", 1000);
				}
			} else {
				new MyToast(SearchNewsActivity.this).showToast("获取数据失败", 1000);
			}
		}
	};
	
	private void refreshCompleted() {
		// Called on every response and error: the history area gives way to results and the
		// spinner stops.
		history_title.setVisibility(View.GONE);
		history_list.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.GONE);
	}
	
	private void showRefreshing() {
		loadingProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Background path that fetches page 1 through DataTransferManager.searchNews and judges the
	 * returned string with checkData instead of through Volley.
	 */
	class SearchNewsTask extends AsyncTask<String, Integer, String> {
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Marks a load as running so that pull gestures only stop the indicators until
			// onPostExecute sets the flag back.
			isloadingFinish = false;
			// 存入搜索词文件缓存
			String search_history = FileCacheHelper.readSearchNewsCache();
			String theWord = searchnews_edittext.getText().toString();
			if (search_history != null && !search_history.equals("")) {
				String[] tmp = search_history.split(";");
				for (int i = 0; i < tmp.length; i++) {
					if (tmp[i].equals(theWord)) {
						tmp[i] = null;
						break;
					}
				}
				search_history = theWord;
				// Caps the history by the index of old entries. "a;b;c;d;e" searched with "b"
				// gives "b;a;c;d", because the loop stops after index 3.
				for (int i = 0; i < tmp.length; i++) {
					if (tmp[i] != null) {
						search_history += ";" + tmp[i];
						if (i >= 3) {
							break;
						}
					}
				}
			} else {
				search_history = theWord;
			}
			FileCacheHelper.writeSearchNewsCache(search_history);
			result = DataTransferManager.searchNews(searchnews_edittext.getText().toString(), 1);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			isloadingFinish = true;
			// Code 200 stores the raw result in responseNews, hides the history, resets paging to
			// 2 and attaches the current adapter. The other listed codes show toasts.
			int resultcode = DataTransferManager.checkData(result);
			switch(resultcode) {
			case -100:
				new MyToast(SearchNewsActivity.this).showToast("暂无数据", 1000);
				break;
			case -93:
				new MyToast(SearchNewsActivity.this).showToast("服务器错误,请稍后重试", 1000);
				break;
			case -71:
				new MyToast(SearchNewsActivity.this).showToast("暂无数据", 1000);
				break;
			case 200:
				history_title.setVisibility(View.GONE);
				history_list.setVisibility(View.GONE);
				pagecode = 2;
				responseNews = result;
				searchnewslist.setAdapter(adapter);
				break;
			case 504:
				new MyToast(SearchNewsActivity.this).showToast("网络连接错误，请稍后重试！", 1000);
				break;
			default:
				break;
			}
			// Stops the pull indicators whatever the result code.
			onload();
			super.onPostExecute(result);
		}

	}

	/**
	 * Background load-more path that fetches the page numbered by pagecode through
	 * DataTransferManager.
	 */
	class loadMoreTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// The flag is set before the background work starts, so pulls made during it do not
			// queue more requests.
			isloadingFinish = false;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return DataTransferManager.searchNews(searchnews_edittext.getText().toString(), pagecode);
		}

		@Override
		protected void onPostExecute(String result) {
			isloadingFinish = true;
			int resultcode = DataTransferManager.checkData(result);
			switch(resultcode) {
			case -93:
				new MyToast(SearchNewsActivity.this).showToast("服务器端数据出错", 1000);
			case -100:
				new MyToast(SearchNewsActivity.this).showToast("暂无数据", 1000);
				break;
			case -71:
				new MyToast(SearchNewsActivity.this).showToast("没有更多了", 1000);
				break;
			case 200:
				pagecode++;
				adapter.notifyDataSetChanged();
				break;
			case 504:
				new MyToast(SearchNewsActivity.this).showToast("网络连接出错，请稍后重试", 1000);
				break;
			default:
				break;
			}
			onload();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Rows shared by both parsing methods and the adapter: initnewsAdapter clears and fills it,
	 * and loadmore appends to it through addNewsItem.
	 */
	List<HashMap<String, Object>> Listitems = new ArrayList<HashMap<String, Object>>();

	class SearchNewsAdapter extends BaseAdapter {
		List<HashMap<String, Object>>listItems;
		Handler mHandler;
		Handler mHandler2;
		ImageLoader mLoader;

		public SearchNewsAdapter(Context context, List<HashMap<String, Object>> listitems) {
			mLoader = new ImageLoader(context);
			// Keeps the caller's list reference, so later changes to Listitems appear after
			// notifyDataSetChanged.
			listItems = listitems;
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
		public int getItemViewType(int position) {
			// An images string that splits on ";" into exactly three parts gets TYPE_2. "u1;u2;u3"
			// and "u1;u2;u3;" (the trailing empty part is dropped by split) both qualify, while
			// "u1;u2" or no images gives TYPE_1.
			int type = TYPE_1;
			if (listItems.get(position).get("images") != null ) {
				if (listItems.get(position).get("images").toString().split(";").length == 3 ) {
					type = TYPE_2;
				} else {
					type = TYPE_1;
				}
			} else {
				type = TYPE_1;
			}
			return type;
		}
		
		@Override
		public int getViewTypeCount() {
			// The returned types are 1 and 2, and ListView requires each type to be below this
			// count.
			return 3;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			viewHolder1 vHolder1 = null;
			viewHolder2 vHolder2 = null;
			int type = getItemViewType(position);
			// A recycled view always comes from a row of the same type, so the holder cast below
			// matches the layout.
			if (convertView == null) { 
				switch(type) {
				case TYPE_1:
					convertView = LayoutInflater.from(SearchNewsActivity.this).inflate(R.layout.listview1, null);
					vHolder1 = new viewHolder1();
					vHolder1.thumbnail = (NetworkImageView) convertView.findViewById(R.id.news_thumbnail);
					vHolder1.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
					vHolder1.newsAbstract = (TextView) convertView.findViewById(R.id.news_abstract);
					convertView.setTag(vHolder1);
					break;
				case TYPE_2:
					convertView = LayoutInflater.from(SearchNewsActivity.this).inflate(R.layout.listview2, null);
					vHolder2 = new viewHolder2();
					vHolder2.newsabstract2 = (TextView) convertView.findViewById(R.id.news_abstract2);
					vHolder2.newsTitle2 = (TextView) convertView.findViewById(R.id.news_title2);
					vHolder2.thumbnail1 = (NetworkImageView) convertView.findViewById(R.id.news_image1);
					vHolder2.thumbnail2 = (NetworkImageView) convertView.findViewById(R.id.news_image2);
					vHolder2.thumbnail3 = (NetworkImageView) convertView.findViewById(R.id.news_image3);
					convertView.setTag(vHolder2);
					break;
				}
			} else {
				switch(type) {
				case TYPE_1:
					vHolder1 = (viewHolder1) convertView.getTag();
					break;
				case TYPE_2:
					vHolder2 = (viewHolder2) convertView.getTag();
					break;
				}
			}
			switch(type) {
			case TYPE_1:
				if (listItems.get(position).get("urltitle") != null) {
					// The dark colour is set first because a recycled row may still carry the grey
					// from a read item.
					vHolder1.newsTitle.setTextColor(Color.rgb(47, 47, 47));
					if (listItems.get(position).get("sid") != null) {
						int sid = (Integer) listItems.get(position).get("sid");
						// Read ids are stored as "sid;" pairs in readTag, and a title whose whole
						// pair is there is greyed. The grey matches the colour set on click.
						if (!MyUtil.isTextNull(readTag)) {
							if ((";" + readTag).contains(";" + sid + ";")) {
								vHolder1.newsTitle.setTextColor(Color.rgb(128, 128, 128));
							}
						}
					}
					vHolder1.newsTitle.setText(listItems.get(position).get("urltitle").toString());
				}
				if (listItems.get(position).get("ir_abstract") != null) {
					vHolder1.newsAbstract.setText(listItems.get(position).get("ir_abstract").toString());
				}
				if (listItems.get(position).get("images") != null) {
					if (!NO_WEIBO_IMG) {
						vHolder1.thumbnail.setVisibility(View.VISIBLE);
						// Only the first URL of the images string is shown in this layout.
						String thumbnail = listItems.get(position).get("images").toString().split(";")[0];
						vHolder1.thumbnail.setDefaultImageResId(R.drawable.news_default_small);
						vHolder1.thumbnail.setImageUrl(thumbnail, ImageCacheManager.getInstance().getImageLoader());
						
					} else {
						vHolder1.thumbnail.setVisibility(View.GONE);
					}
				} else {
					vHolder1.thumbnail.setVisibility(View.GONE);
				}
				break;
			case TYPE_2:
				if (listItems.get(position).get("urltitle") != null) {
					vHolder2.newsTitle2.setTextColor(Color.rgb(47, 47, 47));
					if (listItems.get(position).get("sid") != null) {
						int sid = (Integer) listItems.get(position).get("sid");
						// The read check wraps the ids in separators. With readTag "12;34;", sid
						// 34 matches ";12;34;" and is greyed, while sid 4 does not match.
						if (!MyUtil.isTextNull(readTag)) {
							if ((";" + readTag).contains(";" + sid + ";")) {
								vHolder2.newsTitle2.setTextColor(Color.rgb(128, 128, 128));
							}
						}
					}
					vHolder2.newsTitle2.setText(listItems.get(position).get("urltitle").toString());
				}
				if (listItems.get(position).get("images") != null ) {
					if (!NO_WEIBO_IMG) {
						vHolder2.thumbnail1.setVisibility(View.VISIBLE);
						vHolder2.thumbnail2.setVisibility(View.VISIBLE);
						vHolder2.thumbnail3.setVisibility(View.VISIBLE);
						
						// TYPE_2 guarantees exactly three parts, so indexes 0 to 2 are within
						// range.
						String[] imageurls = listItems.get(position).get("images").toString().split(";");
						vHolder2.thumbnail1.setDefaultImageResId(R.drawable.news_default_small);
						vHolder2.thumbnail2.setDefaultImageResId(R.drawable.news_default_small);
						vHolder2.thumbnail3.setDefaultImageResId(R.drawable.news_default_small);						
						vHolder2.thumbnail1.setImageUrl(imageurls[0], ImageCacheManager.getInstance().getImageLoader());
						vHolder2.thumbnail2.setImageUrl(imageurls[1], ImageCacheManager.getInstance().getImageLoader());
						vHolder2.thumbnail3.setImageUrl(imageurls[2], ImageCacheManager.getInstance().getImageLoader());

						
					} else {
						// In this layout the abstract is only filled when the images are hidden.
						if (listItems.get(position).get("ir_abstract") != null) {
							vHolder2.newsabstract2.setText(listItems.get(position).get("ir_abstract").toString());
						}
						vHolder2.thumbnail1.setVisibility(View.GONE);
						vHolder2.thumbnail2.setVisibility(View.GONE);
						vHolder2.thumbnail3.setVisibility(View.GONE);
					}
				} else {
					vHolder2.thumbnail1.setVisibility(View.GONE);
					vHolder2.thumbnail2.setVisibility(View.GONE);
					vHolder2.thumbnail3.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			return convertView;
		}
	
		/**
		 * Appends to the shared list without notifying; the caller must call notifyDataSetChanged.
		 */
		public void addNewsItem(HashMap<String, Object> listitem) {
			listItems.add(listitem);
		}

	}

	/**
	 * Caches the child views of a one-thumbnail row so that recycled rows skip the findViewById
	 * lookups.
	 */
	class viewHolder1 {
		TextView newsTitle;
		TextView newsAbstract;
		NetworkImageView thumbnail;
	}
	
	/**
	 * Same caching for the three-image row, which has its own title and abstract views.
	 */
	class viewHolder2 {
		TextView newsabstract2;
		TextView newsTitle2;
		NetworkImageView thumbnail1;
		NetworkImageView thumbnail2;
		NetworkImageView thumbnail3;
	}
}
