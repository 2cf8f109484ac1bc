/*
 * Shows one event's list of posts. onCreate fills the header from the launching Intent's extras
 * (info HTML, trend percentage and arrow, keywords, thermometer image, author) and starts
 * GethotEventTask to fetch the posts off the main thread. Its onPostExecute checks the response
 * status. On 200 it stores the JSON in responseweibo and calls initializehotweibolistAdapter,
 * which turns each object into a HashMap row in hotWeiboItems and wraps that list in a
 * PaginationAdapter. Tapping a row that has a wburlname opens WBContentActivity, and share results
 * or message 10 reach myHandler, which shows toasts or takes and shares a screenshot.
 */
package com.calbedor.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.calbedor.weibo.ui.MyToast;
import com.calbedor.weibo.ui.NRoundAngleImageView;
import com.calbedor.weibo.ui.XListView;
import com.calbedor.weibo.util.ActionManager;
import com.calbedor.weibo.util.DataTransferManager;
import com.calbedor.weibo.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiXinListActivity extends Activity implements XListView.IXListViewListener,AbsListView.OnScrollListener,View.OnClickListener{
	/**
	 * Event id from the "eventid" extra. It stays null when the extra is absent and is passed to
	 * the task as text.
	 */
	String eventid;
	private ImageView back2main,xilan_logo_small,xilanqushi;
	private TextView xilaninfo,xilankwords,xilantrendency_Num;
	private ImageView xilanwendujiIV;
	
	private ProgressBar loadingProgress;//初始化加载做动作
	private ProgressBar refreshing2;
	private XListView weiboListView;
	private TextView nonetwork2;
	Intent intent;
	/**
	 * One HashMap per post, built from the JSON. PaginationAdapter holds this same list object.
	 */
	private ArrayList<HashMap<String,Object>> hotWeiboItems=new ArrayList<HashMap<String,Object>>();
	Date date=new Date();
	SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy.MM.dd");
	/**
	 * Request date in yyyy.MM.dd form, computed once when the activity instance is created, so a
	 * screen left open past midnight still asks for the earlier day.
	 */
	String datePara=dateFormat.format(date);
	PaginationAdapter hotweibolistAdapter;
	/**
	 * Message code on which myHandler takes and shares a screenshot. Codes 0 and 1 are the share
	 * success and failure results.
	 */
	private static final int SENSOR_SHAKE = 10;
	private Handler handler;
	private SocialShare socialShare;
	private String clientID;
	private Boolean NO_WEIBO_IMAGE = false;
	private Boolean NO_HEAD_IMAGE = false;
	/**
	 * responseweibo holds the raw JSON of the last successful fetch. initializehotweibolistAdapter
	 * fetches again only when it is null or empty.
	 */
	String hotweibolist,responseweibo;
	private String keywords="";
	
	private JsonUtil jsonUtil = new JsonUtil();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		intent = getIntent();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixin_list_new);
		
		//初始化组件
		loadingProgress = (ProgressBar) findViewById(R.id.isloading2);
		xilaninfo = (TextView) findViewById(R.id.xilaninfo);
		xilankwords = (TextView) findViewById(R.id.xilankwords);
		xilanwendujiIV = (ImageView) findViewById(R.id.xilanwenduji);
		back2main = (ImageView) findViewById(R.id.back2main);
		refreshing2 = (ProgressBar) findViewById(R.id.refreshing2);
		weiboListView = (XListView) findViewById(R.id.weibolist1);
		nonetwork2 = (TextView) findViewById(R.id.nonetwork2);
		xilanqushi = (ImageView) findViewById(R.id.xilanqushi);
		xilantrendency_Num = (TextView) findViewById(R.id.xilanqushi_Num);
		xilan_logo_small = (ImageView) findViewById(R.id.xilan_logo_small);
		
		//获得Intent传过来的bundle数据
		if(intent.getExtras().getString("left")!=null) {
			String left = intent.getExtras().getString("left");
			// The "left" text is HTML and is rendered as styled text.
			CharSequence span = Html.fromHtml(left);
			xilaninfo.setText(span);
		}
		// get() tests that the key is present before getInt, which would otherwise quietly give 0.
		if(intent.getExtras().get("trendency")!=null) {
			int trendency_Num = intent.getExtras().getInt("trendency");
			if(trendency_Num<0){
				xilantrendency_Num.setTextColor(Color.rgb(104, 169, 1));
			}else if(trendency_Num>0){
				xilantrendency_Num.setTextColor(Color.rgb(254, 78, 0));
			}
			// Example: -12 shows "12%" in green with the down arrow, 8 shows "8%" in orange-red
			// with the up arrow, and 0 keeps the layout's text color with the flat icon.
			xilantrendency_Num.setText(Math.abs(trendency_Num)+"%");
			xilanqushi.setImageResource(selectTrendency(trendency_Num));
		}
		if(intent.getExtras().getString("keywords")!=null) {
			keywords = intent.getExtras().getString("keywords");
			xilankwords.setText(keywords);
			// Selecting the view is what starts scrolling when the layout gives it marquee
			// ellipsizing.
			xilankwords.setSelected(true);
		}
		if(intent.getExtras().get("temperature")!=null) {
			int temperature = intent.getExtras().getInt("temperature");
			int temperatureID = selectThermometer(temperature);
			xilanwendujiIV.setImageResource(temperatureID);
		}
		NO_HEAD_IMAGE = intent.getExtras().getBoolean("noheadimage");
		NO_WEIBO_IMAGE = intent.getExtras().getBoolean("noweiboimage");
		
		if(intent.getExtras().getString("eventid")!=null){
			eventid= intent.getExtras().getString("eventid");
			Log.d("eventid----", ""+eventid);
		}
		
		// No null check here, so a missing "name" extra shows as "null的文章" through string
		// concatenation.
		String author = intent.getExtras().getString("name");
		TextView tc = (TextView) findViewById(R.id.xilankwords2);
		tc.setText(author+"的文章");
		
		//加载组件监听事件
		back2main.setOnClickListener(this);
		
		xilan_logo_small.setOnClickListener(this);
		weiboListView.setOnScrollListener(this);
		weiboListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Only rows with a wburlname open WBContentActivity, at that row's own link.
					HashMap<String,Object> hashMap = (HashMap<String, Object>)parent.getItemAtPosition(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					if(hashMap.get("wburlname")!=null){
						bundle.putString("wburl", hashMap.get("wburlname").toString());
						intent.putExtras(bundle);
						intent.setClass(WeiXinListActivity.this, WBContentActivity.class);
						startActivity(intent);
					}
				}
			});
		//	实例化handler
			handler=new myHandler();		
			//实例化SocialShare
			clientID =  SocialConfig.getInstance(this).getClientId(MediaType.BAIDU);
			// The share client is built from the Baidu client id, and printscreen_share depends on
			// it.
			socialShare = SocialShare.getInstance(this, clientID);
		ActionManager.getInstance().add(this);
		//开启异步任务获得数据
		// eventid+"" turns a null id into the text "null", which doInBackground checks for before
		// substituting its fallback id.
		new GethotEventTask().execute("trs",eventid+"",datePara);
		// Enables the pull-up footer. With the listener set below, both pull gestures end in
		// onload, which only stops the indicators.
		weiboListView.setPullLoadEnable(true);
		weiboListView.setXListViewListener(this);
	}
			@Override
			protected void onResume() {
				super.onResume();
				
			}
			
			/**
			 * Back finishes the activity with a slide-down exit animation and still passes the
			 * event on to the superclass.
			 */
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					this.finish();
					overridePendingTransition(0, R.anim.push_down_out);
					
					
				}
				return super.onKeyDown(keyCode, event);
			}
			protected void onPause() {
				super.onPause();
			}
			@Override
			protected void onStop() {
				super.onStop();
			}
			protected void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
			}
			/**
			 * Maps a temperature given in steps of five to its thermometer drawable. 50 and any
			 * unlisted value, such as 7 or 105, fall to the default w50.
			 */
			public int selectThermometer(int temperature){
				int temperatureID=R.drawable.w50;
				switch (temperature) {
				case 5:
					temperatureID=R.drawable.w5;
					break;
				case 10:
					temperatureID=R.drawable.w10;
					break;
				case 15:
					temperatureID=R.drawable.w15;
					break;
				case 20:
					temperatureID=R.drawable.w20;
					break;
				case 25:
					temperatureID=R.drawable.w25;
					break;
				case 30:
					temperatureID=R.drawable.w30;
					break;
				case 35:
					temperatureID=R.drawable.w35;
					break;
				case 40:
					temperatureID=R.drawable.w40;
					break;
				case 45:
					temperatureID=R.drawable.w45;
					break;
				case 55:
					temperatureID=R.drawable.w55;
					break;
				case 60:
					temperatureID=R.drawable.w60;
					break;
				case 65:
					temperatureID=R.drawable.w65;
					break;
				case 70:
					temperatureID=R.drawable.w70;
					break;
				case 75:
					temperatureID=R.drawable.w75;
					break;
				case 80:
					temperatureID=R.drawable.w80;
					break;
				case 85:
					temperatureID=R.drawable.w85;
					break;
				case 90:
					temperatureID=R.drawable.w90;
					break;
				case 95:
					temperatureID=R.drawable.w95;
					break;
				case 100:
					temperatureID=R.drawable.w100;
					break;
				}
				return temperatureID;
			}				
			/**
			 * Picks the icon from the sign alone: positive is up, negative is down, zero is flat.
			 */
			public int selectTrendency(int trendencyNum){
				int trendencyID=R.drawable.ping;
				if(trendencyNum==0){
					trendencyID=R.drawable.ping;
				}else if (trendencyNum>0) {
					trendencyID=R.drawable.up;
				}else if (trendencyNum<0) {
					trendencyID=R.drawable.down;
				}
				return trendencyID;
			}	
			@Override
			public boolean onCreateOptionsMenu(Menu menu) {
				// Returning false means no options menu is shown.
				return false;
			}
			/**
			 * Turns the JSON response into row maps and appends them to hotWeiboItems without
			 * clearing it, so every call adds to the existing rows.
			 */
			private void initializehotweibolistAdapter(){
				try {
					// This fetch runs only when no response was stored. It runs on the calling
					// thread, and a null or non-numeric eventid makes parseInt throw, which the
					// outer catch swallows.
					if(responseweibo==null||responseweibo.equals("")){
						responseweibo=DataTransferManager.getHotweibo("trs",Integer.parseInt(eventid), datePara);
					}
				
					List<JSONObject> jsonobjlist = new ArrayList<JSONObject>();
					if(!responseweibo.equals("")&&responseweibo!=null){
						jsonobjlist = jsonUtil.getJObjList(responseweibo);
					}
					// An empty list leaves hotweibolistAdapter unchanged (null on a first run) and
					// shows the network-error view instead.
					if(jsonobjlist.size()!=0){
					int temp_recent_weibolist_size = jsonobjlist.size();
					// 遍历集合中map
					for (int i = 0; i < temp_recent_weibolist_size; i++) {
						HashMap<String, Object> temp_map = new HashMap<String, Object>();
						if(jsonobjlist.get(i).has("wbimagehead")){
						temp_map.put("wbimagehead",jsonobjlist.get(i).getString("wbimagehead")); // 微博作者头像
						}
						if(jsonobjlist.get(i).has("wbauthor")){
						temp_map.put("wbauthor", jsonobjlist.get(i).getString("wbauthor")); // 微博作者
						}
						// Rank is the 1-based position within this response, not within
						// hotWeiboItems.
						temp_map.put("weibonumber", i + 1); // 微博排行
						if(jsonobjlist.get(i).has("wbcontent")){
						temp_map.put("weibocontent",jsonobjlist.get(i).getString("wbcontent")); // 微博内容
						}
						if(jsonobjlist.get(i).has("wburltime")){
						String wbdate = "";
						try {
							// getYear() counts from 1900, so adding 1900 gives the calendar year,
							// and the post time is compared with January 1 of that year.
							int thisyear = new Date().getYear() + 1900;
							String thisyearstr = (thisyear) + "-01-01";
							Date thisyeardate = new SimpleDateFormat("yyyy-MM-dd").parse(thisyearstr);
							// wburltime must be a Long of epoch milliseconds. Any other type
							// throws ClassCastException, which is caught and leaves the time
							// empty. A post from a past year formats as yyyy-MM-dd HH:mm, and one
							// from this year as MM月dd日 HH:mm.
							Date wbtime = new Date((Long) jsonobjlist.get(i).get("wburltime"));
							if (wbtime.before(thisyeardate)) {
								wbdate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(wbtime);
							} else {
								wbdate = new SimpleDateFormat("MM月dd日 HH:mm").format(wbtime);
							}
						} catch (Exception ex) {
							Log.e("微博时间转换", ex.getMessage());
						}
						
						temp_map.put("weibotime", wbdate); // 微博时间
						}
						// 热度
						if(jsonobjlist.get(i).has("weightvalue")){
						// Only the label is stored; the weightvalue number itself is not copied
						// into the row.
						temp_map.put("weibovalue", "热度");
						}
						if(jsonobjlist.get(i).has("wburlname")){
						temp_map.put("wburlname", jsonobjlist.get(i).getString("wburlname")); // 原文地址
						}
						if(jsonobjlist.get(i).has("wbimageurl")){
						temp_map.put("wbimageurl",jsonobjlist.get(i).getString("wbimageurl")); // 图片地址
						}
						if(jsonobjlist.get(i).has("wbplusminus")){
						temp_map.put("wbplusminus", jsonobjlist.get(i).getInt("wbplusminus")); // 涨跌值
						}
						hotWeiboItems.add(temp_map);	
					}
					// The adapter is built after the loop so it starts with every row of this
					// response.
					hotweibolistAdapter = new PaginationAdapter(WeiXinListActivity.this, hotWeiboItems);
					}else{
						new MyToast(WeiXinListActivity.this).showToast("网络连接出错，请稍后重试", 1000);
						nonetwork2.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
				
			}
			
			@Override
			public void onRefresh() {
				onload();
			}
			@Override
			public void onLoadMore() {
				onload();
			}
			@Override
			public String getRefreshTime() {
				return null;
			}
			
			
			/**
			 * Stops both the refresh and load-more indicators; no data is fetched again.
			 */
			public  void onload() {
				weiboListView.stopRefresh();
				weiboListView.stopLoadMore();
			}		
			/**
			 * PNG is lossless, so the quality value 100 has no effect on the output bytes.
			 */
			public static byte[] Bitmap2Bytes(Bitmap bm) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
				return baos.toByteArray();
			}		
			/**
			 * Binds each row map to a list item, showing only its weibocontent and weibotime
			 * values.
			 */
			class PaginationAdapter extends BaseAdapter{
				private ArrayList<String> mList = new ArrayList<String>();
				List<HashMap<String, Object>> listItems;
				public PaginationAdapter(Context context,List<HashMap<String, Object>> listitems) {
					// The adapter keeps the caller's list itself, so changes to hotWeiboItems show up
					// here.
					listItems=listitems;
					for (int i = 0; i < listitems.size(); i++) {
						if (listitems.get(i).get("wbimagehead") != null) {
							String wbimagehead = (String) listitems.get(i).get("wbimagehead");
							mList.add(wbimagehead);
						} else {
							mList.add("");
						}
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
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = null;
					viewHolder vHolder = null;
					// A recycled row reuses its holder, so findViewById runs only when a new view
					// is inflated.
					if (convertView == null) {
						view = getLayoutInflater().inflate(R.layout.weixincontentlistview, null);
						vHolder = new viewHolder();
						vHolder.textView1 = (TextView)view.findViewById(R.id.textView1);
						vHolder.textView3 = (TextView) view.findViewById(R.id.textView3);
						view.setTag(vHolder);
					}else{
						view=convertView;
						vHolder=(viewHolder) view.getTag();
					}
					
					if (listItems.get(position).get("weibocontent") != null) {
						String weiboContent = (String) listItems.get(position).get("weibocontent");
						vHolder.textView1.setText(weiboContent);
					}
					if (listItems.get(position).get("weibotime") != null) {
						String weiboTime = (String) listItems.get(position).get("weibotime");
						vHolder.textView3.setText(weiboTime);
					}
					
					return view;
				}
			}
			
			static class viewHolder{
				TextView weiboContentTextView,numberTextView,
				textView1,textView3,
				xilanauthorTV,wburltimeTV;
				ImageView xilan_pernier0,xilan_pernier1,xilan_pernier2,xilan_pernier3,xilan_pernier4,xilan_pernier5;
				ImageView xilan_pernier_1,xilan_pernier_2,xilan_pernier_3,xilan_pernier_4,xilan_pernier_5;
				RelativeLayout emotion_Layout;
				NRoundAngleImageView xilanauthorimageIV;
				ImageButton shareButton;
				NetworkImageView xilanwbImage;
			}
			
			/**
			 * Created in onCreate, so it handles messages on the main thread. The share callbacks
			 * post codes here rather than touching the UI themselves.
			 */
			class myHandler extends Handler{
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						new MyToast(WeiXinListActivity.this).showToast("分享成功", 1000);
						break;
					case 1:
						new MyToast(WeiXinListActivity.this).showToast("分享失败，请稍后重试", 1000);
						break;
					case SENSOR_SHAKE:
						printscreen_share();
						break;
					}
					super.handleMessage(msg);
				}
			}
			
			/**
			 * Lays out the decor view at full display size, turns on its drawing cache and builds
			 * a bitmap from it for the Baidu share panel. Success and error come back as handler
			 * messages 0 and 1, while cancel and the JSON callbacks do nothing.
			 */
			public void printscreen_share() {
				View view = this.getWindow().getDecorView();
				Display display = getWindowManager().getDefaultDisplay();
				view.layout(0, 0, display.getWidth(), display.getHeight());
				// 将绘图缓存保存到bitmap中
				view.setDrawingCacheEnabled(true);
				Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
				ShareContent picContent = new ShareContent();
				
				picContent.setLinkUrl("http://weibo.example/u/1000000000");
				picContent.setImageUri(null);
				picContent.setContent("分享图片 (来自@示例应用)");
				picContent.setImageData(cache);
				socialShare.show(getWindow().getDecorView(), picContent,SocialShare.UIWidgetStyle.DEFAULT, new IBaiduListener() {
					@Override
					public void onError(BaiduException arg0) {
						Message msg = handler.obtainMessage(1);
						msg.sendToTarget();
					}
					@Override
					public void onComplete(JSONArray value) {
					}
					@Override
					public void onComplete(JSONObject value) {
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
			@Override
			public void onClick(View v) {
				// Both back2main and xilan_logo_small use this listener, so either one closes the
				// screen with the same animation as Back.
				this.finish();
				overridePendingTransition(0, R.anim.push_down_out);

			}
			/**
			 * Takes params in the order source, event id, date. onPreExecute shows the refresh
			 * spinner, and onPostExecute hides both spinners before acting on the result.
			 */
			class GethotEventTask extends AsyncTask<String, android.R.integer, String> {
				String result;
				@Override
				protected String doInBackground(String... params) {
					// Fallback event id used when none was passed. A non-numeric id still makes
					// parseInt throw in the background thread.
					if(params[1]==null||params[1].equals("null")){
						params[1]="24715936";
					}
					int eid=Integer.parseInt(params[1]);
					result=DataTransferManager.getHotweibo(params[0],eid, params[2]);
					return result;
				}
				@Override
				protected void onPostExecute(String result) {
					refreshing2.setVisibility(View.GONE);
					loadingProgress.setVisibility(View.GONE);
					// checkData maps the response to a status. 200 builds the list and -100 means
					// no data. 504, -93 and any other value show the no-network view with a toast.
					int flag = DataTransferManager.checkData(result);
					switch (flag) {
					case 200:
						responseweibo=result;
						initializehotweibolistAdapter();
						// If the response gave no rows on this first run, hotweibolistAdapter is
						// still null, so the list gets no adapter.
						weiboListView.setAdapter(hotweibolistAdapter);
						break;
					case -93:
						nonetwork2.setVisibility(View.VISIBLE);
						// 具体原因无法判断
						new MyToast(WeiXinListActivity.this).showToast("服务器错误,请稍后重试！", 1000);
						break;
					case -100:
						new MyToast(WeiXinListActivity.this).showToast("暂无数据，请返回刷新后重试！", 1000);
						break;
					case 504:
						nonetwork2.setVisibility(View.VISIBLE);
						new MyToast(WeiXinListActivity.this).showToast("网络连接错误，请稍后重试！", 1000);
						break;
					default:
						nonetwork2.setVisibility(View.VISIBLE);
						new MyToast(WeiXinListActivity.this).showToast("网络连接有误，请稍后重试！", 1000);
						break;
					}
					loadingProgress.setVisibility(View.GONE);
					super.onPostExecute(result);
				}
				@Override
				protected void onPreExecute() {
					refreshing2.setVisibility(View.VISIBLE);
					super.onPreExecute();
				}
			}
}
