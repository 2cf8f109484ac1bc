/*
 * Runs an article search screen with typed and voice queries, shows results in a pull-to-refresh
 * list that pages further on demand, and opens an article when a result row is tapped. onCreate
 * draws the saved search history and wires the views, buttons and speech dialog; every search path
 * ends in search_button_click, which cancels queued requests and calls onRefresh. onRefresh queues
 * a Volley request for the first page whose response rebuilds the shared Listitems and the
 * adapter, while onLoadMore queues the page numbered by pagecode and appends to the same list. The
 * history string, a ";"-joined list kept through FileCacheHelper, is rewritten with the newest
 * word first on each refresh request unless an "authorid" extra started the screen.
 */
package com.calbedor.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class SearchWeixinActivity extends Activity implements
		View.OnClickListener, RecognizerDialogListener, XListView.IXListViewListener{
	
	/**
	 * Set from the "voice" extra; when true, recognized speech only fills the search field and the
	 * search is not started automatically.
	 */
	private boolean NOVOICE_SEARCH = false;
	
	private ImageView back;
	private ImageButton clear;
	private ImageButton searchButton;
	private EditText searchnews_edittext;
	private ImageButton mic;
	private RecognizerDialog iatDialog;
	private SharedPreferences mSharedPreferences;
	private String responseNews;
	private SearchNewsTask searchNewsTask;
	private loadMoreTask loadmore;
	private XListView searchnewslist;
	private ProgressBar loadingProgress;
	private ImageView logo;
	private String history;
	private LinearLayout history_list;
	private TextView history_title;
	private SearchWeixinAdapter adapter;
	private String readTag;
	/**
	 * Holds the "authorid" extra; when non-null the history is hidden and not updated, the extra
	 * becomes the first query, and requests ask for screennames=IR_AUTHORS.
	 */
	private String authorid;
	
	private List<JSONObject> jsonObjects = new ArrayList<JSONObject>();  
	private ArrayList<HashMap<String, Object>> NewsArrayList = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Page number sent by the next load-more request; it is 2 because the first page comes from
	 * the refresh request, which carries no page number.
	 */
	private int pagecode = 2;
	private boolean isrefresh = true;
	/**
	 * Guards onRefresh and onLoadMore; stopTask resets it to true, and only the AsyncTask classes
	 * below set it to false.
	 */
	private boolean isloadingFinish = true;
	/**
	 * Set from the "no_weibo_img" extra; when true every result row hides its thumbnail.
	 */
	private boolean NO_WEIBO_IMG = false;
	
	private static final int TYPE_1=1;
	private static final int TYPE_2=2;
	private JsonUtil jsonUtil=new JsonUtil();
	
	
	/**
	 * Builds the screen; the extras are read through getExtras() without a null check, so the
	 * starting Intent is expected to carry extras.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_news);
		back = (ImageView) findViewById(R.id.back_from_searchnews);
		logo = (ImageView) findViewById(R.id.logo_small_searchnews);
		back.setVisibility(View.VISIBLE);
		loadingProgress = (ProgressBar) findViewById(R.id.refreshImage_searchnews);
		history_title = (TextView) findViewById(R.id.searchnews_history);
		history_list = (LinearLayout) findViewById(R.id.searchnews_history_list);
		history_list.setVisibility(View.VISIBLE);
		searchnews_edittext = (EditText) findViewById(R.id.search_news_edittext);
		searchnews_edittext.addTextChangedListener(search_edittext_watcher);
		Intent intent=getIntent();
		authorid=intent.getExtras().getString("authorid");
		history = FileCacheHelper.readSearchWeixinCache();
		// The history buttons appear only when history exists and no authorid was passed;
		// otherwise the title and list are both hidden.
		if (!MyUtil.isTextNull(history) && authorid==null) {
			history_title.setVisibility(View.VISIBLE);
			String[] words = history.split(";");
			for (int i=0;i<words.length;i++){
				// Skips the blank entries that split produces, for example from an empty cached
				// string or doubled separators.
				if(words[i]==null||words[i].trim().equals("")) continue;
				TextView v = new TextView(SearchWeixinActivity.this);
				v.setText(words[i]);
				v.setTag(words[i]);
				v.setPadding(5, 5, 5, 5);
				v.setTextSize(16);
				v.setBackgroundResource(R.drawable.custome_bg);
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// searchClick reads the same tag again and cleans it before searching, so
						// the text set here is replaced right away.
						searchnews_edittext.setText(v.getTag().toString());
						searchClick(v);

					}
					} );
				history_list.addView(v);
			}
		} else {
			history_title.setVisibility(View.GONE);
			history_list.setVisibility(View.GONE);
		}
		

		
		// Tapping the history title asks for confirmation; confirming hides the history views and
		// writes an empty string as the cache.
		history_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					AlertDialog alertDialog = new AlertDialog.Builder(v.getContext())
					.setTitle("清除搜索历史")
					.setMessage("您确定要清除搜索历史吗？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		
						@Override
						public void onClick(DialogInterface dialog, int which) {
		
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		
						@Override
						public void onClick(DialogInterface dialog, int which) {
									
							history_title.setVisibility(View.GONE);
							history_list.setVisibility(View.GONE);
							FileCacheHelper.writeSearchWeixinCache("");
							}})
					.create();
					alertDialog.show();
		
			}
		});
		
		mic = (ImageButton) findViewById(R.id.search_news_mic);
		clear = (ImageButton) findViewById(R.id.search_news_button_clear);
		searchButton = (ImageButton) findViewById(R.id.search_news_button);
		searchnewslist = (XListView) findViewById(R.id.news_list_searchnews);
		// Enables the pull-up gesture that leads to onLoadMore.
		searchnewslist.setPullLoadEnable(true);
		searchnewslist.setXListViewListener(this);
		// Stays disabled until the TextWatcher sees non-empty text.
		searchButton.setEnabled(false);
		
		mSharedPreferences = getSharedPreferences(getPackageName(),
				MODE_PRIVATE);
		iatDialog = new RecognizerDialog(this, "appid="
				+ getString(R.string.app_id));
		iatDialog.setListener(this);
		searchButton.setOnClickListener(this);
		mic.setOnClickListener(this);
		clear.setOnClickListener(this);
		back.setOnClickListener(this);
		logo.setOnClickListener(this);
		NO_WEIBO_IMG = getIntent().getExtras().getBoolean("no_weibo_img");
		NOVOICE_SEARCH = getIntent().getExtras().getBoolean("voice");
		readTag=FileCacheHelper.readReadTag("search");
		
		searchnewslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows carrying a "un" value open WXContentActivity, which receives that
				// value as "wburl" and the "utt" title as "content".
				HashMap<String,Object> hashMap = (HashMap<String,Object>) parent.getItemAtPosition(position);
				Intent intent=new Intent();
				Bundle bundle = new Bundle();
				if(hashMap.get("un")!=null){
					bundle.putString("wburl", hashMap.get("un").toString());
					bundle.putString("content", hashMap.get("utt").toString());
					intent.putExtras(bundle);
					intent.setClass(SearchWeixinActivity.this, WXContentActivity.class);
                    startActivity(intent);
				}
			}
			
		});
		// Setting the text fires the TextWatcher, which enables the button, before the search
		// starts.
		if(authorid!=null){
			searchnews_edittext.setText(authorid);
			search_button_click();}
		
		ActionManager.getInstance().add(this);

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
    /**
     * Back finishes with a slide-down exit animation and still passes the key to the default
     * handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
        	finish();
        	overridePendingTransition(0, R.anim.push_down_out);
        }
        return super.onKeyDown(keyCode,event);
    }
    
    /**
     * Cancels this screen's queued requests so no response arrives after the activity has left the
     * foreground.
     */
    @Override
	protected void onPause(){
		super.onPause();
		stopTask();
	}
	
	/**
	 * Any touch that reaches the activity itself hides the soft keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);         
        imm.hideSoftInputFromWindow(searchnews_edittext.getWindowToken(), 0);
    	return super.onTouchEvent(event);
    }
    	
	TextWatcher search_edittext_watcher = new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		// Empty text disables the search button and swaps the clear button for the mic; any text
		// does the reverse.
		@Override
		public void afterTextChanged(Editable s) {
			if (searchnews_edittext.getText().toString() == null|| "".equals(searchnews_edittext.getText().toString())) {
				searchButton.setEnabled(false);
				searchButton.setImageResource(R.drawable.search_unclickable);
				clear.setVisibility(View.GONE);
				mic.setVisibility(View.VISIBLE);
			} else {
				searchButton.setEnabled(true);
				searchButton.setImageResource(R.drawable.search_clickable);
				clear.setVisibility(View.VISIBLE);
				mic.setVisibility(View.GONE);
			}
		}
		
	};
	
	
	/**
	 * Cancelling before refreshing keeps a late response for the previous keyword from landing in
	 * the list.
	 */
	private void search_button_click(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);         
        imm.hideSoftInputFromWindow(searchnews_edittext.getWindowToken(), 0);
        stopTask();  // 意味着下拉刷新要重新开始
        onRefresh();
	}
	
	/**
	 * Cleans a history entry before searching: it trims, cuts everything from the first "/", then
	 * drops one leading “ and one trailing ”; for example "“天气” / 北京" becomes "“天气”" and then
	 * "天气".
	 */
	private void searchClick(View v){
		String tempText = v.getTag().toString().trim();
		if(tempText.length()>0){
			if(tempText.indexOf("/")>=0){
				tempText = tempText.substring(0, tempText.indexOf("/")).trim();
			}
			if(tempText.length()>0 && tempText.substring(0, 1).equals("“")){
				tempText = tempText.substring(1).trim();
			}
			if(tempText.length()>0 && tempText.substring(tempText.length()-1).equals("”")){
				tempText = tempText.substring(0, tempText.length()-1).trim();
			}
		}
		searchnews_edittext.setText(""+tempText.trim());
		searchnews_edittext.setSelection(searchnews_edittext.length());
		search_button_click();
	}
	
    /**
     * Treats the last four digits as the fraction of ten thousand and rounds to two places; for
     * example "123456" becomes "12.3456" and is shown as "12.35".
     */
    private String changeDouble(String ab){
    	String abc  = ab.substring(0,ab.length()-4);
		return String.format("%.2f",Double.parseDouble(abc+"."+ab.substring(ab.length()-4)));
    }
    
	/**
	 * Backing list for the adapter: the adapter keeps this same list, so clearing it here also
	 * empties what the adapter shows.
	 */
	List<HashMap<String, Object>> Listitems = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rebuilds the first page by copying only the known keys as strings into fresh maps; an entry
	 * that fails to parse is skipped and the rest are kept.
	 */
	private void initnewsAdapter(JSONArray response){
 		if(Listitems!=null&&Listitems.size()>0) Listitems.clear();

 		// On an empty response no new adapter is made, so a previous adapter stays in place with
 		// the now cleared list, or the adapter stays null before any result.
 		if (response != null && response.length() > 0) {
 			 for(int i = 0; i < response.length(); i++){ 
 				 try {
 					 HashMap<String, Object> item = new HashMap<String, Object>();
 					 JSONObject jo=response.getJSONObject(i);
 					if(jo.has("a")) item.put("a", jo.getString("a"));
					if(jo.has("wid")) item.put("wid", jo.getString("wid"));
					if(jo.has("pc")) item.put("pc", jo.getString("pc"));
					if(jo.has("rc")) item.put("rc", jo.getString("rc"));
					if(jo.has("lt")) item.put("lt", jo.getString("lt"));
					if(jo.has("un")) item.put("un", jo.getString("un"));
					if(jo.has("ut")) item.put("ut", jo.getString("ut"));
					if(jo.has("utt")) item.put("utt",jo.getString("utt"));
					if(jo.has("hk")) item.put("hk",jo.getString("hk"));
					if(jo.has("dp")) {	
						  item.put("dp",jo.getString("dp"));	
					}
					Listitems.add(item);
 				} catch (JSONException e) {
 					e.printStackTrace();
 				}
 				// Created once per row, but every instance wraps the same Listitems, so the one
 				// left after the loop shows every row.
 				adapter = new SearchWeixinAdapter(SearchWeixinActivity.this,Listitems);
 			 }
 		}
	}

	/**
	 * Appends a further page to the current adapter's list with the same key copying as
	 * initnewsAdapter; only reached after onLoadMore has checked that an adapter exists.
	 */
	private void loadmore(JSONArray response){
		 
 		if (response != null) {
 			int length = response.length();
 			try {
				if (length>0) {
					for (int i = 0; i < response.length(); i++) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						JSONObject jo=response.getJSONObject(i);
						try {
							if(jo.has("a")) item.put("a", jo.getString("a"));
							if(jo.has("wid")) item.put("wid", jo.getString("wid"));
							if(jo.has("pc")) item.put("pc", jo.getString("pc"));
							if(jo.has("rc")) item.put("rc", jo.getString("rc"));
							if(jo.has("lt")) item.put("lt", jo.getString("lt"));
							if(jo.has("un")) item.put("un", jo.getString("un"));
							if(jo.has("ut")) item.put("ut", jo.getString("ut"));
							if(jo.has("utt")) item.put("utt", jo.getString("utt"));					
							if(jo.has("hk")) item.put("hk", jo.getString("hk"));			
							if(jo.has("dp")) {	
									  item.put("dp", jo.getString("dp"));	
							}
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
	
	/**
	 * Back and the logo both close the screen with the same exit animation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back_from_searchnews:
			finish();
        	overridePendingTransition(0, R.anim.push_down_out);
			break;
		case R.id.logo_small_searchnews:
			finish();
        	overridePendingTransition(0, R.anim.push_down_out);
			break;	
		case R.id.search_news_button:
			search_button_click();
			break;
		case R.id.search_news_button_clear:
			searchnews_edittext.setText("");
			break;
		case R.id.search_news_mic:// 语音搜索
			showIatDialog();
			break;
		}
	}

	@Override
	public void onEnd(SpeechError arg0) {

	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results,
			boolean isLast) {
		// Joins every partial result in this callback and strips one trailing "。" or "，". The
		// search runs once the last result is in, unless the "voice" extra set NOVOICE_SEARCH.
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		searchnews_edittext.append(builder);
		String tempText = searchnews_edittext.getText().toString();
		if(tempText.endsWith("。") || tempText.endsWith("，")){
			tempText = tempText.substring(0, tempText.length()-1);
		}
		searchnews_edittext.setText(""+tempText);
		searchnews_edittext.setSelection(searchnews_edittext.length());
		if(!NOVOICE_SEARCH && isLast)
		    search_button_click();
	}
	
	/**
	 * Configures the speech dialog from saved preferences before showing it: engine, optional
	 * search area and sample rate.
	 */
	public void showIatDialog() {
		String engine = mSharedPreferences.getString(
				getString(R.string.preference_key_iat_engine),
				getString(R.string.preference_default_iat_engine));
		String area = null;
		if ("poi".equals(engine)) {
			String defaultProvince = getString(R.string.preference_default_poi_province);
			String province = mSharedPreferences.getString(
					getString(R.string.preference_key_poi_province),
					defaultProvince);
			String defaultCity = getString(R.string.preference_default_poi_city);
			String city = mSharedPreferences.getString(
					getString(R.string.preference_key_poi_city), defaultCity);
			// The area is built only when the province differs from its default; the city is then
			// appended to it when it differs too.
			if (!defaultProvince.equals(province)) {
				area = "search_area=" + province;
				if (!defaultCity.equals(city)) {
					area += city;
				}
			}
		}
		// For example province "P" with the default city gives "search_area=P,", while a default
		// province gives "".
		if (TextUtils.isEmpty(area)) {
			area = "";
		} else {
			area = area + ",";
		}
		iatDialog.setEngine(engine, area, null);
		String rate = mSharedPreferences.getString(
				getString(R.string.preference_key_iat_rate),
				getString(R.string.preference_default_iat_rate));
		// A rate string matching none of the four options leaves the dialog's sample rate
		// unchanged.
		if (rate.equals("rate8k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate8k);
		} else if (rate.equals("rate11k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate11k);
		} else if (rate.equals("rate16k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		} else if (rate.equals("rate22k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate22k);
		}
		// Emptied because onResults appends recognized text to whatever the field holds.
		searchnews_edittext.setText(null);
		iatDialog.show();
	}

	/**
	 * When a load is marked in progress the pull only ends; otherwise the progress bar shows and a
	 * first-page request for the current text is queued.
	 */
	@Override
	public void onRefresh() {

		if(isloadingFinish){
			isrefresh = true;
			showRefreshing();
			try{
				MyRequestManager.getRequestQueue().add(
	 					initRefreshRequest(searchnews_edittext.getText().toString()));
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			onload();
		}
		

	}

	/**
	 * The load-more request uses pagecode; its response appends rows rather than replacing them.
	 */
	@Override
	public void onLoadMore() {
		
		// Without an adapter (no search yet, or only an empty first page) there is nothing to add
		// to, so the pull only ends.
		if(isloadingFinish && adapter!=null){
			isrefresh = false;
			try{
					MyRequestManager.getRequestQueue().add(
		 					initSearchMoreRequest(searchnews_edittext.getText().toString()));
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			onload();
		}
	}

	/**
	 * Ends both pull states; called from every response and error path as well as from the skipped
	 * branches.
	 */
	@Override
	public void onload() {
				searchnewslist.stopLoadMore();
				searchnewslist.stopRefresh();
		
	}

	@Override
	public String getRefreshTime() {
		return null;
	}
	
	
	/**
	 * Cancels every request tagged "SearchWeixinActivity", which both request builders set, and
	 * marks loading as finished.
	 */
	private void stopTask(){
		isloadingFinish =true;
		 try{
		        MyRequestManager.getRequestQueue().cancelAll("SearchWeixinActivity");
			}catch(Exception e){
				e.printStackTrace();
			}
	}
	
	/**
	 * Builds the first-page request and, as a side effect, rewrites the search history with the
	 * current field text.
	 */
	private JsonArrayRequest initRefreshRequest(String keyword){
		
		String url;
		if(authorid!=null)
			url = "http://search.example/webservice.do?cmd=7542&userid=demo&screennames=IR_AUTHORS&keywords="+MyRequestManager.encode(keyword);
		else
			url = "http://search.example/webservice.do?cmd=7542&userid=demo&screennames=&keywords="+MyRequestManager.encode(keyword);
    	String search_history=FileCacheHelper.readSearchWeixinCache();
    	String theWord = searchnews_edittext.getText().toString();
		// Moves the word to the front, drops its old copy and stops once index 3 or later has been
		// appended; for example "a;b;c;d;e;f" with "c" becomes "c;a;b;d", and with a new word "x"
		// becomes "x;a;b;c;d".
		if(search_history!=null && !search_history.equals("")){
			String[] tmp = search_history.split(";");
			for(int i =0; i<tmp.length; i++){
				 if(tmp[i].equals(theWord)){
					 tmp[i] = null;
					 break;
				 }
			 }
			 search_history = theWord;
			 for(int i =0; i<tmp.length; i++){
				 if(tmp[i]!= null){
					 search_history = search_history+";"+tmp[i];
					 if(i>=3){break;}
				 }
			 }
		}else{
			search_history = theWord;
		}
		// History from author searches is not saved.
		if(authorid==null)
	    	 FileCacheHelper.writeSearchWeixinCache(search_history);
          	
		JsonArrayRequest jar = new JsonArrayRequest(url,  
                new Response.Listener<JSONArray>() {  
                    @Override  
                    public void onResponse(JSONArray response) {  
                    	refreshCompleted();
                    	onload();
                    	// A new search restarts paging so the next load-more asks for page 2.
                    	pagecode = 2;
                    	Log.d("搜索结果", response.toString());
                    	initnewsAdapter(response);
                	    // Attaching the adapter again makes the list show the rebuilt rows; before
                	    // any non-empty result this sets a null adapter.
                	    searchnewslist.setAdapter(adapter);
                    } 
                },  
                MyErrorListener);
		jar.setTag("SearchWeixinActivity");
		// Each attempt waits up to 20000 ms, with one retry.
		jar.setRetryPolicy(new DefaultRetryPolicy(20000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); 
		return jar;
	}
	
	/**
	 * Same query as the refresh request plus the pagecode parameter; its response adds rows to the
	 * existing adapter.
	 */
	private JsonArrayRequest initSearchMoreRequest(String keyword){
		
		String url;
		if(authorid!=null)
		url = "http://search.example/webservice.do?cmd=7542&userid=demo&screennames=IR_AUTHORS&keywords="+MyRequestManager.encode(keyword)+"&pagecode="+pagecode;
		else 
			url = "http://search.example/webservice.do?cmd=7542&userid=demo&screennames=&keywords="+MyRequestManager.encode(keyword)+"&pagecode="+pagecode;
	    Log.d("搜索更多url",url);
		JsonArrayRequest jar = new JsonArrayRequest(url,  
               new Response.Listener<JSONArray>() {  
                   @Override  
                   public void onResponse(JSONArray response) {  
                   	refreshCompleted();
                	    onload();
                	    // Increased before parsing, so the page number moves on even when the
                	    // response is empty.
                	    pagecode++;
                        loadmore(response);
                    	adapter.notifyDataSetChanged();
                   } 
               },  
               MyErrorListener);
		jar.setTag("SearchWeixinActivity");
		jar.setRetryPolicy(new DefaultRetryPolicy(20000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); 
		return jar;
	}
	/**
	 * Shared by both requests: hides the progress bar and history, ends the pull states, then
	 * chooses a toast from the error message.
	 */
	private Response.ErrorListener MyErrorListener = new Response.ErrorListener() {  
        @Override  
        public void onErrorResponse(VolleyError error) {  
        	refreshCompleted();
            onload();
    		if(error!=null&&error.getMessage()!=null){
    			StringBuilder builder = new StringBuilder();
            	builder.append(error.getMessage());
            	String errormessage = builder.toString();
            	Log.d("失败信息：",errormessage);
            	// A "retcode" is read only when "{" appears after the first character; the text
            	// from the first "{" to the first "}" is parsed, so a message such as "error
            	// {"retcode":-71}" gives "暂无数据".
            	if(errormessage.indexOf("{")>0){
            		JSONObject jo;
    				try {
    					jo = new JSONObject(errormessage.substring(errormessage.indexOf("{"), errormessage.indexOf("}")+1));
    					if(jo!=null){
    	            		int retcode = jo.getInt("retcode");
    	            		// A retcode not listed here shows no toast.
    	            		switch (retcode){
    	            		case -71:
    	            			new MyToast(SearchWeixinActivity.this).showToast("暂无数据", 1000);
    	            			break;
    	            		case -100:
    	            			new MyToast(SearchWeixinActivity.this).showToast("暂无数据", 1000);
    	            			break;
    	            		case -93://服务器数据出错
    	            			new MyToast(SearchWeixinActivity.this).showToast("服务器错误,请稍后重试", 1000);
    	            			break;
    	            		case 504://网络连接不可用
    	            			new MyToast(SearchWeixinActivity.this).showToast("网络连接错误，请稍后重试", 1000);
    	            			break;
    	            		}
    	            	}
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
            	}else{
            		new MyToast(SearchWeixinActivity.this).showToast("获取数据失败", 1000);
            	}
    		}else{
    			new MyToast(SearchWeixinActivity.this).showToast("获取数据失败", 1000);
    		}
        }
    };
    
	
	
    /**
     * Run on every response and error, so history hides as soon as any search finishes.
     */
    private void refreshCompleted(){
		history_title.setVisibility(View.GONE);
		history_list.setVisibility(View.GONE);
	    loadingProgress.setVisibility(View.GONE);
	}
	/**
	 * Only the refresh path shows the progress bar; load-more relies on the list's own footer.
	 */
	private void showRefreshing(){
	    loadingProgress.setVisibility(View.VISIBLE);
	}
	
	/**
	 * First-page search through DataTransferManager: it updates the history like
	 * initRefreshRequest, fetches page 1 as a string and maps the checked result code to a toast
	 * or, on 200, to resetting paging and attaching the adapter.
	 */
	class SearchNewsTask extends AsyncTask<String, Integer, String> {

		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			// Marks loading in progress so onRefresh and onLoadMore only end their pull states
			// until onPostExecute resets it.
			isloadingFinish =false;
	 		String search_history = FileCacheHelper.readSearchWeixinCache();
	    	String theWord = searchnews_edittext.getText().toString();
    		if(search_history!=null && !search_history.equals("")){
    			String[] tmp = search_history.split(";");
    			for(int i =0; i<tmp.length; i++){
					 if(tmp[i].equals(theWord)){
						 tmp[i] = null;
						 break;
					 }
				 }
				 search_history = theWord;
				 for(int i =0; i<tmp.length; i++){
					 if(tmp[i]!= null){
						 search_history = search_history+";"+tmp[i];
						 if(i>=3){break;}
					 }
				 }
			}else{
				search_history = theWord;
			}
    	    FileCacheHelper.writeSearchWeixinCache(search_history);
    	    result = DataTransferManager.searchWeixin(searchnews_edittext.getText().toString(),1);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			isloadingFinish =true;
	    	// The result code comes from DataTransferManager.checkData; codes not listed only end
	    	// the pull states.
	    	switch (DataTransferManager.checkData(result)){
			case -100://无数据
				new MyToast(SearchWeixinActivity.this).showToast("暂无数据", 1000);
				break;
			case -71://无数据
				new MyToast(SearchWeixinActivity.this).showToast("暂无数据", 1000);
				break;
			case -93://服务器数据出错
				new MyToast(SearchWeixinActivity.this).showToast("服务器错误,请稍后重试", 1000);
				break;
			case 504://网络错误
				new MyToast(SearchWeixinActivity.this).showToast("网络连接错误，请稍后重试！", 1000);
				break;
	    	case 200:
	    		history_title.setVisibility(View.GONE);
	    		history_list.setVisibility(View.GONE);
	    		pagecode = 2;
	    		responseNews = result;
        	    searchnewslist.setAdapter(adapter);
	    		break;
	    	}
	    	onload();
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Fetches the page numbered by pagecode through DataTransferManager, marking loading in
	 * progress from onPreExecute to onPostExecute.
	 */
	class loadMoreTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			isloadingFinish =false;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return DataTransferManager.searchWeixin(searchnews_edittext.getText().toString(),pagecode);
		}

		@Override
		protected void onPostExecute(String result) {
			isloadingFinish =true;
	    	int resultcode = DataTransferManager.checkData(result);
	    	switch (resultcode){
			case -93://服务器数据出错
				new MyToast(SearchWeixinActivity.this).showToast("服务器端数据出错", 1000);
				break;
			case -100://暂无数据
				new MyToast(SearchWeixinActivity.this).showToast("暂无数据", 1000);
				break;
			case -71://无数据
				new MyToast(SearchWeixinActivity.this).showToast("没有更多了", 1000);
				break;
			case 504://网络连接错误
				new MyToast(SearchWeixinActivity.this).showToast("网络连接出错，请稍后重试", 1000);
				break;
	    	case 200:
	    		// Only a 200 code moves paging on and refreshes the list.
	    		pagecode++;
	                adapter.notifyDataSetChanged();
	    		break;
	    	}
	    	onload();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * List adapter for result rows, each row a map of string fields; its list is the one it was
	 * built with, so additions through addNewsItem or Listitems are seen by it.
	 */
	class SearchWeixinAdapter extends BaseAdapter{
			
		Handler mHandler;
		Handler mHandler2;
	    ImageLoader mLoader;
	    List<HashMap<String, Object>> listItems;

	    public SearchWeixinAdapter(Context context, List<HashMap<String, Object>> listitems) {
	        mLoader = new ImageLoader(context);
	        listItems = listitems;
	    }
	      
	    @Override  
	    public int getCount() {  
	        return listItems.size();  
	    }  

	    @Override  
	    public Object getItem(int arg0) {  
	        return listItems.get(arg0);  
	    }  

	    @Override  
	    public long getItemId(int arg0) {  
	        return arg0;  
	    }  



		/**
		 * Every row reports TYPE_1, so the TYPE_1 branches in getView handle all rows.
		 */
		@Override
		 public int getItemViewType(int position){
			return TYPE_1;
		 }
		 
		 @Override
		 public int getViewTypeCount(){
			  return 3;
		 }

		    /**
		     * Inflates a new row on every call instead of reusing convertView, then fills
		     * thumbnail, title, author and read count from the row's map.
		     */
		    @Override  
		    public View getView(final int position, View convertView, ViewGroup parent) {  

		    	viewHolder1 vHolder1 = null;
		    	
		    	int type=getItemViewType(position);
		    	
		        switch(type){
		        case TYPE_1:  
		        	convertView = LayoutInflater.from(SearchWeixinActivity.this).inflate(
		                    R.layout.listviewforweixinarticle, null);  
		        	vHolder1 = new viewHolder1();
		        	vHolder1.thumbnail=(NetworkImageView) convertView.findViewById(R.id.weixin_thumbnail); 
		        	vHolder1.weixinTitle=(TextView) convertView.findViewById(R.id.weixin_title);
		        	vHolder1.weixinAuthor=(TextView) convertView.findViewById(R.id.weixin_author);
		        	vHolder1.weixinRdcont=(TextView) convertView.findViewById(R.id.weixin_rdcount);
		        	vHolder1.weixinTime=(TextView) convertView.findViewById(R.id.weixin_time);
		        	convertView.setTag(vHolder1);
		        break;
		        } 

		        switch(type){
		        case TYPE_1: 
		        	// The "no_weibo_img" extra hides every thumbnail; otherwise a "dp" URL loads
		        	// through the shared Volley image loader with a default and error image, and
		        	// rows without one hide the view.
		        	if(NO_WEIBO_IMG){//没图
		        		vHolder1.thumbnail.setVisibility(View.GONE);
		        			}
		        	else if(listItems.get(position).get("dp")!=null){
	        				vHolder1.thumbnail.setVisibility(View.VISIBLE);
	        				String thumbnail = listItems.get(position).get("dp").toString();
	        				vHolder1.thumbnail.setErrorImageResId(R.drawable.news_default_small);
							vHolder1.thumbnail.setDefaultImageResId(R.drawable.news_default_small);
							vHolder1.thumbnail.setImageUrl(thumbnail, ImageCacheManager.getInstance().getImageLoader());
		        	}
		        	else{
		        		vHolder1.thumbnail.setVisibility(View.GONE);
		        	}
		        	if(listItems.get(position).get("utt") != null) vHolder1.weixinTitle.setText((listItems.get(position).get("utt")).toString());
		        	if(listItems.get(position).get("a") != null) 
		        		{
		        	     vHolder1.weixinAuthor.setVisibility(View.VISIBLE);
		        	     vHolder1.weixinAuthor.setText((listItems.get(position).get("a")).toString());
		        	     
		        		}
		        	// A count above 99 is shown as is up to four digits, and from five digits in
		        	// units of ten thousand, so "5000" shows as "阅读数 : 5000" and "123456" as "阅读数
		        	// : 12.35万"; counts of 99 or less leave the text unset.
		        	if(listItems.get(position).get("rc") != null){
		        		if(Integer.parseInt((listItems.get(position).get("rc")).toString())>99)
		        			{
		        			if((listItems.get(position).get("rc")).toString().length()>4)
		        			vHolder1.weixinRdcont.setText("阅读数 : "+changeDouble((listItems.get(position).get("rc")).toString())+"万");
		        			else vHolder1.weixinRdcont.setText("阅读数 : "+(listItems.get(position).get("rc")).toString());
		        			vHolder1.weixinRdcont.setVisibility(View.VISIBLE);
		        			}
		        		}
		        		else{
		        			// Rows without a read count give the author text a fixed width of 600.
		        			vHolder1.weixinAuthor.setWidth(600);
		        		}
		        	break;
		        } 
		        return convertView;  
		          
		    }  
	     
		    /**
		     * Adds to the list shared with Listitems; the caller refreshes the list afterwards
		     * with notifyDataSetChanged.
		     */
		    public void addNewsItem(HashMap<String, Object> listitem) {
				listItems.add(listitem);
			}
	    }

	    /**
	     * Holds a row's views; getView stores it as the row's tag.
	     */
	    static class viewHolder1{
	    	public TextView weixinTitle,weixinAuthor,weixinRdcont,weixinTime;
	    	public NetworkImageView thumbnail;
	    }


}
