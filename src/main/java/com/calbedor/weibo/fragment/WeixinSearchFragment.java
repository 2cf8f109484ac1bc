/*
 * Shows a ranked list for one keyid and one day, either of WeChat accounts or of their articles,
 * fetched as a JSON array with Volley and cached on disk. onCreateView shows the cached array
 * first and then requests the account list (mode 2). The previous and next arrows and the date
 * picker change dateParam and fetch again. Pull-down refetches in the current mode, and pull-up
 * asks for the next page. Each answer's short JSON keys are renamed into rows of ListItems, which
 * NewsAdapter draws. isLoadingFinish lets one refresh or load-more start at a time, and both
 * request builders tag their requests "NewsFragment" so stopTask, called from onPause, cancels
 * them together.
 */
package com.calbedor.weibo.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.calbedor.weibo.NewsXilanActivity;
import com.calbedor.weibo.R;
import com.calbedor.weibo.WXContentActivity;
import com.calbedor.weibo.SearchWeixinActivity;
import com.calbedor.weibo.imagecache.Utils;
import com.calbedor.weibo.ui.MyToast;
import com.calbedor.weibo.ui.XListView;
import com.calbedor.weibo.util.ChangeDate;
import com.calbedor.weibo.util.FileCacheHelper;
import com.calbedor.weibo.util.FileHelper;
import com.calbedor.weibo.util.JsonUtil;
import com.calbedor.weibo.util.MyUtil;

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

public class WeixinSearchFragment extends Fragment implements View.OnClickListener,XListView.IXListViewListener{

	private XListView news_listview;
	/**
	 * Built by initnewslistAdapter over ListItems and null until a non-empty array has been
	 * parsed; a load-more answer is dropped while it is null.
	 */
	private NewsAdapter adapter;
	/**
	 * refreshProgress and refresh live in the host activity's layout, not in this fragment's view;
	 * showRefreshing and refreshCompleted swap their visibility.
	 */
	private ProgressBar refreshProgress;
	private ImageView preday,nextday,refresh,selectdate;
	private String todayDate;
	private String title;
	private DatePickerDialog datePickerDialog;
	private static final int TYPE_1 = 1 ;
	private Boolean isSDcardReady;
	private LayoutInflater mInflater;
	private List<View> viewList;
	private Calendar calendar = Calendar.getInstance();
	private HashMap<String , Object> infos ;
	private List<JSONObject> jsonObjects = new ArrayList<JSONObject> () ;
	private ArrayList<HashMap<String, Object>> NewsArrayList = new ArrayList<HashMap<String, Object>>() ;
	/**
	 * Guard for starting work: runTask and onLoadMore send a request only while it is true and
	 * then set it false, and refreshCompleted and onload set it back on success or error.
	 */
	private boolean isLoadingFinish = true;
	// 控制刷新的标识 true 表示下来刷新， false表示上拉加载更多
	private boolean isRefresh = true;
	private SimpleDateFormat simpleDateFormat; 
	private TextView datepicker;
	private String newsResponse = "";
	// 图片资源 
	private List<HashMap<String, Object>> bigimgInfo_map = new ArrayList<HashMap<String, Object>>() ;
	int b;
	/** 上拉加载的下一页，刷新后回到 2 */
	private int pagecount = 2;
	
	/**
	 * Backing list shared by reference with NewsAdapter: initnewslistAdapter clears and refills it
	 * and addNewsItem appends to it, so both changes reach the adapter already set on the list.
	 */
	List<HashMap<String,Object>> ListItems = new ArrayList<HashMap<String,Object>>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are looked up in the activity before super.onCreate, so the host activity's layout
		// must already be set, and getArguments must carry "title" and "keyid".
		refreshProgress = (ProgressBar) getActivity().findViewById(R.id.public_refreshing);
		refresh = (ImageView) getActivity().findViewById(R.id.public_refresh_new);
		isSDcardReady = Utils.isSDReady();
		viewList = new ArrayList<View>();
		Bundle args = getArguments();
		title = args.getString("title");
		keyid = args.getString("keyid");
		simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
		// The first date shown is the day before today: today is formatted as yyyy.MM.dd and then
		// stepped back one day.
		todayDate= simpleDateFormat.format(new Date());
		todayDate=ChangeDate.preDay(todayDate);
		System.out.println("today-----------"+todayDate);
		// dateParam is the date with its dots removed (yyyy.MM.dd becomes yyyyMMdd) and is what the
		// request URLs send.
		dateParam = todayDate.replace(".", "");
		selectedDate =todayDate;
		// readTag is read once per fragment creation; NewsAdapter greys out a row in a light
		// colour when readTag contains the row's title or author followed by ';'.
		readTag = FileCacheHelper.readReadTag(title) ;
		// The dialog opens on the current date, while the label starts one day earlier.
		datePickerDialog = new DatePickerDialog(getActivity(), dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		super.onCreate(savedInstanceState);
	}
	/**
	 * List mode, set by the two request builders: 2 means account rows (cmd 7543), whose click
	 * opens that account's articles; any other value means article rows, whose click opens the
	 * article page.
	 */
	int article;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View mainview = mInflater.inflate(R.layout.layout_weixin, container, false);
		news_listview = (XListView) mainview.findViewById(R.id.fragment_listview4weixin);
		// 允许上拉加载更多
		news_listview.setPullLoadEnable(true);
		// This fragment receives onRefresh, onLoadMore, onload and getRefreshTime from the list.
		news_listview.setXListViewListener(this);
		news_listview.setSelected(true);
		datepicker=(TextView) mainview.findViewById(R.id.datepicker_new1);
		datepicker.setText(todayDate);
		selectdate=(ImageView) mainview.findViewById(R.id.selectdate1);
		
		datepicker.setOnClickListener(this);
		selectdate.setOnClickListener(this);
		preday = (ImageView) mainview.findViewById(R.id.preday_new1);
		nextday = (ImageView) mainview.findViewById(R.id.nextday_new1);
		preday.setOnClickListener(this);
		nextday.setOnClickListener(this);
	
		news_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (article==2) {				
					// the list's pull header is row 0, so the row is read through the list
					HashMap<String,Object> account = (HashMap<String, Object>) parent.getItemAtPosition(position);
					String author=account.get("weixinid").toString();
					System.out.println(author);
					// SearchWeixinActivity's author search (extra "authorid") lists one account's articles
					Intent intent = new Intent(getActivity(),SearchWeixinActivity.class);
					intent.putExtra("authorid", author);
					startActivity(intent);	
				}else {	

					System.out.println("1111");
					HashMap<String,Object> hashMap = (HashMap<String, Object>) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Rows without urlname ignore the click; urltitle is then read with toString, so
				// rows with urlname also need it.
				if (hashMap.get("urlname")!=null) {
					bundle.putString("wburl", hashMap.get("urlname").toString());
					bundle.putString("content", hashMap.get("urltitle").toString());
					intent.putExtras(bundle);
					intent.setClass(getActivity(),WXContentActivity.class);			
					getActivity().startActivity(intent);
				}		
				
				}			
			}
			
		});
		// 公众号榜与同一 keyid 的 WeixinFragment 分开缓存
		newsResponse = FileCacheHelper.readWeixinCache("account_" + keyid);
		// An empty cache leaves the list without an adapter until the network answer arrives; a
		// cache that is not a JSON array is only logged.
		if (!MyUtil.isTextNull(newsResponse))
		{
			try {
				JSONArray ja = new JSONArray(newsResponse);
				initnewslistAdapter(ja);
				news_listview.setAdapter(adapter);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The first request always asks for the account list (mode 2), whatever rows the cache
		// held.
		runTask(title,2);
		return mainview ; 
	}
	
	@Override	
	public void onResume() {
		super.onResume();
		try {
			// newsResponse holds the cache read in onCreateView or the latest network answer, with
			// the pages loaded after it. An empty string fails to parse and is only logged.
			JSONArray ja = new JSONArray(newsResponse);
			initnewslistAdapter(ja);
			news_listview.setAdapter(adapter);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Cancels pending requests and reopens the guard, so a request cut off here cannot leave
		// isLoadingFinish false.
		stopTask();
	}
	
	/**
	 * Replaces ListItems with the rows of response, renaming each short key (for example "wid" to
	 * "weixinid", "utt" to "urltitle") and keeping only the keys present. A row whose "prl" is not
	 * an int throws before ListItems.add and is left out, while the other rows still load. A null
	 * or empty array leaves ListItems cleared and adapter as it was.
	 */
	private void initnewslistAdapter(JSONArray response)
	{
		if (ListItems !=null)
		{
			ListItems.clear();
		}
		try {
			if (response!=null && response.length()>0)
			{
				int size = response.length();
				for (int i = 0; i < size ; i++) {
					JSONObject jo = response.getJSONObject(i);
					HashMap<String , Object >item = new HashMap<String, Object>();
					try {
						if (jo.has("a")) {
							item.put("author", jo.getString("a"));
						}
						if (jo.has("dw")) {
							item.put("docnumweek", jo.getString("dw"));
						}
						if (jo.has("dt")) {
							item.put("docnumtoday", jo.getString("dt"));
						}
						if (jo.has("ra")) {
							item.put("rdaverage", jo.getString("ra"));
						}
						if (jo.has("rc")) {
							item.put("rdcount", jo.getString("rc"));
						}
						if (jo.has("pc")) {
							item.put("prcount", jo.getString("pc"));
						}
						if (jo.has("w")) {
							item.put("weight", jo.getString("w"));
						}
						if (jo.has("prl")) {
							item.put("prratiolog", jo.getInt("prl"));
						}
						if (jo.has("ww")) {
							item.put("weightweek", jo.getString("ww"));
						}
						if (jo.has("wid")) {
							item.put("weixinid", jo.getString("wid"));
						}
						if (jo.has("pr")) {
							item.put("prratio", jo.getString("pr"));
						}
						if (jo.has("rcs")) {
							item.put("rdcountscore", jo.getString("rcs"));
						}
						if (jo.has("prc")) {
							item.put("prcountscore", jo.getString("prc"));
						}
						if (jo.has("ras")) {
							item.put("rdaveragescore", jo.getString("ras"));
						}
						if (jo.has("wws")) {
							item.put("weightweekscore", jo.getString("wws"));
						}
						if (jo.has("un")) {
							item.put("urlname", jo.getString("un"));
						}
						if (jo.has("ut")) {
							item.put("urltime", jo.getString("ut"));
						}
						if (jo.has("utt")) {
							item.put("urltitle", jo.getString("utt"));
						}
			
						ListItems.add(item);
					
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A new adapter is made on every pass of the loop; all of them share
					// ListItems, and the one from the last row is kept.
					adapter = new NewsAdapter(getActivity(), ListItems);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends each row of a load-more answer to the current adapter with the same key mapping as
	 * initnewslistAdapter; a row that fails to parse is left out. An empty string or empty array
	 * adds nothing, the caller must ensure adapter is not null, and the caller calls
	 * notifyDataSetChanged.
	 */
	private void loadmore(String moreResponse){
		
		try {
			if (!MyUtil.isTextNull(moreResponse))
			{
				// This local array hides the field of the same name; the field is not touched.
				JSONArray jsonObjects = new JSONArray(moreResponse);
				if (jsonObjects!=null && jsonObjects.length()>0)
				{
					int size = jsonObjects.length();
					for (int i = 0; i < size; i++) {
						HashMap<String,Object> item = new HashMap<String,Object>();
						JSONObject jo = jsonObjects.getJSONObject(i);
									try {
										if (jo.has("a")) {
											item.put("author", jo.getString("a"));
										}
										if (jo.has("dw")) {
											item.put("docnumweek", jo.getString("dw"));
										}
										if (jo.has("dt")) {
											item.put("docnumtoday", jo.getString("dt"));
										}
										if (jo.has("ra")) {
											item.put("rdaverage", jo.getString("ra"));
										}
										if (jo.has("rc")) {
											item.put("rdcount", jo.getString("rc"));
										}
										if (jo.has("pc")) {
											item.put("prcount", jo.getString("pc"));
										}
										if (jo.has("w")) {
											item.put("weight", jo.getString("w"));
										}
										if (jo.has("prl")) {
											item.put("prratiolog", jo.getInt("prl"));
										}
										if (jo.has("ww")) {
											item.put("weightweek", jo.getString("ww"));
										}
										if (jo.has("wid")) {
											item.put("weixinid", jo.getString("wid"));
										}
										if (jo.has("pr")) {
											item.put("prratio", jo.getString("pr"));
										}
										if (jo.has("rcs")) {
											item.put("rdcountscore", jo.getString("rcs"));
										}
										if (jo.has("prc")) {
											item.put("prcountscore", jo.getString("prc"));
										}
										if (jo.has("ras")) {
											item.put("rdaveragescore", jo.getString("ras"));
										}
										if (jo.has("wws")) {
											item.put("weightweekscore", jo.getString("wws"));
										}
										if (jo.has("un")) {
											item.put("urlname", jo.getString("un"));
										}
										if (jo.has("ut")) {
											item.put("urltime", jo.getString("ut"));
										}
										if (jo.has("utt")) {
											item.put("urltitle", jo.getString("utt"));
										}
								adapter.addNewsItem(item);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
		
					}
				}else{
					return ;
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	public void showRefreshing(){
		refresh.setVisibility(View.INVISIBLE);
		refreshProgress.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Also reopens the guard, so stopTask, the error listener and both success paths all let the
	 * next request start through it.
	 */
	public void refreshCompleted(){
		isLoadingFinish = true ; 
		refresh.setVisibility(View.VISIBLE);
		refreshProgress.setVisibility(View.INVISIBLE);
	}
	
	private void showDatePickerDialog()
	{
		// 显示日期选择对话框
		datePickerDialog.show();
	}
	// 记录用户选择的日期， 格式如yyyy.MM.dd
	private String selectedDate ;
	/**
	 * yyyyMMdd form of the chosen day that both request URLs send; set by onCreate, yesterday,
	 * tomorrow and onDateSet.
	 */
	String dateParam;
	/**
	 * Steps the shown date back one day and refetches in the current mode. The new day is taken
	 * from the label text, not from selectedDate, so the label must always hold a yyyy.MM.dd date.
	 */
	private void yesterday()
	{
		String nowDate= (String) datepicker.getText();
		datepicker.setText(ChangeDate.preDay(nowDate));
		selectedDate = ChangeDate.preDay(nowDate);
		
		// dateParam must be updated before the request is built, since the URL reads it.
		dateParam = selectedDate.replace(".", "");
		System.out.println("时间："+dateParam);
		// 每次前一导航执行刷新前都把原来的清理掉
		StopRefresh();
		isRefresh = true ; 
		showRefreshing();
		try {
			MyRequestManager.getRequestQueue().add(initRefreshNewsRequest(article));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same steps as yesterday using ChangeDate.nextDay; no upper limit on the day is checked in
	 * this method.
	 */
	private void tomorrow()
	{
		String nowDate= (String) datepicker.getText();
		datepicker.setText(ChangeDate.nextDay(nowDate));
		selectedDate = ChangeDate.nextDay(nowDate);

		dateParam = selectedDate.replace(".", "");
		System.out.println("时间："+dateParam);
		StopRefresh();
		isRefresh = true ; 
		showRefreshing();
		try {
			MyRequestManager.getRequestQueue().add(initRefreshNewsRequest(article));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void StopRefresh() {
		stopTask();
	}

	@Override
	public void onClick(View v) {
		// The date label and the calendar icon both open the date picker.
		switch (v.getId()) {
		case R.id.preday_new1:
			this.yesterday();
			break;
		case R.id.datepicker_new1:
			this.showDatePickerDialog();
			break;
		case R.id.selectdate1:
			this.showDatePickerDialog();
			break;
		case R.id.nextday_new1:
			this.tomorrow();
			break;
		default: 
			break;
	}

}
	
	/**
	 * Builds yyyy.MM.dd from the picker's values, zero-padding month and day. monthOfYear is
	 * 0-based: monthOfYear 2 with dayOfMonth 5 gives month "03" and day "05", so dateParam becomes
	 * the year followed by "0305". Unlike the arrows, it neither cancels a pending request nor
	 * shows the progress bar before refetching.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view , int year , int monthOfYear, int dayOfMonth)
		{
			String dateselected;
			String month;
			String day;
			
			if(monthOfYear+1 > 9)	month = monthOfYear+1+"";
			else month = "0"+(monthOfYear+1);
			
			if(dayOfMonth > 9)	day = dayOfMonth+"";
			else day = "0"+dayOfMonth;
			
			dateselected = year+"."+month+"."+day;
			Date date =  new Date();
			try {
				// If parsing fails, the label, selectedDate and dateParam keep their old values and no
				// request is sent.
				date = simpleDateFormat.parse(dateselected);			
				datepicker.setText(dateselected);
				selectedDate=dateselected;
				dateParam = year+month+day;
				System.out.println("-------------"+dateParam);
				System.out.println(selectedDate);
				try {
					MyRequestManager.getRequestQueue().add(initRefreshNewsRequest(article));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}
	};
	
	/**
	 * Starts a full refresh in listType mode unless a refresh or load-more is already running, in
	 * which case it only closes the list's pull header and footer; thetitle is not used.
	 */
	public void runTask(String thetitle,int listType) { 
		if (isLoadingFinish)  
		{
			isRefresh = true ;
			isLoadingFinish = false ; 
			showRefreshing();
			try {
				MyRequestManager.getRequestQueue().add(initRefreshNewsRequest(listType));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else 
		{
			news_listview.stopLoadMore();
			news_listview.stopRefresh();
		}
	}


	/**
	 * Both request builders use this tag, so refreshes and page loads are cancelled together.
	 */
	public void stopTask() {
		try {
			refreshCompleted();
			MyRequestManager.getRequestQueue().cancelAll("NewsFragment");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {

		// Pull-down refetches in the mode stored in article.
		runTask(title, article);
	
	}

	@Override
	public void onLoadMore() {
		// Always builds the cmd 7544 page request. That builder sets article to 1, so after a
		// load-more, row clicks open articles and the next pull-down also asks for cmd 7544.
		if (isLoadingFinish)
		{
			isRefresh = false ; 
			isLoadingFinish = false ; 
			showRefreshing();
			try {
				MyRequestManager.getRequestQueue().add(initGetMoreNewsRequest(2));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onload() {
		isLoadingFinish = true ;
		isRefresh = false ;
		news_listview.stopLoadMore();
		news_listview.stopRefresh();
	}

	@Override
	public String getRefreshTime() {
		// Uses the same "account_" + keyid key that the cached list is saved under.
		return FileHelper.getLastRefreshTime(7544, "account_" + keyid, 0);
	}
	/**
	 * 跳转到NewsXilanActivity
	 * @param hashMap
	 */
	private void toXilan(HashMap<String, Object> hashMap)
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), NewsXilanActivity.class);
		Bundle bundle = new Bundle();
		if (hashMap.get("sid")!=null) {
			bundle.putInt("sid", (Integer) hashMap.get("sid"));
		}
		if (hashMap.get("title")!=null) {
			bundle.putString("urltitle", hashMap.get("title").toString());
		}
		if (hashMap.get("images")!=null) {
			bundle.putString("images", hashMap.get("images").toString());
		}
		if (hashMap.get("urltime")!=null) {
			bundle.putString("urltime", hashMap.get("urltime").toString());
		}
		if (hashMap.get("urlname")!=null) {
			bundle.putString("urlname", hashMap.get("urlname").toString());
		}
		if (hashMap.get("sitename") != null) {
			bundle.putString("sitename", hashMap.get("sitename").toString());
		}
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}
	/**
	 * 刷新新闻的数据请求 
	 * @return
	 */
	String keyid="";
	/**
	 * Builds the first-page request for dateParam. On success it replaces the list, resets paging
	 * and caches the array, and failures go to MyErrorListener.
	 */
	private JsonArrayRequest initRefreshNewsRequest(int listType){
		// The chosen mode is stored in article; it decides what an item click opens and which cmd
		// later refreshes and date changes send. listType 2 requests cmd 7543, anything else cmd 7544.
		article = listType;
		String currentPublishDate = datepicker.getText().toString().replaceAll(".", "");
		String lastPublishDate = ("" + datepicker.getTag()).replaceAll(".", "");
		String url;
		if (listType==2) {
			url = "http://api.example/webservice.do?cmd=7543&userid=demo_user&keyid=" +keyid + "&date="+dateParam;
		}
		else {
			url = "http://api.example/webservice.do?cmd=7544&userid=demo_user&keyid=" +keyid + "&date="+dateParam;

		}
		Log.d("刷新新闻url", url);
		JsonArrayRequest jar = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				refreshCompleted();
				onload();
				// A refresh restarts paging, so the next pull-up asks for page 2.
				pagecount = 2;
				initnewslistAdapter(response);
				// The raw array is cached under "account_" + keyid; onCreateView shows it before the next
				// network answer arrives.
				newsResponse = response.toString();
				FileCacheHelper.saveWeixinCache(newsResponse, "account_" + keyid);
				news_listview.setAdapter(adapter);
				
			}
		}, MyErrorListener);
		jar.setTag("NewsFragment");
		// 10000 ms timeout and one retry; with multiplier 1.0 Volley adds the current timeout
		// again, so the retry waits 20000 ms.
		jar.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		return jar ;
	}
	private String readTag ;
	/**
	 * 上拉获取更多的 Request  
	 * @return
	 */
	private JsonArrayRequest initGetMoreNewsRequest(int listType){
		// Page requests always switch to article mode and send cmd 7544; both branches below build
		// the same URL, so listType does not change it.
		article=1;
		String currentPublishDate = datepicker.getText().toString().replaceAll(".", "");
		String lastPublishDate = ("" + datepicker.getTag()).replaceAll(".", "");
		String url;
		if (listType == 2) {
			url = "http://api.example/webservice.do?cmd=7544&userid=demo_user&keyid=" +keyid + "&date="+dateParam + "&pagecode=" + pagecount;

		}
		else {
			url = "http://api.example/webservice.do?cmd=7544&userid=demo_user&keyid=" +keyid + "&date="+dateParam + "&pagecode=" + pagecount;

		}
		System.out.println(url);
		JsonArrayRequest jar = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				refreshCompleted();
				onload();
				// no adapter yet (no cache, and no rows from a refresh): nothing to add to
				if (response != null && adapter != null) 
				{
					// pagecount advances only on success, so a failed page is asked for again on
					// the next pull-up: the first pull-up sends pagecode=2, the next one 3.
					pagecount++;
					loadmore(response.toString());
					adapter.notifyDataSetChanged();
					// onResume rebuilds from newsResponse, so it keeps the added rows too
					try {
						newsResponse = JsonUtil.append(newsResponse, response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, MyErrorListener);
		jar.setTag("NewsFragment");
		jar.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		return jar ;
	}
	
	/**
	 * Reopens the guard and closes the indicators, then looks for a server code in the error
	 * message. For a message ending in {"retcode":-71} the toast shows selectedDate followed by
	 * the no-data text. A message that starts with "{" (index 0) or has no "{" gets the generic
	 * failure toast, and a code not listed shows nothing.
	 */
	private Response.ErrorListener MyErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
		
			refreshCompleted();
			onload();
				
			if (error != null && error.getMessage()!=null)
			{
				String errormessage = error.getMessage();
				Log.d("失败信息：", errormessage);
				if (errormessage.indexOf("{")>0) {
					try {
						// Only the text from the first "{" to the first "}" is parsed, so a nested
						// object would be cut short and fail to parse, which is only logged.
						JSONObject jo = new JSONObject(errormessage.substring(errormessage.indexOf("{"), errormessage.indexOf("}")+1));
						if (jo!=null) {
							
							int retcode = jo.getInt("retcode");
							switch (retcode) {
							case -13:
								new MyToast(getActivity()).showToast("缺少参数", 1000);
								break;
							case -100:
								new MyToast(getActivity()).showToast("暂无数据", 1000);
								break;
							case -71:
								new MyToast(getActivity()).showToast(selectedDate+"暂无数据", 1000);
								break;
							
							case 504:
								new MyToast(getActivity()).showToast("网络连接错误，请稍后重试", 1000);
								break;
							case -93:
								new MyToast(getActivity()).showToast("服务器错误,请稍后重试", 1000);
								break;

							default:
								break;
								}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					new MyToast(getActivity()).showToast("获取数据失败", 1000);
				}
			}else {
				new MyToast(getActivity()).showToast("获取数据失败", 1000);
			}
		}
	};
	
	/**
	 * Draws rows from the list it is given, without copying it, so changes to ListItems show after
	 * notifyDataSetChanged or setAdapter. A row with "urltitle" is drawn as an article, any other
	 * row as an account.
	 */
	class NewsAdapter extends BaseAdapter
	{
		List<HashMap<String, Object>> listItems ;
		public NewsAdapter(Context context,List<HashMap<String, Object>> listitems)
		{
			listItems = listitems ; 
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
		 * One row layout is used, so this returns TYPE_1 in every case, matching getViewTypeCount.
		 */
		@Override
		public int getItemViewType(int position) {
			if (listItems == null || listItems.size() < (position + 1)) 
				return TYPE_1 ;
			return TYPE_1;
		}
		
		@Override
		public int getViewTypeCount() {
	
			return 1;
		}
			
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused; the holder is
			// stored as the tag but not read back.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.listviewforweixin, null);
			viewHolder1 vHolder1 = new viewHolder1();
			vHolder1.newsTitle = (TextView) view.findViewById(R.id.news_title);
			vHolder1.newsTitle2 = (TextView) view.findViewById(R.id.weixin_title2);
			vHolder1.weixin_id = (TextView) view.findViewById(R.id.weixin_id);
			vHolder1.newsAbstract = (TextView) view.findViewById(R.id.news_abstract);
			view.setTag(vHolder1);
			// Article row: rank, title, author with publish time, and read and like figures when
			// present.
			if (listItems.get(position).containsKey("urltitle")) {
				vHolder1.newsTitle.setText(position + 1 + "");
				if (listItems.get(position).get("urltitle") != null) {
		
					vHolder1.newsTitle2.setTextColor(Color.GRAY);
					vHolder1.newsTitle2.setText(listItems.get(position).get("urltitle").toString());
					String sid ; 
					sid = (String) listItems.get(position).get("urltitle") ;
					// Read titles are marked in readTag by their title text followed by ';'.
					if (!MyUtil.isTextNull(readTag) 
							&& readTag.contains(sid + ";"))
					{
						vHolder1.newsTitle2.setTextColor(Color.rgb(255, 218, 196));
					}
				}
				if (listItems.get(position).get("author") != null) {
					// Reads urltime with toString, so any row with an author must also carry
					// urltime.
					vHolder1.newsAbstract.setText(listItems.get(position).get("author").toString() +"\t\t"+listItems.get(position).get("urltime").toString());
				}
				
				TextView tx = (TextView) view.findViewById(R.id.docnumweek);
				if (listItems.get(position).get("rdcount") != null) {
					tx.setText("总月读书数:" + listItems.get(position).get("rdcount").toString());
				}
				TextView tx1 = (TextView) view.findViewById(R.id.docnumtoday);
				if (listItems.get(position).get("prratio") != null) {
					tx1.setText("点赞率:" + listItems.get(position).get("prratio").toString());
				}
				TextView tx2 = (TextView) view.findViewById(R.id.rdcount);
				if (listItems.get(position).get("prcount") != null) {
					tx2.setText("总点赞数:" + listItems.get(position).get("prcount").toString());
				}
				TextView tx3 = (TextView) view.findViewById(R.id.rdaverage);
				if (listItems.get(position).get("rdaverage") != null) {
					tx3.setText("平均:" + listItems.get(position).get("rdaverage").toString());
				}
			}else {
				// Account row: name, rank and WeChat id are filled only when author is set, and
				// then weixinid must also be present; the counts below are shown whenever present.
				if (listItems.get(position).get("author") != null) {
					
				
				vHolder1.newsTitle2.setTextColor(Color.GRAY);
				
				if (listItems.get(position).get("author") != null) 
				{
					String sid ; 
					sid = (String) listItems.get(position).get("author") ;
					if (!MyUtil.isTextNull(readTag) 
							&& readTag.contains(sid + ";"))
					{
						vHolder1.newsTitle2.setTextColor(Color.rgb(255, 218, 196));
					}
				}
				System.out.println("a");
		
					vHolder1.newsTitle.setText(position + 1 + "");
					vHolder1.weixin_id.setText("微信号:"+listItems.get(position).get("weixinid").toString());
					vHolder1.newsTitle2.setText(listItems.get(position).get("author").toString());
						
				}
				System.out.println("b");
				if (listItems.get(position).get("prcount") != null) {
					vHolder1.newsAbstract.setText("总点赞数:"+ listItems.get(position).get("prcount").toString());
				}
				
				TextView tx = (TextView) view.findViewById(R.id.docnumweek);
				if (listItems.get(position).get("docnumweek") != null) {
					tx.setText("一周文章数:" + listItems.get(position).get("docnumweek").toString());
				}
				TextView tx1 = (TextView) view.findViewById(R.id.docnumtoday);
				if (listItems.get(position).get("docnumtoday") != null) {
					tx1.setText("当天文章数:" + listItems.get(position).get("docnumtoday").toString());
				}
				TextView tx2 = (TextView) view.findViewById(R.id.rdcount);
				if (listItems.get(position).get("rdcount") != null) {
					tx2.setText("总阅读数:" + listItems.get(position).get("rdcount").toString());
				}
				TextView tx3 = (TextView) view.findViewById(R.id.rdaverage);
				if (listItems.get(position).get("rdaverage") != null) {
					tx3.setText("平均:" + listItems.get(position).get("rdaverage").toString());
				}
			}
			return view;
		}	
		/**
		 * Appends without notifying; the caller calls notifyDataSetChanged.
		 */
		public void addNewsItem(HashMap<String, Object> listitem)
		{
			listItems.add(listitem);
		}
	}
	
	/**
	 * Row views looked up in getView for each inflated row and kept as its tag.
	 */
	static class viewHolder1
	{
		TextView newsTitle;
		TextView newsTitle2;
		TextView newsAbstract;
		NetworkImageView thumbnail ;
		TextView weixin_id;
	}
	

}
